/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.Region (com.estimote:sdk, served only by
 * JCenter): the beacons of one proximity UUID, and of one major and minor when they are given.
 */
package com.estimote.sdk;

import java.util.UUID;

/**
 * Identity equality here; the SDK's Region defines equals.
 */
public class Region {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }
}
