/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "lily" and hands each
 * to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255, with first values rising strictly in each array.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineLilyPastelInnocence extends Spline {

    public SplineLilyPastelInnocence() {
        // Red begins at (5, 0) and reaches 255 on the second value at (245, 255).
        PointF[] redCurve = {
                getColorRatioPoint(5, 0),
                getColorRatioPoint(41, 61),
                getColorRatioPoint(99, 112),
                getColorRatioPoint(137, 150),
                getColorRatioPoint(188, 198),
                getColorRatioPoint(245, 255)};
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 13),
                getColorRatioPoint(128, 145),
                getColorRatioPoint(255, 255)};
        setGreenControlPoints(greenCurve);

        // Blue uses only two pairs, (0, 0) and (231, 255).
        PointF[] blueCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(231, 255)};
        setBlueControlPoints(blueCurve);

        // The composite list runs from (0, 7) to (255, 245). From 42 to 191 the second value
        // exceeds the first, by as much as 67 at (101, 168).
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(0, 7),
                getColorRatioPoint(27, 19),
                getColorRatioPoint(42, 63),
                getColorRatioPoint(73, 129),
                getColorRatioPoint(101, 168),
                getColorRatioPoint(146, 196),
                getColorRatioPoint(191, 215),
                getColorRatioPoint(255, 245)};
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        return "lily";
    }
}
