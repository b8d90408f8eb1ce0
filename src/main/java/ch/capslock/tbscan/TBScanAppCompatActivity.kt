package ch.capslock.tbscan

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import app.activitystate.ActivityExtensionsKt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ch.capslock.tbscan.helper.LocalBroadcastHelper

/**
 * Base of every screen: knows the screen in the foreground and shows the messages that other
 * parts of the app broadcast under ACTION_DISPLAY_MESSAGE while it is there.
 */
open class TBScanAppCompatActivity : AppCompatActivity() {
    private var messageReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The state properties (app.activitystate) get back the values saved below.
        ActivityExtensionsKt.restoreState(this, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ActivityExtensionsKt.saveState(this, outState)
    }

    override fun onResume() {
        super.onResume()
        currentActivity = this
        messageReceiver = LocalBroadcastHelper.INSTANCE.registerReceiver(this, "ACTION_DISPLAY_MESSAGE") { intent ->
            showMessage(intent as Intent)
        }
    }

    override fun onPause() {
        messageReceiver?.let { LocalBroadcastHelper.INSTANCE.unregisterReceiver(this, it) }
        messageReceiver = null
        if (currentActivity === this) currentActivity = null
        super.onPause()
    }

    private fun showMessage(intent: Intent) {
        AlertDialog.Builder(this)
            .setTitle(intent.getStringExtra("EXTRA_TITLE"))
            .setMessage(intent.getStringExtra("EXTRA_TEXT"))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        var currentActivity: TBScanAppCompatActivity? = null
            private set
    }
}
