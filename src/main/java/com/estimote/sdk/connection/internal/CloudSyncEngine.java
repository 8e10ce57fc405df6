/*
 * Keeps a configurable device's settings and the cloud's record of them in step over a device
 * connection. Single writes and batches first upload values as pending settings, then write them
 * to the device; each value the device confirms is copied into a Device snapshot and sent on
 * through notifyCloud, which allows one upload in flight per PendingCloudRequest and folds later
 * changes into one follow-up upload. saveSettingsToDevice works the other way, writing a cloud
 * Device's settings onto the hardware. updateStatus reads status registers, uploads them as device
 * status and, when the event log counter is positive, reads each log entry in turn, uploads them
 * and resets the counter. Settings are turned into cloud fields through the settingsMap accessors,
 * and cleanUp runs before each synchronizeDeviceSettings call.
 */
package com.estimote.sdk.connection.internal;

import android.content.Context;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.cloud.CloudCallback;
import com.estimote.sdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.sdk.cloud.model.Device;
import com.estimote.sdk.cloud.model.Device.Settings;
import com.estimote.sdk.cloud.model.Device.Status;
import com.estimote.sdk.cloud.model.DeviceSettingsErrors;
import com.estimote.sdk.cloud.model.FirmwareErrorReport;
import com.estimote.sdk.connection.exceptions.DeviceAuthenticationException;
import com.estimote.sdk.connection.exceptions.DeviceConfigurationException;
import com.estimote.sdk.connection.exceptions.DeviceConnectionException;
import com.estimote.sdk.connection.exceptions.NotOwnerException;
import com.estimote.sdk.connection.exceptions.UnsupportedSettingException;
import com.estimote.sdk.connection.internal.CloudSettingsMapping.Accessor;
import com.estimote.sdk.connection.scanner.ConfigurableDevice;
import com.estimote.sdk.connection.scanner.DeviceType;
import com.estimote.sdk.connection.settings.SettingCallback;
import com.estimote.sdk.connection.settings.Version;
import com.estimote.sdk.exception.EstimoteServerException;
import com.estimote.sdk.internal.Flags;
import com.estimote.sdk.internal.utils.ByteUtils;
import com.estimote.sdk.internal.utils.L;
import com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import static com.estimote.sdk.connection.internal.SettingId.APPLICATION_GIT_COMMIT_HASH;
import static com.estimote.sdk.connection.internal.SettingId.APPLICATION_VERSION;
import static com.estimote.sdk.connection.internal.SettingId.BATTERY_VOLTAGE_VALUE;
import static com.estimote.sdk.connection.internal.SettingId.BOOTLOADER_GIT_COMMIT_HASH;
import static com.estimote.sdk.connection.internal.SettingId.EDDYSTONE_UID_ENABLE;
import static com.estimote.sdk.connection.internal.SettingId.EDDYSTONE_URL_ENABLE;
import static com.estimote.sdk.connection.internal.SettingId.EVENT_LOG;
import static com.estimote.sdk.connection.internal.SettingId.EVENT_LOG_COUNT;
import static com.estimote.sdk.connection.internal.SettingId.IBEACON_ENABLE;
import static com.estimote.sdk.connection.internal.SettingId.UPTIME_IN_SECONDS;
import static com.estimote.sdk.connection.internal.SettingId.UTC_TIME;
import static java.lang.String.format;

/**
 * One instance serves one device: deviceId, the accessor map and the notifySettings/cloudRequest
 * pair are fixed in the constructor and shared by every write made through writeSetting and
 * writeSettings.
 */
public class CloudSyncEngine {

    /**
     * Registers that updateStatus reads in one call; the event log counter and both commit hashes
     * are included so the same read decides whether event logs are fetched and supplies the
     * versions attached to them.
     */
    private static List<SettingId> statusSettings = new ArrayList<>();

    static {
        statusSettings.add(BATTERY_VOLTAGE_VALUE);
        statusSettings.add(UPTIME_IN_SECONDS);
        statusSettings.add(APPLICATION_VERSION);
        statusSettings.add(EVENT_LOG_COUNT);
        statusSettings.add(APPLICATION_GIT_COMMIT_HASH);
        statusSettings.add(BOOTLOADER_GIT_COMMIT_HASH);
    }

    /**
     * Cloud client used for every upload and download in this class.
     */
    private InternalEstimoteCloud internalEstimoteCloud = InternalEstimoteCloud.getInstance();

    /**
     * How to synchronize device settings to cloud
     */
    public Map<SettingId, CloudSettingsMapping.Accessor> settingsMap;

    private DeviceId deviceId;

    /**
     * Relation between cloudRequest and device notifySettings exists. They both
     * should be operated on simultaneously.
     */
    private PendingCloudRequest cloudRequest;
    /**
     * Holds confirmed device values from writeSettingToDevice and writeSettingsToDevice in
     * settings, never pendingSettings; nothing is cleared, so each upload resends every value
     * written since construction.
     */
    private Device notifySettings;
    private Context context;

    public CloudSyncEngine(Context context, ConfigurableDevice device) {
        this.context = context;
        this.deviceId = device.deviceId;
        // This pair serves only writeSetting and writeSettings; saveSettingsToDevice makes its own
        // Device and PendingCloudRequest for each call.
        this.cloudRequest = new PendingCloudRequest();
        this.notifySettings = new Device();
        notifySettings.identifier = deviceId;
        notifySettings.settings = new Device.Settings();

        // A per-instance copy in the same order as CloudSettingsMapping.settingsMap, so the
        // proximity beacon overrides below change only this engine's mapping.
        settingsMap = new LinkedHashMap<>();
        settingsMap.putAll(CloudSettingsMapping.settingsMap);
        if (device.type == DeviceType.PROXIMITY_BEACON) {
            setAccessorsForProximityBeacon();
        }
    }

    /**
     * Wraps the three advertiser enable accessors so that writing true to one also writes false to
     * the other two, leaving at most one of iBeacon, Eddystone UID and Eddystone URL enabled in a
     * given Settings object. The originals are captured before they are replaced, so each wrapper
     * calls the plain accessors and not another wrapper, and cannot loop. Writing null or false
     * goes through without touching the other two.
     */
    private void setAccessorsForProximityBeacon() {
        final Accessor iBeacon = settingsMap.get(IBEACON_ENABLE);
        final Accessor eddystoneUid = settingsMap.get(EDDYSTONE_UID_ENABLE);
        final Accessor eddystoneUrl = settingsMap.get(EDDYSTONE_URL_ENABLE);

        settingsMap.put(IBEACON_ENABLE, new Accessor() {
            @Override
            public Object read(Device.Settings saveSettings) {
                return iBeacon.read(saveSettings);
            }

            @Override
            public void write(Device.Settings saveSettings, Object value) {
                iBeacon.write(saveSettings, value);

                if (value != null && (Boolean) value) {
                    // making sure only one setting is enabled
                    eddystoneUid.write(saveSettings, false);
                    eddystoneUrl.write(saveSettings, false);
                }
            }
        });

        settingsMap.put(EDDYSTONE_UID_ENABLE, new Accessor() {
            @Override
            public Object read(Device.Settings saveSettings) {
                return eddystoneUid.read(saveSettings);
            }

            @Override
            public void write(Device.Settings saveSettings, Object value) {
                eddystoneUid.write(saveSettings, value);

                if (value != null && (Boolean) value) {
                    // making sure only one setting is enabled
                    iBeacon.write(saveSettings, false);
                    eddystoneUrl.write(saveSettings, false);
                }
            }
        });

        settingsMap.put(EDDYSTONE_URL_ENABLE, new Accessor() {
            @Override
            public Object read(Device.Settings saveSettings) {
                return eddystoneUrl.read(saveSettings);
            }

            @Override
            public void write(Device.Settings saveSettings, Object value) {
                eddystoneUrl.write(saveSettings, value);

                if (value != null && (Boolean) value) {
                    // making sure only one setting is enabled
                    iBeacon.write(saveSettings, false);
                    eddystoneUid.write(saveSettings, false);
                }
            }
        });
    }

    /**
     * Reads each mapped setting out of a cloud Settings object into target, in settingsMap order,
     * and skips null values. An exception from an accessor is swallowed, so a failing accessor
     * drops only its own setting and the rest are still read.
     */
    private void populateSettings(Map<SettingId, Object> target, Device.Settings settings) {
        for (Entry<SettingId, Accessor> entry : settingsMap.entrySet()) {
            try {
                Object value = entry.getValue().read(settings);
                if (value != null) {
                    target.put(entry.getKey(), value);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void saveSettingsToDevice(final DeviceConnectionInternal connection, final Device device, final SettingCallback callback) {
        // put drops null values and settings the connected device does not report as available, so
        // only writable entries reach the loop below; it returns value whether or not it stored
        // it.
        final Map<SettingId, Object> dataToSave = new LinkedHashMap<SettingId, Object>() {
            @Override
            public Object put(SettingId key, Object value) {
                if (value != null && connection.isSettingAvailable(key)) {
                    super.put(key, value);
                }
                return value;
            }
        };
        L.d("Saving settings to device");
        populateSettings(dataToSave, device.settings);
        // Pending settings are read second, so for a key present in both the pending value
        // replaces the current one and keeps the key's first position; current power -12 with
        // pending power 4 writes 4.
        populateSettings(dataToSave, device.pendingSettings);

        // The device clock is set along with the settings; the filtering put keeps this entry only
        // when the device offers UTC_TIME.
        dataToSave.put(UTC_TIME, new Date());

        // Empty only when nothing mapped was readable and available and UTC_TIME is unavailable;
        // the caller then gets success at once.
        if (dataToSave.isEmpty()) {
            callback.onSuccess(null);
            return;
        }

        final SettingCallback settingCallback = new SettingCallback<Object>() {

            // Starts at the number of writes and counts down on every answer, so three writes go
            // 3, 2, 1, 0 and the caller gets one onSuccess. A failure counts down the same way, so
            // the caller is not told which writes failed.
            int counter = dataToSave.size();

            @Override
            public void onSuccess(Object result) {
                counter--;
                if (counter <= 0) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                counter--;
                if (counter <= 0) {
                    callback.onSuccess(null);
                }
            }
        };

        // A new request pair and Device for each call, so cloud uploads from this save fold into
        // each other but not into writeSetting traffic.
        final PendingCloudRequest pendingCloudRequest = new PendingCloudRequest();

        final Device notifyDeviceInfo = new Device();
        // notifyDeviceInfo shares the caller's Settings object, so the accessor writes below also
        // change device.settings.
        notifyDeviceInfo.settings = device.settings;
        notifyDeviceInfo.identifier = device.identifier;

        // All writes are issued at once; the order their callbacks come back in depends on the
        // connection.
        for (final Entry<SettingId, Object> entry : dataToSave.entrySet()) {
            connection.writeSetting(entry.getKey(), entry.getValue(), new SettingCallback<Object>() {

                @Override
                public void onSuccess(Object val) {
                    // cache setting in cloud
                    Accessor accessor = settingsMap.get(entry.getKey());
                    // Settings with no cloud accessor go to the device only. newRequest is set
                    // before notifyCloud so that, if an upload is already in flight, it is
                    // followed by one more upload holding this value.
                    if (accessor != null) {
                        accessor.write(notifyDeviceInfo.settings, entry.getValue());
                        pendingCloudRequest.newRequest = true;
                        notifyCloud(notifyDeviceInfo, pendingCloudRequest);
                    }
                    settingCallback.onSuccess(val);
                }

                @Override
                public void onFailure(DeviceConnectionException e) {
                    L.e("Unable to save setting " + entry.getKey() + " value " + entry.getValue(), e);
                    settingCallback.onFailure(e);
                }
            });
        }
    }

    /**
     * Sends deviceInfo to the cloud unless an upload for the same PendingCloudRequest is pending.
     * notifyCloud does not clear newRequest, so once an upload ends, with success or failure,
     * checkForNextRequest sees the flag, clears it and uploads again. Trace: write A sets the flag
     * and starts upload 1; writes B and C arrive and find it pending; upload 1 ends, upload 2
     * sends A, B and C and clears the flag; the loop then stops unless another write set it.
     */
    private void notifyCloud(final Device deviceInfo, final PendingCloudRequest pendingCloudRequest) {
        if (pendingCloudRequest.pending) {
            return;
        }
        pendingCloudRequest.pending = true;
        // Runs on the shared snapshot each time, so empty advertiser sections are nulled again
        // before every resend.
        cleanUp(deviceInfo);
        internalEstimoteCloud.synchronizeDeviceSettings(deviceInfo, new CloudCallback<Device>() {
            @Override
            public void success(Device device) {
                pendingCloudRequest.pending = false;
                checkForNextRequest();
            }

            @Override
            public void failure(EstimoteServerException e) {
                L.e(format("Notify failed: %s ", e.body), e);
                // Pending is cleared on failure as well; otherwise no later write on this pair
                // could start an upload.
                pendingCloudRequest.pending = false;
                checkForNextRequest();
            }

            private void checkForNextRequest() {
                if (pendingCloudRequest.newRequest) {
                    pendingCloudRequest.newRequest = false;
                    notifyCloud(deviceInfo, pendingCloudRequest);
                }
            }
        });
    }

    /**
     * Reads statusSettings from the device, uploads battery, firmware version and uptime as cloud
     * status and, when EVENT_LOG_COUNT is positive, starts the event log upload. Failures are only
     * logged; the caller gets no callback.
     */
    public void updateStatus(final DeviceConnectionInternal connection) {
        connection.readSettings(statusSettings, new SettingCallback<Map<SettingId, Object>>() {
            @Override
            public void onSuccess(Map<SettingId, Object> settings) {

                // An empty read would upload a status with every field null, so nothing is sent.
                if (settings.isEmpty()) {
                    L.d("No values was read from device. Skipping status update.");
                    return;
                }

                Device deviceToBeUpdated = new Device();
                deviceToBeUpdated.identifier = deviceId;
                deviceToBeUpdated.status = new Status();
                deviceToBeUpdated.status.batteryVoltage = SettingId.BATTERY_VOLTAGE_VALUE.get(settings, null);
                // The percentage arrives as an Integer and is widened to Float, so 87 becomes
                // 87.0; without a reading it stays unset.
                Integer batteryPercentage = SettingId.BATTERY_PERCENTAGE_VALUE.get(settings, null);
                if (batteryPercentage != null) {
                    deviceToBeUpdated.status.batteryPercentage = Float.valueOf(batteryPercentage);
                }

                final Version applicationVersion = SettingId.APPLICATION_VERSION.get(settings, null);
                if (applicationVersion != null) {
                    deviceToBeUpdated.status.firmwareVersion = applicationVersion.toString();
                }
                deviceToBeUpdated.status.clockOffset = SettingId.UPTIME_IN_SECONDS.get(settings, null);

                // Status here is sent without settings or pendingSettings being set; cleanUp skips
                // whichever of them is null.
                cleanUp(deviceToBeUpdated);

                internalEstimoteCloud.synchronizeDeviceSettings(deviceToBeUpdated, new CloudCallback<Device>() {
                    @Override
                    public void success(Device device) {
                        L.d("Device status updated");
                    }

                    @Override
                    public void failure(EstimoteServerException e) {
                        L.e("Device status update failed", e);
                    }
                });

                // The status upload is not awaited, so event log handling starts as soon as the
                // request is issued, whatever its outcome. The commit hashes are passed as the app
                // and bootloader versions of the reports.
                final Integer eventLogRegisterValue = (Integer) settings.get(SettingId.EVENT_LOG_COUNT);
                if (eventLogRegisterValue != null && eventLogRegisterValue > 0) {
                    updateEventLog(connection, (String) settings.get(SettingId.APPLICATION_GIT_COMMIT_HASH),
                            (String) settings.get(SettingId.BOOTLOADER_GIT_COMMIT_HASH));
                }
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                L.e("Unable to notify about status.");
            }
        });
    }

    /**
     * Starts with a new list each time, so entries never carry over from one status update to the
     * next.
     */
    private void updateEventLog(final DeviceConnectionInternal connection, String appVersion, String bootloaderVersion) {
        updateEventLogInternal(new ArrayList<String>(), deviceId, connection, appVersion, bootloaderVersion);
    }

    /**
     * Reads EVENT_LOG_COUNT again, so the number of entries fetched matches the register at this
     * point and not the earlier status read.
     */
    private void updateEventLogInternal(final List<String> eventLogList, final DeviceId deviceId, final DeviceConnectionInternal connection,
                                        final String appVersion, final String bootloaderVersion) {
        connection.readSetting(EVENT_LOG_COUNT, new SettingCallback<Integer>() {
            @Override
            public void onSuccess(Integer successMsg) {
                L.d("EventLog count: " + successMsg);
                if (successMsg > 0) {
                    readEventLogs(eventLogList, deviceId, connection, appVersion, bootloaderVersion, successMsg);
                }
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                L.e("Unable to read all event logs.", e);
            }
        });
    }

    /**
     * Reads EVENT_LOG once per call, turns the bytes into a hex string and appends it, then calls
     * itself until the list holds eventLogsAmount entries; with a count of 3 it reads three times
     * and then sends. One failed read ends the chain and nothing is sent.
     */
    private void readEventLogs(final List<String> eventLogList, final DeviceId deviceId, final DeviceConnectionInternal connection,
                               final String appVersion, final String bootloaderVersion, final int eventLogsAmount) {
        connection.readSetting(EVENT_LOG, new SettingCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                String eventLogString = ByteUtils.byteArrayToHexString(bytes);
                L.d("eventLog hex string: " + eventLogString);

                eventLogList.add(eventLogString);
                if (eventLogList.size() != eventLogsAmount) {
                    readEventLogs(eventLogList, deviceId, connection, appVersion, bootloaderVersion, eventLogsAmount);
                } else {
                    sendEventLogs(eventLogList, deviceId, connection, appVersion, bootloaderVersion);
                }
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                L.e("Unable to read all event logs.", e);
            }
        });
    }

    /**
     * Pairs each hex entry with the two versions in a FirmwareErrorReport and uploads all of them
     * in one call. The counter is reset only after the cloud accepts them, so a failed upload
     * leaves it positive and the next updateStatus fetches the entries again.
     */
    private void sendEventLogs(List<String> eventLogList, DeviceId deviceId, final DeviceConnectionInternal connection,
                               String appVersion, String bootloaderVersion) {
        final List<FirmwareErrorReport> errorReports = new ArrayList<>();
        for (String eventLog : eventLogList) {
            errorReports.add(new FirmwareErrorReport(eventLog, appVersion, bootloaderVersion));
        }

        internalEstimoteCloud.sendEvents(deviceId, errorReports, new CloudCallback<Void>() {
            @Override
            public void success(Void ignored) {
                L.d("Estilogs sent successfully!");
                clearEventLogCountRegister(connection);
            }

            @Override
            public void failure(EstimoteServerException e) {
                L.e("Failed to send logs." + e.getMessage());
            }
        });
    }

    /**
     * Writing 0 marks the logs as delivered; a failure is only logged, and the entries stay
     * counted on the device.
     */
    private void clearEventLogCountRegister(DeviceConnectionInternal connection) {
        connection.writeSetting(EVENT_LOG_COUNT, 0, new SettingCallback<Integer>() {
            @Override
            public void onSuccess(Integer successMsg) {
                L.d("EVENT_LOG_COUNT register cleared");
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                L.e("Failed to clear EVENT_LOG_COUNT register + " + e.getMessage());
            }
        });
    }

    /**
     * Downloads the cloud's copy of the connected device and writes it onto the hardware through
     * saveSettingsToDevice. A download failure is logged and reported to callback as success, so
     * the caller goes on without the sync.
     */
    @SuppressWarnings("unused")
    private void syncDevice(final DeviceConnectionInternal connection, final SettingCallback callback) {
        internalEstimoteCloud.getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

            public void success(final Device device) {
                saveSettingsToDevice(connection, device, callback);
            }

            @Override
            public void failure(EstimoteServerException e) {
                L.e("Synchronization failed ", e);
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Turns a cloud error code into a connection exception: -1 a network error, 404 a missing
     * device, 403 NotOwnerException, 401 an authentication error, and 400 a
     * DeviceConfigurationException built from the body parsed as DeviceSettingsErrors. If that
     * body is not valid JSON, and for any other code, code and body go into one message, so 500
     * with body x gives "Server error 500: x".
     */
    private DeviceConnectionException wrap(DeviceId deviceId, EstimoteServerException e) {
        switch (e.errorCode) {
            case -1:
                return new DeviceConnectionException("Network error", e);
            case 404:
                return new DeviceConnectionException("Device not found");
            case 403:
                return new NotOwnerException(deviceId);
            case 400:
                try {
                    DeviceSettingsErrors deviceSettingsErrors = InternalEstimoteCloud.createCommonGsonAdapter()
                            .fromJson(e.body, DeviceSettingsErrors.class);
                    return new DeviceConfigurationException(deviceSettingsErrors);
                } catch (JsonSyntaxException ex) {
                    return new DeviceConnectionException(format("Server error %d: %s", e.errorCode, e.body), e);
                }
            case 401:
                return new DeviceAuthenticationException("Cloud authorization error");
            default:
                return new DeviceConnectionException(format("Server error %d: %s", e.errorCode, e.body), e);
        }
    }

    /**
     * Passes the cloud record back unchanged; only errors are translated through wrap.
     */
    public void getDeviceSettings(final DeviceId deviceId, final SettingCallback<Device> callback) {
        internalEstimoteCloud.getDeviceSettings(deviceId, new CloudCallback<Device>() {
            @Override
            public void success(Device device) {
                callback.onSuccess(device);
            }

            @Override
            public void failure(EstimoteServerException e) {
                callback.onFailure(wrap(deviceId, e));
            }
        });
    }

    /**
     * Writes one setting by storing it in the cloud as a pending setting first and, only after the
     * cloud accepts it, writing it to the device, so a value the cloud rejects, for example with a
     * 400 turned into DeviceConfigurationException, is never written to the hardware. With
     * SKIP_CLOUD set, or for a setting with no cloud accessor, it goes straight to the device.
     */
    public <T> void writeSetting(final DeviceId deviceId, final DeviceConnectionInternal connection, final SettingId<T> settingId, final T value,
                                 final SettingCallback<T> callback) {
        // The flag is tested before availability, so with SKIP_CLOUD set even a setting the device
        // does not offer is passed to the connection.
        if (Flags.SKIP_CLOUD.isSet(context)) {
            connection.writeSetting(settingId, value, callback);
            return;
        }

        if (!connection.isSettingAvailable(settingId)) {
            callback.onFailure(new UnsupportedSettingException(settingId));
            return;
        }

        // A new Device holding only pendingSettings, so this request does not resend the
        // notifySettings snapshot.
        Device device = new Device();
        device.pendingSettings = new Settings();
        device.identifier = deviceId;

        final Accessor accessor = settingsMap.get(settingId);

        if (accessor != null) {
            accessor.write(device.pendingSettings, value);
            cleanUp(device);
            internalEstimoteCloud.synchronizeDeviceSettings(device, new CloudCallback<Device>() {
                @Override
                public void success(Device ignored) {
                    writeSettingToDevice(connection, deviceId, settingId, value, callback);
                }

                @Override
                public void failure(EstimoteServerException e) {
                    callback.onFailure(wrap(deviceId, e));
                }
            });
        } else {
            connection.writeSetting(settingId, value, callback);
        }
    }

    /**
     * Once the device confirms, the value the connection returns, not the one requested, is copied
     * into notifySettings and queued for upload as current settings. The caller's callback runs
     * after the cloud upload has been started, not after it ends.
     */
    private <T> void writeSettingToDevice(DeviceConnectionInternal connection, final DeviceId deviceId, final SettingId<T> settingId,
                                          final T value, final SettingCallback<T> callback) {
        connection.writeSetting(settingId, value, new SettingCallback<T>() {

            @Override
            public void onSuccess(T result) {
                Accessor accessor = settingsMap.get(settingId);
                if (accessor != null) {
                    accessor.write(notifySettings.settings, result);
                    cloudRequest.newRequest = true;
                    notifyCloud(notifySettings, cloudRequest);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(DeviceConnectionException e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Splits a batch: settings with an accessor, when SKIP_CLOUD is off, are gathered into one
     * pendingSettings upload and, once the cloud accepts it, written to the device by
     * writeSettingsToDevice; the rest are written to the device right away. If the upload fails,
     * masterCallback gets the wrapped error and none of the cloud-mapped values are written.
     */
    public void writeSettings(final DeviceConnectionInternal connection, Map<SettingId, Object> settings, final SettingCallback<Map<SettingId, Object>> masterCallback) {
        Device device = new Device();
        device.identifier = deviceId;
        device.pendingSettings = new Settings();

        SharedCallback sharedCallback = new SharedCallback(masterCallback);
        // An extra slot taken before the loop keeps the count above zero while direct writes are
        // still being issued. With two direct writes the count goes 1, 2, 3; releasing this slot
        // and both answers bring it to 0 and masterCallback.onSuccess runs once. An empty batch
        // goes 1 to 0 and succeeds at once.
        SettingCallback callback = sharedCallback.createCallback();
        boolean shouldPrepareBatch = false;
        // A HashMap, so cloud-mapped values reach the device in no set order.
        final Map<SettingId, Object> cloudValues = new HashMap<>();
        for (final Entry<SettingId, Object> entry : settings.entrySet()) {
            Accessor accessor = settingsMap.get(entry.getKey());
            if (accessor != null && !Flags.SKIP_CLOUD.isSet(context)) {
                shouldPrepareBatch = true;
                accessor.write(device.pendingSettings, entry.getValue());
                cloudValues.put(entry.getKey(), entry.getValue());
            } else {  // write directly to device
                connection.writeSetting(entry.getKey(), entry.getValue(), sharedCallback.createCallback());
            }
        }
        if (shouldPrepareBatch) {
            cleanUp(device);
            internalEstimoteCloud.synchronizeDeviceSettings(device, new CloudCallback<Device>() {
                @Override
                public void success(Device ignored) {
                    writeSettingsToDevice(connection, cloudValues, masterCallback);
                }

                @Override
                public void failure(EstimoteServerException e) {
                    masterCallback.onFailure(wrap(deviceId, e));
                }
            });
        } else {
            // The extra slot is released only when no cloud batch was needed; otherwise completion
            // is reported by writeSettingsToDevice's own SharedCallback.
            callback.onSuccess(null);
        }
    }

    /**
     * Uses its own SharedCallback, so masterCallback succeeds once every cloud-mapped device write
     * has answered; each failure is passed to masterCallback right away, so one call can bring
     * several onFailure calls.
     */
    private void writeSettingsToDevice(DeviceConnectionInternal connection, Map<SettingId, Object> settings, final SettingCallback masterCallback) {
        SharedCallback sharedCallback = new SharedCallback(masterCallback);
        for (final Entry<SettingId, Object> entry : settings.entrySet()) {
            connection.writeSetting(entry.getKey(), entry.getValue(),
                    sharedCallback.createCallback(new SettingCallback<Object>() {

                        @Override
                        public void onSuccess(Object value) {
                            // Each key here came through an accessor in writeSettings, so the
                            // lookup finds it; the value the device returns is copied into
                            // notifySettings before the upload is queued.
                            Accessor accessor = settingsMap.get(entry.getKey());
                            if (accessor != null) {
                                accessor.write(notifySettings.settings, value);
                            }
                            cloudRequest.newRequest = true;
                            notifyCloud(notifySettings, cloudRequest);
                        }

                        @Override
                        public void onFailure(DeviceConnectionException e) {
                            L.e("Unable to save setting  " + entry.getKey() + " value " + entry.getValue());
                        }
                    }));
        }
    }

    /**
     * pending is true while an upload for this pair is in flight; newRequest records that a newer
     * value arrived and one more upload is needed when it ends.
     */
    private static class PendingCloudRequest {
        public boolean pending;
        public boolean newRequest;
    }

    /**
     * Counts the callbacks it has handed out and calls masterCallback.onSuccess when a success
     * brings the count back to zero; every failure is passed to masterCallback at once and still
     * lowers the count.
     */
    private static class SharedCallback {
        private int counter = 0;
        private SettingCallback masterCallback;

        public SharedCallback(SettingCallback masterCallback) {
            this.masterCallback = masterCallback;
        }

        synchronized SettingCallback createCallback() {
            return createCallback(null);
        }

        /**
         * internalCallback, when given, runs before the count changes, so per-entry work such as
         * updating notifySettings is done before masterCallback hears of completion.
         */
        synchronized SettingCallback createCallback(final SettingCallback internalCallback) {
            counter++;
            return new SettingCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    if (internalCallback != null) {
                        internalCallback.onSuccess(result);
                    }
                    counter--;
                    // A failure also lowers the count, so after one failure a later success can
                    // still reach zero: with two callbacks, a failure then a success gives
                    // masterCallback onFailure and then onSuccess.
                    if (counter == 0) {
                        masterCallback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(DeviceConnectionException e) {
                    if (internalCallback != null) {
                        internalCallback.onFailure(e);
                    }
                    counter--;
                    masterCallback.onFailure(e);
                }
            };
        }
    }

    /**
     * Nulls each advertiser section whose isEmpty returns true, in both settings and
     * pendingSettings, so only sections holding a value stay non-null when the Device is uploaded.
     * It changes the Device in place; in saveSettingsToDevice its settings object is the caller's
     * own.
     */
    private void cleanUp(Device device) {
        for (Device.Settings settings : new Device.Settings[]{device.settings, device.pendingSettings}) {
            // Either Settings may be null, and a null one is skipped.
            if (settings != null) {
                if (settings.advertisers != null) {
                    if (settings.advertisers.eddystoneUrl != null && settings.advertisers.eddystoneUrl.isEmpty()) {
                        settings.advertisers.eddystoneUrl = null;
                    }
                    if (settings.advertisers.eddystoneUid != null && settings.advertisers.eddystoneUid.isEmpty()) {
                        settings.advertisers.eddystoneUid = null;
                    }
                    if (settings.advertisers.eddystoneTelemetry != null && settings.advertisers.eddystoneTelemetry.isEmpty()) {
                        settings.advertisers.eddystoneTelemetry = null;
                    }
                    if (settings.advertisers.iBeacon != null && settings.advertisers.iBeacon.isEmpty()) {
                        settings.advertisers.iBeacon = null;
                    }
                    if (settings.advertisers.estimoteTelemetry != null && settings.advertisers.estimoteTelemetry.isEmpty()) {
                        settings.advertisers.estimoteTelemetry = null;
                    }
                    if (settings.advertisers.connectivity != null && settings.advertisers.connectivity.isEmpty()) {
                        settings.advertisers.connectivity = null;
                    }
                }
            }
        }
    }
}
