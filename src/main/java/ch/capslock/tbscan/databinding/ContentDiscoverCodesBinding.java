/*
 * Binds the content_discover_codes layout, whose only bound child is the recycler view for the
 * code list. Unlike the other bindings it offers no inflate method. The caller must hand bind a
 * view that is already inflated, and its root must be a ConstraintLayout.
 */
package ch.capslock.tbscan.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

/**
 * Binding for content_discover_codes, the code list included in activity_discover_codes.
 */
public final class ContentDiscoverCodesBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final RecyclerView recyclerView;

    private ContentDiscoverCodesBinding(ConstraintLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ContentDiscoverCodesBinding bind(View rootView) {
        // A single lookup, so no labelled block is needed: a found view gives the binding,
        // otherwise the id's resource name goes into the exception below.
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView != null) {
            return new ContentDiscoverCodesBinding((ConstraintLayout) rootView, recyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.recyclerView)));
    }
}
