/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.internal.CloudSettingsMapping
 * (com.estimote:sdk, served only by JCenter): where each device setting is kept in the cloud's
 * Device.Settings.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.cloud.model.Device;

import java.util.LinkedHashMap;
import java.util.Map;

public class CloudSettingsMapping {

    public interface Accessor {
        Object read(Device.Settings settings);

        void write(Device.Settings settings, Object value);
    }

    public static final Map<SettingId, Accessor> settingsMap = new LinkedHashMap<SettingId, Accessor>();

    static {
        settingsMap.put(SettingId.IBEACON_ENABLE, new Enable() {
            Device.Advertiser get(Device.Advertisers advertisers) {
                return advertisers.iBeacon;
            }

            void set(Device.Advertisers advertisers, Device.Advertiser advertiser) {
                advertisers.iBeacon = advertiser;
            }
        });
        settingsMap.put(SettingId.EDDYSTONE_UID_ENABLE, new Enable() {
            Device.Advertiser get(Device.Advertisers advertisers) {
                return advertisers.eddystoneUid;
            }

            void set(Device.Advertisers advertisers, Device.Advertiser advertiser) {
                advertisers.eddystoneUid = advertiser;
            }
        });
        settingsMap.put(SettingId.EDDYSTONE_URL_ENABLE, new Enable() {
            Device.Advertiser get(Device.Advertisers advertisers) {
                return advertisers.eddystoneUrl;
            }

            void set(Device.Advertisers advertisers, Device.Advertiser advertiser) {
                advertisers.eddystoneUrl = advertiser;
            }
        });
    }

    /** The enabled flag of one advertiser of the settings. */
    private abstract static class Enable implements Accessor {
        abstract Device.Advertiser get(Device.Advertisers advertisers);

        abstract void set(Device.Advertisers advertisers, Device.Advertiser advertiser);

        @Override
        public Object read(Device.Settings settings) {
            if (settings.advertisers == null || get(settings.advertisers) == null) {
                return null;
            }
            return get(settings.advertisers).enabled;
        }

        @Override
        public void write(Device.Settings settings, Object value) {
            if (settings.advertisers == null) {
                settings.advertisers = new Device.Advertisers();
            }
            if (get(settings.advertisers) == null) {
                set(settings.advertisers, new Device.Advertiser());
            }
            get(settings.advertisers).enabled = (Boolean) value;
        }
    }
}
