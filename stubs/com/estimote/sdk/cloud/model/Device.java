/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.cloud.model.Device (com.estimote:sdk, served
 * only by JCenter): a device as the Estimote Cloud keeps it, with its settings, the settings still
 * to write to it, and its status.
 */
package com.estimote.sdk.cloud.model;

import com.estimote.sdk.DeviceId;

public class Device {
    public DeviceId identifier;
    public Settings settings;
    public Settings pendingSettings;
    public Status status;

    public static class Settings {
        public Advertisers advertisers;
    }

    public static class Advertisers {
        public Advertiser eddystoneUrl;
        public Advertiser eddystoneUid;
        public Advertiser eddystoneTelemetry;
        public Advertiser iBeacon;
        public Advertiser estimoteTelemetry;
        public Advertiser connectivity;
    }

    public static class Advertiser {
        public Boolean enabled;

        public boolean isEmpty() {
            return enabled == null;
        }
    }

    public static class Status {
        public Float batteryVoltage;
        public Float batteryPercentage;
        public String firmwareVersion;
        public Long clockOffset;
    }
}
