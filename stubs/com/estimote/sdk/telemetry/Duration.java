/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.telemetry.Duration (com.estimote:sdk, served
 * only by JCenter): a span of time, a count of a unit.
 */
package com.estimote.sdk.telemetry;

import java.util.concurrent.TimeUnit;

public class Duration {
    public final TimeUnit unit;
    public final long value;

    public Duration(TimeUnit unit, long value) {
        this.unit = unit;
        this.value = value;
    }
}
