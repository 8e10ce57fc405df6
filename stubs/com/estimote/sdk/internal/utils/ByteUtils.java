/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.internal.utils.ByteUtils (com.estimote:sdk,
 * served only by JCenter): byte helpers.
 */
package com.estimote.sdk.internal.utils;

public class ByteUtils {
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
