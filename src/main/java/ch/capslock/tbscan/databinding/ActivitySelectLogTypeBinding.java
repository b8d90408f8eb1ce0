/*
 * Binds the activity_select_log_type layout, whose root is a LinearLayout offering four option
 * containers. Only the first and third options have label fields, and one icon field is bound, so
 * the second and fourth options are exposed just as containers. Both inflate overloads delegate to
 * bind, which resolves seven ids in a set order and throws on the first one not found.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.capslock.tbscan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.grantland.widget.AutofitTextView;

public final class ActivitySelectLogTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout firstOption;

  @NonNull
  public final LinearLayout secondOption;

  /**
   * The label fields use AutofitTextView from me.grantland.widget, so the layout must declare
   * exactly that class at these ids or the casts in bind fail.
   */
  @NonNull
  public final AutofitTextView firstOptionLabel;

  @NonNull
  public final ImageView optionIcon;

  @NonNull
  public final LinearLayout thirdOption;

  @NonNull
  public final AutofitTextView thirdOptionLabel;

  @NonNull
  public final LinearLayout fourthOption;

  private ActivitySelectLogTypeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout firstOption, @NonNull LinearLayout secondOption,
      @NonNull AutofitTextView firstOptionLabel, @NonNull ImageView optionIcon,
      @NonNull LinearLayout thirdOption, @NonNull AutofitTextView thirdOptionLabel,
      @NonNull LinearLayout fourthOption) {
    this.rootView = rootView;
    this.firstOption = firstOption;
    this.secondOption = secondOption;
    this.firstOptionLabel = firstOptionLabel;
    this.optionIcon = optionIcon;
    this.thirdOption = thirdOption;
    this.thirdOptionLabel = thirdOptionLabel;
    this.fourthOption = fourthOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectLogTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectLogTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false, and the root is added by hand afterwards. A
    // null parent is only acceptable when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_select_log_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectLogTypeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run first option, second option, first label, icon, third option, third label,
    // fourth option. A layout missing both the icon and the fourth option therefore reports only
    // option_icon.
    missingId: {
      id = R.id.first_option;
      LinearLayout firstOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstOption == null) {
        break missingId;
      }

      id = R.id.second_option;
      LinearLayout secondOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondOption == null) {
        break missingId;
      }

      id = R.id.first_option_label;
      AutofitTextView firstOptionLabel =
          (AutofitTextView) ViewBindings.findChildViewById(rootView, id);
      if (firstOptionLabel == null) {
        break missingId;
      }

      id = R.id.option_icon;
      ImageView optionIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (optionIcon == null) {
        break missingId;
      }

      id = R.id.third_option;
      LinearLayout thirdOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (thirdOption == null) {
        break missingId;
      }

      id = R.id.third_option_label;
      AutofitTextView thirdOptionLabel =
          (AutofitTextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdOptionLabel == null) {
        break missingId;
      }

      id = R.id.fourth_option;
      LinearLayout fourthOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (fourthOption == null) {
        break missingId;
      }

      // This cast requires the layout root to be a LinearLayout, which matches the type returned
      // by getRoot.
      return new ActivitySelectLogTypeBinding((LinearLayout) rootView, firstOption, secondOption,
          firstOptionLabel, optionIcon, thirdOption, thirdOptionLabel, fourthOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
