/*
 * Holds typed references to the views of the activity_log_templates_edit layout so that callers do
 * not need findViewById calls. Both inflate variants build the view tree and pass its root to
 * bind. bind looks up seven required children by id in a fixed order and throws as soon as one is
 * absent. The resulting object is immutable, and every field points into the same tree that
 * getRoot returns.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.capslock.tbscan.R;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLogTemplatesEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final EditText templateInput;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout templatesContainer;

  @NonNull
  public final EditText titleEditText;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLogTemplatesEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull EditText templateInput, @NonNull View divider,
      @NonNull LinearLayout templatesContainer, @NonNull EditText nameInput,
      @NonNull LinearLayout buttonsContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.templateInput = templateInput;
    this.divider = divider;
    this.templatesContainer = templatesContainer;
    // The view with id name_input is exposed as titleEditText, while the constructor parameter
    // keeps the id-based name.
    this.titleEditText = nameInput;
    this.buttonsContainer = buttonsContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogTemplatesEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogTemplatesEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false even when attaching, so parent only supplies
    // layout params for the root, and the root is then added by hand. parent must be non-null
    // whenever attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_log_templates_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogTemplatesEditBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block and reassigned before each lookup. After any break
    // it therefore still holds the id that failed, and the error message below resolves that id to
    // its name.
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.template_input;
      EditText templateInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (templateInput == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.templates_container;
      LinearLayout templatesContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (templatesContainer == null) {
        break missingId;
      }

      id = R.id.name_input;
      EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      LinearLayout buttonsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type fails here
      // with ClassCastException instead of the missing-view error.
      return new ActivityLogTemplatesEditBinding((ConstraintLayout) rootView, appBar,
          templateInput, divider, templatesContainer, nameInput, buttonsContainer, toolbar);
    }
    // getResourceName returns the full package:type/entry form, so a missing toolbar gives a
    // message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
