/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.settings.Version (com.estimote:sdk,
 * served only by JCenter): a firmware version.
 */
package com.estimote.sdk.connection.settings;

public class Version {
    private final String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
