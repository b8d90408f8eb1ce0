/*
 * The screen turns one text into a chain of log posts, one per code. onCreate reads the codes and
 * the type and restores the text from the log cache. A TextWatcher writes each edit back to that
 * cache. postLogs checks the input and sets `posting`, then postLog makes one request per code.
 * Each request's callback starts the next one and collects failures. onPosted ends the chain: it
 * keeps only the failed codes and either closes the screen or lists the errors.
 */
package ch.capslock.tbscan

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.viewbinding.library.activity.ActivityViewBindingDelegate
import androidx.appcompat.app.AlertDialog
import app.storage.AppSettings
import ch.capslock.tbkit.data.TBLogType
import ch.capslock.tbscan.databinding.ActivityLogBinding
import ch.capslock.tbscan.logtemplate.LogTemplatesActivity
import common.Result
import model.CodeEntry
import model.LogImage
import trackable.api.GeocacheApi
import java.util.Locale

/**
 * Writes one log text and posts it for each code in INTENT_EXTRA_CODES_KEY, with the log type of
 * INTENT_EXTRA_LOG_TYPE_KEY (a TBLogType id; DISCOVER when absent) and each code's date. The text
 * is kept in the log cache until all codes are logged; then the screen closes with RESULT_OK.
 * An image picked from the menu goes with every log.
 */
class LogActivity : TBScanAppCompatActivity() {

    private val binding by ActivityViewBindingDelegate(ActivityLogBinding::class.java)

    /**
     * After each send this holds only the codes that failed, so the next send posts just those.
     */
    private var codes: List<CodeEntry> = emptyList()
    private var logType = TBLogType.DISCOVER
    /**
     * True from the start of a send until onPosted, so a second send tap in between is ignored.
     */
    private var posting = false
    /**
     * Null until an image is picked. Each pick replaces it, and a pick that cannot be decoded sets
     * it back to null.
     */
    private var image: LogImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        codes = intent.getParcelableArrayListExtra<CodeEntry>("INTENT_EXTRA_CODES_KEY") ?: emptyList()
        val typeId = intent.getIntExtra("INTENT_EXTRA_LOG_TYPE_KEY", TBLogType.DISCOVER.code)
        // An id that matches no TBLogType falls back to DISCOVER, the same as a missing extra.
        logType = TBLogType.values().firstOrNull { it.code == typeId } ?: TBLogType.DISCOVER
        binding.logTitle.text =
            getString(R.string.log_title, logType.getLabel(this), codes.joinToString(", ") { it.code })
        // Only a drop-off names the geocache the trackable is left in.
        binding.logLayout.visibility = if (logType == TBLogType.DROPPED_OFF) View.VISIBLE else View.GONE
        // The cached text is set before the watcher is added, so restoring it does not write it
        // back to the cache.
        binding.logEditor.setText(AppSettings.UpdateState.LogCache.INSTANCE.cachedLogText)
        binding.logEditor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Every change is stored, so the text survives leaving the screen until all codes
                // are logged.
                AppSettings.UpdateState.LogCache.INSTANCE.cachedLogText = s.toString()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_log, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_log_templates ->
                startActivityForResult(Intent(baseContext, LogTemplatesActivity::class.java), TEMPLATE_REQUEST)
            R.id.action_log_image ->
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), IMAGE_REQUEST)
            R.id.action_log_send -> postLogs()
            else -> return super.onOptionsItemSelected(item)
        }
        // The three handled items report true; any other item goes to the superclass.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked template's body goes in at the cursor.
        val body = data?.getStringExtra("INTENT_EXTRA_LOG_TEMPLATE_KEY")
        if (requestCode == TEMPLATE_REQUEST && resultCode == RESULT_OK && body != null) {
            // selectionStart is -1 when the editor has no selection. It is raised to 0, so the
            // body is then inserted at the start.
            binding.logEditor.text.insert(binding.logEditor.selectionStart.coerceAtLeast(0), body)
        }
        val uri = data?.data
        if (requestCode == IMAGE_REQUEST && resultCode == RESULT_OK && uri != null) {
            // openInputStream may return null, and a decode may fail; either way the image is
            // null. use closes the stream.
            val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            image = bitmap?.let { LogImage(it, getString(R.string.log_image_description)) }
            // The subtitle follows the result, so it is cleared when the picked image could not be
            // decoded.
            supportActionBar?.subtitle = if (image != null) getString(R.string.log_image_attached) else null
        }
    }

    /**
     * Posts the log for every code, one after the other. A drop-off needs the geocache code.
     */
    fun postLogs() {
        // Does nothing while a send is running or when no codes are left, for example when none
        // were passed in.
        if (posting || codes.isEmpty()) {
            return
        }
        // Trimmed and upper-cased with the root locale, e.g. " gc1x " gives "GC1X". Blank input
        // becomes null.
        val gcCode = binding.logInput.text.toString().trim().uppercase(Locale.ROOT).ifEmpty { null }
        // The code is also passed with other log types whenever it is non-null.
        if (logType == TBLogType.DROPPED_OFF && gcCode == null) {
            binding.logInput.error = getString(R.string.log_missing_geocache)
            return
        }
        posting = true
        // The text is read once, so every log in this send gets the same text even if the editor
        // changes meanwhile.
        postLog(0, binding.logEditor.text.toString(), gcCode, mutableListOf())
    }

    private fun postLog(index: Int, text: String, gcCode: String?, failures: MutableList<Pair<CodeEntry, String>>) {
        // index equal to codes.size ends the chain; with an empty list this happens at once.
        if (index == codes.size) {
            onPosted(failures)
            return
        }
        val entry = codes[index]
        // The next request starts only inside this callback, so posts run one at a time in list
        // order. For three codes the calls are postLog(0), (1), (2), and then postLog(3) calls
        // onPosted.
        GeocacheApi.postTrackableLog(entry.code, text, entry.date, gcCode, logType, image, null) { result ->
            when (result) {
                is Result.Success -> AppSettings.UsageStatistics.INSTANCE.incrementNumberOfLogs()
                is Result.Failure -> failures.add(entry to getString(R.string.log_failed, entry.code, result.error.message))
            }
            // A failure is recorded and the chain goes on with the next code.
            postLog(index + 1, text, gcCode, failures)
        }
    }

    /**
     * Only the codes that failed stay for the next try.
     */
    private fun onPosted(failures: List<Pair<CodeEntry, String>>) {
        // Cleared before the dialog appears, so the user can send the remaining codes again.
        posting = false
        // For example, with three codes where only the second fails, codes becomes just the second
        // entry.
        codes = failures.map { it.first }
        if (failures.isEmpty()) {
            // The cached text is cleared only when every code was logged, before the screen
            // closes.
            AppSettings.UpdateState.LogCache.INSTANCE.cachedLogText = ""
            setResult(RESULT_OK)
            finish()
        } else {
            AlertDialog.Builder(this)
                .setMessage(failures.joinToString("\n") { it.second })
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    companion object {
        /**
         * These request codes let onActivityResult tell a template result from an image pick.
         */
        private const val TEMPLATE_REQUEST = 301
        private const val IMAGE_REQUEST = 303
    }
}
