package app.auth;

import app.storage.AppSettings.OAuthStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import common.Result;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import logging.Logger;

import trackable.api.ApiException;
import trackable.api.GeocacheApi;

/*
    An API request that will refresh its OAuth token and retry automatically, if the original token has expired.
 */
public final class ApiRequest {
    private final String url;
    private final int method;
    private final Map params;
    // Set once a token refresh has resent this request, so a second 401 fails instead of
    // refreshing again.
    private boolean resent;

    public ApiRequest(String url, int method, Map params) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public ApiRequest(String url) {
        this(url, Request.Method.GET, null);
    }

    public final Map getParams() {
        return params;
    }

    // Applies the default arguments of send(): a 2500 ms timeout and no explicit priority.
    public static void sendDefault(ApiRequest apiRequest, int timeoutMs, Request.Priority priority, Function1 listener, int mask, Object marker) {
        // Bit 1 of mask marks an omitted timeout and bit 2 an omitted priority; marker is never
        // read.
        if ((mask & 1) != 0) {
            timeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        }
        if ((mask & 2) != 0) {
            priority = null;
        }
        apiRequest.send(timeoutMs, priority, listener);
    }

    public final void send(Function1<Result<RequestResult>, Unit> listener) {
        sendDefault(this, 0, null, listener, 3, null);
    }

    public final void send(int timeoutMs, Function1<Result<RequestResult>, Unit> listener) {
        sendDefault(this, timeoutMs, null, listener, 2, null);
    }

    public final void send(final int timeoutMs, final Request.Priority priority, final Function1<Result<RequestResult>, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Read on every call, so the resend after a token refresh picks up the newly stored token.
        final String accessToken = OAuthStore.INSTANCE.getAccessToken();
        // Without a token the listener fails at once; no refresh is tried and nothing is queued.
        if (accessToken == null) {
            listener.invoke(Result.Companion.failure(new ApiException(ApiException.ErrorCode.NO_ACCESS_TOKEN, "AccessToken is null")));
            return;
        }
        Function1 onError = error -> onRequestError(listener, this, timeoutMs, priority, (VolleyError) error);
        // Held in a Ref so AuthorizedRequest reads the success handler at delivery time, not at
        // construction.
        final Ref.ObjectRef onSuccess = new Ref.ObjectRef();
        onSuccess.element = (Function1) result -> onRequestSuccess(listener, (RequestResult) result);
        final int method = this.method;
        final String url = this.url;
        Response.ErrorListener errorListener = onError::invoke;
        final AuthorizedRequest request = new AuthorizedRequest(priority, accessToken, this, onSuccess, listener, method, url, errorListener);
        // A POST gets zero retries. Other methods get one retry, with
        // the timeout doubled in debug mode, e.g. 2500 ms becomes 5000 ms.
        if (this.method == Request.Method.POST) {
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1.0f));
        } else {
            request.setRetryPolicy(new DefaultRetryPolicy(GeocacheApi.INSTANCE.isDebugMode() ? timeoutMs * 2 : timeoutMs, 1, 1.0f));
        }
        request.setShouldCache(false);
        ImageLoader.instance.getRequestQueue().add(request);
    }

    /**
     * The decoded response body plus its headers, compared by value on both.
     */
    public static final class RequestResult {
        private final String body;
        private final Map headers;

        public RequestResult(String string, Map headers) {
            Intrinsics.checkNotNullParameter(string, "string");
            Intrinsics.checkNotNullParameter(headers, "headers");
            this.body = string;
            this.headers = headers;
        }

        public final Map getHeaders() {
            return this.headers;
        }

        public final String getBody() {
            return this.body;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RequestResult)) {
                return false;
            }
            RequestResult result = (RequestResult) other;
            if (!Intrinsics.areEqual(body, result.body)) {
                return false;
            }
            if (!Intrinsics.areEqual(headers, result.headers)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return body.hashCode() * 31 + headers.hashCode();
        }

        @Override
        public String toString() {
            return "RequestResult(string=" + body + ", headers=" + headers + ")";
        }
    }

    // On a 401 the access token is refreshed and the request is sent again.
    private static final Unit onRequestError(Function1 listener, ApiRequest apiRequest, int timeoutMs, Request.Priority priority, VolleyError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        NetworkResponse response = error.networkResponse;
        // Only a first 401 leads to a refresh. Any other status, a 401 after the resend, or an
        // error with no response such as a timeout, fails the listener directly.
        if (response != null && response.statusCode == 401 && !apiRequest.resent) {
            Logger.debug("Volley Helper: OAuth AccessToken is expired. Refreshing...");
            OAuthManager.INSTANCE.refreshToken(tokens -> onTokenRefreshed(apiRequest, timeoutMs, priority, listener, error, (Pair) tokens));
        } else {
            listener.invoke(Result.Companion.failure(new ApiException(error)));
        }
        return Unit.INSTANCE;
    }

    /**
     * A resent request that meets another 401 fails with that error; it starts no second refresh.
     */
    private static final Unit onTokenRefreshed(ApiRequest apiRequest, int timeoutMs, Request.Priority priority, Function1 listener, VolleyError error, Pair tokens) {
        if (tokens != null) {
            apiRequest.resent = true;
            apiRequest.send(timeoutMs, priority, listener);
        } else {
            // The listener receives the original 401 error, not the refresh error.
            Logger.debug("Failed refreshing OAuth AccessToken with Error: " + String.valueOf(error));
            listener.invoke(Result.Companion.failure(new ApiException(error)));
        }
        return Unit.INSTANCE;
    }

    private static final Unit onRequestSuccess(Function1 listener, RequestResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        listener.invoke(Result.Companion.success(result));
        return Unit.INSTANCE;
    }

    /**
     * Bit 2 of mask defaults method to GET, and bit 4 defaults params to null.
     */
    public ApiRequest(String url, int method, Map params, int mask, DefaultConstructorMarker marker) {
        this(url, (mask & 2) != 0 ? Request.Method.GET : method, (mask & 4) != 0 ? null : params);
    }
}
