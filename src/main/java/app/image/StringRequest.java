/*
 * Volley request that turns the response body into a String and hands it to a stored listener.
 * parseNetworkResponse decodes the bytes with the charset from the response headers and attaches
 * cache metadata parsed from those headers. deliverResponse then casts the result back to String
 * and passes it to deliverString.
 */
package app.image;

import java.io.UnsupportedEncodingException;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public abstract class StringRequest  extends Request {
    private Response.Listener listener;


    private final Object callbackLock = new Object();



    public StringRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener=listener;
    }

    protected void deliverString(String response) {
        Response.Listener listener;
        // The listener is read under callbackLock but called outside it, so the callback never
        // runs while holding the lock; a null listener means nothing is delivered.
        synchronized (callbackLock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void deliverResponse(Object response) {

        deliverString((String) response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported header charset falls back to the platform default charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
