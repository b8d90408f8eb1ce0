/*
 * Orders templates by ascending id for getAllTemplates; both arguments are cast, so anything other
 * than a Template throws ClassCastException.
 */
package ch.capslock.tbscan.logtemplate;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TemplateIdComparator implements Comparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        LogTemplatesHelper.Template template1 = (LogTemplatesHelper.Template) obj1;
        LogTemplatesHelper.Template template2 = (LogTemplatesHelper.Template) obj2;
        return ComparisonsKt.compareValues(template1.getId(), template2.getId());
    }
}
