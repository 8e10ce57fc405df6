/*
 * Stand-in for com.estimote.sdk.repackaged.android_21.ScanRecord, the Estimote SDK's copy of
 * Android 21's ScanRecord (com.estimote:sdk, served only by JCenter): the service data of one
 * Bluetooth advertisement, by service UUID.
 */
package com.estimote.sdk.repackaged.android_21;

import android.os.ParcelUuid;

import java.util.Map;

public class ScanRecord {
    private final Map<ParcelUuid, byte[]> serviceData;

    public ScanRecord(Map<ParcelUuid, byte[]> serviceData) {
        this.serviceData = serviceData;
    }

    public Map<ParcelUuid, byte[]> getServiceData() {
        return serviceData;
    }

    public byte[] getServiceData(ParcelUuid serviceDataUuid) {
        return serviceData.get(serviceDataUuid);
    }
}
