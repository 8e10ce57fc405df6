/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.DeviceId (com.estimote:sdk, served only by
 * JCenter): a device's identifier bytes, equal when the bytes are.
 */
package com.estimote.sdk;

import java.util.Arrays;

public class DeviceId {
    private final byte[] bytes;

    private DeviceId(byte[] bytes) {
        this.bytes = bytes;
    }

    public static DeviceId fromBytes(byte[] bytes) {
        return new DeviceId(bytes.clone());
    }

    public static DeviceId fromBytes(byte[] bytes, int offset, int length) {
        return new DeviceId(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeviceId && Arrays.equals(bytes, ((DeviceId) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
