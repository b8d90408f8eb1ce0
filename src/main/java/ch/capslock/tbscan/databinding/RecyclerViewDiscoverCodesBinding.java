/*
 * Binds a list-row layout whose root is a SwipeLayout containing two TextViews, a Button, a
 * LinearLayout and a ConstraintLayout. inflate loads the row and calls bind, which resolves the
 * five children by ID and exposes them, along with the root, as final fields. The swipeLayout
 * field and getRoot() return the same root object, so code may use either. A missing child ends
 * bind with a NullPointerException naming its ID.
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

public final class RecyclerViewDiscoverCodesBinding implements ViewBinding {
  private final SwipeLayout rootView;

  public final TextView firstTextView;

  public final TextView secondTextView;

  public final Button button;

  public final LinearLayout linearLayout;

  public final ConstraintLayout constraintLayout;

  /**
   * Holds the root itself, taken from the cast in bind and not from a child lookup. It is always
   * identical to rootView.
   */
  public final SwipeLayout swipeLayout;

  private RecyclerViewDiscoverCodesBinding(SwipeLayout rootView, TextView firstTextView,
      TextView secondTextView, Button button, LinearLayout linearLayout,
      ConstraintLayout constraintLayout, SwipeLayout swipeLayout) {
    this.rootView = rootView;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.button = button;
    this.linearLayout = linearLayout;
    this.constraintLayout = constraintLayout;
    this.swipeLayout = swipeLayout;
  }

  @Override
  public SwipeLayout getRoot() {
    return rootView;
  }

  public static RecyclerViewDiscoverCodesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecyclerViewDiscoverCodesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false to the inflater keeps the returned view equal to the row root. bind depends on
    // that because it casts this view to SwipeLayout; the parent view would not pass.
    View root = inflater.inflate(R.layout.recycler_view_discover_codes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerViewDiscoverCodesBinding bind(View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.first_text_view;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.second_text_view;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // button, linear_layout and constraint_layout are also used by the log-templates row.
      // findChildViewById searches only below this rootView, so the shared names resolve to this
      // row's own views.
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

      // No lookup is needed because the root itself is the SwipeLayout. A root of another type
      // throws ClassCastException here, before the constructor runs.
      SwipeLayout swipeLayout = (SwipeLayout) rootView;

      return new RecyclerViewDiscoverCodesBinding((SwipeLayout) rootView, firstTextView,
          secondTextView, button, linearLayout, constraintLayout, swipeLayout);
    }
    // Reached only through a break, with id naming the missing view. For example, if both text
    // views were found but no button was, the message names button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
