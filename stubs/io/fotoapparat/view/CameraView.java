// Stand-in for io.fotoapparat.view.CameraView (fotoapparat 2.x, not served). There is no camera
// device here: whoever drives the app (a test, the launcher) hands preview frames to
// onPreviewFrame, which passes them to the frame processor of the started Fotoapparat.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;

public class CameraView extends FrameLayout {
    private FrameProcessor frameProcessor;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Set by Fotoapparat.start() and cleared by stop(). */
    public void setFrameProcessor(FrameProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    /** Returns false when no started camera takes frames. */
    public boolean onPreviewFrame(Frame frame) {
        FrameProcessor processor = frameProcessor;
        if (processor == null) {
            return false;
        }
        processor.process(frame);
        return true;
    }
}
