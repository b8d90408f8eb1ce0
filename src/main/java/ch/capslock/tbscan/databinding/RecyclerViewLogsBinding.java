/*
 * Binds a log-entry list row: a LinearLayout root with four TextViews and a RoundedImageView.
 * inflate loads the row and delegates to bind, which resolves the five children by ID in field
 * order. bind returns a binding only when all five are present; otherwise it throws
 * NullPointerException naming the first missing ID.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

import com.makeramen.roundedimageview.RoundedImageView;

public final class RecyclerViewLogsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView firstTextView;

  public final TextView secondTextView;

  public final RoundedImageView roundedImageView;

  public final TextView thirdTextView;

  public final TextView fourthTextView;

  private RecyclerViewLogsBinding(LinearLayout rootView, TextView firstTextView,
      TextView secondTextView, RoundedImageView roundedImageView, TextView thirdTextView,
      TextView fourthTextView) {
    this.rootView = rootView;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.roundedImageView = roundedImageView;
    this.thirdTextView = thirdTextView;
    this.fourthTextView = fourthTextView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecyclerViewLogsBinding inflate(LayoutInflater inflater) {
    // Without a parent the row is inflated detached, with default layout params.
    return inflate(inflater, null, false);
  }

  public static RecyclerViewLogsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the row root, which bind casts to LinearLayout.
    // addView is the only way the row gets attached here.
    View root = inflater.inflate(R.layout.recycler_view_logs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerViewLogsBinding bind(View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.log_first_text_view;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      // second_text_view is also used by the discover-codes row. The lookup is limited to this
      // rootView's children, so the rows resolve their own views.
      id = R.id.second_text_view;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // The view under R.id.image_view must be a RoundedImageView. findChildViewById is generic
      // over the target type, so a view of another class under this ID throws ClassCastException
      // at this assignment, not a null result.
      id = R.id.image_view;
      RoundedImageView roundedImageView = ViewBindings.findChildViewById(rootView, id);
      if (roundedImageView == null) {
        break missingId;
      }

      id = R.id.third_text_view;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      id = R.id.fourth_text_view;
      TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fourthTextView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a non-LinearLayout root throws ClassCastException
      // after all children were found.
      return new RecyclerViewLogsBinding((LinearLayout) rootView, firstTextView, secondTextView,
          roundedImageView, thirdTextView, fourthTextView);
    }
    // id holds the failed lookup's ID. For example, if fourth_text_view alone is missing, the
    // first four lookups pass and the message names fourth_text_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
