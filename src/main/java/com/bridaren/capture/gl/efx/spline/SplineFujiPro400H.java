/*
 * Sets two-point red and green lists and a five-point composite list through the Spline setters,
 * and names the set "fuji_pro400h". No blue list is set here, so blue keeps whatever Spline holds
 * by default.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineFujiPro400H extends Spline {

    public SplineFujiPro400H() {
        // Red and green each hold only their end pairs: red runs from (0, 16) to (255, 248), green
        // from (0, 22) to (255, 255).
        PointF[] redCurve = {
                getColorRatioPoint(0, 16),
                getColorRatioPoint(255, 248)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 22),
                getColorRatioPoint(255, 255)
        };
        setGreenControlPoints(greenCurve);

        PointF[] compositeCurve = {
                getColorRatioPoint(0, 49),
                getColorRatioPoint(82, 99),
                getColorRatioPoint(120, 142),
                getColorRatioPoint(225, 226),
                getColorRatioPoint(255, 249)
        };
        setRgbCompositeControlPoints(compositeCurve);
    }

    @Override
    public String getSplineName() {
        return "fuji_pro400h";
    }
}
