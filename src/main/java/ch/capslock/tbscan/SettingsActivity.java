/*
 * Settings screen that replaces its content with SettingsFragment, built from R.xml.preferences.
 * The fragment attaches a shared listener to the export email and separator preferences, which
 * keeps each summary showing its stored value. It also gates the save-images switch behind
 * DeviceCheck.isEmulator() and an UpgradeDialog and asks for storage permission. Two more
 * preferences send a feedback email and open LogTemplatesActivity in edit-only mode. The activity
 * itself only adds an up button that finishes it.
 */
package ch.capslock.tbscan;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import ch.capslock.tbscan.helper.LogEmailSender;
import ch.capslock.tbscan.logtemplate.LogTemplatesActivity;

import app.license.DeviceCheck;

import app.dialogs.UpgradeDialog;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends TBScanAppCompatActivity {

    /**
     * Turning the switch on while DeviceCheck.isEmulator() is false shows the upgrade dialog and
     * returns false, so the switch stays off. A value that is not a Boolean skips that gate. Any
     * accepted change on API 23 and above requests WRITE_EXTERNAL_STORAGE with code 112. It
     * returns true at once, so the value is stored whatever answer the asynchronous permission
     * prompt later gets.
     */
    private static final boolean onSaveImagesChanged(SettingsFragment this$0, Preference preference, Object newValue) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(preference, "<anonymous parameter 0>");
        if (Intrinsics.areEqual(newValue instanceof Boolean ? (Boolean) newValue : null, Boolean.TRUE)) {
            if (!DeviceCheck.INSTANCE.isEmulator()) {
                new UpgradeDialog(UpgradeDialog.FeatureType.SAVE_IMAGES).show(this$0.getParentFragmentManager(), "IAPAlertDialog");
                return false;
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Activity activity = this$0.getActivity();
            if (activity != null) {
                activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 112);
            }
        }
        return true;
    }

    /**
     * Passes "Feedback" to LogEmailSender. Returning true marks the click as handled.
     */
    private static final boolean onFeedbackClick(SettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        LogEmailSender sender = LogEmailSender.INSTANCE;
        Context context = this$0.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        sender.sendLogEmail(context, "Feedback");
        return true;
    }

    /**
     * The extra set to true asks LogTemplatesActivity for edit-only mode. When the fragment has no
     * activity, the intent is built with a null context.
     */
    private static final boolean onEditLogTemplatesClick(SettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        ContextWrapper activity = this$0.getActivity();
        Intent intent = new Intent(activity != null ? activity.getBaseContext() : null, LogTemplatesActivity.class);
        intent.putExtra("CAN_ONLY_EDIT_EXTRA_KEY", true);
        this$0.startActivity(intent);
        return true;
    }

    public static final class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            setHasOptionsMenu(true);
            SettingsCompanion settingsCompanion = SettingsActivity.Companion;
            Preference emailPreference = findPreference("pref_export_email");
            // checkNotNull makes a key missing from R.xml.preferences fail immediately when the
            // screen is created.
            Intrinsics.checkNotNull(emailPreference);
            SettingsCompanion.initPreferenceOf(settingsCompanion, emailPreference);
            Preference separatorPreference = findPreference("pref_export_separator");
            Intrinsics.checkNotNull(separatorPreference);
            SettingsCompanion.initPreferenceOf(settingsCompanion, separatorPreference);
            Preference saveImagesPreference = findPreference("pref_save_images");
            Intrinsics.checkNotNull(saveImagesPreference);
            ((SwitchPreference) saveImagesPreference).setOnPreferenceChangeListener((preference, obj) -> onSaveImagesChanged(this, preference, obj));
            Preference feedbackPreference = findPreference("pref_feedback");
            Intrinsics.checkNotNull(feedbackPreference);
            feedbackPreference.setOnPreferenceClickListener(preference -> onFeedbackClick(this, preference));
            Preference editTemplatesPreference = findPreference("pref_edit_log_templates");
            Intrinsics.checkNotNull(editTemplatesPreference);
            editTemplatesPreference.setOnPreferenceClickListener(preference -> onEditLogTemplatesClick(this, preference));
        }
    }

    public static final class SettingsCompanion {
        /**
         * One listener instance is shared by every preference passed to initPreference.
         */
        private static final Preference.OnPreferenceChangeListener summaryListener = (preference, obj) -> updateSummary(preference, obj);

        // Shows the current value (or the selected entry of a list) as the summary.
        private static final boolean updateSummary(Preference preference, Object value) {
            Intrinsics.checkNotNullParameter(preference, "preference");
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }

        private final void initPreference(Preference preference) {
            preference.setOnPreferenceChangeListener(getSummaryListener());
            // Calls the listener once with the stored string, or "" when none is stored, so the
            // summary is correct before any change. SharedPreferences.getString throws on a
            // non-string stored value, so this suits only string preferences.
            getSummaryListener().onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }
        public static final void initPreferenceOf(SettingsCompanion settingsCompanion, Preference preference) {
            settingsCompanion.initPreference(preference);
        }

        private SettingsCompanion() {
        }
    }
    public static final SettingsCompanion Companion = new SettingsCompanion();

    private final void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // Replaces the activity's content view with a new fragment on every onCreate.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The home (up) button finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static final Preference.OnPreferenceChangeListener getSummaryListener() {
        return SettingsCompanion.summaryListener;
    }
}
