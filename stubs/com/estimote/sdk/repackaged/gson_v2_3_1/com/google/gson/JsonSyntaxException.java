/*
 * Stand-in for the Estimote SDK's repackaged Gson 2.3.1 JsonSyntaxException (com.estimote:sdk,
 * served only by JCenter): JSON that can't be read into the asked type.
 */
package com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson;

public class JsonSyntaxException extends RuntimeException {
    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
