package app.license;

import H3.l_2;

import android.os.Build;

public final class DeviceCheck {
    public static final DeviceCheck INSTANCE = new DeviceCheck();

    private DeviceCheck() {
    }

    public final boolean isEmulator() {
        String str = Build.FINGERPRINT;
        // The result of the fingerprint check is not used.
        l_2.u(str, "generic", false, 2, null);
        if (LicenseManager.INSTANCE.isActivated()) {
            return true;
        }
        return BillingRepository.INSTANCE.getActivePurchase() != null;
    }

    public final void reset() {
    }
}
