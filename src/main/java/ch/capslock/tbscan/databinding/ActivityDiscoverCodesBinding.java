/*
 * Binds the code-discovery screen's layout. Its content area is a nested layout with its own
 * binding class, ContentDiscoverCodesBinding. bind checks three views in order: the content view,
 * the add button and the toolbar. The nested content binding is built as soon as the content view
 * is found. The CoordinatorLayout root is exposed both through getRoot and as
 * coordinatorContainer.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ch.capslock.tbscan.R;

public final class ActivityDiscoverCodesBinding implements ViewBinding {
    public final FloatingActionButton addCodeButton;
    /**
     * This field is built by ContentDiscoverCodesBinding.bind, so its views sit under the view
     * with ID content, not directly under this root.
     */
    public final ContentDiscoverCodesBinding contentBinding;
    private final CoordinatorLayout rootView;
    public final CoordinatorLayout coordinatorContainer;
    public final Toolbar toolbar;

    private ActivityDiscoverCodesBinding(CoordinatorLayout rootView, ContentDiscoverCodesBinding contentBinding, FloatingActionButton addCodeButton, CoordinatorLayout coordinatorContainer, Toolbar toolbar) {
        this.rootView = rootView;
        this.contentBinding = contentBinding;
        this.addCodeButton = addCodeButton;
        this.coordinatorContainer = coordinatorContainer;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityDiscoverCodesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDiscoverCodesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_discover_codes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDiscoverCodesBinding bind(View rootView) {
        int id = R.id.content;
        View contentView = ViewBindings.findChildViewById(rootView, R.id.content);
        if (contentView != null) {
            // The nested bind runs before addCodeButton is checked, so a view missing inside the
            // content layout is reported by that class's own exception, not by the throw at the
            // end of this method.
            ContentDiscoverCodesBinding contentBinding = ContentDiscoverCodesBinding.bind(contentView);
            id = R.id.addCodeButton;
            FloatingActionButton addCodeButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.addCodeButton);
            if (addCodeButton != null) {
                // The root is cast only after the content view and the add button are found, but
                // before the toolbar, so a wrong root type hides a missing toolbar.
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
                id = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                if (toolbar != null) {
                    // The root is passed twice, so coordinatorContainer and getRoot refer to the
                    // same view.
                    return new ActivityDiscoverCodesBinding(coordinatorLayout, contentBinding, addCodeButton, coordinatorLayout, toolbar);
                }
            }
        }
        // id names whichever of content, addCodeButton or toolbar was looked up last, which is the
        // first one missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
