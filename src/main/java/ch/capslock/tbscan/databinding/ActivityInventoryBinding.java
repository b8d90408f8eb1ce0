/*
 * Binds the inventory screen's layout, a ConstraintLayout holding a progress bar and a
 * RecyclerView, to typed fields. inflate inflates activity_inventory and passes the root to bind.
 * bind checks the progress bar first and then the list. It throws a NullPointerException naming
 * the first view that is absent. The root is exposed both through getRoot and as contentLayout.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

public final class ActivityInventoryBinding implements ViewBinding {
    /**
     * Bound from the view with ID recyclerView. The field name differs from the ID, so searches
     * for this ID will not find the name inventoryList.
     */
    public final RecyclerView inventoryList;
    private final ConstraintLayout rootView;
    public final ConstraintLayout contentLayout;
    public final ProgressBar progressBar;

    private ActivityInventoryBinding(ConstraintLayout rootView, ConstraintLayout contentLayout, ProgressBar progressBar, RecyclerView inventoryList) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.inventoryList = inventoryList;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityInventoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityInventoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_inventory, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityInventoryBinding bind(View rootView) {
        // The root is cast before any lookup, so a root of the wrong type fails with
        // ClassCastException before missing children are reported.
        ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
        int id = R.id.progressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBar);
        if (progressBar != null) {
            id = R.id.recyclerView;
            RecyclerView inventoryList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recyclerView);
            if (inventoryList != null) {
                // The root is passed twice, so contentLayout and getRoot refer to the same view.
                return new ActivityInventoryBinding(constraintLayout, constraintLayout, progressBar, inventoryList);
            }
        }
        // id is R.id.progressBar if the bar is missing; otherwise it is R.id.recyclerView.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
