package common

import trackable.api.ApiException

/**
 * Outcome of an API call: the value on success, the ApiException on failure.
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()

    data class Failure(val error: ApiException) : Result<Nothing>()

    companion object {
        fun <T> success(value: T): Result<T> = Success(value)

        fun failure(error: ApiException): Result<Nothing> = Failure(error)
    }
}

/** The value of a Success, else null. */
val <T> Result<T>.value: T?
    get() = (this as? Result.Success<T>)?.value

/** The error of a Failure, else null. */
val Result<*>.error: ApiException?
    get() = (this as? Result.Failure)?.error
