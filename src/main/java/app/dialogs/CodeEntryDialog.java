/*
 * Shows a dialog where the user types a code, optionally above a bitmap, and hands the accepted
 * code to a two-argument result handler. The positive button and the Enter key both lead through
 * submitCode into checkCode. That method either accepts the code at once (local mode, or after an
 * earlier timeout) or sends it to GeocacheApi.checkTrackableCode, with the progress bar shown and
 * isSubmitting set until the callback returns. A rejected code or a failed request shakes the
 * input field. In DISCOVER mode a timeout or a missing connection shows the timeout text and sets
 * hasTimedOut, so the next submission skips the online check.
 */
package app.dialogs;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.storage.CodeSanitizer;
import app.util.KeyboardUtilsKt;

import ch.capslock.tbkit.data.TBCodeExists;
import ch.capslock.tbscan.R;

import preferences.ScanModeStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import model.ScanMode;

import common.Result;

import trackable.api.ApiException;
import trackable.api.GeocacheApi;

public final class CodeEntryDialog extends DialogFragment {
    /**
     * Shown above the input field when non-null; when null, onCreateDialog hides the image view.
     */
    private final Bitmap bitmap;
    /**
     * When true, checkCode accepts any non-empty code without asking the server.
     */
    private final boolean isLocal;

    private EditText codeEditText;

    private ImageView imageView;

    private TextView timeoutTextView;

    private ProgressBar progressBar;

    /**
     * True while a server check is running; checkCode returns at once during that time, so
     * repeated taps send no second request.
     */
    private boolean isSubmitting;

    /**
     * Once true, every later submission skips the server check. Only setTimedOut changes it, and
     * this class only passes true.
     */
    private boolean hasTimedOut;

    public static final Companion Companion = new Companion(null);

    /**
     * Receives the sanitized code and a Boolean: true for codes accepted without a check,
     * otherwise the server's activated flag. It is null only in the no-argument instance, which
     * onCreate closes.
     */
    private final Function2 resultHandler;
    public CodeEntryDialog(Bitmap bitmap, boolean isLocal, Function2<? super String, ? super Boolean, kotlin.Unit> resultHandler) {
        this.bitmap = bitmap;
        this.isLocal = isLocal;
        this.resultHandler = resultHandler;
    }

    // Used by the framework when it recreates the dialog, e.g. after a rotation. The result
    // handler cannot be kept, so onCreate closes such a dialog.
    public CodeEntryDialog() {
        this(null, false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.resultHandler == null) {
            dismissAllowingStateLoss();
        }
    }

    public static final void shakeCodeInput(final CodeEntryDialog dialog) {
        dialog.shakeEditText();
    }

    /**
     * The handler learns whether the dialog should close: false after a rejection or a failed
     * request, the activated flag when the code exists. The path that skips the check dismisses
     * the dialog itself and never calls the handler.
     */
    private static final void checkCode(final CodeEntryDialog dialog, Function1 handler) {
        if (dialog.isSubmitting) {
            return;
        }

        String sanitizedCode = CodeSanitizer.INSTANCE.sanitize(dialog.codeEditText.getText().toString());
        // A code that sanitizes to nothing only shakes the field; no request is sent and
        // isSubmitting stays false.
        if (sanitizedCode.length() == 0) {
            dialog.shakeEditText();
        } else if (dialog.hasTimedOut || dialog.isLocal) {
            // Skip the online check and accept the code as it is
            dialog.getResultHandler().invoke(sanitizedCode, true);
            dialog.dismiss();
        } else {
            // Both are set before the request, so the busy state is already in place however
            // quickly the callback runs.
            dialog.progressBar.setVisibility(View.VISIBLE);
            dialog.isSubmitting = true;
            // Make the request:
            GeocacheApi.INSTANCE.checkTrackableCode((sanitizedCode), result -> {
                // ! If the trackable code request succeeds:
                if (result instanceof Result.Success) {
                    // true or false
                    boolean isValid = ((TBCodeExists) ((Result.Success) result).getValue()).getExists();
                    // Either dismiss normally, or shake and start over! If invalid...
                    if (!isValid) {
                        // An unknown code keeps the dialog open, so the user can correct the text
                        // and submit again.
                        getProgressBar(dialog).setVisibility(View.GONE);
                        shakeCodeInput(dialog);
                        handler.invoke(false);
                    } else {
                        // isValid == true
                        dialog.getResultHandler().invoke((sanitizedCode), ((TBCodeExists) ((Result.Success) result).getValue()).getActivated());
                        handler.invoke(((TBCodeExists) ((Result.Success) result).getValue()).getActivated());
                    }
                } else if (result instanceof Result.Failure) {
                    // If the request fails:
                    ApiException error = (ApiException) ((Result.Failure) result).getError();
                    // getActivity returns null once the fragment is detached, so each step is
                    // checked before the scan mode is read. Only these two error codes switch to
                    // accepting without a check.
                    if ((dialog.getActivity() != null) &&
                            (dialog.getActivity().getApplication() != null) &&
                            (ScanModeStore.getMode(dialog.getActivity().getApplication()) == ScanMode.DISCOVER) &&
                            ((error.getErrorCode() == ApiException.ErrorCode.TIMEOUT) || (error.getErrorCode() == ApiException.ErrorCode.NO_CONNECTION))) {
                        // Allow the next attempt to be accepted without the online check
                        dialog.getTimeoutTextView(dialog).setVisibility(View.VISIBLE);
                        setTimedOut(dialog, true);
                    }
                    // Runs for every failure, whether or not the timeout path was taken.
                    getProgressBar(dialog).setVisibility(View.GONE);
                    shakeCodeInput(dialog);
                    handler.invoke(false);
                }

                // Cleared after both branches, so the next submission is allowed again whatever
                // the outcome.
                setSubmitting(dialog, false);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Submits only for an Enter key event, once on its key down; its key up is consumed too. An
     * IME action that arrives with a null KeyEvent returns false and is left to default handling.
     */
    private static final boolean handleEditorAction(final CodeEntryDialog dialog, TextView textView, int actionId, KeyEvent keyEvent) {
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                submitCode(dialog);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs from onShow, because the button exists only once the dialog is shown. Replacing the
     * button's own listener stops the automatic dismiss, so the dialog closes only through
     * submitCode.
     */
    private static final void setupPositiveButton(final AlertDialog alertDialog, final CodeEntryDialog dialog, DialogInterface dialogInterface) {
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                onPositiveClick(dialog, it);
            }
        });
    }

    /**
     * The dialog closes only when checkCode's callback reports true.
     */
    private static final void submitCode(final CodeEntryDialog dialog) {
        checkCode(dialog, (Function1) (valid -> {
            if ((Boolean) valid) {
                dialog.dismiss();
            }
            return Unit.INSTANCE;
        }));
    }

    private static final void onPositiveClick(final CodeEntryDialog dialog, View view) {
        submitCode(dialog);
    }

    /**
     * Keyframes 0, 18, -18, 12, -12, 6, -6, 0 give a swing that shrinks over 300 ms and ends at
     * the field's resting position.
     */
    private final void shakeEditText() {
        ObjectAnimator.ofFloat(this.codeEditText, "translationX", new float[]{0.0F, 18.0F, -18.0F, 12.0F, -12.0F, 6.0F, -6.0F, 0.0F}).setDuration(300L).start();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = this.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null");
        } else {
            // Inflated with no parent, since the AlertDialog built below takes the view through
            // setView.
            View view = this.getLayoutInflater().inflate(R.layout.dialog_code_entry, null);
            this.codeEditText = view.findViewById(R.id.codeEntryEditText);
            this.imageView = view.findViewById(R.id.codeEntryImageView);
            this.timeoutTextView = view.findViewById(R.id.codeEntryTimeoutText);
            this.progressBar = view.findViewById(R.id.codeEntryProgressBar);
            // The keyboard is requested at once, so the user can type without first tapping the
            // field.
            KeyboardUtilsKt.displayKeyboard(this.codeEditText, activity);
            // setFilters replaces any filters the layout set; letters are upper-cased as they are
            // typed, before the text ever reaches sanitizing.
            this.codeEditText.setFilters(new InputFilter.AllCaps[]{new InputFilter.AllCaps()});
            this.codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    return handleEditorAction(CodeEntryDialog.this, textView, actionId, keyEvent);
                }
            });
            if (this.bitmap != null) {
                this.imageView.setImageBitmap(this.bitmap);
            } else {
                this.imageView.setVisibility(View.GONE);
            }
            // Stays hidden until a timeout or missing connection occurs in DISCOVER mode.
            this.timeoutTextView.setVisibility(View.GONE);

            Application application = activity.getApplication();

            // The positive label reads "add" in DISCOVER mode and "check" otherwise. Its listener
            // is null here and is replaced in onShow.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton((ScanModeStore.getMode(application) == ScanMode.DISCOVER) ? R.string.code_entry_add : R.string.code_entry_check, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public final void onShow(DialogInterface dialogInterface) {
                    setupPositiveButton(dialog, CodeEntryDialog.this, dialogInterface);
                }
            });
            return dialog;
        }
    }

    /**
     * Static accessors that let the request callback reach private state.
     */
    public static final void setSubmitting(CodeEntryDialog dialog, boolean submitting) {
        dialog.isSubmitting = submitting;
    }

    public static final void setTimedOut(CodeEntryDialog dialog, boolean timedOut) {
        dialog.hasTimedOut = timedOut;
    }

    public static final ProgressBar getProgressBar(CodeEntryDialog dialog) {
        return dialog.progressBar;
    }

    public static final TextView getTimeoutTextView(CodeEntryDialog dialog) {
        return dialog.timeoutTextView;
    }

    public final Function2 getResultHandler() {
        return this.resultHandler;
    }

    /**
     * Has no members; the constructor taking DefaultConstructorMarker only calls the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
