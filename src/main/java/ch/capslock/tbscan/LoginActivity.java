/*
 * Runs the login screen, whose three buttons start sign-in, start sign-up or send a help email.
 * Sign-in and sign-up both open LoginWebViewActivity, passing the mode as an enum ordinal and
 * using request code 401. When that screen returns RESULT_OK, a progress bar appears and the
 * current user is fetched. A successful fetch finishes this screen. A failed fetch hides the bar,
 * and shows an authorization dialog only for an opted-out user. A static active flag, shared by
 * all instances, is set in onCreate and cleared only when a finishing instance is destroyed; the
 * companion reads and writes it.
 */
package ch.capslock.tbscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.viewbinding.library.activity.ActivityViewBindingDelegate;

import trackable.api.ApiException;
import trackable.api.GeocacheApi;

import ch.capslock.tbscan.databinding.ActivityLoginBinding;
import ch.capslock.tbscan.helper.LogEmailSender;

import app.dialogs.AuthorizationDialogFragment;

import common.Result;

import app.storage.AppSettings;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;

public final class LoginActivity extends TBScanAppCompatActivity {
    /**
     * Entry 0 describes the binding property; getBinding passes it to the delegate on every
     * access.
     */
    static final kotlin.reflect.KProperty[] $$delegatedProperties = {
        Reflection.property1(new PropertyReference1Impl(LoginActivity.class, "binding",
            "getBinding()Lch/capslock/tbscan/databinding/ActivityLoginBinding;", 0))
    };
    public static final LoginCompanion Companion = new LoginCompanion(null);
    /**
     * Static, so it reflects whether any login screen is alive, not a particular instance.
     */
    private static boolean active;
    private final ActivityViewBindingDelegate binding = new ActivityViewBindingDelegate(ActivityLoginBinding.class);

    public static final boolean getActive() {
        return active;
    }

    /**
     * Static bridge so the local callback class in onActivityResult can reach the private
     * getBinding.
     */
    public static final ActivityLoginBinding getBindingOf(LoginActivity loginActivity) {
        return loginActivity.getBinding();
    }

    public static final void setActive(boolean active) {
        LoginActivity.active = active;
    }

    private final ActivityLoginBinding getBinding() {
        return (ActivityLoginBinding) binding.getValue(this, $$delegatedProperties[0]);
    }

    /**
     * The mode travels as an int ordinal and is turned back into a LoginMode by index, so the
     * enum's order must stay the same on both sides.
     */
    private static final void openSignIn(LoginActivity loginActivity, View view) {
        Intent intent = new Intent(loginActivity.getBaseContext(), LoginWebViewActivity.class);
        intent.putExtra("LOGIN_MODE_EXTRA_KEY", LoginWebViewActivity.LoginMode.SIGN_IN.ordinal());
        loginActivity.startActivityForResult(intent, 401);
    }

    /**
     * Sign-up uses the same request code 401 as sign-in, so onActivityResult treats both results
     * alike.
     */
    private static final void openSignUp(LoginActivity loginActivity, View view) {
        Intent intent = new Intent(loginActivity.getBaseContext(), LoginWebViewActivity.class);
        intent.putExtra("LOGIN_MODE_EXTRA_KEY", LoginWebViewActivity.LoginMode.SIGN_UP.ordinal());
        loginActivity.startActivityForResult(intent, 401);
    }

    private static final void openHelp(LoginActivity loginActivity, View view) {
        LogEmailSender.INSTANCE.sendLogEmail(loginActivity, "Login Help");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result from the web login starts the user fetch; cancelled or other results
        // go straight to super.
        if (requestCode == 401 && resultCode == RESULT_OK) {
            // The bar stays up until the fetch reports back.
            getBinding().progressBar.setVisibility(View.VISIBLE);
            // One-argument callback that receives the Result from fetchUser.
            final class UserResultCallback extends Lambda implements Function1 {
                UserResultCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object o) {
                    handleResult((Result) o);
                    return kotlin.Unit.INSTANCE;
                }

                /**
                 * A Success finishes the login screen and returns. Any type other than Success or
                 * Failure throws NoWhenBranchMatchedException.
                 */
                public final void handleResult(Result result) {
                    LoginActivity loginActivity = LoginActivity.this;
                    if (result instanceof Result.Success) {
                        loginActivity.finish();
                    } else if (!(result instanceof Result.Failure)) {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    if (result instanceof Result.Success) {
                        new Result.Success(((Result.Success) result).getValue());
                        return;
                    }
                    if (result instanceof Result.Failure) {
                        ApiException apiException = ((Result.Failure) result).getError();
                        // A failure hides the bar and keeps the login screen open.
                        LoginActivity.getBindingOf(loginActivity).progressBar.setVisibility(View.INVISIBLE);
                        // Only OPTED_OUT_USER gets a dialog. Every other error code leaves the
                        // user on the login screen with no message.
                        if (apiException.getErrorCode() == ApiException.ErrorCode.OPTED_OUT_USER) {
                            new AuthorizationDialogFragment().show(loginActivity.getSupportFragmentManager(), "OptedOutUserDialog");
                            return;
                        }
                        return;
                    }
                    throw new kotlin.NoWhenBranchMatchedException();
                }
            }
            GeocacheApi.INSTANCE.fetchUser(new UserResultCallback());
        }
        // Called for every request code, including 401.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set on each creation, including recreation after a rotation.
        active = true;
        // Indeterminate because the fetch reports no progress amount; it stays invisible until a
        // web login returns OK.
        getBinding().progressBar.setVisibility(View.INVISIBLE);
        getBinding().progressBar.setIndeterminate(true);

        // Any stored access token is dropped when this screen is first created, so every session
        // starts signed out. A screen recreated after a rotation keeps a token just stored.
        if (bundle == null) {
            AppSettings.OAuthStore.INSTANCE.setAccessToken(null);
        }

        // The primary button signs in, the secondary button signs up, and the view bound as
        // loginButton opens help.
        final LoginActivity loginActivity = this;
        getBinding().primaryButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LoginActivity.openSignIn(loginActivity, view);
            }
        });
        getBinding().secondaryButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LoginActivity.openSignUp(loginActivity, view);
            }
        });
        getBinding().loginButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LoginActivity.openHelp(loginActivity, view);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A rotation destroys the activity without finishing it, so the flag stays true across
        // recreation and becomes false only on a real exit.
        if (isFinishing()) {
            active = false;
        }
        super.onDestroy();
    }

    /**
     * Empty on purpose so back does nothing; the screen closes only through finish after a
     * successful user fetch.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Forwards the active flag to the static accessors; the public constructor only delegates to
     * the private one.
     */
    public static final class LoginCompanion {
        public LoginCompanion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private LoginCompanion() {
        }

        public final boolean getActive() {
            return LoginActivity.getActive();
        }

        public final void setActive(boolean active) {
            LoginActivity.setActive(active);
        }
    }
}
