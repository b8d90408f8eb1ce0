package ch.capslock.tbscan.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import broadcast.LocalBroadcasts;

import app.collections2.Checks;

import functions.Function1;

public final class LocalBroadcastHelper {
    public static final LocalBroadcastHelper INSTANCE = new LocalBroadcastHelper();

    private LocalBroadcastHelper() {
    }

    /**
     * The receiver matches only this exact action name. Keep the returned receiver, because it is
     * the only handle that unregisterReceiver accepts.
     */
    public final BroadcastReceiver registerReceiver(Context context, String str, Function1 action) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(str, "name");
        Checks.checkParameterNotNull(action, "action");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                Checks.checkParameterNotNull(receiverContext, "context");
                Checks.checkParameterNotNull(intent, "intent");
                action.invoke(intent);
            }
        };
        LocalBroadcasts.getInstance(context).register(receiver, new IntentFilter(str));
        return receiver;
    }

    /**
     * Delivered only to receivers registered through the same LocalBroadcasts instance for this
     * context.
     */
    public final void sendBroadcast(Context context, Intent intent) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(intent, "intent");
        LocalBroadcasts.getInstance(context).send(intent);
    }

    public final void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(broadcastReceiver, "receiver");
        LocalBroadcasts.getInstance(context).unregister(broadcastReceiver);
    }
}
