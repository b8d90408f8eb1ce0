// Stand-in for io.fotoapparat.preview.FrameProcessor (fotoapparat 2.x, not served): receives the
// preview frames.
package io.fotoapparat.preview;

public interface FrameProcessor {
    void process(Frame frame);
}
