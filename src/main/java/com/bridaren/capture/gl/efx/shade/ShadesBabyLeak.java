/*
 * A LAB leak with fixed base 90, 0, 0 and deltas 5, 20, 5.
 */
package com.bridaren.capture.gl.efx.shade;

public class ShadesBabyLeak extends ShadesLABLeak {
    public ShadesBabyLeak() {
        super(90.f, 0.f, 0.f, 5.f, 20.f, 5.f);
    }
}
