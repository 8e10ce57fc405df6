/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.exception.EstimoteServerException
 * (com.estimote:sdk, served only by JCenter): an error answer of the Estimote Cloud.
 */
package com.estimote.sdk.exception;

public class EstimoteServerException extends Exception {
    public final int errorCode;
    public final String body;

    public EstimoteServerException(int errorCode, String body) {
        super("Server error " + errorCode + ": " + body);
        this.errorCode = errorCode;
        this.body = body;
    }
}
