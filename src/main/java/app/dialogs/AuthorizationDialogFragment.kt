/*
 * Shows a dialog that cannot be cancelled and asks the user to grant authorization. Its button
 * opens the authorization web page in WebViewActivity and sets a flag. When the fragment resumes
 * with that flag set, it disables the button and calls GeocacheApi.checkOptedOut. A false result
 * dismisses the dialog; a failure or a true result re-enables the button so the user can try
 * again. The back key is consumed, so only that check can close the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import ch.capslock.tbscan.R
import ch.capslock.tbscan.WebViewActivity
import common.Result
import trackable.api.GeocacheApi

class AuthorizationDialogFragment : DialogFragment() {
    /**
     * Set when the page is launched and cleared on the next onResume, so the opt-out check runs
     * once per return from the page rather than on every resume.
     */
    private var authorizationRequested : Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")

        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.auth_dialog_title)
            .setMessage(R.string.auth_dialog_message)
            .setPositiveButton(R.string.auth_dialog_button, null)
            .create()
        // The click listener is attached on show with null passed to the builder, because a
        // listener given to the builder would dismiss the dialog on click, and getButton returns
        // the button only once the dialog is shown.
        dialog.setOnShowListener { onDialogShow(dialog, activity, this, it) }

        setCancelable(false)

        return dialog
    }

    private fun onDialogShow(dialog: AlertDialog, activity: FragmentActivity, fragment: AuthorizationDialogFragment, dialogInterface: DialogInterface) {
        val button = dialog.getButton(Dialog.BUTTON_POSITIVE)
        button.setOnClickListener {
            openAuthorizationPage(activity, fragment, it)
        }
        // Returning true for KEYCODE_BACK consumes the key, so back neither closes the dialog nor
        // reaches the activity; all other keys pass through.
        dialog.setOnKeyListener { dialogInterface, keyCode, event -> isBackKey(dialogInterface, keyCode, event)}
    }

    private fun openAuthorizationPage(activity: FragmentActivity, fragment: AuthorizationDialogFragment, view: View?) {
        // Uses GeocacheApi.localServer as the host when it is non-null, otherwise the default
        // host; the same path is appended in both cases.
        val url = (GeocacheApi.localServer ?: "https://www.geocaching.com") + "/account/settings/authorizations"
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("URL_EXTRA_KEY", url)
        // Passed as an ordinal Int, so WebViewActivity must map it back with the same BackType
        // order.
        intent.putExtra("BACK_TYPE_KEY", WebViewActivity.BackType.ACTIVITY.ordinal)
        startActivity(intent)
        authorizationRequested = true
    }

    private fun isBackKey(
        dialogInterface: DialogInterface,
        keyCode: Int,
        event: KeyEvent
    ) : Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun onResume() {
        super.onResume()
        if (!authorizationRequested) return
        authorizationRequested = false
        val button = (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE)
        // Kept disabled while the check is running, so the user cannot open the page again before
        // the result arrives.
        button.isEnabled = false
        GeocacheApi.checkOptedOut { result ->
            when (result) {
                is Result.Failure -> {
                    result.error
                    button.isEnabled = true
                }
                is Result.Success -> {
                    // Only a successful false result closes the dialog; true keeps it open for
                    // another attempt.
                    if (!result.value) {
                        dismiss()
                    } else {
                        button.isEnabled = true
                    }
                }
            }
        }

    }

    companion object
}
