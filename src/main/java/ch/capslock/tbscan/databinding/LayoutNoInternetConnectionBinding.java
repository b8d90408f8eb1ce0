/*
 * Binds the no-internet-connection layout to typed fields. Both inflate overloads load the layout
 * resource, optionally add the result to a parent, and pass the root to bind. bind resolves six
 * required children by ID: three Guidelines, an ImageView, a TextView and an AutofitTextView. It
 * throws as soon as one is absent. A finished instance holds final references to every child and
 * to the ConstraintLayout root, so callers reach views through fields instead of repeated lookups.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

import me.grantland.widget.AutofitTextView;

public final class LayoutNoInternetConnectionBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Guideline firstGuideline;

  public final Guideline secondGuideline;

  public final Guideline thirdGuideline;

  public final ImageView imageView;

  public final TextView textView;

  public final AutofitTextView autofitTextView;

  /**
   * Private, so every instance comes from bind, which only calls it once all six lookups have
   * returned non-null views.
   */
  private LayoutNoInternetConnectionBinding(ConstraintLayout rootView, Guideline firstGuideline,
      Guideline secondGuideline, Guideline thirdGuideline, ImageView imageView, TextView textView,
      AutofitTextView autofitTextView) {
    this.rootView = rootView;
    this.firstGuideline = firstGuideline;
    this.secondGuideline = secondGuideline;
    this.thirdGuideline = thirdGuideline;
    this.imageView = imageView;
    this.textView = textView;
    this.autofitTextView = autofitTextView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LayoutNoInternetConnectionBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent-derived layout params and stays detached
    // until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  public static LayoutNoInternetConnectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false here so inflate returns the layout root itself and not the parent. The
    // parent only supplies layout params. Attaching happens explicitly below, and with a null
    // parent and attachToParent true, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_no_internet_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutNoInternetConnectionBinding bind(View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.first_guideline;
      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, id);
      if (firstGuideline == null) {
        break missingId;
      }

      id = R.id.second_guideline;
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, id);
      if (secondGuideline == null) {
        break missingId;
      }

      id = R.id.third_guideline;
      Guideline thirdGuideline = ViewBindings.findChildViewById(rootView, id);
      if (thirdGuideline == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.autofit_text_view;
      AutofitTextView autofitTextView = ViewBindings.findChildViewById(rootView, id);
      if (autofitTextView == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout. A root of any other type
      // throws ClassCastException here, after all child lookups have passed.
      return new LayoutNoInternetConnectionBinding((ConstraintLayout) rootView, firstGuideline,
          secondGuideline, thirdGuideline, imageView, textView, autofitTextView);
    }
    // id still holds the last ID assigned before the break. For example, if only third_guideline
    // is absent, the first two lookups pass and the exception names third_guideline.
    // getResourceName yields the full package:id/entry form, and throws
    // Resources.NotFoundException for an unknown ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
