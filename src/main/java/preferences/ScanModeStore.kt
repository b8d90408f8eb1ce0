package preferences

import android.content.Context
import model.ScanMode

/**
 * Keeps the scan mode chosen on the main screen for the screens that act on it.
 */
object ScanModeStore {
    private const val PREFS = "scan_mode"

    @JvmStatic
    fun setScanMode(context: Context, mode: ScanMode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, mode.name).apply()
    }

    @JvmStatic
    fun getMode(context: Context): ScanMode {
        val name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null)
        return if (name == null) ScanMode.DISCOVER else ScanMode.valueOf(name)
    }
}
