/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.telemetry.Vector (com.estimote:sdk, served only
 * by JCenter): a three-axis reading.
 */
package com.estimote.sdk.telemetry;

public class Vector {
    public final double x;
    public final double y;
    public final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
