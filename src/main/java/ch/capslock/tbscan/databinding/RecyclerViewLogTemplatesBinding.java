/*
 * Binds a log-template list row: a SwipeLayout root holding two TextViews, a Button, a
 * LinearLayout and a ConstraintLayout. inflate loads the row and passes it to bind. bind looks up
 * the children in field declaration order and casts the root midway to fill swipeLayout. The
 * result either has every field set, with swipeLayout identical to getRoot(), or bind throws for
 * the first absent ID.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

import com.daimajia.swipe.SwipeLayout;

public final class RecyclerViewLogTemplatesBinding implements ViewBinding {
  private final SwipeLayout rootView;

  public final TextView firstTextView;

  public final Button button;

  public final LinearLayout linearLayout;

  public final ConstraintLayout constraintLayout;

  /**
   * Same object as rootView, filled by casting the root in bind and not by an ID lookup.
   */
  public final SwipeLayout swipeLayout;

  public final TextView secondTextView;

  private RecyclerViewLogTemplatesBinding(SwipeLayout rootView, TextView firstTextView,
      Button button, LinearLayout linearLayout, ConstraintLayout constraintLayout,
      SwipeLayout swipeLayout, TextView secondTextView) {
    this.rootView = rootView;
    this.firstTextView = firstTextView;
    this.button = button;
    this.linearLayout = linearLayout;
    this.constraintLayout = constraintLayout;
    this.swipeLayout = swipeLayout;
    this.secondTextView = secondTextView;
  }

  @Override
  public SwipeLayout getRoot() {
    return rootView;
  }

  public static RecyclerViewLogTemplatesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecyclerViewLogTemplatesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the returned view equal to the SwipeLayout root that bind casts.
    // Attaching to parent, when requested, requires a non-null parent.
    View root = inflater.inflate(R.layout.recycler_view_log_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerViewLogTemplatesBinding bind(View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.template_first_text_view;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      // button, linear_layout and constraint_layout are also used by the discover-codes row.
      // Lookups stay within this rootView's children, so each row binds its own views.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      // The cast sits between lookups. If the first four lookups succeed but the root is not a
      // SwipeLayout, ClassCastException is thrown even when template_second_text_view is also
      // missing.
      SwipeLayout swipeLayout = (SwipeLayout) rootView;

      id = R.id.template_second_text_view;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      return new RecyclerViewLogTemplatesBinding((SwipeLayout) rootView, firstTextView, button,
          linearLayout, constraintLayout, swipeLayout, secondTextView);
    }
    // For example, when only template_second_text_view is absent, every earlier step including the
    // root cast has passed, so the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
