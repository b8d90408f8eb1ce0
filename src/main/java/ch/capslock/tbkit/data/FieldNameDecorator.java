/*
 * Maps one field name to its entry in a field-name list. owner and holder get TBUser's field names
 * in brackets, trackableLogs gets TBLog's, and any other name comes back unchanged. TBInfo's
 * describeFieldNames passes it to joinToString as the transform for each element.
 */
package ch.capslock.tbkit.data;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Appends the nested field list to fields that hold objects.
final class FieldNameDecorator extends Lambda implements Function1 {
    public static final FieldNameDecorator INSTANCE = new FieldNameDecorator();

    FieldNameDecorator() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return decorate((String) obj);
    }

    public final CharSequence decorate(String name) {
        Intrinsics.checkNotNullParameter(name, "it");
        // The switch matches on the string hash first, then confirms with equals, because
        // different strings can share a hash; a hash hit on any other name returns the name as is.
        switch (name.hashCode()) {
            case -1231615884:
                if (!name.equals("trackableLogs")) {
                    return name;
                }
                return name + "[" + TBLog.Companion.describeFieldNames() + "]";
            case -1211707988:
                if (!name.equals("holder")) {
                    return name;
                }
                return name + "[" + TBUser.Companion.describeFieldNames() + "]";
            case 106164915:
                if (!name.equals("owner")) {
                    return name;
                }
                return name + "[" + TBUser.Companion.describeFieldNames() + "]";
            default:
                return name;
        }
    }
}
