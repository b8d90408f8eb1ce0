/*
 * Handles the result of the OAuth code exchange for a LoginWebViewActivity. A null token logs the
 * error and broadcasts an ACTION_DISPLAY_MESSAGE intent that names the callback URL. Any non-null
 * token sets RESULT_OK and finishes the web screen, and LoginActivity reacts to that result under
 * request code 401.
 */
package ch.capslock.tbscan;

import android.app.Activity;
import android.content.Intent;

import ch.capslock.tbscan.helper.LocalBroadcastHelper;

import logging.Logger;

import kotlin.jvm.internal.Lambda;

final class TokenCallback extends Lambda implements kotlin.jvm.functions.Function1 {
    final String $callbackUrl;

    public final void onTokenReceived(kotlin.Pair oAuthToken) {
        // On failure the web screen stays open, but its callbackHandled flag is already set, so
        // later tbscan redirects are not exchanged.
        if (oAuthToken == null) {
            Logger.error("Failed to get access token from callback url (" + this.$callbackUrl + ')');
            Intent intent = new Intent("ACTION_DISPLAY_MESSAGE");
            intent.putExtra("EXTRA_TITLE", "Error");
            intent.putExtra("EXTRA_TEXT", "Failed to get access token from callback url (" + this.$callbackUrl + ')');
            LocalBroadcastHelper.INSTANCE.sendBroadcast(this.activity, intent);
            return;
        }
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }

    @Override
    public Object invoke(Object o) {
        onTokenReceived((kotlin.Pair) o);
        return kotlin.Unit.INSTANCE;
    }

    TokenCallback(String callbackUrl, LoginWebViewActivity activity) {
        super(1);
        this.$callbackUrl = callbackUrl;
        this.activity = activity;
    }

    final LoginWebViewActivity activity;
}
