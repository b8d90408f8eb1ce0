/*
 * Binds the debug screen's layout, a ConstraintLayout root that holds one TextView, to typed
 * fields. inflate inflates activity_debug and hands the root to bind. bind throws a
 * NullPointerException naming debugText if that view is absent.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

public final class ActivityDebugBinding implements ViewBinding {
    public final TextView debugText;
    private final ConstraintLayout rootView;

    private ActivityDebugBinding(ConstraintLayout rootView, TextView debugText) {
        this.rootView = rootView;
        this.debugText = debugText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityDebugBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDebugBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_debug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With only one required child, the error always names debugText, so no id variable needs to
     * be tracked.
     */
    public static ActivityDebugBinding bind(View rootView) {
        TextView debugText = (TextView) ViewBindings.findChildViewById(rootView, R.id.debugText);
        if (debugText != null) {
            // The root is cast only after debugText is found, so a missing child is reported
            // before a root of the wrong type.
            return new ActivityDebugBinding((ConstraintLayout) rootView, debugText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.debugText)));
    }
}
