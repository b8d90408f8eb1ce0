/*
 * Binds the activity_upgrade layout to typed fields for two buttons, a title, a description and a
 * nested price container under a ConstraintLayout root. Either inflate overload ends in bind,
 * which resolves five ids in order. bind returns the populated object or throws
 * NullPointerException naming the first missing id.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.capslock.tbscan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityUpgradeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button upgradeButton;

  @NonNull
  public final Button cancelButton;

  /**
   * titleText is bound to the id upgrade_title.
   */
  @NonNull
  public final TextView titleText;

  /**
   * priceContainer is a ConstraintLayout nested below the root and found by id, so it is distinct
   * from rootView.
   */
  @NonNull
  public final ConstraintLayout priceContainer;

  @NonNull
  public final TextView descriptionText;

  private ActivityUpgradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button upgradeButton, @NonNull Button cancelButton, @NonNull TextView titleText,
      @NonNull ConstraintLayout priceContainer, @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.upgradeButton = upgradeButton;
    this.cancelButton = cancelButton;
    this.titleText = titleText;
    this.priceContainer = priceContainer;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even when attachToParent is false. When it is true, the root
    // is added by hand, so parent must not be null.
    View root = inflater.inflate(R.layout.activity_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpgradeBinding bind(@NonNull View rootView) {
    int id;
    // Example: if upgrade_button and cancel_button exist but upgrade_title does not, id ends at
    // R.id.upgrade_title and the last two lookups never run.
    missingId: {
      id = R.id.upgrade_button;
      Button upgradeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.upgrade_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.price_container;
      ConstraintLayout priceContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout, so any other root type throws ClassCastException
      // here.
      return new ActivityUpgradeBinding((ConstraintLayout) rootView, upgradeButton, cancelButton,
          titleText, priceContainer, descriptionText);
    }
    // The thrown message ends with the full resource name of the failed id, for example one ending
    // in id/cancel_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
