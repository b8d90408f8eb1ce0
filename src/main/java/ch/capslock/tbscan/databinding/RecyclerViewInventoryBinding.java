/*
 * Binds an inventory list row: a LinearLayout root whose children include an inner LinearLayout,
 * two TextViews and a RoundedImageView. inflate loads the row and delegates to bind, which
 * resolves the four children by ID in field order. bind either returns a binding with every field
 * non-null or throws NullPointerException naming the first missing ID.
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

public final class RecyclerViewInventoryBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * A separate descendant found by inventory_linear_layout. Because findChildViewById searches
   * only the root's children, it is never the same object as getRoot().
   */
  public final LinearLayout linearLayout;

  public final TextView firstTextView;

  public final RoundedImageView roundedImageView;

  public final TextView secondTextView;

  private RecyclerViewInventoryBinding(LinearLayout rootView, LinearLayout linearLayout,
      TextView firstTextView, RoundedImageView roundedImageView, TextView secondTextView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.firstTextView = firstTextView;
    this.roundedImageView = roundedImageView;
    this.secondTextView = secondTextView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecyclerViewInventoryBinding inflate(LayoutInflater inflater) {
    // No parent means default layout params and a detached root.
    return inflate(inflater, null, false);
  }

  public static RecyclerViewInventoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false makes inflate return the row root that bind casts. Attaching is left to
    // the explicit addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_view_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerViewInventoryBinding bind(View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    missingId: {
      // Lookups run in field order. If inventory_linear_layout and inventory_rounded_image_view
      // are both absent, only inventory_linear_layout is reported.
      id = R.id.inventory_linear_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.inventory_first_text_view;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.inventory_rounded_image_view;
      RoundedImageView roundedImageView = ViewBindings.findChildViewById(rootView, id);
      if (roundedImageView == null) {
        break missingId;
      }

      id = R.id.inventory_second_text_view;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if the row root is not a LinearLayout, even after all four
      // children were found.
      return new RecyclerViewInventoryBinding((LinearLayout) rootView, linearLayout, firstTextView,
          roundedImageView, secondTextView);
    }
    // id names the child whose lookup failed. For example, when only inventory_second_text_view is
    // missing, the three earlier lookups pass and that ID ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
