package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A tone curve preset: four 256-entry tables (red, green, blue and the RGB composite), each
 * holding the offset y(x) - x of a natural cubic spline through the preset's control points.
 * A channel that a preset never sets stays 256 zeros.
 */
public abstract class Spline {
    private ArrayList<Float> _redCurve = zeroCurve();
    private ArrayList<Float> _greenCurve = zeroCurve();
    private ArrayList<Float> _blueCurve = zeroCurve();
    private ArrayList<Float> _rgbCompositeCurve = zeroCurve();

    public abstract String getSplineName();

    public ArrayList<Float> getRedCurve() {
        return _redCurve;
    }

    public ArrayList<Float> getGreenCurve() {
        return _greenCurve;
    }

    public ArrayList<Float> getBlueCurve() {
        return _blueCurve;
    }

    public ArrayList<Float> getRgbCompositeCurve() {
        return _rgbCompositeCurve;
    }

    protected PointF getColorRatioPoint(int x, int y) {
        return new PointF(x / 255f, y / 255f);
    }

    protected void setRgbCompositeControlPoints(PointF[] points) {
        _rgbCompositeCurve = createCurve(points);
    }

    protected void setRedControlPoints(PointF[] points) {
        _redCurve = createCurve(points);
    }

    protected void setGreenControlPoints(PointF[] points) {
        _greenCurve = createCurve(points);
    }

    protected void setBlueControlPoints(PointF[] points) {
        _blueCurve = createCurve(points);
    }

    private static ArrayList<Float> zeroCurve() {
        ArrayList<Float> curve = new ArrayList<>(256);
        for (int i = 0; i < 256; i++) {
            curve.add(0f);
        }
        return curve;
    }

    /**
     * Sorts the points, fits a natural cubic spline (second derivative 0 at both ends) through
     * them in 0..255 space and stores y(x) - x for every integer x. Below the first point y is 0,
     * above the last 255.
     */
    private static ArrayList<Float> createCurve(PointF[] ratioPoints) {
        PointF[] points = ratioPoints.clone();
        Arrays.sort(points, new Comparator<PointF>() {
            @Override
            public int compare(PointF a, PointF b) {
                return Float.compare(a.x, b.x);
            }
        });
        int n = points.length;
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            // back to the 0..255 pairs that getColorRatioPoint was given, free of float error
            xs[i] = Math.round(points[i].x * 255.0);
            ys[i] = points[i].y * 255.0;
        }
        double[] sd = secondDerivatives(xs, ys);

        ArrayList<Float> curve = new ArrayList<>(256);
        int k = 0;
        for (int x = 0; x < 256; x++) {
            double y;
            if (x < xs[0]) {
                y = 0;
            } else if (x > xs[n - 1]) {
                y = 255;
            } else if (n == 1) {
                y = ys[0];
            } else {
                while (k < n - 2 && x > xs[k + 1]) {
                    k++;
                }
                double h = xs[k + 1] - xs[k];
                double a = (xs[k + 1] - x) / h;
                double b = (x - xs[k]) / h;
                y = a * ys[k] + b * ys[k + 1]
                        + ((a * a * a - a) * sd[k] + (b * b * b - b) * sd[k + 1]) * h * h / 6.0;
            }
            long value = Math.max(0, Math.min(255, Math.round(y)));
            curve.add((float) (value - x));
        }
        return curve;
    }

    /** Solves the tridiagonal system of a natural cubic spline for its second derivatives. */
    private static double[] secondDerivatives(double[] xs, double[] ys) {
        int n = xs.length;
        double[] sd = new double[n];
        if (n < 3) {
            return sd;
        }
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
            double p = sig * sd[i - 1] + 2.0;
            sd[i] = (sig - 1.0) / p;
            double slope = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            u[i] = (6.0 * slope / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        sd[n - 1] = 0;
        for (int i = n - 2; i >= 0; i--) {
            sd[i] = sd[i] * sd[i + 1] + u[i];
        }
        return sd;
    }
}
