/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.Beacon (com.estimote:sdk, served only by
 * JCenter): one beacon the radio sees, with the power it advertises at 1 m and the signal received.
 */
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
    final UUID proximityUUID;
    private final int major;
    final int minor;
    private final int measuredPower;
    private final int rssi;

    public Beacon(UUID proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public int getMajor() {
        return major;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }
}
