package app.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

// Requests focus and shows the soft keyboard after 50 ms and again after 250 ms.
fun EditText.displayKeyboard(context: Context) {
    // Each delay posts its own call to the view's UI thread, so focus and show run twice.
    listOf(50, 250).forEach {
        postDelayed(
            { showKeyboard(this, context) },
            it.toLong())
    }
}

private fun showKeyboard(text: EditText, context: Context) {
    text.requestFocus()
    val imm = context
        .getSystemService(Context.INPUT_METHOD_SERVICE)
            as InputMethodManager
    imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
}
