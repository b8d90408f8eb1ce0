/*
 * Robolectric tests of the settings screen, the upgrade screen and the paid-feature gates, each
 * starting from the state that freshInstall sets before every test. freshInstall clears the
 * activated licence keys, hands a StandInBillingClient to the BillingRepository singleton, starts
 * the repository and idles the main looper so its start-up work has run before any screen is
 * built. Most tests build SettingsActivity through settings(), drive preferences by click or
 * through their change listeners, and read the results back from the default SharedPreferences via
 * prefs(). The last test also feeds a purchase to the billing client and asks the repository to
 * query purchases again.
 */
package ch.capslock.tbscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.android.billingclient.api.Purchase;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.license.BillingRepository;
import app.license.DeviceCheck;
import app.license.LicenseManager;
import app.license.StandInBillingClient;
import app.storage.AppSettings;
import ch.capslock.tbscan.logtemplate.LogTemplatesActivity;

/** J22 settings, J23 upgrade screen and the pro gates (J5) on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept so a test can feed purchases to the same client that BillingRepository was given, as
     * the upgrade test does with addPurchase.
     */
    private StandInBillingClient store;

    @Before
    public void freshInstall() {
        // Starts from an empty set of activated licence keys, so a key activated by an earlier
        // test in the same run is not carried into this one.
        AppSettings.UpdateState.INSTANCE.setActivatedLicenceKeys(new HashSet<String>());
        // The Play Store's billing service cannot be bound here; the stand-in store answers instead.
        store = new StandInBillingClient(BillingRepository.INSTANCE);
        // The client is set before start(), so that the repository starts against this client.
        BillingRepository.INSTANCE.setPlayStoreBillingClient(store);
        BillingRepository.INSTANCE.start();
        // Runs whatever start() posted to the main looper, so the tests see the repository after
        // its start-up work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start and resume; the cast throws ClassCastException if
     * android.R.id.content holds another kind of fragment, and null comes back if it holds none.
     */
    private static SettingsActivity.SettingsFragment settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The default SharedPreferences of the fragment's context, where androidx preferences persist
     * their values unless given another store.
     */
    private static SharedPreferences prefs(SettingsActivity.SettingsFragment fragment) {
        return PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
    }

    @Test
    public void exportSummariesFollowTheValues() {
        SettingsActivity.SettingsFragment fragment = settings();
        Preference email = fragment.findPreference("pref_export_email");
        ListPreference separator = fragment.findPreference("pref_export_separator");
        // On a fresh install the e-mail summary is empty and the separator shows the label of its
        // default value.
        assertEquals("", email.getSummary().toString());
        assertEquals("New line", separator.getSummary().toString());

        // callChangeListener runs the preference's listener as a user change would and returns
        // whether the change is accepted; the summary is read right after, so the listener itself
        // must update it.
        assertTrue(email.callChangeListener("me@example.org"));
        assertEquals("me@example.org", email.getSummary().toString());
        // The value "2" maps to the Semicolon label among the separator's entries.
        assertTrue(separator.callChangeListener("2"));
        assertEquals("Semicolon", separator.getSummary().toString());
        // A value with no matching entry leaves no label, so the summary becomes null; whether the
        // change is accepted is not checked here.
        separator.callChangeListener("9");
        assertNull(separator.getSummary());
    }

    @Test
    public void switchesAreStoredWhereTheAppReadsThem() {
        SettingsActivity.SettingsFragment fragment = settings();
        SwitchPreference sendScanData = fragment.findPreference("pref_send_scan_data");
        SwitchPreference acoustic = fragment.findPreference("pref_acoustic_feedback");
        // Sending scan data starts on, so one click turns it off.
        assertTrue(sendScanData.isChecked());
        sendScanData.performClick();
        acoustic.performClick();
        // Each getBoolean default is the opposite of what the click must have written, so a value
        // that was never stored fails the check.
        assertFalse(prefs(fragment).getBoolean("pref_send_scan_data", true));
        assertTrue(prefs(fragment).getBoolean("pref_acoustic_feedback", false));
    }

    @Test
    public void savingImagesIsProAndAnswersUpgradeOnAFreshInstall() {
        SettingsActivity.SettingsFragment fragment = settings();
        SwitchPreference saveImages = fragment.findPreference("pref_save_images");
        // The click goes through the pro gate; idling lets the dialog fragment's transaction
        // commit before it is looked up.
        saveImages.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gate refuses the change, so neither the switch nor the stored value turns on.
        assertFalse(saveImages.isChecked());
        assertFalse(prefs(fragment).getBoolean("pref_save_images", false));
        // The upgrade offer is found by its IAPAlertDialog tag in the parent fragment manager.
        assertNotNull(fragment.getParentFragmentManager().findFragmentByTag("IAPAlertDialog"));
        // Turning the switch off is accepted without a licence; only turning it on is gated.
        assertTrue(saveImages.callChangeListener(false));
    }

    @Test
    public void feedbackAndTemplatePreferencesOpenTheirScreens() {
        SettingsActivity.SettingsFragment fragment = settings();
        fragment.findPreference("pref_feedback").performClick();
        // The feedback preference starts a chooser that wraps the mail intent, so the mail itself
        // is read from EXTRA_INTENT.
        Intent chooser = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Feedback"));

        fragment.findPreference("pref_edit_log_templates").performClick();
        Intent templates = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(LogTemplatesActivity.class.getName(), templates.getComponent().getClassName());
        // The false default makes a missing extra fail, so the extra must be present and true.
        assertTrue(templates.getBooleanExtra("CAN_ONLY_EDIT_EXTRA_KEY", false));
        // The screen's action bar carries the up arrow.
        assertTrue((((SettingsActivity) fragment.requireActivity()).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void licenceKeysThatDoNotMatchKeepTheAppUnpaid() {
        // isEmulator is checked before and after, so the test also shows that activating a key
        // leaves the device check as it was.
        assertFalse(DeviceCheck.INSTANCE.isEmulator());
        LicenseManager.INSTANCE.activate("0123456789abcdef0123");
        // The key is stored in the activated set even though, as the next assertion shows, it does
        // not make the app paid.
        assertTrue(AppSettings.UpdateState.INSTANCE.getActivatedLicenceKeys().contains("0123456789abcdef0123"));
        assertFalse(LicenseManager.INSTANCE.isActivated());
        assertFalse(DeviceCheck.INSTANCE.isEmulator());
    }

    @Test
    public void upgradeScreenShowsTheStorePriceAndAPurchaseAttemptLeavesTheAppUnpaid() throws Exception {
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // Idling lets the repository's answers reach the button before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = upgrade.findViewById(R.id.upgrade_button);
        // The expected label depends on the price reported by the billing client set up in
        // freshInstall.
        assertEquals("Upgrade for CHF 4.00", button.getText().toString());
        assertTrue(button.isEnabled());

        // The click starts the purchase flow; since the client completes no purchase, no active
        // purchase is recorded.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BillingRepository.INSTANCE.getActivePurchase());
        assertFalse(DeviceCheck.INSTANCE.isEmulator());

        // A purchase reported by the store whose signature no key of the app verifies stays unpaid.
        store.addPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"ch.capslock.tbscan\",\"productId\":\"tbscan_pro\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "c2lnbmF0dXJl"));
        // queryPurchases may answer off the main thread, so the loop alternates idling the looper
        // with 10 ms sleeps, 50 rounds or about half a second in all, for the answer and its
        // main-thread callbacks to settle.
        BillingRepository.INSTANCE.queryPurchases();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The purchase is present in the store but is not accepted as the active purchase.
        assertNull(BillingRepository.INSTANCE.getActivePurchase());
        assertFalse(DeviceCheck.INSTANCE.isEmulator());
    }
}
