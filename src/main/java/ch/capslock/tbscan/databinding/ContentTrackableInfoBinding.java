/*
 * Binds the content_trackable_info layout: the texts for last found, goal, description, owner and
 * the found and hidden counts, the photo, and the buttons for the logs and for opening the web
 * page. inflate builds the layout and passes its root to bind. bind looks up the nine children in
 * a fixed order and stops at the first one that is absent, reporting its resource name in a
 * NullPointerException. A binding is only built when every view was found, so each public field is
 * non-null for its whole life. The root is expected to be a NestedScrollView.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Binding for content_trackable_info, the scrolling details under the app bar of
 * activity_trackable_info.
 */
public final class ContentTrackableInfoBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView lastFoundText;

  @NonNull
  public final TextView goalText;

  @NonNull
  public final TextView descriptionText;

  /**
   * Typed as RoundedImageView, so the view with id contentPhoto must be of that class, or the
   * assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final RoundedImageView contentPhoto;

  @NonNull
  public final TextView ownerNameText;

  @NonNull
  public final TextView foundCountText;

  @NonNull
  public final TextView hiddenCountText;

  @NonNull
  public final Button logsButton;

  @NonNull
  public final Button openWebButton;

  /**
   * Private: instances come only from bind, which has already checked every view.
   */
  private ContentTrackableInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView lastFoundText, @NonNull TextView goalText,
      @NonNull TextView descriptionText, @NonNull RoundedImageView contentPhoto,
      @NonNull TextView ownerNameText, @NonNull TextView foundCountText,
      @NonNull TextView hiddenCountText, @NonNull Button logsButton,
      @NonNull Button openWebButton) {
    this.rootView = rootView;
    this.lastFoundText = lastFoundText;
    this.goalText = goalText;
    this.descriptionText = descriptionText;
    this.contentPhoto = contentPhoto;
    this.ownerNameText = ownerNameText;
    this.foundCountText = foundCountText;
    this.hiddenCountText = hiddenCountText;
    this.logsButton = logsButton;
    this.openWebButton = openWebButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTrackableInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null, as it gets addView; inflating unattached
   * first still lets the parent give the root its layout params.
   */
  @NonNull
  public static ContentTrackableInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_trackable_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTrackableInfoBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order below, so when several views are missing only the first of them
    // is named, starting with lastFoundText.
    missingId: {
      id = R.id.lastFoundText;
      TextView lastFoundText = ViewBindings.findChildViewById(rootView, id);
      if (lastFoundText == null) {
        break missingId;
      }

      id = R.id.goalText;
      TextView goalText = ViewBindings.findChildViewById(rootView, id);
      if (goalText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.contentPhoto;
      RoundedImageView contentPhoto = ViewBindings.findChildViewById(rootView, id);
      if (contentPhoto == null) {
        break missingId;
      }

      id = R.id.ownerNameText;
      TextView ownerNameText = ViewBindings.findChildViewById(rootView, id);
      if (ownerNameText == null) {
        break missingId;
      }

      id = R.id.foundCountText;
      TextView foundCountText = ViewBindings.findChildViewById(rootView, id);
      if (foundCountText == null) {
        break missingId;
      }

      id = R.id.hiddenCountText;
      TextView hiddenCountText = ViewBindings.findChildViewById(rootView, id);
      if (hiddenCountText == null) {
        break missingId;
      }

      id = R.id.logsButton;
      Button logsButton = ViewBindings.findChildViewById(rootView, id);
      if (logsButton == null) {
        break missingId;
      }

      id = R.id.openWebButton;
      Button openWebButton = ViewBindings.findChildViewById(rootView, id);
      if (openWebButton == null) {
        break missingId;
      }

      // All nine checks passed; the cast needs a NestedScrollView as the layout's top element.
      return new ContentTrackableInfoBinding((NestedScrollView) rootView, lastFoundText, goalText,
          descriptionText, contentPhoto, ownerNameText, foundCountText, hiddenCountText,
          logsButton, openWebButton);
    }
    // id still holds the id whose lookup came back null, so its name points to the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
