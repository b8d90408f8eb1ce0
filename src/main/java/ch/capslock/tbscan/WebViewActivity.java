/*
 * Shows one web page, whose URL comes from the launching intent, in an embedded WebView under a
 * toolbar with a progress bar. onCreate installs two callback objects. ProgressChromeClient feeds
 * load progress into the bar. PageLoadClient fades the bar in when a page starts and out when it
 * finishes, and it also copies the page's host into the action bar title while showUrlAsTitle is
 * true. Both clients keep a reference to the activity and reach the views through getBinding. The
 * back key steps through the WebView's history only when the intent asked for WEB_VIEW handling
 * and there is history to go back to.
 */
package ch.capslock.tbscan;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.viewbinding.library.activity.ActivityViewBindingDelegate;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import ch.capslock.tbscan.databinding.ActivityWebViewBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class WebViewActivity extends TBScanAppCompatActivity {

    public static final Companion Companion = new Companion();

    // Property reference handed to the view binding delegate.
    static final KProperty[] bindingProperties = {
        Reflection.property1(new PropertyReference1Impl(WebViewActivity.class, "binding", "getBinding()Lch/capslock/tbscan/databinding/ActivityWebViewBinding;", 0))
    };

    public static final class Companion {
        private Companion() {}
    }

    /**
     * Runs on each page navigation, including link clicks inside the WebView, so the title follows
     * the current page rather than only the first URL.
     */
    public static class PageLoadClient extends WebViewClient {
        private final WebViewActivity activity;

        public PageLoadClient(WebViewActivity parent) {
            this.activity = parent;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (activity.isShowUrlAsTitle()) {
                // For a URL without a host part, such as "about:blank", Uri.getHost returns null
                // and the title is set to null.
                Uri uri = Uri.parse(url);
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(uri.getHost());
                }
            }
            ProgressBar progressBar = activity.getBinding().progressBar;
            // setFillAfter keeps the final alpha of 1 after the 100 ms run, so the bar stays
            // visible until onPageFinished starts the opposite fade.
            Animation fadeIn = new AlphaAnimation(progressBar.getAlpha(), 1.0f);
            fadeIn.setDuration(100);
            fadeIn.setFillAfter(true);
            progressBar.startAnimation(fadeIn);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ProgressBar progressBar = activity.getBinding().progressBar;
            // The bar fades to fully transparent but keeps its place in the layout, because only
            // an animation is applied and its visibility is not changed.
            Animation fadeOut = new AlphaAnimation(progressBar.getAlpha(), 0.0f);
            fadeOut.setDuration(100);
            fadeOut.setFillAfter(true);
            progressBar.startAnimation(fadeOut);
            super.onPageFinished(view, url);
        }
    }

    /**
     * The intent extra carries the ordinal, so WEB_VIEW is 0 and ACTIVITY is 1; reordering these
     * constants changes what callers' numbers mean.
     */
    public enum BackType {
        WEB_VIEW,
        ACTIVITY
    }

    private final ActivityViewBindingDelegate bindingDelegate = new ActivityViewBindingDelegate(ActivityWebViewBinding.class);

    /**
     * Starts as true, and nothing in this class clears it, so only an outside call to
     * setShowUrlAsTitle stops the host from replacing the title.
     */
    private boolean showUrlAsTitle = true;

    private final Lazy backType;

    public WebViewActivity() {
        // The lookup is deferred to the first getBackType call because getIntent has no value
        // while the constructor runs. A missing extra gives WEB_VIEW. Any value outside 0..1
        // throws ArrayIndexOutOfBoundsException at that first call, which in practice is the first
        // back press.
        backType = LazyKt.lazy(new Function0<BackType>() {
            @Override
            public final BackType invoke() {
                return BackType.values()[WebViewActivity.this.getIntent().getIntExtra("BACK_TYPE_KEY", BackType.WEB_VIEW.ordinal())];
            }
        });
    }

    public final BackType getBackType() {
        return (BackType) backType.getValue();
    }

    public ActivityWebViewBinding getBinding() {
        return (ActivityWebViewBinding) bindingDelegate.getValue(this, bindingProperties[0]);
    }

    public boolean isShowUrlAsTitle() {
        return showUrlAsTitle;
    }

    public void setShowUrlAsTitle(boolean showUrlAsTitle) {
        this.showUrlAsTitle = showUrlAsTitle;
    }

    @Override
    public void onBackPressed() {
        // canGoBack is checked first; with no history, or with ACTIVITY mode, the activity's
        // default back handling runs and usually closes the screen.
        if (getBinding().webView.canGoBack() && getBackType() == BackType.WEB_VIEW) {
            getBinding().webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setSupportActionBar(getBinding().toolbar);
        // Both clients are attached before loadUrl, so the first page's start, progress and finish
        // events already drive the bar and the title.
        getBinding().webView.setWebChromeClient(new ProgressChromeClient(this));
        getBinding().webView.setWebViewClient(new PageLoadClient(this));
        getBinding().webView.getSettings().setJavaScriptEnabled(true);
        getBinding().webView.getSettings().setDomStorageEnabled(true);
        // Uses the platform's default HTTP agent string from the system property instead of the
        // WebView's own user agent.
        getBinding().webView.getSettings().setUserAgentString(System.getProperty("http.agent"));
        getBinding().webView.getSettings().setSupportZoom(true);
        getBinding().webView.getSettings().setDisplayZoomControls(true);

        // Without the extra, nothing is loaded, the title keeps its default and only an error is
        // logged; the activity stays open on an empty page.
        String url = getIntent().getStringExtra("URL_EXTRA_KEY");
        if (url != null) {
            getBinding().webView.loadUrl(url);
            // The title is set here right away because onPageStarted for this URL only arrives
            // later, once loading begins.
            if (isShowUrlAsTitle()) {
                Uri uri = Uri.parse(url);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(uri.getHost());
                }
            }
        } else {
            logging.Logger.error("No url has been specified.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other item, and the reload item too, still goes to the superclass, whose return
        // value is passed back unchanged.
        if (menuItem.getItemId() == R.id.reload) {
            getBinding().webView.reload();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public static final class ProgressChromeClient extends WebChromeClient {
        private final WebViewActivity activity;

        public ProgressChromeClient(WebViewActivity parent) {
            this.activity = parent;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            ProgressBar progressBar = activity.getBinding().progressBar;
            // The animated setProgress overload exists only from API 24 (N). It animates only when
            // progress rises, so a drop, such as from 100 back to 10 when a new page starts, jumps
            // at once instead of sliding backward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, progress >= progressBar.getProgress());
            } else {
                progressBar.setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }
    }

}
