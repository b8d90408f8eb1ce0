/*
 * Shows an alert offering an upgrade for one locked feature and opens UpgradeActivity when the
 * positive button is pressed. The title, message and both button labels come from a FeatureType
 * constant, each through its own switch over string resources. The constructor keeps the type in a
 * field and also under the key "type" in the fragment arguments. onCreateDialog reads it back from
 * the arguments when the field is empty, as in an instance made by the no-argument constructor.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ch.capslock.tbscan.R;
import ch.capslock.tbscan.UpgradeActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UpgradeDialog extends DialogFragment {
    /**
     * Null after the no-argument constructor until onCreateDialog restores it from the arguments.
     */
    private FeatureType type;
    public static final UpgradeDialog.Companion Companion = new UpgradeDialog.Companion(null);

    /**
     * type must be non-null, since onCreateDialog calls it for every text. It is kept in the
     * arguments too, so a dialog that the framework recreates reads it back from there.
     */
    public UpgradeDialog(UpgradeDialog.FeatureType type) {
        super();
        this.type = type;
        // Enum constants are Serializable, so the type can go into the bundle directly, and the
        // cast back works on restore.
        Bundle arguments = new Bundle();
        arguments.putSerializable("type", type);
        setArguments(arguments);
    }

    // Used by the framework when it recreates the dialog, e.g. after a rotation.
    public UpgradeDialog() {
        super();
    }

    /**
     * Starts UpgradeActivity through the fragment. The alert itself closes by the builder's
     * default behavior after the positive click.
     */
    private static final void startUpgrade(FragmentActivity fragmentActivity, UpgradeDialog dialog, DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(fragmentActivity, UpgradeActivity.class);
        dialog.startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity fragmentActivity = this.getActivity();
        // requireArguments throws IllegalStateException when no arguments were set, so an instance
        // needs the one-argument constructor at some point before this runs.
        if (this.type == null) {
            this.type = (FeatureType) requireArguments().getSerializable("type");
        }
        if (fragmentActivity != null) {
            // All four texts come from the same type, looked up through the activity, so they
            // follow its current configuration, such as the language.
            AlertDialog dialog = (new AlertDialog.Builder(fragmentActivity)).setTitle(this.type.getTitle(fragmentActivity)).setMessage(this.type.getMessage(fragmentActivity))
                    .setPositiveButton(this.type.getPositiveText(fragmentActivity), new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                    startUpgrade(fragmentActivity, UpgradeDialog.this, dialogInterface, which);
                }
            }).setNegativeButton(this.type.getNegativeText(fragmentActivity), null).create();
            return dialog;
        } else {
            throw new IllegalStateException("Activity cannot be null");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Ten constants. Each of the four methods below maps a constant to a resource named after the
     * text's role and the constant, for example EXPORT to iap_alert_title_export,
     * iap_alert_message_export, iap_alert_positive_export and iap_alert_negative_export. Adding a
     * constant without a case in every method makes that method throw
     * NoWhenBranchMatchedException.
     */
    public static enum FeatureType {
        DISCOVER_LIMIT,
        SAVE_IMAGES,
        PHOTO_LIBRARY,
        SELECT_CODES,
        CHANGE_LOG_DATE,
        RETRIEVE_GRAB,
        EXPORT,
        IMPORT,
        TEMPLATES,
        OFFLINE;

        /**
         * Returns the alert title; every current constant has its own case, so the default branch
         * is not reached with them.
         */
        public final String getTitle(Context context) {
            String title;
            switch (this) {
                case DISCOVER_LIMIT:
                    title = context.getResources().getString(R.string.iap_alert_title_discover_limit);
                    break;
                case SAVE_IMAGES:
                    title = context.getResources().getString(R.string.iap_alert_title_save_images);
                    break;
                case PHOTO_LIBRARY:
                    title = context.getResources().getString(R.string.iap_alert_title_photo_library);
                    break;
                case SELECT_CODES:
                    title = context.getResources().getString(R.string.iap_alert_title_select_codes);
                    break;
                case CHANGE_LOG_DATE:
                    title = context.getResources().getString(R.string.iap_alert_title_change_log_date);
                    break;
                case RETRIEVE_GRAB:
                    title = context.getResources().getString(R.string.iap_alert_title_retrieve_grab);
                    break;
                case EXPORT:
                    title = context.getResources().getString(R.string.iap_alert_title_export);
                    break;
                case IMPORT:
                    title = context.getResources().getString(R.string.iap_alert_title_import);
                    break;
                case TEMPLATES:
                    title = context.getResources().getString(R.string.iap_alert_title_templates);
                    break;
                case OFFLINE:
                    title = context.getResources().getString(R.string.iap_alert_title_offline);
                    break;
                // Reached only by a constant that has no case above; it throws instead of
                // returning a missing title.
                default:
                    throw new NoWhenBranchMatchedException();
            }

            return title;
        }

        /**
         * Returns the explanatory body text, with the same one-case-per-constant mapping as
         * getTitle.
         */
        public final String getMessage(Context context) {
            String message;
            switch (this) {
                case DISCOVER_LIMIT:
                    message = context.getResources().getString(R.string.iap_alert_message_discover_limit);
                    break;
                case SAVE_IMAGES:
                    message = context.getResources().getString(R.string.iap_alert_message_save_images);
                    break;
                case PHOTO_LIBRARY:
                    message = context.getResources().getString(R.string.iap_alert_message_photo_library);
                    break;
                case SELECT_CODES:
                    message = context.getResources().getString(R.string.iap_alert_message_select_codes);
                    break;
                case CHANGE_LOG_DATE:
                    message = context.getResources().getString(R.string.iap_alert_message_change_log_date);
                    break;
                case RETRIEVE_GRAB:
                    message = context.getResources().getString(R.string.iap_alert_message_retrieve_grab);
                    break;
                case EXPORT:
                    message = context.getResources().getString(R.string.iap_alert_message_export);
                    break;
                case IMPORT:
                    message = context.getResources().getString(R.string.iap_alert_message_import);
                    break;
                case TEMPLATES:
                    message = context.getResources().getString(R.string.iap_alert_message_templates);
                    break;
                case OFFLINE:
                    message = context.getResources().getString(R.string.iap_alert_message_offline);
                    break;
                // As in getTitle, a constant without its own message case ends here with an
                // exception.
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return message;
        }

        /**
         * Returns the label of the button that starts UpgradeActivity; each constant has its own
         * label resource rather than one shared text.
         */
        public final String getPositiveText(Context context) {
            String okText;
            switch (this) {
                case DISCOVER_LIMIT:
                    okText = context.getResources().getString(R.string.iap_alert_positive_discover_limit);
                    break;
                case SAVE_IMAGES:
                    okText = context.getResources().getString(R.string.iap_alert_positive_save_images);
                    break;
                case PHOTO_LIBRARY:
                    okText = context.getResources().getString(R.string.iap_alert_positive_photo_library);
                    break;
                case SELECT_CODES:
                    okText = context.getResources().getString(R.string.iap_alert_positive_select_codes);
                    break;
                case CHANGE_LOG_DATE:
                    okText = context.getResources().getString(R.string.iap_alert_positive_change_log_date);
                    break;
                case RETRIEVE_GRAB:
                    okText = context.getResources().getString(R.string.iap_alert_positive_retrieve_grab);
                    break;
                case EXPORT:
                    okText = context.getResources().getString(R.string.iap_alert_positive_export);
                    break;
                case IMPORT:
                    okText = context.getResources().getString(R.string.iap_alert_positive_import);
                    break;
                case TEMPLATES:
                    okText = context.getResources().getString(R.string.iap_alert_positive_templates);
                    break;
                case OFFLINE:
                    okText = context.getResources().getString(R.string.iap_alert_positive_offline);
                    break;
                default:
                    // Throws for a constant that has no positive label.
                    throw new NoWhenBranchMatchedException();
            }
            return okText;
        }

        /**
         * Returns the label of the button that closes the alert without upgrading, again one
         * resource per constant.
         */
        public final String getNegativeText(Context context) {
            String cancelText;
            switch (this) {
                case DISCOVER_LIMIT:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_discover_limit);
                    break;
                case SAVE_IMAGES:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_save_images);
                    break;
                case PHOTO_LIBRARY:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_photo_library);
                    break;
                case SELECT_CODES:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_select_codes);
                    break;
                case CHANGE_LOG_DATE:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_change_log_date);
                    break;
                case RETRIEVE_GRAB:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_retrieve_grab);
                    break;
                case EXPORT:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_export);
                    break;
                case IMPORT:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_import);
                    break;
                case TEMPLATES:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_templates);
                    break;
                case OFFLINE:
                    cancelText = context.getResources().getString(R.string.iap_alert_negative_offline);
                    break;
                default:
                    // Throws for a constant that has no negative label, which keeps the four
                    // methods matched to one another.
                    throw new NoWhenBranchMatchedException();
            }
            return cancelText;
        }
    }
}
