/*
 * Binds the camera screen's inflated layout to typed fields so callers get each view without
 * calling findViewById. inflate builds the view tree from the activity_camera layout and passes it
 * to bind. bind looks up eighteen child views one by one and builds the binding only when every
 * one of them is present; otherwise it throws a NullPointerException that names the first view it
 * could not find. The root view is exposed twice: through getRoot and as contentLayout.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;
import ch.capslock.tbscan.drawables.BannerShapeView;
import ch.capslock.tbscan.drawables.CameraShutterButton;

import io.fotoapparat.view.CameraView;

/**
 * Instances come only from bind, so every public view field is non-null once a binding exists.
 */
public final class ActivityCameraBinding implements ViewBinding {
    /**
     * This is the same object as contentLayout; bind passes the root in for both parameters.
     */
    private final RelativeLayout rootView;
    public final RelativeLayout contentLayout;
    public final ImageButton optionsButton;
    public final TextSwitcher textSwitcher;
    public final BannerShapeView bannerView;
    public final CameraShutterButton shutterButton;
    public final CameraView cameraView;
    public final ConstraintLayout controlsLayout;
    public final ImageButton galleryButton;
    public final ConstraintLayout bottomLayout;
    public final Button actionButton;
    public final ConstraintLayout overlayLayout;
    public final TextView hintText;
    public final ImageButton flashSwitchButton;
    public final Button scanActionButton;
    public final PercentRelativeLayout footerLayout;
    public final ConstraintLayout topLayout;
    public final View divider;
    public final SeekBar seekBar;

    /**
     * The arguments follow the order in which bind finds the views, not the field declaration
     * order, so call sites must match this parameter list exactly.
     */
    private ActivityCameraBinding(RelativeLayout rootView, RelativeLayout contentLayout, ImageButton optionsButton, TextSwitcher textSwitcher, BannerShapeView bannerView, CameraShutterButton shutterButton, CameraView cameraView, ConstraintLayout controlsLayout, ImageButton galleryButton, ConstraintLayout bottomLayout, Button actionButton, ConstraintLayout overlayLayout, TextView hintText, ImageButton flashSwitchButton, Button scanActionButton, PercentRelativeLayout footerLayout, ConstraintLayout topLayout, View divider, SeekBar seekBar) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.optionsButton = optionsButton;
        this.textSwitcher = textSwitcher;
        this.bannerView = bannerView;
        this.shutterButton = shutterButton;
        this.cameraView = cameraView;
        this.controlsLayout = controlsLayout;
        this.galleryButton = galleryButton;
        this.bottomLayout = bottomLayout;
        this.actionButton = actionButton;
        this.overlayLayout = overlayLayout;
        this.hintText = hintText;
        this.flashSwitchButton = flashSwitchButton;
        this.scanActionButton = scanActionButton;
        this.footerLayout = footerLayout;
        this.topLayout = topLayout;
        this.divider = divider;
        this.seekBar = seekBar;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, LayoutInflater ignores the root element's layout_* attributes, so the
     * caller must add layout params if the root goes into a container.
     */
    public static ActivityCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout params are built from the XML. Attaching
        // is done by hand below, so bind always gets the inflated root itself and never the
        // parent.
        View root = inflater.inflate(R.layout.activity_camera, parent, false);
        // Passing attachToParent as true with a null parent throws a NullPointerException at
        // addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The same checks also apply to a view that was not created by inflate, such as one set
     * through setContentView, as long as its children carry these IDs.
     */
    public static ActivityCameraBinding bind(View rootView) {
        // This cast comes before any child lookup, so a root that is not a RelativeLayout fails
        // with ClassCastException even if children are missing.
        RelativeLayout contentLayout = (RelativeLayout) rootView;
        // id always holds the ID being looked up at that moment. The error message therefore names
        // the view that was missing. For example, if optionsButton is found but textSwitcher is
        // not, id is R.id.textSwitcher when the throw runs.
        int id = R.id.optionsButton;
        // findChildViewById searches the views below rootView and does not match rootView itself,
        // so a child that reuses the root's ID is still found.
        ImageButton optionsButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.optionsButton);
        if (optionsButton != null) {
            id = R.id.textSwitcher;
            TextSwitcher textSwitcher = (TextSwitcher) ViewBindings.findChildViewById(rootView, R.id.textSwitcher);
            if (textSwitcher != null) {
                id = R.id.bannerView;
                BannerShapeView bannerView = (BannerShapeView) ViewBindings.findChildViewById(rootView, R.id.bannerView);
                if (bannerView != null) {
                    id = R.id.shutterButton;
                    CameraShutterButton shutterButton = (CameraShutterButton) ViewBindings.findChildViewById(rootView, R.id.shutterButton);
                    if (shutterButton != null) {
                        id = R.id.cameraView;
                        CameraView cameraView = (CameraView) ViewBindings.findChildViewById(rootView, R.id.cameraView);
                        if (cameraView != null) {
                            id = R.id.controlsLayout;
                            ConstraintLayout controlsLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.controlsLayout);
                            if (controlsLayout != null) {
                                id = R.id.galleryButton;
                                ImageButton galleryButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.galleryButton);
                                if (galleryButton != null) {
                                    id = R.id.bottomLayout;
                                    ConstraintLayout bottomLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.bottomLayout);
                                    if (bottomLayout != null) {
                                        id = R.id.actionButton;
                                        Button actionButton = (Button) ViewBindings.findChildViewById(rootView, R.id.actionButton);
                                        if (actionButton != null) {
                                            id = R.id.overlayLayout;
                                            ConstraintLayout overlayLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.overlayLayout);
                                            if (overlayLayout != null) {
                                                id = R.id.hintText;
                                                TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, R.id.hintText);
                                                if (hintText != null) {
                                                    id = R.id.flashSwitchButton;
                                                    ImageButton flashSwitchButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.flashSwitchButton);
                                                    if (flashSwitchButton != null) {
                                                        id = R.id.scanActionButton;
                                                        Button scanActionButton = (Button) ViewBindings.findChildViewById(rootView, R.id.scanActionButton);
                                                        if (scanActionButton != null) {
                                                            id = R.id.footerLayout;
                                                            PercentRelativeLayout footerLayout = (PercentRelativeLayout) ViewBindings.findChildViewById(rootView, R.id.footerLayout);
                                                            if (footerLayout != null) {
                                                                id = R.id.topLayout;
                                                                ConstraintLayout topLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.topLayout);
                                                                if (topLayout != null) {
                                                                    id = R.id.divider;
                                                                    // The divider is kept as a plain View, so its layout
                                                                    // element may be of any view type.
                                                                    View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
                                                                    if (divider != null) {
                                                                        id = R.id.seekBar;
                                                                        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, R.id.seekBar);
                                                                        if (seekBar != null) {
                                                                            // This is reached only when all eighteen lookups
                                                                            // return a view; the root appears twice, once as
                                                                            // rootView and once as contentLayout.
                                                                            return new ActivityCameraBinding(contentLayout, contentLayout, optionsButton, textSwitcher, bannerView, shutterButton, cameraView, controlsLayout, galleryButton, bottomLayout, actionButton, overlayLayout, hintText, flashSwitchButton, scanActionButton, footerLayout, topLayout, divider, seekBar);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each failed null check falls through to this line, so the first missing view ends the
        // lookups and the views after it are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
