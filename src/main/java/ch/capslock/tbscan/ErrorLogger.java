package ch.capslock.tbscan;

import app.collections2.s_2;

/**
 * One shared error handler for image loads. It prints the stack trace and does nothing else.
 */
final class ErrorLogger extends s_2 implements x3.l_2 {
    public static final ErrorLogger instance = new ErrorLogger();

    public final void logError(z0.u_2 error) {
        error.printStackTrace();
    }

    @Override
    public Object i(Object o) {
        logError((z0.u_2) o);
        return j3.I_2.a;
    }

    ErrorLogger() {
        super(1);
    }
}
