/*
 * Tracks whether the device has network access and posts an offline message through a local
 * broadcast once the connection has been gone for a while. init must run first: it stores the
 * context that every other method reads, records the start time and takes a first reading.
 * installListener then registers a receiver for system connectivity changes that keeps the
 * connected flag current. The receiver updates lastChangeTime only while connected, so the gap
 * since that time measures the outage, and lastAlertTime throttles repeated messages.
 */
package ch.capslock.tbscan.helper;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;

import ch.capslock.tbscan.CameraActivity;
import ch.capslock.tbscan.R;
import ch.capslock.tbscan.TBScanAppCompatActivity;

import java.util.ArrayList;
import java.util.Date;

import model.ScanMode;
import preferences.ScanModeStore;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectivityHelper {
    /**
     * Set by init; each method that reads it throws an uninitialized-property exception if init
     * has not run.
     */
    private static Context appContext;
    /**
     * Moment the connection was last seen as up, or the init time; the offline delay is measured
     * from here.
     */
    private static Date lastChangeTime;
    private static boolean connected;
    /**
     * Null until the first alert and then treated as time 0 in the throttle check, so the first
     * alert is never held back by the one-minute rule.
     */
    private static Date lastAlertTime;
    public static final ConnectivityHelper INSTANCE = new ConnectivityHelper();

    private ConnectivityHelper() {
    }

    public static final Date getLastChangeTime() {
        return lastChangeTime;
    }

    public static final Date getLastAlertTime() {
        return lastAlertTime;
    }

    public static final void setLastChangeTime(Date date) {
        lastChangeTime = date;
    }

    public static final void setLastAlertTime(Date date) {
        lastAlertTime = date;
    }

    /**
     * Checks the active network first and then every known network, returning true if any reports
     * being connected.
     */
    private final boolean isNetworkConnected() {
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            context = null;
        }
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, or one of another type, counts as offline.
        ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        Network[] allNetworks = connectivityManager.getAllNetworks();
        Intrinsics.checkNotNullExpressionValue(allNetworks, "getAllNetworks(...)");
        ArrayList connectedStates = new ArrayList(allNetworks.length);
        for (Network network : allNetworks) {
            Boolean networkConnected;
            // A null network adds FALSE and a missing NetworkInfo adds null; only an explicit TRUE
            // in the list makes the result true, so an empty network array gives false.
            if (network == null) {
                networkConnected = Boolean.FALSE;
            } else {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                networkConnected = networkInfo != null ? Boolean.valueOf(networkInfo.isConnected()) : null;
            }
            connectedStates.add(networkConnected);
        }
        return connectedStates.contains(Boolean.TRUE);
    }

    /**
     * Sends the title and text as an ACTION_DISPLAY_MESSAGE intent through LocalBroadcastHelper,
     * tagged with a fixed message id, to receivers inside the app.
     */
    private final void broadcastMessage(String title, String text) {
        Intent intent = new Intent("ACTION_DISPLAY_MESSAGE");
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_TEXT", text);
        intent.putExtra("EXTRA_MESSAGE_ID", 494);
        LocalBroadcastHelper localBroadcastHelper = LocalBroadcastHelper.INSTANCE;
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            context = null;
        }
        localBroadcastHelper.sendBroadcast(context, intent);
    }

    /**
     * Loads the offline header and message from resources through the stored context and hands
     * them to broadcastMessage.
     */
    public final void showOfflineMessage() {
        Context context = appContext;
        Context context2 = null;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            context = null;
        }
        String title = context.getString(R.string.offline_header);
        Context context3 = appContext;
        if (context3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
        } else {
            context2 = context3;
        }
        String message = context2.getString(R.string.offline_message);
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        broadcastMessage(title, message);
    }

    public final boolean isConnected() {
        return connected;
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        appContext = context;
        // Because the change time starts at init, an offline alert comes at least 10 seconds after
        // start-up.
        lastChangeTime = new Date();
        // Takes an initial reading so isConnected is correct before any broadcast arrives.
        connected = isNetworkConnected();
    }

    /**
     * Each call registers another receiver on the stored context.
     */
    public final void installListener() {
        BroadcastReceiver connectivityChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo;
                boolean nowConnected;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The system's CONNECTIVITY_ACTION broadcast carries the affected network's
                    // info in its extras.
                    networkInfo = (NetworkInfo) extras.getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
                } else {
                    networkInfo = null;
                }
                ConnectivityHelper connectivityHelper = ConnectivityHelper.INSTANCE;
                if (networkInfo != null) {
                    // The broadcast names one network; another one may still be connected.
                    nowConnected = networkInfo.isConnected() || connectivityHelper.isNetworkConnected();
                } else {
                    // A broadcast without network info is taken as connected.
                    nowConnected = true;
                }
                connectivityHelper.setConnected(nowConnected);
                if (!connectivityHelper.isConnected()) {
                    Date alertTime = ConnectivityHelper.getLastAlertTime();
                    Date changeTime = ConnectivityHelper.getLastChangeTime();
                    // Alert at most once a minute, and only when the connection has been gone for 10 seconds
                    if ((new Date().getTime() - (alertTime != null ? alertTime.getTime() : 0L) >= 60000.0d) && (new Date().getTime() - (changeTime != null ? changeTime.getTime() : 0L) >= 10000.0d)) {
                        TBScanAppCompatActivity.Companion companion = TBScanAppCompatActivity.Companion;
                        // The scan mode is looked up only when a CameraActivity is in front; any
                        // other activity, or none, goes straight to the alert.
                        if (companion.getCurrentActivity() instanceof CameraActivity) {
                            ScanMode mode = null;
                            Activity activity = companion.getCurrentActivity();
                            if (activity != null) {
                                Application application = activity.getApplication();
                                if (application != null) {
                                    mode = ScanModeStore.getMode(application);
                                }
                            }
                            // No offline alert while the camera is in discover mode
                            if (mode == ScanMode.DISCOVER) {
                                return;
                            }
                        }
                        connectivityHelper.showOfflineMessage();
                        // Starts the 60-second quiet period; the discover-mode return above leaves
                        // the alert time unchanged.
                        ConnectivityHelper.setLastAlertTime(new Date());
                        return;
                    }
                    return;
                }
                // Updated only while connected, so during an outage it keeps the moment the
                // connection was last seen.
                ConnectivityHelper.setLastChangeTime(new Date());
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            context = null;
        }
        context.registerReceiver(connectivityChangedReceiver, intentFilter);
    }

    public final void setConnected(boolean isConnected) {
        connected = isConnected;
    }
}
