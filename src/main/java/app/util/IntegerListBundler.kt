/*
 * Saves and restores a nullable Int list in a Bundle under the given key; get returns null when
 * the key is absent.
 */
package app.util

import android.os.Bundle
import app.bundling.Bundler

class IntegerListBundler : Bundler<List<Int>?> {
    override fun put(bundle: Bundle, key: String, value: List<Int>?) =
        putIntegerList(bundle, key, value)

    override fun get(bundle: Bundle, key: String) =
        if (bundle.containsKey(key)) bundle.getIntegerArrayList(key) as? List<Int>
        else null

    fun putIntegerList(bundle: Bundle, key: String, list: List<Int>?) =
        bundle.putIntegerArrayList(key,
            list?.toMutableList() as? ArrayList<Int>)
}
