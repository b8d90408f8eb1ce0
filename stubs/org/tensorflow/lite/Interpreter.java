// Stand-in for org.tensorflow.lite.Interpreter (TensorFlow Lite has no desktop JVM build). The
// "model" is the app's asset model.tflite in this stand-in's own text format: glyph templates for
// the classes A-Z, 0-9 on a small grid, one or more per class. run() reads the real input image
// (shape [1, width, height, 1], values 0..1, one column of the picture after another), cuts the
// ink into characters, scores each character against the templates and writes per time step
// (4 columns each) the class scores [1, width / 4, classes + 1], the last class being the CTC blank.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Interpreter {
    private static final int STEP = 4;
    private final String classes;
    private final int gridWidth;
    private final int gridHeight;
    private final List<Integer> glyphClasses = new ArrayList<>();
    private final List<float[]> glyphs = new ArrayList<>();
    private final List<Float> glyphAspects = new ArrayList<>();
    private int width = 232;
    private int height = 64;
    private long lastDuration;

    public Interpreter(ByteBuffer model) {
        ByteBuffer buffer = model.duplicate();
        buffer.rewind();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        String chars = null;
        int gw = 0;
        int gh = 0;
        for (String line : new String(bytes, StandardCharsets.US_ASCII).split("\n")) {
            String[] parts = line.trim().split(" ");
            if (parts[0].equals("classes")) {
                chars = parts[1];
            } else if (parts[0].equals("grid")) {
                gw = Integer.parseInt(parts[1]);
                gh = Integer.parseInt(parts[2]);
            } else if (parts[0].equals("glyph")) {
                // glyph <class> <width/height of the glyph's box> <grid cells, 0-9 ink level each>
                glyphClasses.add(chars.indexOf(parts[1].charAt(0)));
                glyphAspects.add(Float.parseFloat(parts[2]));
                float[] cells = new float[gw * gh];
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = (parts[3].charAt(i) - '0') / 9f;
                }
                glyphs.add(cells);
            }
        }
        if (chars == null || glyphs.isEmpty()) {
            throw new IllegalArgumentException("Not a model in the stand-in's format");
        }
        classes = chars;
        gridWidth = gw;
        gridHeight = gh;
    }

    /** dims is [1, width, height, 1]. */
    public void resizeInput(int index, int[] dims) {
        width = dims[1];
        height = dims[2];
    }

    public void run(Object input, Object output) {
        long start = System.nanoTime();
        FloatBuffer in = (FloatBuffer) input;
        FloatBuffer out = (FloatBuffer) output;
        float[] pixels = new float[width * height];
        in.get(pixels);
        boolean[] ink = inkMask(pixels);
        int blank = classes.length();
        int steps = width / STEP;
        float[] scores = new float[steps * (blank + 1)];
        for (int t = 0; t < steps; t++) {
            scores[t * (blank + 1) + blank] = 1f;
        }
        int previousLastStep = -1;
        int previousBest = -1;
        for (int[] box : characterBoxes(ink)) {
            float[] classScores = classify(ink, box);
            int best = 0;
            for (int c = 1; c < blank; c++) {
                if (classScores[c] > classScores[best]) {
                    best = c;
                }
            }
            int first = Math.max(0, (box[0] - STEP / 2 + STEP - 1) / STEP);
            int last = Math.min(steps - 1, (box[1] - STEP / 2) / STEP);
            if (last < first) {
                first = last = Math.min(steps - 1, (box[0] + box[1]) / 2 / STEP);
            }
            if (first <= previousLastStep) {
                first = previousLastStep + 1;
            }
            if (first > last) {
                continue;
            }
            // The same class in touching steps would merge into one character: leave a blank.
            if (best == previousBest && first == previousLastStep + 1 && last > first) {
                first++;
            }
            for (int t = first; t <= last; t++) {
                for (int c = 0; c < blank; c++) {
                    scores[t * (blank + 1) + c] = classScores[c];
                }
                scores[t * (blank + 1) + blank] = 0f;
            }
            previousLastStep = last;
            previousBest = best;
        }
        out.put(scores, 0, Math.min(scores.length, out.remaining()));
        lastDuration = System.nanoTime() - start;
    }

    public Long getLastNativeInferenceDurationNanoseconds() {
        return lastDuration;
    }

    /** The stand-in holds no native memory, so there is nothing to release. */
    public void close() {
    }

    /** Ink is the minority side of the 0.5 threshold (dark print on a light label or the reverse). */
    private boolean[] inkMask(float[] pixels) {
        int dark = 0;
        for (float p : pixels) {
            if (p < 0.5f) {
                dark++;
            }
        }
        boolean darkInk = dark * 2 < pixels.length;
        boolean[] ink = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            ink[i] = darkInk ? pixels[i] < 0.5f : pixels[i] >= 0.5f;
        }
        return ink;
    }

    private boolean at(boolean[] ink, int x, int y) {
        return ink[x * height + y];
    }

    /** Runs of columns with ink, each as {x0, x1, y0, y1}; specks below a fifth of the height are dropped. */
    private List<int[]> characterBoxes(boolean[] ink) {
        List<int[]> boxes = new ArrayList<>();
        int x = 0;
        while (x < width) {
            if (!columnHasInk(ink, x)) {
                x++;
                continue;
            }
            int x0 = x;
            while (x < width && columnHasInk(ink, x)) {
                x++;
            }
            int x1 = x - 1;
            int y0 = height;
            int y1 = -1;
            for (int cx = x0; cx <= x1; cx++) {
                for (int y = 0; y < height; y++) {
                    if (at(ink, cx, y)) {
                        y0 = Math.min(y0, y);
                        y1 = Math.max(y1, y);
                    }
                }
            }
            if (y1 - y0 + 1 >= height / 5 && x1 - x0 + 1 < height) {
                boxes.add(new int[]{x0, x1, y0, y1});
            }
        }
        return boxes;
    }

    private boolean columnHasInk(boolean[] ink, int x) {
        for (int y = 0; y < height; y++) {
            if (at(ink, x, y)) {
                return true;
            }
        }
        return false;
    }

    /** Scores 0..1 per class: correlation of the box's ink with the class's best template, less an aspect penalty. */
    private float[] classify(boolean[] ink, int[] box) {
        float[] cells = new float[gridWidth * gridHeight];
        int boxWidth = box[1] - box[0] + 1;
        int boxHeight = box[3] - box[2] + 1;
        for (int gy = 0; gy < gridHeight; gy++) {
            for (int gx = 0; gx < gridWidth; gx++) {
                int xa = box[0] + gx * boxWidth / gridWidth;
                int xb = Math.max(xa + 1, box[0] + (gx + 1) * boxWidth / gridWidth);
                int ya = box[2] + gy * boxHeight / gridHeight;
                int yb = Math.max(ya + 1, box[2] + (gy + 1) * boxHeight / gridHeight);
                int sum = 0;
                for (int x = xa; x < xb; x++) {
                    for (int y = ya; y < yb; y++) {
                        if (at(ink, x, y)) {
                            sum++;
                        }
                    }
                }
                cells[gy * gridWidth + gx] = sum / (float) ((xb - xa) * (yb - ya));
            }
        }
        float aspect = boxWidth / (float) boxHeight;
        float[] scores = new float[classes.length()];
        for (int i = 0; i < glyphs.size(); i++) {
            float score = correlation(cells, glyphs.get(i)) - 0.5f * Math.abs((float) Math.log(aspect / glyphAspects.get(i)));
            score = Math.max(0.01f, (1f + score) / 2f);
            int c = glyphClasses.get(i);
            scores[c] = Math.max(scores[c], score);
        }
        return scores;
    }

    private static float correlation(float[] a, float[] b) {
        float meanA = 0;
        float meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i];
            meanB += b[i];
        }
        meanA /= a.length;
        meanB /= b.length;
        float ab = 0;
        float aa = 0;
        float bb = 0;
        for (int i = 0; i < a.length; i++) {
            float da = a[i] - meanA;
            float db = b[i] - meanB;
            ab += da * db;
            aa += da * da;
            bb += db * db;
        }
        return aa == 0 || bb == 0 ? 0 : ab / (float) Math.sqrt(aa * bb);
    }
}
