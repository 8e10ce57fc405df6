/*
 * Stand-in for the Estimote SDK's com.estimote.sdk.cloud.CloudCallback (com.estimote:sdk, served
 * only by JCenter): the answer of an Estimote Cloud request.
 */
package com.estimote.sdk.cloud;

import com.estimote.sdk.exception.EstimoteServerException;

public interface CloudCallback<T> {
    void success(T result);

    void failure(EstimoteServerException e);
}
