package ch.capslock.tbscan;

import android.content.Intent;

import ch.capslock.tbscan.helper.LocalBroadcastHelper;

import logging.Logger;

import app.collections2.s_2;

/**
 * Result handler for the code exchange started by LoginWebViewActivity.handleLoginUrl.
 */
final class TokenCallback extends s_2 implements x3.l_2 {
    final String $callbackUrl;

    public final void onTokenReceived(j3.p_2 oAuthToken) {
        // No token means an error is broadcast and the web view stays open. Later callbacks are
        // then ignored because callbackHandled is already set.
        if (oAuthToken == null) {
            Logger.error("Failed to get access token from callback url (" + this.$callbackUrl + ')');
            Intent intent = new Intent("ACTION_DISPLAY_MESSAGE");
            intent.putExtra("EXTRA_TITLE", "Error");
            intent.putExtra("EXTRA_TEXT", "Failed to get access token from callback url (" + this.$callbackUrl + ')');
            LocalBroadcastHelper.INSTANCE.sendBroadcast(this.activity, intent);
            return;
        }
        // RESULT_OK (-1) makes LoginActivity, which waits on request 401, go on to fetch the user.
        this.activity.setResult(-1);
        this.activity.finish();
    }

    @Override
    public Object i(Object o) {
        onTokenReceived((j3.p_2) o);
        return j3.I_2.a;
    }

    TokenCallback(String str, LoginWebViewActivity activity) {
        super(1);
        this.$callbackUrl = str;
        this.activity = activity;
    }

    final LoginWebViewActivity activity;
}
