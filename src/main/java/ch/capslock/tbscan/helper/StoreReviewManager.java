package ch.capslock.tbscan.helper;

import android.app.Activity;
import android.content.Context;

import java.util.Date;
import java.util.Objects;

import app.storage.AppSettings;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import logging.Logger;

/**
 * This object enables and manages requests for app reviews in the store.
 * The number of review requests per period of time is restricted.
 */
public final class StoreReviewManager {
    private StoreReviewManager() {
    }

    public static final StoreReviewManager INSTANCE = new StoreReviewManager();

    /**
     * Starts at 0 and lives only in memory, so the first call after each process start always
     * counts as an interaction.
     */
    private static long lastInteractionTime = 0;
    private static Context appContext;
    /**
     * The store to ask; null asks Play through ReviewManagerFactory. Tests set a FakeReviewManager.
     */
    public static ReviewManager reviewManager;

    private static final String appVersion = "3.5.2";

    public void registerInteraction() {

        // Do not register a user interaction if the last interaction is recent.

        long timeSinceLastInteraction = (new Date().getTime() - lastInteractionTime) / 1000;
        // One day in seconds; the elapsed time above is divided by 1000 to turn milliseconds into
        // seconds. At most one interaction counts per day per process.
        long oneDay = 86400;
        if (timeSinceLastInteraction < oneDay) {
            return;
        }

        Logger.debug("Did register interaction for StoreReviewManager.");

        AppSettings.StoreReviewState storeReviewState = AppSettings.StoreReviewState.INSTANCE;
        storeReviewState.setCurrentVersionInteractions(storeReviewState.getCurrentVersionInteractions() + 1);
        lastInteractionTime = new Date().getTime();
    }

    public void init(Context context) {
        appContext = context;

        AppSettings.StoreReviewState storeReviewState = AppSettings.StoreReviewState.INSTANCE;

        // A zero start date means it was never set. The one-week gate in requestReview is measured
        // from this first init.
        if (storeReviewState.getStartDate().getTime() == 0) {
            storeReviewState.setStartDate(new Date());
        }

        // Reset the counter if the app has been updated.
        if (!Objects.equals(storeReviewState.getCurrentVersion(), appVersion)) {
            storeReviewState.setCurrentVersion(appVersion);
            storeReviewState.setCurrentVersionInteractions(0);
        }
    }

    /**
     * Every gate below must pass, in this order; the first failing gate logs its reason and
     * returns.
     */
    public void requestReview(Activity activity) {
        // Only ask a user to review the app if they demonstrated a relatively high engagement.
        AppSettings.UsageStatistics statistics = AppSettings.UsageStatistics.INSTANCE;
        if (statistics.getNumberOfScans() < 40 || statistics.getNumberOfLogs() < 20) {
            Logger.debug("Didn't request app review because the number of scans (" +
                    statistics.getNumberOfScans() + ") or logs (" + statistics.getNumberOfLogs() + ") requirements hasn't been met.");
            return;
        }

        AppSettings.StoreReviewState storeReviewState = AppSettings.StoreReviewState.INSTANCE;

        // Don't request a review if user interaction with this specific version is too low.
        if (storeReviewState.getCurrentVersionInteractions() < 4) {
            Logger.debug("Didn't request app review because the number of interactions with the current version is too low (" + storeReviewState.getCurrentVersionInteractions() + ").");
            return;
        }

        // Don't request a review if it has already been done for this version.
        if (Objects.equals(storeReviewState.getLastReviewedVersion(), appVersion)) {
            Logger.debug("Didn't request app review because this version has already been reviewed.");
            return;
        }

        // Don't request a review if it has already been done recently.
        long timeSinceLastReview = (new Date().getTime() - storeReviewState.getLastPrompted().getTime()) / 1000;
        // 123 days, 60 * 60 * 24 * 123 = 10,627,200 seconds.
        long fourMonths = 60 * 60 * 24 * 123;
        if (timeSinceLastReview < fourMonths) {
            Logger.debug("Didn't request app review because not enough time has passed since the last review.");
            return;
        }

        // Don't request a review if it hasn't been long since the first app launch.
        long timeSinceReviewActivation = (new Date().getTime() - storeReviewState.getStartDate().getTime()) / 1000;
        // 604,800 seconds, measured from the start date stored by init.
        long oneWeek = 60 * 60 * 24 * 7;
        if (timeSinceReviewActivation < oneWeek) {
            Logger.debug("Didn't request app review because the user hasn't used TBScan for long enough.");
            return;
        }

        Logger.info("Requesting user to review the app.");

        // Uses the context stored by init, so init must run before requestReview.
        ReviewManager manager = reviewManager != null ? reviewManager : ReviewManagerFactory.create(appContext);
        Task request = manager.requestReviewFlow();
        request.addOnCompleteListener(requestResult -> launchReviewFlow(manager, activity, requestResult));
    }

    private void launchReviewFlow(ReviewManager manager, Activity activity, Task requestResult) {
        // The flow is started only when the request task succeeded; otherwise nothing is recorded and
        // a later call may ask again.
        if (requestResult.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) requestResult.getResult();
            Task flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(result -> recordReviewRequest());
        }
    }

    /**
     * Runs only after the flow callback. It sets both the per-version gate and the 123-day gate
     * for later requests.
     */
    private void recordReviewRequest() {
        AppSettings.StoreReviewState storeReviewState = AppSettings.StoreReviewState.INSTANCE;

        storeReviewState.setLastPrompted(new Date());
        storeReviewState.setLastReviewedVersion(appVersion);
    }
}
