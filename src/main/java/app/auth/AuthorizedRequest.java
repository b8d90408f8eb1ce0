/*
 * Carries one ApiRequest through Volley. It sends the request's params as a JSON body and adds a
 * bearer Authorization header built from the access token. It turns the raw response into a
 * RequestResult of decoded text and headers, and passes that to the success function it shares
 * with ApiRequest.send. Error responses go instead to the error listener given to the constructor,
 * which ApiRequest uses to refresh the token and resend.
 */
package app.auth;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import common.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import org.json.JSONObject;

import trackable.api.ApiException;

/*
    Sends the parameters of an ApiRequest as a JSON body with the OAuth access token as bearer authorization.
 */
public final class AuthorizedRequest extends Request<ApiRequest.RequestResult> {
    private final Request.Priority priority;
    private final String accessToken;
    private final ApiRequest apiRequest;
    /**
     * Holder shared with ApiRequest.send, whose element is the success function; deliverResponse
     * reads it under lock.
     */
    private final Ref.ObjectRef successCallback;
    /**
     * The caller's result listener, used here only to report an exception thrown while a success
     * is being delivered.
     */
    private final Function1 listener;
    private final Object lock = new Object();

    AuthorizedRequest(Request.Priority priority, String accessToken, ApiRequest apiRequest, Ref.ObjectRef successCallback, Function1 listener, int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.priority = priority;
        this.accessToken = accessToken;
        this.apiRequest = apiRequest;
        this.successCallback = successCallback;
        this.listener = listener;
    }

    @Override
    protected Response<ApiRequest.RequestResult> parseNetworkResponse(NetworkResponse response) {
        // With no response there is nothing to parse, so a bare VolleyError is returned, which
        // Volley hands to the error listener.
        if (response == null) {
            Response<ApiRequest.RequestResult> result = Response.error(new VolleyError());
            Intrinsics.checkNotNullExpressionValue(result, "error(...)");
            return result;
        }
        String body;
        try {
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            byte[] data = response.data;
            Intrinsics.checkNotNullExpressionValue(data, "data");
            // The charset comes from the Content-Type in the response headers. An unknown or
            // malformed name makes Charset.forName throw IllegalArgumentException, and the catch
            // then decodes the bytes as UTF-8.
            Charset charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers));
            Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
            body = new String(data, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            byte[] data = response.data;
            Intrinsics.checkNotNullExpressionValue(data, "data");
            body = new String(data, Charsets.UTF_8);
        }
        Map headers;
        // RequestResult rejects a null headers map, so missing headers become an empty map.
        Response<ApiRequest.RequestResult> result = Response.success(new ApiRequest.RequestResult(body, (headers = response.headers) == null ? MapsKt.emptyMap() : headers), HttpHeaderParser.parseCacheHeaders(response));
        Intrinsics.checkNotNullExpressionValue(result, "success(...)");
        return result;
    }

    @Override
    public void deliverResponse(ApiRequest.RequestResult response) {
        Intrinsics.checkNotNullParameter(response, "response");
        Object callback;
        synchronized (lock) {
            // The success function is read under the lock; if the element is null, the response is
            // dropped and nothing is called.
            callback = successCallback.element;
        }
        if (callback != null) {
            // An exception from the success function, which includes one thrown by the caller's
            // listener, becomes an UNKNOWN ApiException failure sent to that same listener.
            try {
                ((Function1) callback).invoke(response);
            } catch (Exception e) {
                listener.invoke(Result.Companion.failure(new ApiException(ApiException.ErrorCode.UNKNOWN, e.toString())));
            }
        }
    }

    @Override
    public byte[] getBody() {
        byte[] bytes;
        // With params, the body is their JSON text in UTF-8, e.g. a map of id to 5 becomes
        // {"id":5}; without params the body is an empty array.
        if (apiRequest.getParams() != null) {
            String json = new JSONObject(apiRequest.getParams()).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            bytes = json.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        } else {
            bytes = new byte[0];
        }
        return bytes;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            // The stored token is URL-decoded before use, e.g. ab%2Bc becomes ab+c, while a
            // literal plus becomes a space. UTF-8 is always supported, so the catch is not
            // expected to run.
            map.put("Authorization", "Bearer " + URLDecoder.decode(accessToken, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }
        return map;
    }

    @Override
    public Request.Priority getPriority() {
        // A null priority, as the shorter send overloads pass, falls back to the Volley default.
        Request.Priority result = priority;
        if (result == null) {
            result = super.getPriority();
            Intrinsics.checkNotNullExpressionValue(result, "getPriority(...)");
        }
        return result;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
