/*
 * Binds the activity_statistics layout, which is a ConstraintLayout root holding a card, two plain
 * TextView fields, two AutofitTextView fields, a reset button and a footer text. Inflation ends in
 * bind, which resolves all seven ids in field order. bind returns a fully populated object or
 * throws NullPointerException naming the first id it could not find.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.capslock.tbscan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.grantland.widget.AutofitTextView;

public final class ActivityStatisticsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView card;

  /**
   * valueText and labelText are plain TextView fields bound to value_text and label_text. They are
   * separate views from valueView and labelView, which use value_view and label_view.
   */
  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final AutofitTextView valueView;

  @NonNull
  public final AutofitTextView labelView;

  @NonNull
  public final TextView footerText;

  private ActivityStatisticsBinding(@NonNull ConstraintLayout rootView, @NonNull CardView card,
      @NonNull TextView valueText, @NonNull TextView labelText, @NonNull Button resetButton,
      @NonNull AutofitTextView valueView, @NonNull AutofitTextView labelView,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.card = card;
    this.valueText = valueText;
    this.labelText = labelText;
    this.resetButton = resetButton;
    this.valueView = valueView;
    this.labelView = labelView;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only. When attachToParent is true, the root is added
    // to parent afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatisticsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before looking it up. Example: if only footer_text is missing, six lookups
    // succeed, id ends as R.id.footer_text, and that is the id reported.
    missingId: {
      id = R.id.card;
      CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.reset_button;
      Button resetButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.value_view;
      // The cast requires an AutofitTextView at value_view; a plain TextView there would throw
      // ClassCastException rather than the missing-view error.
      AutofitTextView valueView = (AutofitTextView) ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.label_view;
      AutofitTextView labelView = (AutofitTextView) ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which must match the layout root type.
      return new ActivityStatisticsBinding((ConstraintLayout) rootView, card, valueText, labelText,
          resetButton, valueView, labelView, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
