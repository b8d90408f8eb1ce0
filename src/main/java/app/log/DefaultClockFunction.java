/*
 * Kotlin one-argument function singleton that returns a timestamp unchanged; TimestampFormatter
 * uses it as its default clock.
 */
package app.log;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Clock function that returns the given timestamp unchanged.
 */
final class DefaultClockFunction extends Lambda implements Function1 {
    DefaultClockFunction() {
        super(1);

    }
    public final static DefaultClockFunction INSTANCE=new DefaultClockFunction();

    public  final long toMillis(long time) {
        return time;

    }

    @Override
    public  Object invoke(Object time) {
        // Unboxes any Number to long; a non-Number argument throws ClassCastException.
        return toMillis(((Number) time).longValue());
    }

}
