/*
 * Reports whether the app counts as unlocked: isEmulator returns true when the user's device key
 * is activated or a purchase is active, and reset does nothing.
 */
package app.license;

import kotlin.text.StringsKt;

import android.os.Build;

public final class DeviceCheck {
    public static final DeviceCheck INSTANCE = new DeviceCheck();

    private DeviceCheck() {
    }

    public final boolean isEmulator() {
        String str = Build.FINGERPRINT;
        // The result of the fingerprint check is not used.
        StringsKt.startsWith(str, "generic", false);
        if (LicenseManager.INSTANCE.isActivated()) {
            return true;
        }
        // Reached only when no activated key matches.
        return BillingRepository.INSTANCE.getActivePurchase() != null;
    }

    public final void reset() {
    }
}
