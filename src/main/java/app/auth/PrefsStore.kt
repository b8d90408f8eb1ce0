/*
 * Exposes SharedPreferences entries as Kotlin property delegates, backed by one private
 * preferences file that opens on first use. The factory methods build either a DefaultPref, which
 * falls back to a given default when the key is absent, or an OptionalPref, which yields null when
 * the key is absent. Both dispatch on PrefType to the matching typed getter or putter. Every write
 * is committed with apply() and then reported to each listener along with the delegated property.
 */
package app.auth

import android.content.Context
import android.content.SharedPreferences

import java.util.HashSet
import kotlin.reflect.KProperty

class PrefsStore(
    private val context: Context,
    private val prefsName: String,
) {
    /**
     * Deferred with lazy, so creating the store does not open the file; the first get or set does.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) }

    private val listeners = mutableListOf<(KProperty<*>) -> Unit>()

    /**
     * Listeners run on the calling thread after the write is applied, in registration order.
     */
    private fun notifyListeners(property: KProperty<*>) {
        listeners.forEach { it(property) }
    }

    fun stringPref(prefKey: String, defaultValue: String = "") =
        DefaultPref(prefKey, defaultValue, PrefType.String)

    fun optionalStringPref(prefKey: String) =
        OptionalPref(prefKey, PrefType.String)

    fun longPref(prefKey: String, defaultValue: Long = 0L) =
        DefaultPref(prefKey, defaultValue, PrefType.Long)

    fun intPref(prefKey: String, defaultValue: Int = 0) =
        DefaultPref(prefKey, defaultValue, PrefType.Int)

    fun booleanPref(prefKey: String, defaultValue: Boolean) =
        DefaultPref(prefKey, defaultValue, PrefType.Boolean)

    fun stringSetPref(prefKey: String, defaultValue: Set<String> = HashSet()) =
        DefaultPref(prefKey, defaultValue, PrefType.StringSet)

    enum class PrefType { String, Int, Float, Boolean, Long, StringSet }
    abstract class PrefKey(
        val key: String,
    )
    inner class DefaultPref<T>(
        prefKey: String,
        private val defaultValue: T,
        private val type: PrefType,
    ) : PrefKey(prefKey) {
        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return when (type) {
                // getString can still yield null, for example when null was stored, so the elvis
                // restores the default; stringPref("k") with nothing stored reads "".
                PrefType.String -> prefs.getString(key, defaultValue as String?) ?: defaultValue
                PrefType.Int -> prefs.getInt(key, defaultValue as Int)
                PrefType.Float -> prefs.getFloat(key, defaultValue as Float)
                PrefType.Boolean -> prefs.getBoolean(key, defaultValue as Boolean)
                PrefType.Long -> prefs.getLong(key, defaultValue as Long)
                // As with String, a null set from storage falls back to the default set.
                PrefType.StringSet -> prefs.getStringSet(key, defaultValue as Set<String>) ?: defaultValue
            } as T
        }

        @Suppress("UNCHECKED_CAST")
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // One editor per write; apply() updates the in-memory map at once and persists later,
            // so a read right after this setter sees the new value.
            val editor = prefs.edit()
            when (type) {
                PrefType.String -> editor.putString(key, value as String?)
                PrefType.Int -> editor.putInt(key, value as Int)
                PrefType.Float -> editor.putFloat(key, value as Float)
                PrefType.Boolean -> editor.putBoolean(key, value as Boolean)
                PrefType.Long -> editor.putLong(key, value as Long)
                PrefType.StringSet -> editor.putStringSet(key, value as Set<String>)
            }
            editor.apply()
            notifyListeners(property)
        }
    }

    inner class OptionalPref(
        prefKey: String,
        private val type: PrefType,
    ) : PrefKey(prefKey) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
            // The contains check is what separates "never set" (null) from a stored 0, false or
            // empty string, so the fallback values below are never returned for an absent key.
            return if (!prefs.contains(key)) {
                null
            } else {
                when (type) {
                    PrefType.String -> prefs.getString(key, null)
                    PrefType.Int -> prefs.getInt(key, 0)
                    PrefType.Float -> prefs.getFloat(key, 0f)
                    PrefType.Boolean -> prefs.getBoolean(key, false)
                    PrefType.Long -> prefs.getLong(key, 0L)
                    PrefType.StringSet -> prefs.getStringSet(key, HashSet())
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
            // Assigning null deletes the key rather than storing a value, so the next read returns
            // null again.
            if (value == null) {
                prefs.edit().remove(key).apply()
                notifyListeners(property)
            } else {
                val editor = prefs.edit()
                when (type) {
                    // The cast is non-null here because null was handled by the removal branch
                    // above.
                    PrefType.String -> editor.putString(key, value as String)
                    PrefType.Int -> editor.putInt(key, value as Int)
                    PrefType.Float -> editor.putFloat(key, value as Float)
                    PrefType.Boolean -> editor.putBoolean(key, value as Boolean)
                    PrefType.Long -> editor.putLong(key, value as Long)
                    PrefType.StringSet -> editor.putStringSet(key, value as Set<String>?)
                }
                editor.apply()
                notifyListeners(property)
            }
        }
    }
}
