package trackable.api

import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError

/**
 * Error of a web API call, with the Volley error behind it when there is one.
 */
class ApiException : Exception {
    enum class ErrorCode { NOT_FOUND, INVALID_ARGUMENTS, UNKNOWN, OPTED_OUT_USER, NO_ACCESS_TOKEN, TIMEOUT, NO_CONNECTION }

    val errorCode: ErrorCode
    var underlyingException: Exception? = null

    constructor(errorCode: ErrorCode, message: String) : super(message) {
        this.errorCode = errorCode
    }

    constructor(error: VolleyError) : super(error.toString(), error) {
        underlyingException = error
        errorCode = when {
            error is TimeoutError -> ErrorCode.TIMEOUT
            error is NoConnectionError -> ErrorCode.NO_CONNECTION
            error.networkResponse?.statusCode == 401 -> ErrorCode.NO_ACCESS_TOKEN
            error.networkResponse?.statusCode == 404 -> ErrorCode.NOT_FOUND
            error.networkResponse?.statusCode == 400 -> ErrorCode.INVALID_ARGUMENTS
            else -> ErrorCode.UNKNOWN
        }
    }
}
