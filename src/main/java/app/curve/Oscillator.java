package app.curve;

import java.util.Arrays;

/**
 * The wave of a Curve: its period (cycles per unit) is given at knots along 0..1 and varies
 * linearly between them; solve() integrates it, so the wave's angle at t is the number of cycles
 * run up to t plus the phase.
 */
class Oscillator {
    static final int SINE = 0;
    static final int SQUARE = 1;
    static final int TRIANGLE = 2;
    static final int SAW = 3;
    static final int REVERSE_SAW = 4;
    static final int COSINE = 5;

    private int shape;
    private double[] positions = {};
    private float[] periods = {};
    private double[] cycles = {};

    /** name is the wave's name for a reader; the shape decides the wave. */
    void init(int shape, String name) {
        this.shape = shape;
    }

    void addKnot(double position, float period) {
        int j = Arrays.binarySearch(positions, position);
        if (j < 0) {
            j = -j - 1;
        }
        int len = positions.length + 1;
        double[] p = new double[len];
        float[] q = new float[len];
        System.arraycopy(positions, 0, p, 0, j);
        System.arraycopy(periods, 0, q, 0, j);
        System.arraycopy(positions, j, p, j + 1, len - j - 1);
        System.arraycopy(periods, j, q, j + 1, len - j - 1);
        p[j] = position;
        q[j] = period;
        positions = p;
        periods = q;
    }

    void solve() {
        cycles = new double[positions.length];
        for (int i = 1; i < positions.length; i++) {
            cycles[i] = cycles[i - 1] + (positions[i] - positions[i - 1]) * (periods[i - 1] + periods[i]) / 2;
        }
    }

    private int knot(double t) {
        int i = 0;
        while (i < positions.length - 2 && t >= positions[i + 1]) {
            i++;
        }
        return i;
    }

    /** Period at t (0 <= t <= 1). */
    private double period(double t) {
        if (positions.length == 1) {
            return periods[0];
        }
        int i = knot(t);
        double w = (t - positions[i]) / (positions[i + 1] - positions[i]);
        return periods[i] + (periods[i + 1] - periods[i]) * w;
    }

    /** Cycles run from 0 to t. */
    private double cycles(double t) {
        t = Math.max(0.0d, Math.min(1.0d, t));
        if (positions.length == 1) {
            return periods[0] * t;
        }
        int i = knot(t);
        return cycles[i] + (t - positions[i]) * (periods[i] + period(t)) / 2;
    }

    /** The wave's value (-1..1) at t with the phase in cycles. */
    double evaluate(double t, double phase) {
        double angle = phase + cycles(t);
        switch (shape) {
            case SQUARE:
                return Math.signum(0.5d - mod1(angle));
            case TRIANGLE:
                return 1.0d - Math.abs(mod(angle * 4.0d + 1.0d, 4.0d) - 2.0d);
            case SAW:
                return mod(angle * 2.0d + 1.0d, 2.0d) - 1.0d;
            case REVERSE_SAW:
                return 1.0d - mod(angle * 2.0d + 1.0d, 2.0d);
            case COSINE:
                return Math.cos(2.0d * Math.PI * angle);
            default:
                return Math.sin(2.0d * Math.PI * angle);
        }
    }

    /** The wave's slope at t, with the phase and the phase's own slope, in cycles. */
    double evaluateDerivative(double t, double phase, double phaseSlope) {
        double angle = phase + cycles(t);
        double rate = (t < 0.0d || t > 1.0d ? 0.0d : period(t)) + phaseSlope;
        switch (shape) {
            case SQUARE:
                return 0.0d;
            case TRIANGLE:
                return 4.0d * rate * Math.signum(mod(angle * 4.0d + 3.0d, 4.0d) - 2.0d);
            case SAW:
                return 2.0d * rate;
            case REVERSE_SAW:
                return -2.0d * rate;
            case COSINE:
                return -2.0d * Math.PI * rate * Math.sin(2.0d * Math.PI * angle);
            default:
                return 2.0d * Math.PI * rate * Math.cos(2.0d * Math.PI * angle);
        }
    }

    private static double mod1(double x) {
        return mod(x, 1.0d);
    }

    private static double mod(double x, double m) {
        double r = x % m;
        return r < 0 ? r + m : r;
    }
}
