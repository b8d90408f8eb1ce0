package ch.capslock.tbscan;

import B3.c_2;

import H3.l_2;

import T0.Result;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ch.capslock.tbscan.databinding.ActivityMainBinding;
import ch.capslock.tbscan.helper.DiscoverCodeListHelper;
import ch.capslock.tbscan.helper.LocalBroadcastHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import j3.I_2;
import j3.o_2;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.storage.AppSettings;

import k3.g_2;

import l0.CodeEntry;
import l0.ScanMode;

import n0.ScanModeStore;

import trackable.api.ApiError;
import trackable.api.GeocacheApi;

import app.auth.CodeImporter;

import app.license.LicenseManager;
import app.license.PurchaseManager;

import app.activitystate.InstanceStateDelegates;

import app.dialogs.OptedOutUserDialog;
import app.dialogs.UpgradeDialog;

import y2.Logger;

import app.collections2.B_2;
import app.collections2.G_2;
import app.collections2.r_2;
import app.collections2.v_2;

/**
 * Main screen: the discover and log buttons, the navigation drawer with the user header, and the
 * handling of shared images and tbscan links.
 */
public final class MainActivity extends TBScanAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String APP_VERSION = "3.5.2";

    public MainActivity() {
        bindingDelegate = new ActivityViewBindingDelegate<>(ActivityMainBinding.class);
        // didLoadStartValues starts false. onResume sets it just before fetching the user, and a
        // failed fetch clears it, so the next resume tries again.
        didLoadStartValuesState = InstanceStateDelegates.instanceState(this, Boolean.FALSE, null, null, 6, null);
    }

    private static final void startUpdateActivity(MainActivity this$0) {
        r_2.f(this$0, "this$0");
        this$0.startActivity(new Intent(this$0.getBaseContext(), UpdateActivity.class));
    }

    /**
     * On success only the nav header is refreshed. On failure the flag is cleared so onResume
     * fetches again. A missing access token opens login, and an opted-out user gets a dialog. A
     * result that is neither Success nor Failure throws.
     */
    private static final I_2 onUserFetched(Result result, MainActivity this$0) {
        r_2.f(result, "result");
        boolean isSuccess = result instanceof Result.Success;
        if (isSuccess) {
            ((Boolean) ((Result.Success) result).getValue()).booleanValue();
            this$0.updateNavHeader();
        } else if (!(result instanceof Result.Failure)) {
            throw new o_2();
        }
        if (isSuccess) {
            new Result.Success(((Result.Success) result).getValue());
        } else {
            if (!(result instanceof Result.Failure)) {
                throw new o_2();
            }
            ApiError error = (ApiError) ((Result.Failure) result).getError();
            this$0.setDidLoadStartValues(false);
            if (error.getType() == ApiError.ErrorType.NO_ACCESS_TOKEN) {
                this$0.openLoginIfNeeded();
            } else if (error.getType() == ApiError.ErrorType.OPTED_OUT_USER) {
                // The dialog goes onto the activity reported as current, falling back to this one,
                // so it appears even when another screen is in front.
                FragmentActivity currentActivity = TBScanAppCompatActivity.Companion.getCurrentActivity();
                FragmentManager fragmentManager;
                if (currentActivity == null || (fragmentManager = currentActivity.W()) == null) {
                    fragmentManager = this$0.W();
                }
                r_2.c(fragmentManager);
                // onResume looks for this same tag to avoid fetching again while the dialog is
                // open, so the two strings must stay equal.
                new OptedOutUserDialog().e2(fragmentManager, "OptedOutUserDialog");
            }
        }
        return I_2.a;
    }

    private static final void onDiscoverButtonClick(MainActivity this$0, View view) {
        r_2.f(this$0, "this$0");
        Intent intent = new Intent(this$0.getBaseContext(), CameraActivity.class);
        Application application = this$0.getApplication();
        r_2.e(application, "getApplication(...)");
        // The mode is stored before the camera screen opens; it is not put into the intent.
        ScanModeStore.setScanMode(application, ScanMode.DISCOVER);
        this$0.startActivity(intent);
    }

    private static final void onLogButtonClick(MainActivity this$0, View view) {
        r_2.f(this$0, "this$0");
        Intent intent = new Intent(this$0.getBaseContext(), CameraActivity.class);
        Application application = this$0.getApplication();
        r_2.e(application, "getApplication(...)");
        ScanModeStore.setScanMode(application, ScanMode.LOG);
        this$0.startActivity(intent);
    }

    private static final I_2 onUserSetUp(MainActivity this$0, Intent it) {
        r_2.f(it, "it");
        this$0.updateNavHeader();
        return I_2.a;
    }

    static final F3.h_2[] propertyDelegates = {
            G_2.e(new v_2(MainActivity.class, "didLoadStartValues", "getDidLoadStartValues()Z", 0)),
            G_2.g(new B_2(MainActivity.class, "binding", "getBinding()Lch/capslock/tbscan/databinding/ActivityMainBinding;", 0)),
    };

    private final c_2 didLoadStartValuesState;
    private boolean getDidLoadStartValues() {
        return (Boolean) this.didLoadStartValuesState.b(this, propertyDelegates[0]);
    }
    private void setDidLoadStartValues(boolean z) {
        this.didLoadStartValuesState.a(this, propertyDelegates[0], z);
    }

    private final ActivityViewBindingDelegate<ActivityMainBinding> bindingDelegate;
    private ActivityMainBinding getBinding()
    {
        return (ActivityMainBinding) this.bindingDelegate.getValue(this, propertyDelegates[1]);
    }

    /**
     * Returns true only when the update screen was scheduled; onResume then skips the user fetch.
     * Per version it shows at most twice. The first showing raises the count from 0 to 1. The
     * second needs a count of exactly 1 and 43,200,000 ms (12 h) since the first, and raises it to
     * 2. From then on the range check fails.
     */
    public final boolean checkForUpdate() {
        if (AppSettings.OAuthStore.INSTANCE.getAccessToken() == null) {
            return false;
        }
        AppSettings.UpdateState updateState = AppSettings.UpdateState.INSTANCE;
        // A different stored version, including none at all, resets the count so each version
        // starts over. lastAppVersion is written only when the screen is actually shown.
        if (!r_2.a(updateState.getLastAppVersion(), APP_VERSION)) {
            updateState.setUpdateActivityNumDisplayed(0);
        } else {
            int numDisplayed = updateState.getUpdateActivityNumDisplayed();
            // Within one version it is shown again only once, at least 12 hours after the first time.
            if (1 > numDisplayed || numDisplayed > 1 || new Date().getTime() - updateState.getUpdateActivityLastDisplayed() < 43200000) {
                return false;
            }
        }
        if (UpdateActivity.Companion.shouldShow()) {
            // The count and time are stored before the delayed start, so a resume inside the 300
            // ms delay already sees the new state.
            updateState.setLastAppVersion(APP_VERSION);
            updateState.setUpdateActivityNumDisplayed(updateState.getUpdateActivityNumDisplayed() + 1);
            updateState.setUpdateActivityLastDisplayed(new Date().getTime());
            new Handler().postDelayed(() -> {
                startUpdateActivity(this);
            }, 300L);
            return true;
        }
        return false;
    }

    /**
     * While the login screen is flagged active, no second one is started.
     */
    public final void openLoginIfNeeded() {
        if (LoginActivity.Companion.getActive()) {
            return;
        }
        startActivity(new Intent(getBaseContext(), LoginActivity.class));
        LoginActivity.Companion.setActive(true);
    }

    public BroadcastReceiver didSetupUserReceiver;
    /**
     * Assigned in onCreate; onDestroy needs it to unregister.
     */
    public final BroadcastReceiver getDidSetupUserReceiver() {
        BroadcastReceiver broadcastReceiver = this.didSetupUserReceiver;
        if (broadcastReceiver != null) {
            return broadcastReceiver;
        }
        r_2.w("didSetupUserReceiver");
        return null;
    }
    public final void setDidSetupUserReceiver(BroadcastReceiver broadcastReceiver) {
        r_2.f(broadcastReceiver, "<set-?>");
        this.didSetupUserReceiver = broadcastReceiver;
    }

    /**
     * Only two actions are acted on. The first is SEND with an image stream, which is forwarded to
     * the camera in discover mode with the same stream, type and action. The second is VIEW of a
     * tbscan link whose host is "activate" or "import". Every other action, scheme or host, and a
     * missing stream, is ignored.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Uri data;
        Uri uri;
        if (action != null) {
            // The hash only picks the branch; the equals checks guard against another action with
            // the same hash.
            switch (action.hashCode()) {
                case -1173264947:
                    if (action.equals("android.intent.action.SEND")) {
                        String type = intent.getType();
                        if (type != null && l_2.u(type, "image/", false, 2, null)) {
                            Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.STREAM");
                            // A stream extra that is not a Uri counts as missing, and nothing is
                            // started.
                            uri = parcelableExtra instanceof Uri ? (Uri) parcelableExtra : null;
                            if (uri != null) {
                                Logger.info("Did open TBScan with image send intent. Image URI: " + uri);
                                Intent intent2 = new Intent(getBaseContext(), CameraActivity.class);
                                intent2.putExtra("android.intent.extra.STREAM", uri);
                                intent2.setType(intent.getType());
                                intent2.setAction("android.intent.action.SEND");
                                Application application = getApplication();
                                r_2.e(application, "getApplication(...)");
                                ScanModeStore.setScanMode(application, ScanMode.DISCOVER);
                                startActivity(intent2);
                            }
                        }
                    }
                    break;
                case -1173171990:
                    if (action.equals("android.intent.action.VIEW") && (data = intent.getData()) != null) {
                        String scheme = data.getScheme();
                        // A missing scheme or host becomes "", which matches no branch.
                        if (scheme == null) {
                            scheme = "";
                        }
                        if (r_2.a(scheme, "tbscan")) {
                            String host = data.getHost();
                            if (host == null) {
                                host = "";
                            }
                            if (r_2.a(host, "activate")) {
                                String fragment = data.getFragment();
                                // A link without a fragment still calls activate, with an empty
                                // string.
                                String fragmentOrEmpty = fragment != null ? fragment : "";
                                LicenseManager.INSTANCE.activate(fragmentOrEmpty);
                            } else {
                                String importHost = data.getHost();
                                if (importHost == null) {
                                    importHost = "";
                                }
                                if (r_2.a(importHost, "import")) {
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
     * Importing needs the pro unlock; otherwise the upgrade dialog is shown. The whole URI string
     * goes to the decoder, and null means it could not be decoded. Entries are saved one at a
     * time. An empty list still reports a count, 0.
     */
    public final void importCodes(Uri uri) {
        r_2.f(uri, "uri");
        if (PurchaseManager.INSTANCE.isProUnlocked()) {
            String strUri = uri.toString();
            r_2.e(strUri, "toString(...)");
            List<CodeEntry> decodeCodes = CodeImporter.INSTANCE.decodeCodes(strUri);
            if (decodeCodes == null) {
                Snackbar.h0(getBinding().getRoot(), 2131886234, -1).V();
            } else {
                Iterator<CodeEntry> it = decodeCodes.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        // The size both picks the plural form and fills the number in the text.
                        String title = getResources().getQuantityString(2131755008, decodeCodes.size(), decodeCodes.size());
                        r_2.e(title, "getQuantityString(...)");
                        Snackbar.i0(getBinding().getRoot(), title, -1).V();
                        break;
                    }
                    CodeEntry entry = it.next();
                    DiscoverCodeListHelper.Code importedCode = new DiscoverCodeListHelper.Code(entry);

                    DiscoverCodeListHelper.INSTANCE.save(importedCode);
                }
            }
        } else {
            new UpgradeDialog(UpgradeDialog.FeatureType.IMPORT).e2(W(), "IAPAlertDialog");
        }
    }

    public final void updateNavHeader() {
        View headerView = getBinding().navigationView.n(0);
        AppSettings.UserProfile userProfile = AppSettings.UserProfile.INSTANCE;
        ((TextView) headerView.findViewById(2131296923)).setText(userProfile.getUserName());
        ((TextView) headerView.findViewById(2131296505)).setText(getString(2131886108, userProfile.getFindCount()));
        Bitmap avatar = userProfile.getAvatar();
        // Without an avatar the image view keeps whatever it already shows.
        if (avatar != null) {
            ((ImageView) headerView.findViewById(2131296921)).setImageBitmap(avatar);
        }
    }

    /**
     * Every item, including an unknown id, closes the drawer and reports the selection as handled.
     * 8388611 is Gravity.START.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        r_2.f(item, "item");
        System.out.println((Object) ("Did selected menu item: " + item.getTitle()));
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
        getBinding().drawerLayout.d(8388611);
        return true;
    }

    /**
     * The launching intent is handled only when an access token exists. Without one, login opens
     * and a shared image or link that started the app is dropped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
        r_2.e(SUPPORTED_ABIS, "SUPPORTED_ABIS");
        Logger.debug("Supported ABIs: " + g_2.E(SUPPORTED_ABIS, ", ", null, null, 0, null, null, 62, null));
        getBinding().appBar.content.discoverButton.setOnClickListener(view -> {
            onDiscoverButtonClick(this, view);
        });
        getBinding().appBar.content.logButton.setOnClickListener(view -> {
            onLogButtonClick(this, view);
        });
        r0(getBinding().appBar.toolbar);
        if (GeocacheApi.INSTANCE.isDebugMode()) {
            getBinding().appBar.toolbar.setBackgroundColor(Color.parseColor("#901515"));
            getBinding().appBar.toolbar.setSubtitle("Staging");
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, getBinding().drawerLayout, getBinding().appBar.toolbar, 2131886390, 2131886389);
        getBinding().drawerLayout.a(toggle);
        toggle.i();
        getBinding().navigationView.setNavigationItemSelectedListener(this);
        // The header refreshes whenever the user-setup broadcast arrives. The returned receiver is
        // kept for onDestroy.
        setDidSetupUserReceiver(LocalBroadcastHelper.INSTANCE.registerReceiver(this, "DID_SETUP_USER_KEY", it -> onUserSetUp(this, (Intent) it)));
        updateNavHeader();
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

    /**
     * Order matters. A scheduled update screen wins, then the user is fetched at most once until a
     * failure clears the flag. No fetch happens while the opted-out dialog is showing. The flag is
     * set before the request, so resumes that overlap it don't send another.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkForUpdate()) {
            return;
        }
        if (getDidLoadStartValues()) {
            return;
        }
        List fragments = W().r0();
        r_2.e(fragments, "getFragments(...)");
        if (!(fragments instanceof Collection) || !fragments.isEmpty()) {
            for (Object fragment : fragments) {
                if (r_2.a(((Fragment) fragment).Y(), "OptedOutUserDialog")) {
                    return;
                }
            }
        }
        setDidLoadStartValues(true);
        GeocacheApi.INSTANCE.fetchUser(result -> onUserFetched((Result) result, this));
    }

}
