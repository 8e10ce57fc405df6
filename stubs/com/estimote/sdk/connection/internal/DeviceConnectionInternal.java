/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.connection.internal.DeviceConnectionInternal
 * (com.estimote:sdk, served only by JCenter): a Bluetooth connection to one configurable device,
 * reading and writing its settings.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.connection.scanner.ConfigurableDevice;
import com.estimote.sdk.connection.settings.SettingCallback;

import java.util.List;
import java.util.Map;

public interface DeviceConnectionInternal {
    boolean isSettingAvailable(SettingId settingId);

    <T> void writeSetting(SettingId<T> settingId, T value, SettingCallback<T> callback);

    <T> void readSetting(SettingId<T> settingId, SettingCallback<T> callback);

    void readSettings(List<SettingId> settingIds, SettingCallback<Map<SettingId, Object>> callback);

    ConfigurableDevice getDevice();
}
