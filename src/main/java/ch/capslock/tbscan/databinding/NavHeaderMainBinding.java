/*
 * Binds the navigation header layout, a LinearLayout root holding two TextViews and a
 * RoundedImageView. inflate loads the layout and delegates to bind, which resolves the three
 * children by ID in field order and throws NullPointerException naming the first one it cannot
 * find.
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

public final class NavHeaderMainBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView firstTextView;

  public final RoundedImageView roundedImageView;

  public final TextView secondTextView;

  private NavHeaderMainBinding(LinearLayout rootView, TextView firstTextView,
      RoundedImageView roundedImageView, TextView secondTextView) {
    this.rootView = rootView;
    this.firstTextView = firstTextView;
    this.roundedImageView = roundedImageView;
    this.secondTextView = secondTextView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent: nothing is attached, and the caller must place getRoot()
   * in a hierarchy itself.
   */
  public static NavHeaderMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NavHeaderMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the header root, which bind then casts. Attaching
    // to parent is done only on request, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NavHeaderMainBinding bind(View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    missingId: {
      // Lookups run in this fixed order. When several views are missing, only the first of
      // header_first_text_view, rounded_image_view and header_second_text_view appears in the
      // exception.
      id = R.id.header_first_text_view;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.rounded_image_view;
      RoundedImageView roundedImageView = ViewBindings.findChildViewById(rootView, id);
      if (roundedImageView == null) {
        break missingId;
      }

      id = R.id.header_second_text_view;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so the view passed to bind must itself be a LinearLayout
      // or a ClassCastException follows.
      return new NavHeaderMainBinding((LinearLayout) rootView, firstTextView, roundedImageView,
          secondTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
