package app.image;

import java.io.UnsupportedEncodingException;

import z0.k_2;
import z0.n_2;
import z0.p_2;

public abstract class StringRequest  extends n_2 {
    private p_2.b_2 listener;


    private final Object callbackLock = new Object();



    public StringRequest(int method, String url, p_2.b_2 listener, p_2.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener=listener;
    }

    /**
     * Takes the listener under the lock and calls it outside the lock. A null listener drops the
     * string.
     */
    protected void deliverString(String response) {
        p_2.b_2 listener;
        synchronized (callbackLock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.a(response);
        }
    }

    @Override
    protected void i(Object response) {

        deliverString((String) response);
    }

    @Override
    protected p_2 I(k_2 response) {
        String parsed;
        try {
            // The charset comes from the response headers. An unsupported charset name falls back
            // to the platform default charset.
            parsed = new String(response.b, HeaderParser.parseCharset(response.c));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.b);
        }
        return p_2.c(parsed, HeaderParser.parseCacheEntry(response));
    }
}
