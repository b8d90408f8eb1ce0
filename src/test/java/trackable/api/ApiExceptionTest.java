/*
 * Checks how ApiException classifies a VolleyError: timeout and no-connection by type, a response
 * by status, 401, 404 and 400 each to its own code, any other status or no response to UNKNOWN;
 * each case also checks that the Volley error is kept.
 */
package trackable.api;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ApiExceptionTest {
    private static ApiException.ErrorCode codeOf(VolleyError error) {
        ApiException exception = new ApiException(error);
        assertSame(error, exception.getUnderlyingException());
        return exception.getErrorCode();
    }

    /**
     * The response has an empty body and no headers, so only the status code can steer the
     * mapping.
     */
    private static VolleyError status(int code) {
        return new VolleyError(new NetworkResponse(code, new byte[0], false, 0, null));
    }

    @Test
    public void eachVolleyErrorMapsToItsCode() {
        assertEquals(ApiException.ErrorCode.TIMEOUT, codeOf(new TimeoutError()));
        assertEquals(ApiException.ErrorCode.NO_CONNECTION, codeOf(new NoConnectionError()));
        assertEquals(ApiException.ErrorCode.NO_ACCESS_TOKEN, codeOf(status(401)));
        assertEquals(ApiException.ErrorCode.NOT_FOUND, codeOf(status(404)));
        assertEquals(ApiException.ErrorCode.INVALID_ARGUMENTS, codeOf(status(400)));
        assertEquals(ApiException.ErrorCode.UNKNOWN, codeOf(status(500)));
        assertEquals(ApiException.ErrorCode.UNKNOWN, codeOf(new VolleyError("no response")));
    }
}
