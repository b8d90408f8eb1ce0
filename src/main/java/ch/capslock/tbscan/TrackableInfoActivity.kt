/*
 * Shows one trackable's details in a collapsing app-bar screen and hands off to the logs, web and
 * add-log screens. onCreate takes the TBInfo from the intent or fetches it by tracking number,
 * then bindViews fills the views or, with no data, swaps in an error layout or finishes. The
 * app-bar offset listener turns scroll into a 0–1 fraction that drives updateTitleLayout and
 * updateCollapsedTitle, which fade views through fadeView. The two visibility flags stop a fade
 * from restarting on every offset event, and the click handlers read tbInfo, which stays null
 * until loaded.
 */
package ch.capslock.tbscan

import app.activitystate.ActivityExtensionsKt.stateProperty
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.animation.AlphaAnimation
import android.viewbinding.library.activity.ActivityViewBindingDelegate
import androidx.core.view.isGone
import androidx.core.view.isVisible
import ch.capslock.tbkit.data.TBInfo
import ch.capslock.tbkit.data.TBLog
import ch.capslock.tbscan.databinding.ActivityTrackableInfoBinding
import com.google.android.material.appbar.AppBarLayout
import trackable.api.GeocacheApi
import trackable.api.ApiException
import app.auth.ImageLoader
import java.text.DateFormat
import java.util.TimeZone
import kotlin.math.abs
import model.ScanMode
import preferences.ScanModeStore.getMode
import common.error
import common.value

/**
 * Collapse fractions: the large title fades out at 0.3 and the small title fades in at 0.9, so
 * between them neither is shown.
 */
private const val TITLE_SHOW_THRESHOLD = 0.9f
private const val TITLE_HIDE_THRESHOLD = 0.3f

/**
 * Activity showing the details of a single trackable
 */
class TrackableInfoActivity : TBScanAppCompatActivity() {

    private val binding by ActivityViewBindingDelegate(ActivityTrackableInfoBinding::class.java)

    /**
     * Track the last fade target, not the View's visibility, because fadeView only animates alpha.
     */
    private var collapsedTitleVisible = false
    private var titleLayoutVisible = true
    private val animationDuration = 150L

    /**
     * Null until it comes from the intent or a fetch; every handler below checks or null-safes it.
     */
    var tbInfo by stateProperty<TBInfo?>(this, null, null)

    /**
     * Set only from a fetch result; bindViews reads its error code when tbInfo is null.
     */
    var tbInfoError by stateProperty<ApiException?>(this, null, null)

    fun updateTitleLayout(percentage: Float) {
        if (percentage >= TITLE_HIDE_THRESHOLD) {
            if (titleLayoutVisible) {
                fadeView(binding.titleLayout, animationDuration, View.INVISIBLE)
                titleLayoutVisible = false
            }
        } else {
            if (!titleLayoutVisible) {
                fadeView(binding.titleLayout, animationDuration, View.VISIBLE)
                titleLayoutVisible = true
            }
        }
    }

    fun updateCollapsedTitle(percentage: Float) {
        if (percentage >= TITLE_SHOW_THRESHOLD) {
            if (!collapsedTitleVisible) {
                fadeView(binding.collapsedTitleTextView, animationDuration, View.VISIBLE)
                collapsedTitleVisible = true
            }
        } else {
            if (collapsedTitleVisible) {
                fadeView(binding.collapsedTitleTextView, animationDuration, View.INVISIBLE)
                collapsedTitleVisible = false
            }
        }
        // Midpoint is 0.6, so at a fraction of 0.7 the title layout is hidden, the collapsed title
        // is not yet shown, and the content drops to elevation -128.
        if (percentage >= (TITLE_SHOW_THRESHOLD + TITLE_HIDE_THRESHOLD) / 2) {
            binding.contentBinding.root.elevation = -128f
        } else {
            binding.contentBinding.root.elevation = 0f
        }
    }

    /**
     * Hides the loading container shown during a fetch.
     */
    fun bindViews() {
        val tbInfo = this.tbInfo
        if (tbInfo != null) {
            binding.infoContainer.isVisible = false
            binding.collapsedTitleTextView.text = this.tbInfo?.trackingNumber
            binding.detailText.text = this.tbInfo?.name
            binding.nameText.text = this.tbInfo?.getHolderLabel(this)
            binding.photo.setImageBitmap(this.tbInfo?.icon)
            tbInfo.lastDiscoveredDate?.let { date ->
                val formatter =
                    DateFormat.getDateInstance(DateFormat.SHORT).apply {
                        timeZone = TimeZone.getDefault()
                    }
                binding.contentBinding.lastFoundText.text =
                    getString(
                        R.string.last_found,
                        formatter.format(date),
                    )
                binding.contentBinding.lastFoundText.isVisible = true
            } ?: run {
                binding.contentBinding.lastFoundText.isGone = true
            }
            // Falls back to the plain goal label when the TBInfo gives no goal text.
            binding.contentBinding.goalText.text = this.tbInfo?.getGoalText(this)
                ?: getString(R.string.goal)
            binding.contentBinding.descriptionText.text = this.tbInfo?.getDescriptionText(this)
                ?: getString(R.string.description)
            binding.contentBinding.ownerNameText.text = this.tbInfo?.owner?.username
            binding.contentBinding.foundCountText.text =
                getString(R.string.found_num, (this.tbInfo?.owner?.findCount ?: 0).toLong())
            binding.contentBinding.hiddenCountText.text =
                getString(R.string.hidden_num, (this.tbInfo?.owner?.hiddenCount ?: 0).toLong())
            // Avatar loads only when a URL exists; failures are just printed, leaving the photo
            // unchanged.
            this.tbInfo?.owner?.avatarUrl?.let { avatarUrl ->
                ImageLoader.instance.loadImage(
                    avatarUrl,
                    0,
                    0,
                    { image: android.graphics.Bitmap ->
                        binding.contentBinding.contentPhoto.setImageBitmap(image)
                    },
                    { e: Exception -> e.printStackTrace() }, null,
                )
            }
        } else {
            // Network errors and not-found each replace the whole content view; anything else,
            // including no error at all, closes the screen.
            when (tbInfoError?.errorCode) {
                ApiException.ErrorCode.TIMEOUT, ApiException.ErrorCode.NO_CONNECTION ->
                    setContentView(R.layout.error_layout)
                ApiException.ErrorCode.NOT_FOUND -> setContentView(R.layout.not_found_layout)
                else -> finish()
            }
        }
    }

    /**
     * visibility only picks the fade direction; the View's own visibility property is never
     * changed.
     */
    fun fadeView(v: View, duration: Long, visibility: Int) {
        val fadeAnim: AlphaAnimation = if (visibility == View.VISIBLE) {
            AlphaAnimation(0.0f, 1.0f)
        } else {
            AlphaAnimation(1.0f, 0.0f)
        }
        fadeAnim.duration = duration
        // Keeps the end alpha after the animation, so a faded-out view stays invisible.
        fadeAnim.fillAfter = true

        v.startAnimation(fadeAnim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.appBar.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                val percentage = abs(verticalOffset).toFloat() / (binding.appBar.totalScrollRange)
                updateTitleLayout(percentage)
                updateCollapsedTitle(percentage)
            },
        )

        binding.contentBinding.logsButton.setOnClickListener(::onLogsClick)
        binding.contentBinding.openWebButton.setOnClickListener(::onOpenWebClick)

        // Zero-length fade hides the collapsed title at once, matching collapsedTitleVisible being
        // false.
        fadeView(binding.collapsedTitleTextView, 0L, View.INVISIBLE)

        // Reads the intent extra only when tbInfo is still null.
        if (tbInfo == null) {
            tbInfo = intent.getParcelableExtra<Parcelable>("INTENT_EXTRA_TB_INFO_KEY") as? TBInfo
        }

        if (tbInfo == null) {
            val trackingNumber = intent.getStringExtra("INTENT_EXTRA_TB_CODE_KEY")
            if (trackingNumber != null) {
                binding.infoContainer.isVisible = true
                // Shows the loading container until the callback stores value and error, then
                // binds.
                GeocacheApi.fetchTrackable(trackingNumber) { result ->
                    tbInfo = result.value
                    tbInfoError = result.error
                    bindViews()
                }
            } else {
                // No TBInfo and no code: tbInfoError is null, so bindViews calls finish(); return
                // skips the fab setup.
                bindViews()
                return
            }
        } else {
            bindViews()
        }

        // The add-log fab appears only in LOG and INVENTORY modes.
        when (getMode(application)) {
            ScanMode.DISCOVER -> binding.fab.isGone = true
            ScanMode.LOG -> binding.fab.isVisible = true
            ScanMode.INVENTORY -> binding.fab.isVisible = true
        }

        binding.fab.setOnClickListener(::onAddLogClick)
    }

    private fun onLogsClick(view: View) {
        val intent = Intent(baseContext, LogsActivity::class.java)
        // Copied into an ArrayList because the extra needs one; a null tbInfo sends an empty list.
        val list = ArrayList<TBLog>(tbInfo?.trackableLogs ?: emptyList())
        intent.putParcelableArrayListExtra("INTENT_EXTRA_LOGS_KEY", list)
        intent.putExtra("INTENT_EXTRA_TBCODE_KEY", tbInfo?.trackingNumber)
        startActivity(intent)
    }

    /**
     * A null tbInfo yields an empty tracker parameter.
     */
    private fun onOpenWebClick(view: View) {
        val url =
            "https://www.geocaching.com/track/details.aspx?tracker=${tbInfo?.trackingNumber
                ?: ""}"
        val viewIntent = Intent(baseContext, WebViewActivity::class.java)
        viewIntent.putExtra("URL_EXTRA_KEY", url)
        startActivity(viewIntent)
    }

    /**
     * Does nothing until tbInfo is set, for example while a fetch is pending; the log date extra
     * is passed on from this screen's own intent.
     */
    private fun onAddLogClick(view: View) {
        val tbInfo = this.tbInfo
        if (tbInfo != null) {
            val intent = Intent(baseContext, SelectLogTypeActivity::class.java)
            intent.putExtra(
                "INTENT_EXTRA_LOG_DATE_KEY",
                this.intent.getSerializableExtra("INTENT_EXTRA_LOG_DATE_KEY"),
            )
            intent.putExtra("INTENT_EXTRA_TB_INFO_KEY", tbInfo)
            startActivity(intent)
        }
    }

    companion object
}
