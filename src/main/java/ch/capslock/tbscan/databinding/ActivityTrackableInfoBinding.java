/*
 * Binds the activity_trackable_info layout, whose CoordinatorLayout root contains an app bar,
 * title and name texts, a photo inside a container, a progress bar, a floating action button and
 * an included content layout. bind looks up thirteen ids in order and wraps the included layout in
 * a ContentTrackableInfoBinding. It reuses the root itself as the coordinator field. Several
 * fields are exposed under names that differ from their ids, so maintainers must check the id in
 * bind rather than rely on the field name.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ch.capslock.tbscan.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.makeramen.roundedimageview.RoundedImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.grantland.widget.AutofitTextView;

public final class ActivityTrackableInfoBinding implements ViewBinding {
  /**
   * The rootView type is written fully qualified, but it is the same CoordinatorLayout class that
   * is imported, which is why the final constructor call can cast to the short name.
   */
  @NonNull
  private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextView titleText;

  /**
   * contentBinding wraps the view with id content, an included layout whose own children are
   * reached through this nested binding.
   */
  @NonNull
  public final ContentTrackableInfoBinding contentBinding;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * coordinator is the root view itself rather than a looked-up child, so it and getRoot return
   * the same object.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ConstraintLayout infoContainer;

  /**
   * progressBar is bound to the id loading_progress, not progress_bar.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AutofitTextView nameText;

  @NonNull
  public final RoundedImageView photo;

  @NonNull
  public final FrameLayout photoContainer;

  /**
   * detailsContainer is bound to the id buttons_container.
   */
  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final AutofitTextView detailText;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final TextView collapsedTitleTextView;

  private ActivityTrackableInfoBinding(
      @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull TextView titleText,
      @NonNull ContentTrackableInfoBinding contentBinding, @NonNull FloatingActionButton fab,
      @NonNull CoordinatorLayout coordinator, @NonNull ConstraintLayout infoContainer,
      @NonNull ProgressBar progressBar, @NonNull AutofitTextView nameText,
      @NonNull RoundedImageView photo, @NonNull FrameLayout photoContainer,
      @NonNull LinearLayout detailsContainer, @NonNull AutofitTextView detailText, @NonNull LinearLayout titleLayout, @NonNull TextView collapsedTitleTextView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.titleText = titleText;
    this.contentBinding = contentBinding;
    this.fab = fab;
    this.coordinator = coordinator;
    this.infoContainer = infoContainer;
    this.progressBar = progressBar;
    this.nameText = nameText;
    this.photo = photo;
    this.photoContainer = photoContainer;
    this.detailsContainer = detailsContainer;
    this.detailText = detailText;
    this.titleLayout = titleLayout;
    this.collapsedTitleTextView = collapsedTitleTextView;
  }

  @Override
  @NonNull
  public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrackableInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrackableInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView gives the same tree as
    // attaching directly. However, addView dereferences parent, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_trackable_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrackableInfoBinding bind(@NonNull View rootView) {
    int id;
    // The lookups mix camelCase ids such as titleText and infoContainer with snake_case ids such
    // as loading_progress and buttons_container. Each must match its id in the layout exactly.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.content;
      // The included layout is fetched as a plain View and checked for null before being handed to
      // ContentTrackableInfoBinding.bind.
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      ContentTrackableInfoBinding binding_content = ContentTrackableInfoBinding.bind(content);

      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // No lookup is made here, so id keeps the value R.id.fab. A non-CoordinatorLayout root fails
      // with ClassCastException at this point, before infoContainer is searched.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.infoContainer;
      ConstraintLayout infoContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.nameText;
      AutofitTextView nameText = (AutofitTextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.photo;
      // RoundedImageView comes from com.makeramen.roundedimageview. The photo id must carry that
      // class for this cast to succeed.
      RoundedImageView photo = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.photoContainer;
      FrameLayout photoContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (photoContainer == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      LinearLayout detailsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.detailText;
      AutofitTextView detailText = (AutofitTextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // titleLayout and collapsedTitleTextView are the last two lookups, so they are only reached
      // once every earlier view has been found.
      id = R.id.titleLayout;
      LinearLayout titleLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.collapsedTitleTextView;
      TextView collapsedTitleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (collapsedTitleTextView == null) {
        break missingId;
      }

      // The constructor receives the root twice, once as rootView and once as coordinator, after
      // the earlier cast has already confirmed its type.
      return new ActivityTrackableInfoBinding((CoordinatorLayout) rootView, appBar, titleText,
          binding_content, fab, coordinator, infoContainer, progressBar, nameText, photo,
          photoContainer, detailsContainer, detailText, titleLayout, collapsedTitleTextView);
    }
    // The message resolves the id that was current when the block was left. It never names content
    // when the failure happens inside the nested bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
