@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted as interceptedByContinuationImpl
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Returns a coroutine that has not started yet. Resuming it with Unit runs the block once.
 */
@Suppress("UNCHECKED_CAST")
public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    // The probe lets a debug agent see the new coroutine. Everything below wraps the probe result,
    // not completion.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl and build their own state machine
    // through create(). Any other function is wrapped by hand below.
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        // label == 0 when coroutine is not started yet (initially) or label == 1 when it was
        if (context === EmptyCoroutineContext)
            // RestrictedContinuationImpl is used only for EmptyCoroutineContext, where there is no
            // interceptor to consult.
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow() // rethrows if started with an exception
                            // run the block, may return or suspend
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }

                        1 -> {
                            // Setting label to 2 makes any further resume fail with the error
                            // below.
                            label = 2
                            result.getOrThrow() // this is the result if the block had suspended
                        }

                        else -> error("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                /**
                 * ContinuationImpl keeps the context, so intercepted() can look up its
                 * ContinuationInterceptor.
                 */
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow() // rethrows if started with an exception
                            // run the block, may return or suspend
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }

                        1 -> {
                            label = 2
                            result.getOrThrow() // this is the result if the block had suspended
                        }

                        else -> error("This coroutine had already completed")
                    }
            }
    }
}

/**
 * Wraps [completion] in a continuation that only passes the result on, so a suspend
 * function can be invoked directly with it.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> createSimpleContinuation(completion: Continuation<T>): Continuation<Any?> {
    val context = completion.context
    // This chooses between the two bases on the same rule as createCoroutineUnintercepted.
    return if (context === EmptyCoroutineContext)
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    else
        object : ContinuationImpl(completion as Continuation<Any?>, context) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
}

/**
 * Only a ContinuationImpl can be intercepted. Any other continuation is returned unchanged.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.interceptedByContinuationImpl() ?: this

/**
 * Invokes the suspend function without interception and returns its result or the suspension marker.
 */
@Suppress("UNCHECKED_CAST")
public fun <R, T> (suspend R.() -> T).startUninterceptedOrReturn(receiver: R, completion: Continuation<T>): Any? =
    (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, createSimpleContinuation(probeCoroutineCreated(completion)))

/**
 * Invokes the one-parameter suspend function without interception and returns its result
 * or the suspension marker.
 */
@Suppress("UNCHECKED_CAST")
public fun <R, P, T> (suspend R.(P) -> T).startUninterceptedOrReturnWithParam(receiver: R, param: P, completion: Continuation<T>): Any? =
    (this as Function3<R, P, Continuation<T>, Any?>).invoke(receiver, param, createSimpleContinuation(probeCoroutineCreated(completion)))
