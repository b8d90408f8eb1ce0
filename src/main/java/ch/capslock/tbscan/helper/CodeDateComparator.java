/*
 * Orders discover codes by their stored millisecond timestamp, oldest first; both arguments must
 * be Code objects.
 */
package ch.capslock.tbscan.helper;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CodeDateComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(Long.valueOf(((DiscoverCodeListHelper.Code) first).getDate()), Long.valueOf(((DiscoverCodeListHelper.Code) second).getDate()));
    }
}
