/*
 * Binds the log-templates screen's layout, a ConstraintLayout holding an app bar, a toolbar and a
 * RecyclerView of templates, to typed fields. inflate inflates activity_log_templates and passes
 * the root to bind. bind looks up the app bar, the list and the toolbar in that order. It throws a
 * NullPointerException naming the first view that is absent.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import ch.capslock.tbscan.R;

public final class ActivityLogTemplatesBinding implements ViewBinding {
    public final AppBarLayout appBar;
    private final ConstraintLayout rootView;
    /**
     * Bound from the view with ID recyclerView, the same ID name the inventory layout uses for its
     * list.
     */
    public final RecyclerView templateList;
    public final Toolbar toolbar;

    private ActivityLogTemplatesBinding(ConstraintLayout rootView, AppBarLayout appBar, RecyclerView templateList, Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.templateList = templateList;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityLogTemplatesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLogTemplatesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_log_templates, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id starts as R.id.appBar and moves forward before each lookup, so it always names the view
     * whose check failed.
     */
    public static ActivityLogTemplatesBinding bind(View rootView) {
        int id = R.id.appBar;
        AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, R.id.appBar);
        if (appBar != null) {
            id = R.id.recyclerView;
            RecyclerView templateList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recyclerView);
            if (templateList != null) {
                id = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                if (toolbar != null) {
                    // The root is cast only after all three children are found, so missing
                    // children are reported before a root of the wrong type.
                    return new ActivityLogTemplatesBinding((ConstraintLayout) rootView, appBar, templateList, toolbar);
                }
            }
        }
        // The first missing view stops the chain; for example, with no app bar, neither the list
        // nor the toolbar is searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
