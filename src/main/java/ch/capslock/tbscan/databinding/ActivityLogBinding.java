/*
 * Binds the log screen's layout, a LinearLayout root with a toolbar, a title, two text inputs and
 * two nested linear layouts, to typed fields. inflate inflates activity_log and passes the root to
 * bind. bind returns a binding only when every required view is present. It keeps the ID of the
 * view being looked up, so the NullPointerException it throws names the missing one.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

public final class ActivityLogBinding implements ViewBinding {
    public final EditText logEditor;
    public final EditText logInput;
    public final LinearLayout logContainer;
    public final LinearLayout logLayout;
    public final TextView logTitle;
    public final Toolbar toolbar;
    /**
     * Unlike some other bindings, the root is not also offered as a public field; only getRoot
     * returns it.
     */
    private final LinearLayout rootView;

    /**
     * Parameters follow the lookup order in bind, which differs from the field declaration order;
     * the two EditText parameters are easy to swap without a compile error.
     */
    private ActivityLogBinding(LinearLayout rootView, LinearLayout logContainer, TextView logTitle, EditText logInput, LinearLayout logLayout, EditText logEditor, Toolbar toolbar) {
        this.rootView = rootView;
        this.logContainer = logContainer;
        this.logTitle = logTitle;
        this.logInput = logInput;
        this.logLayout = logLayout;
        this.logEditor = logEditor;
        this.toolbar = toolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent means the root's layout_* attributes are ignored when inflating.
     */
    public static ActivityLogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent but attaching by hand means bind always receives the
        // inflated root; attachToParent as true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Six views are required and checked in this order. The first absent one is the one named in
     * the exception.
     */
    public static ActivityLogBinding bind(View rootView) {
        // Each step sets id before its lookup, so the throw below reports the view that was being
        // looked up at the moment of failure.
        int id = R.id.logContainer;
        LinearLayout logContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.logContainer);
        if (logContainer != null) {
            id = R.id.logTitle;
            TextView logTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.logTitle);
            if (logTitle != null) {
                id = R.id.logInput;
                EditText logInput = (EditText) ViewBindings.findChildViewById(rootView, R.id.logInput);
                if (logInput != null) {
                    id = R.id.logLayout;
                    LinearLayout logLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.logLayout);
                    if (logLayout != null) {
                        id = R.id.logEditor;
                        EditText logEditor = (EditText) ViewBindings.findChildViewById(rootView, R.id.logEditor);
                        if (logEditor != null) {
                            id = R.id.toolbar;
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                            if (toolbar != null) {
                            // The root is cast only after all six children are found, so a
                            // missing child is reported before a wrong root type.
                            return new ActivityLogBinding((LinearLayout) rootView, logContainer, logTitle, logInput, logLayout, logEditor, toolbar);
                            }
                        }
                    }
                }
            }
        }
        // If the root is not a LinearLayout but all children are present, this line is not reached
        // and the cast above throws ClassCastException.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
