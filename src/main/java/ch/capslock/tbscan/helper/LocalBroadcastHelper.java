/*
 * Wraps LocalBroadcastManager so intents stay inside the app process. registerReceiver wraps a
 * callback in a receiver bound to one action name, sendBroadcast delivers an intent to the
 * receivers registered for its action, and unregisterReceiver removes one receiver.
 */
package ch.capslock.tbscan.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

public final class LocalBroadcastHelper {
    public static final LocalBroadcastHelper INSTANCE = new LocalBroadcastHelper();

    private LocalBroadcastHelper() {
    }

    /**
     * Returns the created receiver; callers must keep it to pass to unregisterReceiver, or it
     * stays registered with the manager.
     */
    public final BroadcastReceiver registerReceiver(Context context, String name, Function1 action) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(action, "action");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                Intrinsics.checkNotNullParameter(receiverContext, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // The callback gets the whole intent with its extras, and its return value is
                // ignored.
                action.invoke(intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(name));
        return receiver;
    }

    public final void sendBroadcast(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // LocalBroadcastManager queues the intent and delivers it later on the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(broadcastReceiver, "receiver");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }
}
