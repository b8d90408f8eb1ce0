package trackable.api

import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import org.json.JSONObject

/**
 * Error of a web API call, with the Volley error behind it when there is one. The Volley error
 * stays out of the serialized form; the message is the web API's errorMessage when it sends one.
 */
class ApiException : Exception {
    enum class ErrorCode { NOT_FOUND, INVALID_ARGUMENTS, UNKNOWN, OPTED_OUT_USER, NO_ACCESS_TOKEN, TIMEOUT, NO_CONNECTION }

    val errorCode: ErrorCode
    @Transient var underlyingException: Exception? = null
    override val cause: Throwable? get() = underlyingException

    constructor(errorCode: ErrorCode, message: String) : super(message) {
        this.errorCode = errorCode
    }

    constructor(error: VolleyError) : super(error.networkResponse?.data?.let { try { JSONObject(it.decodeToString()).optString("errorMessage") } catch (e: Exception) { null } }?.ifEmpty { null } ?: error.toString()) {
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
