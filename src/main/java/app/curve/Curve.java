/*
 * Computes a value at a parameter t as offset plus value times the Oscillator's output, where
 * offset, phase and value are interpolated between points placed along a 0–100 position axis.
 * Callers add points with setPoint and then call prepare, which sorts them by position, copies
 * their fields into a fresh Segment and has it build its spline and Oscillator knots. sampleValue
 * and sampleDerivative read through that Segment, so they need prepare to have run with at least
 * one point. The shape given in the last setPoint call applies to the whole curve.
 */
package app.curve;

import java.util.Objects;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public abstract class Curve {
    /**
     * Holds one fitted curve: per-knot arrays filled by Curve.prepare, a spline over the knot
     * times through offset, phase and value, and an Oscillator given each knot's period. In work
     * and result, index 0 is the offset, 1 the phase and 2 the value.
     */
    static class Segment {
        int id;
        private final int slot;
        SplineFit spline;
        double[] times;
        double[] work;
        double[] result;
        Oscillator oscillator = new Oscillator();
        float[] zs;
        float[] tangents;
        float[] xs;
        float[] slopes;
        float[] ys;
        private final int ix = 0;
        private final int iy = 1;
        private final int iz = 2;
        float scale;

        /**
         * Returns d/dt of offset + value * wave by the product rule: offset' + value' * wave +
         * value * wave'. The Oscillator's derivative is given both the phase and the phase's rate
         * of change.
         */
        public double evaluateDerivative(float t) {
            if (this.spline != null) {
                this.spline.evaluateDerivative(t, this.result);
                this.spline.evaluate(t, this.work);
            } else {
                // With a single knot all three channels are constant, so their derivatives are
                // zero and work holds that knot's own values.
                this.result[0] = 0.0d;
                this.result[1] = 0.0d;
                this.result[2] = 0.0d;
                this.work[0] = this.xs[0];
                this.work[1] = this.ys[0];
                this.work[2] = this.zs[0];
            }
            double u = this.oscillator.evaluate(t, this.work[1]);
            double v = this.oscillator.evaluateDerivative(t, this.work[1], this.result[1]);
            return this.result[0] + (this.result[2] * u) + (this.work[2] * v);
        }

        /**
         * Interpolates offset, phase and value at t, or takes the single knot's values, and
         * returns offset + value * the Oscillator output at that phase.
         */
        public double evaluate(float t) {
            if (this.spline != null) {
                this.spline.evaluate(t, this.work);
            } else {
                this.work[0] = this.xs[0];
                this.work[1] = this.ys[0];
                this.work[2] = this.zs[0];
            }
            return this.work[0] + (this.work[2] * this.oscillator.evaluate(t, this.work[1]));
        }

        /**
         * Every array gets one slot per knot; prepare fills them, and build must run before
         * evaluation because work, result and spline are only set there.
         */
        Segment(int id, String debugName, int slot, int knots) {
            this.id = id;
            this.slot = slot;
            this.oscillator.init(id, debugName);
            this.zs = new float[knots];
            this.times = new double[knots];
            this.tangents = new float[knots];
            this.xs = new float[knots];
            this.ys = new float[knots];
            this.slopes = new float[knots];
        }

        /**
         * Gives the Oscillator one knot per point (its time and period) plus any edge knots,
         * solves it, and fits the spline only when there are two or more knots.
         */
        public void build(float scale) {
            this.scale = scale;
            int count = this.times.length;
            double[][] values = (double[][]) Array.newInstance(double.class, new int[]{count, 3});
            // Two spare slots over the knot count keep at least the three channel slots even for a
            // single knot.
            this.work = new double[this.zs.length + 2];
            this.result = new double[this.zs.length + 2];
            // Example: positions 20 and 80 give times 0.2 and 0.8, so knots at 0.0 and 1.0 are
            // added carrying the first and last periods, and the whole 0–1 range is covered.
            // Positions 0 and 100 add none. This relies on the times being ascending, which
            // prepare's sort provides.
            if (this.times[0] > 0.0d) {
                this.oscillator.addKnot(0.0d, this.tangents[0]);
            }
            if (this.times[this.times.length - 1] < 1.0d) {
                this.oscillator.addKnot(1.0d, this.tangents[this.times.length - 1]);
            }
            for (int i = 0; i < values.length; i++) {
                values[i][0] = this.xs[i];
                values[i][1] = this.ys[i];
                values[i][2] = this.zs[i];
                this.oscillator.addKnot(this.times[i], this.tangents[i]);
            }
            this.oscillator.solve();
            // One knot yields no spline; evaluate then uses that knot's values directly.
            if (this.times.length > 1) {
                this.spline = SplineFit.create(0, this.times, values);
            } else {
                this.spline = null;
            }
        }
    }

    static class Point {
        final int position;
        final float period;
        final float offset;
        final float phase;
        final float value;

        Point(int position, float period, float offset, float phase, float value) {
            this.position = position;
            this.period = period;
            this.offset = offset;
            this.phase = phase;
            this.value = value;
        }
    }

    private Segment evaluator;
    public int status = 0;
    ArrayList points = new ArrayList<>();
    private SplineFit spline;
    private String name;
    private int order = 0;
    private String label = null;

    /**
     * Needs prepare to have run with at least one point, since evaluator is otherwise unset.
     */
    public float sampleValue(float t) {
        return (float) this.evaluator.evaluate(t);
    }

    public float sampleDerivative(float t) {
        return (float) this.evaluator.evaluateDerivative(t);
    }

    /**
     * Does nothing when there are no points, so any earlier evaluator stays in place. Otherwise it
     * rebuilds the Segment from the current points, and points added later take effect only on the
     * next call.
     */
    public void prepare(float scale) {
        int pointCount = this.points.size();
        if (pointCount != 0) {
            // The sort is stable, so points with equal positions keep their insertion order; the
            // knot times and spline inputs both depend on this ascending order.
            Collections.sort(this.points, new Comparator() {
                @Override
                public int compare(Object obj, Object obj2) {
                    Objects.requireNonNull(obj);
                    Objects.requireNonNull(obj2);
                    return comparePoints((Point) obj, (Point) obj2);
                }

                public int comparePoints(Point o1, Point o2) {
                    return Integer.compare(o1.position, o2.position);
                }
            });
            double[] time_tmp = new double[pointCount];
            double[][] values = (double[][]) Array.newInstance(double.class, new int[]{pointCount, 3});
            this.evaluator = new Segment(this.order, this.label, this.status, pointCount);
            Iterator it = this.points.iterator();
            int i = 0;
            while (it.hasNext()) {
                Point p = (Point) Objects.requireNonNull(it.next());
                // Builds a second set of inputs for this.spline, kept apart from the Segment's own
                // fit: period/100 as the time axis, then value, offset and phase.
                time_tmp[i] = p.period * 0.01d;
                values[i][0] = p.value;
                values[i][1] = p.offset;
                values[i][2] = p.phase;
                // Position 0–100 maps to time 0.0–1.0; position 50 gives 0.5.
                this.evaluator.times[i] = p.position / 100.0d;
                this.evaluator.tangents[i] = p.period;
                this.evaluator.xs[i] = p.offset;
                this.evaluator.ys[i] = p.phase;
                this.evaluator.zs[i] = p.value;
                i++;
            }
            // build runs only after the loop, once every array slot is filled.
            this.evaluator.build(scale);
            this.spline = SplineFit.create(0, time_tmp, values);
        }
    }

    /**
     * Adds a point at position (0-100 along the curve): the wave of the given shape (0 sine,
     * 1 square, 2 triangle, 3 saw, 4 reverse saw, 5 cosine) runs period cycles per unit, shifted by
     * phase (in cycles), scaled by value and raised by offset.
     */
    public void setPoint(int position, int shape, float period, float offset, float phase, float value) {
        this.points.add(new Point(position, period, offset, phase, value));
        // Shape is stored once for the whole curve, so each call replaces the shape set by earlier
        // calls.
        this.order = shape;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True only for status 1; the same status is passed to each new Segment.
     */
    public boolean isActive() {
        return this.status == 1;
    }

    @Override
    public String toString() {
        String t = this.name;
        DecimalFormat df = new DecimalFormat("##.##");
        Iterator it = this.points.iterator();
        while (it.hasNext()) {
            Point p = (Point) Objects.requireNonNull(it.next());
            t = new StringBuilder().append(t).append("[").append(p.position).append(" , ").append(df.format(p.value)).append("] ").toString();
        }
        return t;
    }
}
