/*
 * Checks the 256-entry tone curves of preset splines. Each entry is stored as an offset from the
 * identity line, so valueAt adds the index back and rounds before comparing. The tests cover a
 * two-point channel that is a straight line, a composite curve passing through its control points,
 * channels a preset leaves at zero, and a 0 to 255 range across four presets.
 */
package com.bridaren.capture.gl.efx.spline;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplineTest {

    /**
     * Turns the offset at x into an output level. For example, red at x = 2 must give 0, so its
     * stored offset rounds to -2.
     */
    private static int valueAt(ArrayList<Float> curve, int x) {
        return Math.round(curve.get(x) + x);
    }

    @Test
    public void twoPointChannelIsLinearAndClampedOutsideItsPoints() {
        SplineSX90C sp = new SplineSX90C();
        ArrayList<Float> red = sp.getRedCurve();
        assertEquals(256, red.size());
        assertEquals(0, valueAt(red, 2));      // below the first point (3, 2)
        assertEquals(2, valueAt(red, 3));
        assertEquals(245, valueAt(red, 255));
        // The line runs from (3, 2) to (255, 245), so at 129 the value is 2 + 126 * 243 / 252 =
        // 123.5, which rounds to 124.
        assertEquals(124, valueAt(red, 129));  // halfway along the straight line
        // green reaches 255 at 227 and stays there
        assertEquals(255, valueAt(sp.getGreenCurve(), 240));
    }

    @Test
    public void splinePassesThroughEveryControlPoint() {
        // The five assertions below are the composite's control points (0, 37), (87, 77), (130,
        // 137), (193, 204) and (255, 255).
        ArrayList<Float> composite = new SplineSX90C().getRgbCompositeCurve();
        assertEquals(37, valueAt(composite, 0));
        assertEquals(77, valueAt(composite, 87));
        assertEquals(137, valueAt(composite, 130));
        assertEquals(204, valueAt(composite, 193));
        assertEquals(255, valueAt(composite, 255));
    }

    @Test
    public void channelsAPresetNeverSetsAreZeroOffsets() {
        SplineFujiPro400H fuji = new SplineFujiPro400H();
        assertEquals(256, fuji.getBlueCurve().size());
        for (float v : fuji.getBlueCurve()) {
            assertEquals(0f, v, 0f);
        }
        SplineM1 m1 = new SplineM1();
        for (int x = 0; x < 256; x++) {
            assertEquals(0f, m1.getRedCurve().get(x), 0f);
        }
        // An all-zero channel is the identity, while M1's composite at x = 2 gives 6, an offset of
        // +4.
        assertEquals(6, valueAt(m1.getRgbCompositeCurve(), 2));
    }

    @Test
    public void valuesStayWithinByteRange() {
        // The curves are collected into a raw ArrayList array because Java cannot create a generic
        // array; any value outside 0 to 255 fails with the preset's name, the x and the value.
        for (Spline sp : new Spline[]{new SplineC1(), new SplineSX90C(), new SplinePolaChrome(), new SplineE8()}) {
            for (ArrayList<Float> c : new ArrayList[]{sp.getRedCurve(), sp.getGreenCurve(), sp.getBlueCurve(), sp.getRgbCompositeCurve()}) {
                for (int x = 0; x < 256; x++) {
                    int v = valueAt(c, x);
                    if (v < 0 || v > 255) throw new AssertionError(sp.getSplineName() + " " + x + " -> " + v);
                }
            }
        }
    }
}
