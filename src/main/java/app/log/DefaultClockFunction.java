package app.log;

import x3.l_2;
import app.collections2.s_2;

/**
 * Clock function that returns the given timestamp unchanged.
 */
final class DefaultClockFunction extends s_2 implements l_2 {
    DefaultClockFunction() {
        super(1);

    }
    /**
     * One shared instance; the function holds no state.
     */
    public final static DefaultClockFunction INSTANCE=new DefaultClockFunction();

    public  final long toMillis(long time) {
        return time;

    }

    /**
     * Unwraps the Number and returns the same value boxed as a Long.
     */
    @Override
    public  Object i(Object time) {
        return toMillis(((Number) time).longValue());
    }

}
