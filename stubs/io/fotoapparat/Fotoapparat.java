// Stand-in for io.fotoapparat.Fotoapparat and its builder (fotoapparat 2.x, not served): binds a
// frame processor to a CameraView while started, and keeps the zoom level.
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.view.CameraView;

public final class Fotoapparat {
    private final CameraView view;
    private final FrameProcessor frameProcessor;
    private float zoom;

    private Fotoapparat(CameraView view, FrameProcessor frameProcessor) {
        this.view = view;
        this.frameProcessor = frameProcessor;
    }

    /**
     * Ignores the context, which the real library needs for the camera.
     */
    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder();
    }

    /**
     * Only attaches the processor to the view; the real start() opens the camera.
     */
    public void start() {
        view.setFrameProcessor(frameProcessor);
    }

    public void stop() {
        view.setFrameProcessor(null);
    }

    /** zoomLevel runs from 0 (no zoom) to 1 (largest zoom). */
    public void setZoom(float zoomLevel) {
        if (zoomLevel < 0f || zoomLevel > 1f) {
            throw new IllegalArgumentException("Zoom level must be between 0 and 1");
        }
        zoom = zoomLevel;
    }

    public static final class FotoapparatBuilder {
        private CameraView view;
        private FrameProcessor frameProcessor;

        public FotoapparatBuilder into(CameraView view) {
            this.view = view;
            return this;
        }

        public FotoapparatBuilder frameProcessor(FrameProcessor frameProcessor) {
            this.frameProcessor = frameProcessor;
            return this;
        }

        public Fotoapparat build() {
            if (view == null) {
                throw new IllegalStateException("CameraView is not set");
            }
            return new Fotoapparat(view, frameProcessor);
        }
    }
}
