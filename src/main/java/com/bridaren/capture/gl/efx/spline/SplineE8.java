/*
 * Builds four lists of points for one named curve set, each point made by getColorRatioPoint from
 * an integer pair between 0 and 255. The constructor passes the lists to the setters inherited
 * from Spline in the order red, green, blue, then RGB composite. getSplineName gives the string
 * "e8" for this set. Within every array the first values rise strictly, from 0 up to 255.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineE8 extends Spline {

    public SplineE8() {
        // Red's second value falls below the first from 134 on, ending at (255, 244), while green
        // and blue both end at (255, 255).
        PointF[] redCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(134, 127),
                getColorRatioPoint(193, 167),
                getColorRatioPoint(220, 189),
                getColorRatioPoint(241, 213),
                getColorRatioPoint(255, 244)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(61, 77),
                getColorRatioPoint(130, 127),
                getColorRatioPoint(186, 163),
                getColorRatioPoint(219, 195),
                getColorRatioPoint(241, 224),
                getColorRatioPoint(255, 255)
        };
        setGreenControlPoints(greenCurve);

        PointF[] blueCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(53, 75),
                getColorRatioPoint(126, 130),
                getColorRatioPoint(165, 154),
                getColorRatioPoint(212, 201),
                getColorRatioPoint(240, 225),
                getColorRatioPoint(255, 255)
        };
        setBlueControlPoints(blueCurve);

        // The composite list starts at (0, 46). It is the only array in this constructor whose
        // first pair has a nonzero second value.
        PointF[] compositeCurve = {
                getColorRatioPoint(0, 46),
                getColorRatioPoint(65, 56),
                getColorRatioPoint(96, 91),
                getColorRatioPoint(128, 140),
                getColorRatioPoint(164, 194),
                getColorRatioPoint(216, 239),
                getColorRatioPoint(255, 248)
        };
        setRgbCompositeControlPoints(compositeCurve);
    }

    @Override
    public String getSplineName() {
        return "e8";
    }
}
