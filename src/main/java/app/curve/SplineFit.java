package app.curve;

/**
 * Monotone cubic Hermite spline through knots (times ascending), one curve per value column.
 * evaluate gives the values at t and evaluateDerivative their slopes; outside the knots the end
 * values hold and the slope is 0.
 */
class SplineFit {
    private final double[] times;
    private final double[][] values;
    private final double[][] tangents;

    private SplineFit(double[] times, double[][] values) {
        this.times = times;
        this.values = values;
        int n = times.length;
        int dim = values[0].length;
        this.tangents = new double[n][dim];
        for (int j = 0; j < dim && n > 1; j++) {
            double[] slope = new double[n - 1];
            for (int i = 0; i < n - 1; i++) {
                slope[i] = (values[i + 1][j] - values[i][j]) / (times[i + 1] - times[i]);
                tangents[i][j] = i == 0 ? slope[i] : (slope[i - 1] + slope[i]) * 0.5d;
            }
            tangents[n - 1][j] = slope[n - 2];
            // Fritsch-Carlson: flat segments stay flat, large tangents are scaled down.
            for (int i = 0; i < n - 1; i++) {
                if (slope[i] == 0.0d) {
                    tangents[i][j] = 0.0d;
                    tangents[i + 1][j] = 0.0d;
                } else {
                    double a = tangents[i][j] / slope[i];
                    double b = tangents[i + 1][j] / slope[i];
                    double h = Math.hypot(a, b);
                    if (h > 3.0d) {
                        tangents[i][j] = 3.0d / h * a * slope[i];
                        tangents[i + 1][j] = 3.0d / h * b * slope[i];
                    }
                }
            }
        }
    }

    /** mode 0 is the only kind: a monotone spline. */
    static SplineFit create(int mode, double[] times, double[][] values) {
        return new SplineFit(times, values);
    }

    /** Writes the values of every column at t into out. */
    void evaluate(double t, double[] out) {
        int n = times.length;
        int i = segment(t);
        for (int j = 0; j < values[0].length; j++) {
            if (t <= times[0]) {
                out[j] = values[0][j];
            } else if (t >= times[n - 1]) {
                out[j] = values[n - 1][j];
            } else {
                double h = times[i + 1] - times[i];
                double x = (t - times[i]) / h;
                double x2 = x * x;
                double x3 = x2 * x;
                out[j] = (2 * x3 - 3 * x2 + 1) * values[i][j] + (x3 - 2 * x2 + x) * h * tangents[i][j]
                        + (-2 * x3 + 3 * x2) * values[i + 1][j] + (x3 - x2) * h * tangents[i + 1][j];
            }
        }
    }

    /** Writes the slope of every column at t into out. */
    void evaluateDerivative(double t, double[] out) {
        int n = times.length;
        int i = segment(t);
        for (int j = 0; j < values[0].length; j++) {
            if (t < times[0] || t > times[n - 1] || n == 1) {
                out[j] = 0.0d;
            } else {
                double h = times[i + 1] - times[i];
                double x = (t - times[i]) / h;
                double x2 = x * x;
                out[j] = ((6 * x2 - 6 * x) * values[i][j] + (3 * x2 - 4 * x + 1) * h * tangents[i][j]
                        + (-6 * x2 + 6 * x) * values[i + 1][j] + (3 * x2 - 2 * x) * h * tangents[i + 1][j]) / h;
            }
        }
    }

    /** Index of the knot interval holding t (clamped to the first and last interval). */
    private int segment(double t) {
        int i = 0;
        while (i < times.length - 2 && t >= times[i + 1]) {
            i++;
        }
        return i;
    }
}
