/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.internal.SettingId (com.estimote:sdk,
 * served only by JCenter): a device setting, with the type of its value.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.connection.settings.Version;

import java.util.Date;
import java.util.Map;

public class SettingId<T> {
    public static final SettingId<String> APPLICATION_GIT_COMMIT_HASH = new SettingId<String>("APPLICATION_GIT_COMMIT_HASH");
    public static final SettingId<String> BOOTLOADER_GIT_COMMIT_HASH = new SettingId<String>("BOOTLOADER_GIT_COMMIT_HASH");
    public static final SettingId<Version> APPLICATION_VERSION = new SettingId<Version>("APPLICATION_VERSION");
    public static final SettingId<Float> BATTERY_VOLTAGE_VALUE = new SettingId<Float>("BATTERY_VOLTAGE_VALUE");
    public static final SettingId<Integer> BATTERY_PERCENTAGE_VALUE = new SettingId<Integer>("BATTERY_PERCENTAGE_VALUE");
    public static final SettingId<Integer> EVENT_LOG_COUNT = new SettingId<Integer>("EVENT_LOG_COUNT");
    public static final SettingId<byte[]> EVENT_LOG = new SettingId<byte[]>("EVENT_LOG");
    public static final SettingId<Boolean> IBEACON_ENABLE = new SettingId<Boolean>("IBEACON_ENABLE");
    public static final SettingId<Boolean> EDDYSTONE_UID_ENABLE = new SettingId<Boolean>("EDDYSTONE_UID_ENABLE");
    public static final SettingId<Boolean> EDDYSTONE_URL_ENABLE = new SettingId<Boolean>("EDDYSTONE_URL_ENABLE");
    public static final SettingId<Long> UPTIME_IN_SECONDS = new SettingId<Long>("UPTIME_IN_SECONDS");
    public static final SettingId<Date> UTC_TIME = new SettingId<Date>("UTC_TIME");

    private final String name;

    private SettingId(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T get(Map<SettingId, Object> settings, T defaultValue) {
        Object value = settings.get(this);
        return value == null ? defaultValue : (T) value;
    }

    @Override
    public String toString() {
        return name;
    }
}
