/*
 * Saves and restores a nullable list of Parcelable items in a Bundle by key, storing a copy as an
 * ArrayList; get returns null when the key is absent.
 */
package app.util

import android.os.Bundle
import android.os.Parcelable
import app.bundling.Bundler

class ListDataBundler<T : Parcelable> : Bundler<List<T>?> {
    override fun put(bundle: Bundle, key: String, value: List<T>?) =
        putParcelableList(bundle, key, value)

    override fun get(bundle: Bundle, key: String) =
        if (bundle.containsKey(key)) bundle.getParcelableArrayList<T>(key) as? List<T>
        else null

    fun putParcelableList(bundle: Bundle, key: String, list: List<T>?) =
        bundle.putParcelableArrayList(key,
            list?.toMutableList() as? ArrayList<T>)
}
