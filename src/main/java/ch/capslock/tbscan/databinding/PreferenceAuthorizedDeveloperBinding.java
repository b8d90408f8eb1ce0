/*
 * Binds a preference row made of a RelativeLayout root with one ImageView and one TextView.
 * Callers get an instance from inflate, which loads the layout and passes its root to bind, or
 * from bind directly on an already inflated view. bind resolves both children by ID and throws
 * NullPointerException naming the first one that is absent.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

public final class PreferenceAuthorizedDeveloperBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageView imageView;

  public final TextView textView;

  private PreferenceAuthorizedDeveloperBinding(RelativeLayout rootView, ImageView imageView,
      TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PreferenceAuthorizedDeveloperBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes layout params during inflation. addView runs just when attachToParent
   * is true, which then requires a non-null parent.
   */
  public static PreferenceAuthorizedDeveloperBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_authorized_developer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceAuthorizedDeveloperBinding bind(View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    missingId: {
      // developer_image_view is checked first. If both children are missing, the exception names
      // this ID and the text view is never looked up.
      id = R.id.developer_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.developer_text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // rootView becomes the binding's root as passed in. A root of a type other than
      // RelativeLayout fails with ClassCastException.
      return new PreferenceAuthorizedDeveloperBinding((RelativeLayout) rootView, imageView,
          textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
