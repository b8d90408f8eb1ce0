package ch.capslock.tbscan

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.storage.AppSettings
import ch.capslock.tbscan.databinding.ActivityUpdateBinding
import java.util.Date

/**
 * "What's new" screen shown after an update; MainActivity.checkForUpdate decides when.
 */
class UpdateActivity : TBScanAppCompatActivity() {
    private lateinit var binding: ActivityUpdateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpdateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.visibility = View.GONE
            }
        }
        binding.webView.loadDataWithBaseURL(null, getString(R.string.update_notes), "text/html", "utf-8", null)
    }

    companion object {
        private const val MAX_DISPLAYS = 2
        private const val MIN_INTERVAL_MILLIS = 12 * 60 * 60 * 1000L

        /**
         * At most twice per version (checkForUpdate resets the count for a new version), the second
         * time at least 12 hours after the first.
         */
        fun shouldShow(): Boolean {
            val state = AppSettings.UpdateState.INSTANCE
            val numDisplayed = state.updateActivityNumDisplayed
            if (numDisplayed >= MAX_DISPLAYS) {
                return false
            }
            return numDisplayed == 0 || Date().time - state.updateActivityLastDisplayed >= MIN_INTERVAL_MILLIS
        }
    }
}
