/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.cloud.internal.InternalEstimoteCloud
 * (com.estimote:sdk, served only by JCenter), the client of the Estimote Cloud, which can't be had:
 * it keeps the devices and event logs sent to it in memory and answers from them.
 */
package com.estimote.sdk.cloud.internal;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.cloud.CloudCallback;
import com.estimote.sdk.cloud.model.Device;
import com.estimote.sdk.cloud.model.FirmwareErrorReport;
import com.estimote.sdk.exception.EstimoteServerException;
import com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalEstimoteCloud {
    private static final InternalEstimoteCloud instance = new InternalEstimoteCloud();

    private final Map<DeviceId, Device> devices = new HashMap<DeviceId, Device>();
    private final Map<DeviceId, List<FirmwareErrorReport>> events = new HashMap<DeviceId, List<FirmwareErrorReport>>();

    public static InternalEstimoteCloud getInstance() {
        return instance;
    }

    public static Gson createCommonGsonAdapter() {
        return new Gson();
    }

    public synchronized void synchronizeDeviceSettings(Device device, CloudCallback<Device> callback) {
        Device stored = devices.get(device.identifier);
        if (stored == null) {
            stored = new Device();
            stored.identifier = device.identifier;
            devices.put(device.identifier, stored);
        }
        if (device.settings != null) {
            stored.settings = device.settings;
        }
        if (device.pendingSettings != null) {
            stored.pendingSettings = device.pendingSettings;
        }
        if (device.status != null) {
            stored.status = device.status;
        }
        // The callback runs at once on the calling thread, still inside the lock, whereas the
        // Estimote Cloud client answers only after its request has gone over the network.
        callback.success(stored);
    }

    public synchronized void getDeviceSettings(DeviceId deviceId, CloudCallback<Device> callback) {
        Device stored = devices.get(deviceId);
        if (stored == null) {
            callback.failure(new EstimoteServerException(404, "Device not found"));
        } else {
            callback.success(stored);
        }
    }

    public synchronized void sendEvents(DeviceId deviceId, List<FirmwareErrorReport> reports, CloudCallback<Void> callback) {
        if (!events.containsKey(deviceId)) {
            events.put(deviceId, new ArrayList<FirmwareErrorReport>());
        }
        events.get(deviceId).addAll(reports);
        callback.success(null);
    }
}
