package ch.capslock.tbscan;

import kotlin.properties.ReadWriteProperty;

import kotlin.text.StringsKt;

import common.Result;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.viewbinding.library.activity.ActivityViewBindingDelegate;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ch.capslock.tbscan.databinding.ActivityMainBinding;
import ch.capslock.tbscan.helper.DiscoverCodeListHelper;
import ch.capslock.tbscan.helper.LocalBroadcastHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.storage.AppSettings;

import kotlin.collections.ArraysKt;

import model.CodeEntry;
import model.ScanMode;

import preferences.ScanModeStore;

import trackable.api.ApiException;
import trackable.api.GeocacheApi;

import app.auth.CodeImporter;

import app.license.LicenseManager;
import app.license.DeviceCheck;

import app.activitystate.ActivityExtensionsKt;

import app.dialogs.AuthorizationDialogFragment;
import app.dialogs.UpgradeDialog;

import logging.Logger;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class MainActivity extends TBScanAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Compared with the version stored in AppSettings.UpdateState. When the stored value differs,
     * the display count resets, so each new value gives the update screen a fresh allowance.
     */
    private static final String APP_VERSION = "3.5.2";

    public MainActivity() {
        // Both delegates are created here so that getBinding and the start-values flag work from
        // onCreate onward. The flag starts as FALSE, so the first onResume begins a user fetch.
        bindingDelegate = new ActivityViewBindingDelegate<>(ActivityMainBinding.class);
        didLoadStartValuesState = ActivityExtensionsKt.serializableStateProperty$default(this, Boolean.FALSE, null, null, 6, null);
    }

    /**
     * Runs from the Handler posted in checkForUpdate, after the version, count and time have
     * already been stored.
     */
    private static final void startUpdateActivity(MainActivity this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.startActivity(new Intent(this$0.getBaseContext(), UpdateActivity.class));
    }

    /**
     * Callback for GeocacheApi.fetchUser. Success only redraws the nav header. Failure clears
     * didLoadStartValues so the next onResume retries. NO_ACCESS_TOKEN then opens login, and
     * OPTED_OUT_USER shows the authorization dialog; any other error code only clears the flag. A
     * result that is neither Success nor Failure throws NoWhenBranchMatchedException.
     */
    private static final Unit onUserFetched(Result result, MainActivity this$0) {
        Intrinsics.checkNotNullParameter(result, "result");
        boolean isSuccess = result instanceof Result.Success;
        if (isSuccess) {
            ((Boolean) ((Result.Success) result).getValue()).booleanValue();
            this$0.updateNavHeader();
        } else if (!(result instanceof Result.Failure)) {
            throw new NoWhenBranchMatchedException();
        }
        if (isSuccess) {
            new Result.Success(((Result.Success) result).getValue());
        } else {
            if (!(result instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }
            ApiException error = ((Result.Failure) result).getError();
            this$0.setDidLoadStartValues(false);
            if (error.getErrorCode() == ApiException.ErrorCode.NO_ACCESS_TOKEN) {
                this$0.openLoginIfNeeded();
            } else if (error.getErrorCode() == ApiException.ErrorCode.OPTED_OUT_USER) {
                FragmentActivity currentActivity = TBScanAppCompatActivity.Companion.getCurrentActivity();
                FragmentManager fragmentManager;
                // The dialog is shown on whichever activity the companion reports as current, so
                // it appears on the screen in front. It falls back to this activity's manager when
                // there is no current activity.
                if (currentActivity == null || (fragmentManager = currentActivity.getSupportFragmentManager()) == null) {
                    fragmentManager = this$0.getSupportFragmentManager();
                }
                Intrinsics.checkNotNull(fragmentManager);
                // This tag must stay equal to the one onResume searches for, or a new fetch would
                // start while the dialog is open.
                new AuthorizationDialogFragment().show(fragmentManager, "OptedOutUserDialog");
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * The scan mode is passed through ScanModeStore, not the intent, and is written before
     * CameraActivity is started.
     */
    private static final void onDiscoverButtonClick(MainActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intent intent = new Intent(this$0.getBaseContext(), CameraActivity.class);
        Application application = this$0.getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication(...)");
        ScanModeStore.setScanMode(application, ScanMode.DISCOVER);
        this$0.startActivity(intent);
    }

    /**
     * Same as the discover button, but stores ScanMode.LOG.
     */
    private static final void onLogButtonClick(MainActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intent intent = new Intent(this$0.getBaseContext(), CameraActivity.class);
        Application application = this$0.getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication(...)");
        ScanModeStore.setScanMode(application, ScanMode.LOG);
        this$0.startActivity(intent);
    }

    /**
     * Receiver callback for "DID_SETUP_USER_KEY" broadcasts. The intent's content is ignored; the
     * header is rebuilt from AppSettings.UserProfile.
     */
    private static final Unit onUserSetUp(MainActivity this$0, Intent it) {
        Intrinsics.checkNotNullParameter(it, "it");
        this$0.updateNavHeader();
        return Unit.INSTANCE;
    }

    /**
     * Metadata handed to the delegates. Index 0 belongs to didLoadStartValues and index 1 to
     * binding, and the accessors below rely on these positions.
     */
    static final kotlin.reflect.KProperty[] propertyDelegates = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(MainActivity.class, "didLoadStartValues", "getDidLoadStartValues()Z", 0)),
            Reflection.property1(new PropertyReference1Impl(MainActivity.class, "binding", "getBinding()Lch/capslock/tbscan/databinding/ActivityMainBinding;", 0)),
    };

    /**
     * Set to true when onResume starts a user fetch and reset to false when that fetch fails.
     * While it is true, onResume starts no further fetch.
     */
    private final ReadWriteProperty didLoadStartValuesState;
    private boolean getDidLoadStartValues() {
        return (Boolean) this.didLoadStartValuesState.getValue(this, propertyDelegates[0]);
    }
    private void setDidLoadStartValues(boolean didLoadStartValues) {
        this.didLoadStartValuesState.setValue(this, propertyDelegates[0], didLoadStartValues);
    }

    private final ActivityViewBindingDelegate<ActivityMainBinding> bindingDelegate;
    private ActivityMainBinding getBinding()
    {
        return this.bindingDelegate.getValue(this, propertyDelegates[1]);
    }

    /**
     * Returns true only when the update screen has been scheduled, which makes onResume skip the
     * user fetch. Without an access token it always returns false. Example: stored "3.5.1" differs
     * from "3.5.2", so the count resets to 0; if shouldShow() is true, the stored version becomes
     * "3.5.2" and the count becomes 1. On later resumes the count is 1, and the screen is offered
     * again only after the delay, raising the count to 2. From then on every call returns false
     * until APP_VERSION changes, so it is shown at most twice per version.
     */
    public final boolean checkForUpdate() {
        if (AppSettings.OAuthStore.INSTANCE.getAccessToken() == null) {
            return false;
        }
        AppSettings.UpdateState updateState = AppSettings.UpdateState.INSTANCE;
        if (!Intrinsics.areEqual(updateState.getLastAppVersion(), APP_VERSION)) {
            updateState.setUpdateActivityNumDisplayed(0);
        } else {
            int numDisplayed = updateState.getUpdateActivityNumDisplayed();
            // Within one version it is shown again only once, at least 12 hours after the first time.
            if (1 > numDisplayed || numDisplayed > 1 || new Date().getTime() - updateState.getUpdateActivityLastDisplayed() < 43200000) {
                return false;
            }
        }
        if (UpdateActivity.Companion.shouldShow()) {
            updateState.setLastAppVersion(APP_VERSION);
            updateState.setUpdateActivityNumDisplayed(updateState.getUpdateActivityNumDisplayed() + 1);
            updateState.setUpdateActivityLastDisplayed(new Date().getTime());
            // The state is saved before posting, so a resume during the 300 ms wait already sees
            // the raised count. Handler() attaches to the calling thread's looper.
            new Handler().postDelayed(() -> {
                startUpdateActivity(this);
            }, 300L);
            return true;
        }
        return false;
    }

    /**
     * The companion's active flag is set right after the start. While it stays true, repeated
     * calls from onCreate or failed fetches do not stack several login screens.
     */
    public final void openLoginIfNeeded() {
        if (LoginActivity.Companion.getActive()) {
            return;
        }
        startActivity(new Intent(getBaseContext(), LoginActivity.class));
        LoginActivity.Companion.setActive(true);
    }

    /**
     * Assigned in onCreate. The getter throws if it is read before that, and onDestroy reads it to
     * unregister the same instance.
     */
    public BroadcastReceiver didSetupUserReceiver;
    public final BroadcastReceiver getDidSetupUserReceiver() {
        BroadcastReceiver broadcastReceiver = this.didSetupUserReceiver;
        if (broadcastReceiver != null) {
            return broadcastReceiver;
        }
        Intrinsics.throwUninitializedPropertyAccessException("didSetupUserReceiver");
        return null;
    }
    public final void setDidSetupUserReceiver(BroadcastReceiver broadcastReceiver) {
        Intrinsics.checkNotNullParameter(broadcastReceiver, "<set-?>");
        this.didSetupUserReceiver = broadcastReceiver;
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Uri data;
        Uri uri;
        if (action != null) {
            switch (action.hashCode()) {
                case -1173264947:
                    if (action.equals(Intent.ACTION_SEND)) {
                        String type = intent.getType();
                        // The case-sensitive prefix check accepts "image/png" but not "Image/png".
                        // A stream extra that is not a Uri is dropped silently.
                        if (type != null && StringsKt.startsWith(type, "image/", false)) {
                            Parcelable parcelableExtra = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            uri = parcelableExtra instanceof Uri ? (Uri) parcelableExtra : null;
                            if (uri != null) {
                                Logger.info("Did open TBScan with image send intent. Image URI: " + uri);
                                // The shared image is forwarded with the original type and
                                // ACTION_SEND. The scan mode is forced to DISCOVER first.
                                Intent cameraIntent = new Intent(getBaseContext(), CameraActivity.class);
                                cameraIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                cameraIntent.setType(intent.getType());
                                cameraIntent.setAction(Intent.ACTION_SEND);
                                Application application = getApplication();
                                Intrinsics.checkNotNullExpressionValue(application, "getApplication(...)");
                                ScanModeStore.setScanMode(application, ScanMode.DISCOVER);
                                startActivity(cameraIntent);
                            }
                        }
                    }
                    break;
                case -1173171990:
                    if (action.equals(Intent.ACTION_VIEW) && (data = intent.getData()) != null) {
                        String scheme = data.getScheme();
                        // A null scheme or host becomes "", so the comparisons simply fail instead
                        // of needing separate null checks.
                        if (scheme == null) {
                            scheme = "";
                        }
                        if (Intrinsics.areEqual(scheme, "tbscan")) {
                            String host = data.getHost();
                            if (host == null) {
                                host = "";
                            }
                            if (Intrinsics.areEqual(host, "activate")) {
                                String fragment = data.getFragment();
                                // A link without a fragment still calls activate, with "".
                                String fragmentOrEmpty = fragment != null ? fragment : "";
                                LicenseManager.INSTANCE.activate(fragmentOrEmpty);
                            } else {
                                String importHost = data.getHost();
                                if (importHost == null) {
                                    importHost = "";
                                }
                                if (Intrinsics.areEqual(importHost, "import")) {
                                    importCodes(data);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When DeviceCheck.isEmulator() is false, only the IMPORT upgrade dialog appears. Otherwise
     * the full URI string is decoded. A null result shows the failure snackbar. A list is saved
     * entry by entry, then its size is reported through a plural string; an empty list saves
     * nothing and reports 0.
     */
    public final void importCodes(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        if (DeviceCheck.INSTANCE.isEmulator()) {
            String uriString = uri.toString();
            Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
            List<CodeEntry> entries = CodeImporter.INSTANCE.decodeCodes(uriString);
            if (entries == null) {
                Snackbar.make(getBinding().getRoot(), R.string.import_codes_failed, Snackbar.LENGTH_SHORT).show();
            } else {
                Iterator<CodeEntry> it = entries.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        String title = getResources().getQuantityString(R.plurals.imported_codes, entries.size(), entries.size());
                        Intrinsics.checkNotNullExpressionValue(title, "getQuantityString(...)");
                        Snackbar.make(getBinding().getRoot(), title, Snackbar.LENGTH_SHORT).show();
                        break;
                    }
                    CodeEntry entry = it.next();
                    DiscoverCodeListHelper.Code importedCode = new DiscoverCodeListHelper.Code(entry);

                    DiscoverCodeListHelper.INSTANCE.save(importedCode);
                }
            }
        } else {
            new UpgradeDialog(UpgradeDialog.FeatureType.IMPORT).show(getSupportFragmentManager(), "IAPAlertDialog");
        }
    }

    /**
     * Rebuilt from AppSettings.UserProfile on every call, using header view 0. The avatar is set
     * only when it is non-null, so a previously shown image stays when the stored avatar is null.
     */
    public final void updateNavHeader() {
        View headerView = getBinding().navigationView.getHeaderView(0);
        AppSettings.UserProfile userProfile = AppSettings.UserProfile.INSTANCE;
        ((TextView) headerView.findViewById(R.id.header_first_text_view)).setText(userProfile.getUserName());
        ((TextView) headerView.findViewById(R.id.header_second_text_view)).setText(getString(R.string.nav_header_find_count, userProfile.getFindCount()));
        Bitmap avatar = userProfile.getAvatar();
        if (avatar != null) {
            ((ImageView) headerView.findViewById(R.id.rounded_image_view)).setImageBitmap(avatar);
        }
    }

    /**
     * Every item, including an unknown id, closes the drawer and reports the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        System.out.println((Object) ("Did selected menu item: " + item.getTitle()));
        // The cases are resource ids written as numbers. Each matching id starts its activity, and
        // any other id starts nothing.
        switch (item.getItemId()) {
            case 2131296795:
                startActivity(new Intent(getBaseContext(), SettingsActivity.class));
                break;
            case 2131296803:
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                break;
            case 2131296561:
                startActivity(new Intent(getBaseContext(), InventoryActivity.class));
                break;
            case 2131296735:
                startActivity(new Intent(getBaseContext(), UpgradeActivity.class));
                break;
            case 2131296836:
                startActivity(new Intent(getBaseContext(), StatisticsActivity.class));
                break;
        }
        getBinding().drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
        Intrinsics.checkNotNullExpressionValue(SUPPORTED_ABIS, "SUPPORTED_ABIS");
        // Logs every supported ABI joined by ", ". A limit of -1 means no truncation.
        Logger.debug("Supported ABIs: " + ArraysKt.joinToString(SUPPORTED_ABIS, ", ", "", "", -1, "...", null));
        getBinding().appBar.content.discoverButton.setOnClickListener(view -> {
            onDiscoverButtonClick(this, view);
        });
        getBinding().appBar.content.logButton.setOnClickListener(view -> {
            onLogButtonClick(this, view);
        });
        setSupportActionBar(getBinding().appBar.toolbar);
        // In debug mode the toolbar is recoloured and subtitled "Staging", so that build is
        // visibly marked.
        if (GeocacheApi.INSTANCE.isDebugMode()) {
            getBinding().appBar.toolbar.setBackgroundColor(Color.parseColor("#901515"));
            getBinding().appBar.toolbar.setSubtitle("Staging");
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, getBinding().drawerLayout, getBinding().appBar.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        getBinding().drawerLayout.addDrawerListener(toggle);
        // syncState makes the drawer icon match the drawer's current open or closed state. The
        // listener added above keeps it in step afterwards.
        toggle.syncState();
        getBinding().navigationView.setNavigationItemSelectedListener(this);
        // Registered before the login check, so a setup broadcast sent while login runs still
        // redraws the header.
        setDidSetupUserReceiver(LocalBroadcastHelper.INSTANCE.registerReceiver(this, "DID_SETUP_USER_KEY", it -> onUserSetUp(this, (Intent) it)));
        updateNavHeader();
        // The launching intent is handled only when a token exists. Without one, the login screen
        // opens and that intent is not handled.
        if (AppSettings.OAuthStore.INSTANCE.getAccessToken() == null) {
            openLoginIfNeeded();
        } else {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastHelper.INSTANCE.unregisterReceiver(this, getDidSetupUserReceiver());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: a scheduled update screen wins, then an already started fetch, then
        // an open opted-out dialog. Each of these skips the fetch.
        if (checkForUpdate()) {
            return;
        }
        if (getDidLoadStartValues()) {
            return;
        }
        List fragments = getSupportFragmentManager().getFragments();
        Intrinsics.checkNotNullExpressionValue(fragments, "getFragments(...)");
        // An empty fragment list skips the tag search.
        if (!(fragments instanceof Collection) || !fragments.isEmpty()) {
            for (Object fragment : fragments) {
                if (Intrinsics.areEqual(((Fragment) fragment).getTag(), "OptedOutUserDialog")) {
                    return;
                }
            }
        }
        // Set before the call, so a resume while the fetch is pending does not start a second one.
        setDidLoadStartValues(true);
        GeocacheApi.INSTANCE.fetchUser(result -> onUserFetched((Result) result, this));
    }

}
