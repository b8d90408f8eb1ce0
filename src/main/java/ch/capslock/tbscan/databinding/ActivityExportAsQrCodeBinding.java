/*
 * Binds the QR-code export screen's layout, a ConstraintLayout root around one ImageView, to typed
 * fields. inflate inflates activity_export_as_qr_code and passes the root to bind. bind either
 * returns the binding or throws a NullPointerException naming qrCodeImage.
 */
package ch.capslock.tbscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.capslock.tbscan.R;

public final class ActivityExportAsQrCodeBinding implements ViewBinding {
    public final ImageView qrCodeImage;
    private final ConstraintLayout rootView;

    private ActivityExportAsQrCodeBinding(ConstraintLayout rootView, ImageView qrCodeImage) {
        this.rootView = rootView;
        this.qrCodeImage = qrCodeImage;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityExportAsQrCodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityExportAsQrCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_export_as_qr_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * qrCodeImage is the only required child, so no id variable is tracked; a missing image always
     * produces the same message.
     */
    public static ActivityExportAsQrCodeBinding bind(View rootView) {
        ImageView qrCodeImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.qrCodeImage);
        if (qrCodeImage != null) {
            // The root is cast after the image is found, so a missing image is reported ahead of a
            // root of the wrong type.
            return new ActivityExportAsQrCodeBinding((ConstraintLayout) rootView, qrCodeImage);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.qrCodeImage)));
    }
}
