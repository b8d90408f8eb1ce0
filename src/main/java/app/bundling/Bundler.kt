package app.bundling

import android.os.Bundle

/** Stores a value of type T in a Bundle under a key and reads it back. */
interface Bundler<T> {
    fun put(bundle: Bundle, key: String, value: T)

    fun get(bundle: Bundle, key: String): T
}
