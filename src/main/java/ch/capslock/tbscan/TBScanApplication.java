package ch.capslock.tbscan;

import android.app.Application;

import app.auth.ImageLoader;
import app.license.BillingRepository;
import app.license.StandInBillingClient;
import app.storage.AppSettings;
import ch.capslock.tbscan.helper.ConnectivityHelper;
import ch.capslock.tbscan.helper.DiscoverCodeListHelper;
import ch.capslock.tbscan.helper.ImageConverter;
import ch.capslock.tbscan.helper.StoreReviewManager;
import ch.capslock.tbscan.logtemplate.LogTemplatesHelper;
import trackable.api.GeocacheApi;

/**
 * The application named in the manifest: hands the application context to the helpers that need
 * it before any screen starts, and starts the connectivity listener and the billing connection.
 */
public final class TBScanApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.INSTANCE.setAppContext(this);
        ImageLoader.instance.setContext(this);
        ImageConverter.INSTANCE.setContext(this);
        DiscoverCodeListHelper.INSTANCE.setContext(this);
        LogTemplatesHelper.INSTANCE.setAppContext(this);
        GeocacheApi.INSTANCE.setContext(this);
        ConnectivityHelper.INSTANCE.init(this);
        ConnectivityHelper.INSTANCE.installListener();
        StoreReviewManager.INSTANCE.init(this);
        BillingRepository.INSTANCE.setApplication(this);
        if (StandInBillingClient.isNeeded(this)) {
            BillingRepository.INSTANCE.setPlayStoreBillingClient(new StandInBillingClient(BillingRepository.INSTANCE));
        }
        BillingRepository.INSTANCE.start();
    }
}
