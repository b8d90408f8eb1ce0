/*
 * Hosts the web login page in sign-in or sign-up mode, as chosen by an ordinal intent extra. It
 * sets the action bar title and removes all cookies. It then installs a WebViewClient that catches
 * navigations to the tbscan scheme. Sign-in loads an authorize URL built from a newly generated
 * code verifier. Sign-up loads the register page on the local server, or on geocaching.com, and
 * switches to the sign-in page once registration succeeds. The first tbscan URL is passed to
 * OAuthManager.exchangeCode with the stored verifier, and a TokenCallback closes the screen when a
 * token is returned.
 */
package ch.capslock.tbscan;

import kotlin.text.StringsKt;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import app.auth.OAuthManager;

import trackable.api.GeocacheApi;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class LoginWebViewActivity extends WebViewActivity {
    public static final WebCompanion Companion = new WebCompanion(null);
    /**
     * Set on the first tbscan URL. The same redirect can reach both onPageStarted and
     * shouldOverrideUrlLoading, and only one exchange may run.
     */
    private boolean callbackHandled;
    /**
     * Null until loadLoginPage runs; handleLoginUrl requires it.
     */
    private String codeVerifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which is SIGN_IN. An ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        LoginMode mode = LoginMode.values()[getIntent().getIntExtra("LOGIN_MODE_EXTRA_KEY",0)];
        setShowUrlAsTitle(false);
        switch (mode) {
            case SIGN_IN: {
                ActionBar supportActionBar = getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setTitle(getResources().getString(R.string.signIn));
                    break;
                }
                break;
            }
            case SIGN_UP: {
                ActionBar supportActionBar = getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setTitle(getResources().getString(R.string.signUp));
                    break;
                }
                break;
            }
            default:
                break;
        }

        // The completion result is passed to onCookiesRemoved, which ignores it.
        CookieManager.getInstance().removeAllCookies(LoginWebViewActivity::onCookiesRemoved);
        getBinding().webView.setWebViewClient(new WebViewActivity.PageLoadClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Case-sensitive prefix check. A second sighting of the same URL returns early in
                // handleLoginUrl because of callbackHandled.
                if (url != null && StringsKt.startsWith(url, "tbscan://", false)) {
                    LoginWebViewActivity.this.handleLoginUrl(url);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlString = null;
                // A null request or URL is not intercepted; returning false lets the WebView load
                // it normally.
                Uri url = request != null ? request.getUrl() : null;
                if ( url == null) {
                    return false;
                }
                Logger.debug("Load url: " + url);
                // Returning true stops the WebView from trying to load the custom scheme itself.
                if (Intrinsics.areEqual(url.getScheme(), "tbscan")) {
                    urlString = url.toString();
                    LoginWebViewActivity.this.handleLoginUrl(urlString);
                    return true;
                }
                // After registration completes, the sign-in page is loaded instead. It also creates
                // the code verifier that sign-up mode did not have yet.
                if (Intrinsics.areEqual(url.getPath(), "/account/register/success")) {
                    LoginWebViewActivity.this.loadLoginPage();
                    return true;
                }
                return false;
            }
        });
        switch (mode) {
            case SIGN_IN: {
                loadLoginPage();
                break;
            }
            case SIGN_UP: {
                // A configured local server replaces the default host; the path /account/register
                // is appended either way.
                getBinding().webView.loadUrl((GeocacheApi.INSTANCE.getLocalServer() != null ? GeocacheApi.INSTANCE.getLocalServer() : "https://www.geocaching.com") + "/account/register");
                break;
            }
            default:
                break;
        }
    }

    private static final void onCookiesRemoved(Boolean cookiesRemoved) {
    }

    public final void handleLoginUrl(String url) {
        if (callbackHandled) {
            return;
        }
        callbackHandled = true;
        OAuthManager oAuthManager = OAuthManager.INSTANCE;
        String verifier = this.codeVerifier;
        // Throws if a tbscan URL arrives before loadLoginPage has stored a verifier.
        Intrinsics.checkNotNull(verifier);
        oAuthManager.exchangeCode(url, verifier, new TokenCallback(url, this));
    }

    /**
     * A fresh verifier on every call means the stored value always matches the most recently
     * loaded authorize URL.
     */
    public final void loadLoginPage() {
        OAuthManager oAuthManager = OAuthManager.INSTANCE;
        this.codeVerifier = oAuthManager.generateVerifier();
        String verifier = this.codeVerifier;
        Intrinsics.checkNotNull(verifier);
        String url = oAuthManager.buildAuthorizeUrl(verifier);
        getBinding().webView.loadUrl(url);
    }

    public static final class WebCompanion {
        public WebCompanion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private WebCompanion() {
        }
    }

    /**
     * Sent between activities as ordinal(), so reordering these constants changes which mode an
     * existing intent selects.
     */
    public enum LoginMode {
        SIGN_IN,
        SIGN_UP
    }
}
