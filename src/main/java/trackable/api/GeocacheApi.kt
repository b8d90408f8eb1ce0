/*
 * Wraps the geocaching REST API for trackables and the signed-in user. Each call builds an
 * ApiRequest, decodes the JSON reply with a lenient kotlinx Json instance and passes a Result to a
 * completion callback. Every URL starts from the base URL, which is worked out again on each call
 * from the tbscan.server system property or the debug flag. Batch work such as several code
 * checks, icon loads or a log's image upload is counted with a DeferredCallback: acquire before
 * each request, release in its callback, and assign the final callback only after every acquire.
 * Posting a log can call itself again, once to look up a Retrieve log's cache and again after a
 * delay on rate-limit errors.
 */
package trackable.api

import common.Result
import app.auth.ApiRequest
import app.auth.DeferredCallback
import app.auth.ImageLoader
import app.storage.AppSettings
import ch.capslock.tbkit.data.TBCodeExists
import ch.capslock.tbkit.data.TBInfo
import ch.capslock.tbkit.data.TBLogType
import ch.capslock.tbkit.data.TBPostLog
import ch.capslock.tbkit.data.TBUser
import ch.capslock.tbscan.helper.LocalBroadcastHelper
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Base64
import com.android.volley.Request
import com.android.volley.VolleyError
import model.LogImage
import util.DateFormatter
import org.json.JSONObject
import logging.Logger
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * A singleton with no constructor, so the context field below has to be assigned from outside
 * before any path that reads it runs.
 */
object GeocacheApi {

    // In debug mode we connect to the staging API.
    val isDebugMode = false

    private const val stagingBaseUrl = "https://staging.api.groundspeak.com/v1.0"
    private const val productionBaseUrl = "https://api.groundspeak.com/v1.0"

    /**
     * The local server setting (system property tbscan.server, e.g. http://127.0.0.1:8080) points
     * the API, sign-in and upload addresses at a stand-in server; read on every call.
     */
    val localServer: String? get() = System.getProperty("tbscan.server")

    /**
     * The base URL is the local server's when set, else based on isDebugMode.
     */
    private val baseUrl get() = localServer?.let { "$it/v1.0" } ?: if (isDebugMode) stagingBaseUrl else productionBaseUrl
    /**
     * ignoreUnknownKeys lets replies carry fields the data classes do not declare.
     * coerceInputValues replaces a null or unknown enum value with the property's default when the
     * property is non-null and has one, instead of failing the decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }
    /**
     * Formats in the device's default time zone with milliseconds and no zone suffix.
     * postTrackableLog formats its date through DateFormatter, not through this field.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).apply { timeZone = TimeZone.getDefault() }

    /**
     * Checks several codes at once and reports two lists. The first pairs each existing code with
     * its activated flag; the second pairs each code with the error that made its check fail. A
     * code that does not exist, including one answered with not-found, appears in neither list.
     * Entries are added in the order the replies arrive, not in input order.
     */
    fun checkTrackableCodes(codes: List<String>, completionHandler: (List<Pair<String, Boolean>>, List<Pair<String, Throwable>>) -> Unit) {
        val completer = DeferredCallback()
        val existingInfos = mutableListOf<Pair<String, Boolean>>()
        val failedInfos = mutableListOf<Pair<String, Throwable>>()
        codes.forEach { code ->
            completer.acquire()
            checkTrackableCode(code) { r ->
                when (r) {
                    is Result.Success -> {
                        val info = r.value
                        if (info.exists) {
                            existingInfos.add(code to info.activated)
                        }
                    }
                    is Result.Failure -> {
                        r.error.run {
                            printStackTrace()
                            failedInfos.add(code to this)
                        }
                    }
                }
                completer.release()
            }
        }
        // Assigned only after the loop has acquired once for every code, so the handler cannot be
        // bound before all checks are counted.
        completer.callback = { completionHandler(existingInfos, failedInfos) }
    }

    /**
     * Requests only the fields TBCodeExists needs and turns the reply into exists and activated
     * flags.
     */
    fun checkTrackableCode(code: String, completionHandler: (Result<TBCodeExists>) -> Unit) {
        val url = "$baseUrl/trackables/$code?fields=${TBCodeExists.Surrogate.Companion(null).fieldNames}"
        ApiRequest(url).send(2500, Request.Priority.IMMEDIATE) { r ->
            when (r) {
                is Result.Success -> {
                    val codeExists =
                        json.decodeFromString<TBCodeExists.Surrogate>(r.value.body).toTBCodeExists()
                    completionHandler(Result.success(codeExists))
                }
                is Result.Failure -> {
                    // A not-found error means that the trackable does not exist.
                    if (r.error.errorCode == ApiException.ErrorCode.NOT_FOUND) {
                        // Maps not-found to a success with both flags false, so callers see a
                        // missing code as data rather than as an error. Other failures are passed
                        // on unchanged.
                        completionHandler(Result.success(TBCodeExists(false, false)))
                    } else {
                        r.error.printStackTrace()
                        completionHandler(Result.failure(r.error))
                    }
                }
            }
        }
    }

    /**
     * Converts forum-style markup in log text for display. Each bracketed smiley code becomes a
     * Unicode character first; only then are all leftover square brackets stripped, so this order
     * must stay. For example, "[b]hi[/b] [:)]" has its smiley replaced, and the remaining brackets
     * are then dropped to give "bhi/b" followed by that character. "* " becomes a bullet before
     * lone asterisks are removed. For "## Title", removing "# " leaves "#Title", and removing "#"
     * gives "Title". A run of twenty hyphens turns into twenty em dashes, since each block of ten
     * is replaced.
     */
    fun String.formatLogText(): String {
        return replace("[:)]", "\uD83D\uDE42")
            .replace("[:D]", "\uD83D\uDE00")
            .replace("[8D]", "\uD83D\uDE0E")
            .replace("[:I]", "\uD83D\uDE33")
            .replace("[:P]", "\uD83D\uDE1B")
            .replace("[}:)]", "\uD83D\uDE08")
            .replace("[:O]", "\uD83D\uDE2E")
            .replace("[;)]", "\uD83D\uDE09")
            .replace("[:o)]", "\uD83D\uDE02")
            .replace("[B)]", "\uD83E\uDD15")
            .replace("[8]", "\uD83C\uDFB1")
            .replace("[:(]", "\uD83D\uDE1F")
            .replace("[8)]", "☺️")
            .replace("[:(!]", "\uD83D\uDE21")
            .replace("[xx(]", "\uD83D\uDE35")
            .replace("<[|)]", "\uD83D\uDE34")
            .replace("[:X]", "\uD83D\uDE18")
            .replace("[^]", "\uD83D\uDC4D")
            .replace("[V]", "\uD83D\uDC4E")
            .replace("[?]", "\uD83E\uDD14")
            .replace("----------", "——————————") // Replace long dashes with em dashes.
            .replace("[", "")
            .replace("]", "")
            .replace("> ", "")
            .replace("* ", "∙ ") // Replace asterisks with bullet dots.
            .replace("# ", "")
            .replace(" #", "")
            .replace("#", "")
            .replace("*", "")
    }

    /**
     * Lists up to 50 trackables of the given type, with their logs expanded. The list is returned
     * only after every item's icon load has called back.
     */
    fun fetchTrackables(type: Int = 1, completionHandler: (Result<List<TBInfo>>) -> Unit) {
        val trackablesUrl = "$baseUrl/trackables?type=$type&expand=${TBInfo.Companion(null).trackableLogsKey}&fields=${TBInfo.Companion(null).describeFieldNames()}&take=50"
        ApiRequest(trackablesUrl).send(3000) { r ->
            when (r) {
                is Result.Success -> {
                    val info = json.decodeFromString<List<TBInfo>>(r.value.body).toMutableList()
                    val completer = DeferredCallback()
                    info.forEach { i ->
                        completer.acquire()
                        // Items that arrive with an empty tracking number take their reference
                        // code instead, so the sort below and later lookups have a value to use. A
                        // null reference code leaves the empty string in place.
                        if (i.trackingNumber == "") {
                            if (i.referenceCode != null)
                                i.trackingNumber = i.referenceCode
                        }
                        i.loadIcon {
                            completer.release()
                        }
                    }
                    completer.callback = {
                        if (info.size > 1) {
                            // Sorts by the filled-in tracking numbers only after all icons have
                            // loaded. A list of zero or one item is returned as decoded.
                            info.sortBy { it.trackingNumber }
                        }
                        completionHandler(Result.success(info))
                    }
                }
                is Result.Failure -> {
                    r.error.printStackTrace()
                    completionHandler(Result.failure(r.error))
                }
            }
        }
    }

    /**
     * Fetches one trackable with its logs expanded. When loadIcon is true, the handler is called
     * only after the icon load calls back.
     */
    fun fetchTrackable(code: String, loadIcon: Boolean = true, completionHandler: (Result<TBInfo>) -> Unit) {
        val url = "$baseUrl/trackables/$code?expand=${TBInfo.Companion(null).trackableLogsKey}&fields=${TBInfo.Companion(null).describeFieldNames()}"
        ApiRequest(url).send { r ->
            when(r) {
                is Result.Success -> {
                    val output = json.decodeFromString<TBInfo>(r.value.body)
                    // Overwrites the decoded tracking number with the code the caller used, so the
                    // result matches what was looked up.
                    output.trackingNumber = code
                    if (loadIcon) {
                        output.loadIcon {
                            completionHandler(Result.success(output))
                        }
                    } else {
                        completionHandler(Result.success(output))
                    }
                }
                is Result.Failure -> {
                    r.error.printStackTrace()
                    completionHandler(Result.failure(r.error))
                }
            }
        }
    }
    // Posts a trackable log, with or without an image.
    fun postTrackableLog(code: String, text: String, date: Date, gcCode: String?, logType: TBLogType, image: LogImage?, retryCounter: AtomicInteger?, completionHandler: (Result<Boolean>) -> Unit) {
        // The body sends the trimmed text as given; formatLogText is not applied here. gcCode may
        // be null for log types other than Dropped Off and Retrieve.
        val url = "$baseUrl/trackablelogs?fields=${TBPostLog.Companion(null).fieldNames}"
        val formattedText = text.trim()
        val postData = mapOf(
                "trackingNumber" to code,
                "loggedDate" to DateFormatter.format(date),
                "text" to formattedText,
                "geocacheCode" to gcCode,
                "trackableLogType" to mapOf("id" to logType.getCode())
        )
        // A Dropped Off log needs the GC code of the cache it was dropped in.
        if (logType == TBLogType.DROPPED_OFF && gcCode == null) {
            completionHandler(Result.failure(ApiException(ApiException.ErrorCode.INVALID_ARGUMENTS, "Log type 'Dropped Off' requires gcCode to not be nil.")))
            return
        }
        // This branch runs only for a Retrieve log without a cache code. It fetches the trackable,
        // waiting for its icon because loadIcon keeps its default, then calls this method again
        // with the current cache code. That second call has a non-null gcCode, so it goes straight
        // to the POST branch and cannot loop back here.
        if (logType == TBLogType.RETRIEVE && gcCode == null) {
            // We may still post a 'Retrieve' log, but we need to determine the
            // GC code of the cache, where this trackable is currently located.
            fetchTrackable(code) { r -> when (r) {
                is Result.Success -> {
                    if (r.value.currentGeocacheCode != null) {
                        postTrackableLog(code, text, date, r.value.currentGeocacheCode, logType, image, retryCounter, completionHandler)
                    } else {
                        completionHandler(Result.failure(ApiException(ApiException.ErrorCode.UNKNOWN, "TBInfo has no associated GC code.")))
                    }
                }
                is Result.Failure -> {
                    completionHandler(Result.failure(r.error))
                }
            }}
        } else {
            // Posts the log first. An attached image can only be uploaded afterwards, because its
            // URL needs the reference code of the created log.
            ApiRequest(url, Request.Method.POST, postData).send(10000, Request.Priority.NORMAL) { r ->
                when (r) {
                    is Result.Success -> {
                        val completer = DeferredCallback()
                        image?.let { logImage ->
                            val postLog = json.decodeFromString<TBPostLog>(r.value.body)
                            val imageUrl = "$baseUrl/trackablelogs/${postLog.referenceCode}/images"
                            val stream = ByteArrayOutputStream()
                            // The bitmap is encoded as JPEG at quality 65, and the bytes are sent
                            // as Base64 text in the JSON body.
                            logImage.bitmap.compress(Bitmap.CompressFormat.JPEG, 65, stream)
                            val postImageData = mapOf(
                                    "description" to logImage.description,
                                    "base64ImageData" to Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                            )
                            completer.acquire()
                            // A failed image upload is only printed. It still releases, so the log
                            // itself is reported as a success.
                            ApiRequest(imageUrl, Request.Method.POST, postImageData).send(15_000) { imageResult ->
                                if (imageResult is Result.Failure) {
                                    imageResult.error.printStackTrace()
                                }
                                completer.release()
                            }
                        }
                        completer.callback = {
                            Logger.log("Did post log for trackable $code.")
                            completionHandler(Result.success(true))
                        }
                    }
                    is Result.Failure -> {
                        r.error.printStackTrace()
                        val error = r.error
                        // A forbidden discovery counts as a successful log, unless the daily discovery limit was exceeded.
                        if (logType == TBLogType.DISCOVER && (error.underlyingException as? VolleyError)?.networkResponse?.statusCode == 403) {
                            val errorJson = (error.underlyingException as? VolleyError)?.networkResponse?.data?.decodeToString()?.let { JSONObject(it) }
                            when (errorJson?.optString("errorMessage")) {
                                "exceeded maximum allowed trackable discovery limit of 500 per 24 hours" -> completionHandler(
                                    Result.failure(error))
                                "Trackable cannot be discover by its holder." -> completionHandler(
                                    Result.success(true))
                                "Trackable is locked.  Cannot perform requested operation." -> completionHandler(
                                    Result.success(true))
                                else -> completionHandler(Result.success(true))
                            }
                            return@send
                        }
                        // A Discover log that gets not-found is also reported as a success.
                        if (logType == TBLogType.DISCOVER && error.errorCode == ApiException.ErrorCode.NOT_FOUND) {
                            completionHandler(Result.success(true))
                            return@send
                        }
                        // Upon getting a rate limit error, we fire another request.
                        val timeToWait = ((error.underlyingException as? VolleyError)?.networkResponse?.headers?.get("x-rate-limit-reset"))?.toLong()
                        if (timeToWait != null && (retryCounter?.get() ?: 0) < 3) {
                            val attemptCount = retryCounter?.incrementAndGet() ?: 1
                            // With a reset of 5 seconds and no counter passed in, the first retry
                            // has attemptCount 1 and waits 5000 + 1100 = 6100 ms, then passes
                            // AtomicInteger(1). The next rate-limit error increments to 2 and
                            // waits 7200 ms, the next to 3 and waits 8300 ms. After that, get()
                            // returns 3 and the error goes to the handler.
                            val waitTimeInMs = (timeToWait * 1000) + (attemptCount * 1100)
                            Logger.log("Encountered rate limit while posting log (code: $code). Retrying in $waitTimeInMs ms.")
                            MainScope().launch {
                                delay(waitTimeInMs)
                                // The retry passes the counter on, so the delay grows and the
                                // retries stop after three.
                                postTrackableLog(code, text, date, gcCode, logType, image, retryCounter ?: AtomicInteger(1), completionHandler)
                            }
                            return@send
                        }
                        completionHandler(Result.failure(error))
                    }
                }
            }
        }
    }

    /**
     * Loads the signed-in user's profile, stores the name, reference code and find count in
     * AppSettings, then loads the avatar. The handler reports success even when the avatar fails
     * to load.
     */
    fun fetchUser(completionHandler: (Result<Boolean>) -> Unit) {
        val url = "$baseUrl/users/me?fields=${TBUser.Companion(null).describeFieldNames()}"
        ApiRequest(url).send(10_000, Request.Priority.IMMEDIATE) { r ->
            when (r) {
                is Result.Success -> {
                    // A reply that carries the x-opted-out header, whatever its value, is turned
                    // into an OPTED_OUT_USER failure, and nothing is saved.
                    if (r.value.headers.keys.contains("x-opted-out")) {
                        completionHandler(Result.failure(ApiException(ApiException.ErrorCode.OPTED_OUT_USER,
                            "Setting up user failed because user opted out of sharing data with 3rd party applications.")))
                    } else {
                        // Parse user profile data.
                        val user = json.decodeFromString<TBUser>(r.value.body)

                        // Save it.
                        with(AppSettings.UserProfile.INSTANCE) {
                            userName = user.username
                            referenceCode = user.referenceCode
                            findCount = user.findCount
                        }
                        // Fetch avatar image.
                        val avatarUrl = user.avatarUrl.replace("/avatar", "")
                        ImageLoader.instance.loadImage(avatarUrl, 512, 512,
                            { avatar: Bitmap ->
                                AppSettings.UserProfile.INSTANCE.avatar = avatar
                                // Reads the lateinit context, which throws if it was never
                                // assigned. The broadcast is sent only when the avatar loads, not
                                // in the error callback.
                                LocalBroadcastHelper.INSTANCE.sendBroadcast(context, Intent("DID_SETUP_USER_KEY"))
                                completionHandler(Result.success(true))
                            },
                            { e: VolleyError ->
                                e.printStackTrace()
                                completionHandler(Result.success(true))
                            }, null
                        )
                    }
                }
                is Result.Failure -> {
                    r.error.printStackTrace()
                    completionHandler(Result.failure(r.error))
                }
            }
        }
    }

    /**
     * Asks for only referenceCode, because the answer depends solely on whether the x-opted-out
     * header is present in the reply.
     */
    fun checkOptedOut(completionHandler: (Result<Boolean>) -> Unit) {
        val url = "$baseUrl/users/me?fields=referenceCode"
        ApiRequest(url).send { r ->
            when (r) {
                is Result.Success -> {
                    completionHandler(Result.success(r.value.headers.keys.contains("x-opted-out")))
                }
                is Result.Failure -> {
                    r.error.printStackTrace()
                    completionHandler(Result.failure(r.error))
                }
            }
        }
    }

    /**
     * Must be assigned before fetchUser reaches its avatar success callback, because reading an
     * unassigned lateinit property throws.
     */
    lateinit var context: Context
}
