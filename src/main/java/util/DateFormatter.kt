package util

import trackable.api.GeocacheApi
import java.util.Date

/**
 * Formats a date the way the web API reads it (GeocacheApi.dateFormat).
 */
object DateFormatter {
    fun format(date: Date): String = GeocacheApi.dateFormat.format(date)
}
