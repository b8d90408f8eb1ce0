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

import app.license.PurchaseManager;

import app.dialogs.UpgradeDialog;

import app.collections2.r_2;

public final class SettingsActivity extends TBScanAppCompatActivity {

    /**
     * Switching saving on without the pro unlock shows the upgrade dialog and returns false, so
     * the new value is not kept. Switching off is always accepted. On API 23 and up, every
     * accepted change, switching off too, requests the storage permission with request code 112.
     */
    private static final boolean onSaveImagesChanged(SettingsFragment this$0, Preference preference, Object newValue) {
        r_2.f(this$0, "this$0");
        r_2.f(preference, "<anonymous parameter 0>");
        if (r_2.a(newValue instanceof Boolean ? (Boolean) newValue : null, Boolean.TRUE)) {
            if (!PurchaseManager.INSTANCE.isProUnlocked()) {
                new UpgradeDialog(UpgradeDialog.FeatureType.SAVE_IMAGES).e2(this$0.L(), "IAPAlertDialog");
                return false;
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Activity activity = this$0.o();
            if (activity != null) {
                activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 112);
            }
        }
        return true;
    }

    private static final boolean onFeedbackClick(SettingsFragment this$0, Preference it) {
        r_2.f(this$0, "this$0");
        r_2.f(it, "it");
        LogEmailSender sender = LogEmailSender.INSTANCE;
        Context context = this$0.x1();
        r_2.e(context, "requireContext(...)");
        sender.sendLogEmail(context, "Feedback");
        return true;
    }

    /**
     * CAN_ONLY_EDIT_EXTRA_KEY opens the templates screen for editing only.
     */
    private static final boolean onEditLogTemplatesClick(SettingsFragment this$0, Preference it) {
        r_2.f(this$0, "this$0");
        r_2.f(it, "it");
        ContextWrapper activity = this$0.o();
        Intent intent = new Intent(activity != null ? activity.getBaseContext() : null, LogTemplatesActivity.class);
        intent.putExtra("CAN_ONLY_EDIT_EXTRA_KEY", true);
        this$0.L1(intent);
        return true;
    }

    public static final class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String str) {
            e2(2132082691, str);
            F1(true);
            SettingsCompanion settingsCompanion = SettingsActivity.Companion;
            Preference preferenceTest = b("pref_export_email");
            r_2.c(preferenceTest);
            SettingsCompanion.initPreferenceOf(settingsCompanion, preferenceTest);
            Preference preferenceTest2 = b("pref_export_separator");
            r_2.c(preferenceTest2);
            SettingsCompanion.initPreferenceOf(settingsCompanion, preferenceTest2);
            Preference preferenceTest3 = b("pref_save_images");
            r_2.c(preferenceTest3);
            ((SwitchPreference) preferenceTest3).u0((preference, obj) -> onSaveImagesChanged(this, preference, obj));
            Preference preferenceTest4 = b("pref_feedback");
            r_2.c(preferenceTest4);
            preferenceTest4.v0(preference -> onFeedbackClick(this, preference));
            Preference preferenceTest5 = b("pref_edit_log_templates");
            r_2.c(preferenceTest5);
            preferenceTest5.v0(preference -> onEditLogTemplatesClick(this, preference));
        }
    }

    public static final class SettingsCompanion {
        /**
         * One listener instance is shared by every preference passed to initPreferenceOf.
         */
        private static final Preference.OnPreferenceChangeListener summaryListener = (preference, obj) -> updateSummary(preference, obj);

        // Shows the current value (or the selected entry of a list) as the summary.
        private static final boolean updateSummary(Preference preference, Object value) {
            r_2.f(preference, "preference");
            String str = value.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // A stored value that is not among the list values leaves the summary null.
                int indexOf = listPreference.M0(str);
                preference.x0(indexOf >= 0 ? listPreference.N0()[indexOf] : null);
            } else {
                preference.x0(str);
            }
            return true;
        }

        /**
         * The listener is also called once with the stored string, or "" when unset, so the
         * summary is filled before any change. It reads the value with getString, so it fits only
         * preferences stored as strings.
         */
        private final void initPreference(Preference preference) {
            preference.u0(getSummaryListener());
            getSummaryListener().onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.m()).getString(preference.s(), ""));
        }
        public static final void initPreferenceOf(SettingsCompanion settingsCompanion, Preference preference) {
            settingsCompanion.initPreference(preference);
        }

        private SettingsCompanion() {
        }
    }
    public static final SettingsCompanion Companion = new SettingsCompanion();

    private final void setupActionBar() {
        ActionBar bar = h0();
        if (bar != null) {
            bar.t(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        W().m().n(android.R.id.content, new SettingsFragment()).g();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        r_2.f(item, "item");
        // The toolbar's up arrow just closes the screen.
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
