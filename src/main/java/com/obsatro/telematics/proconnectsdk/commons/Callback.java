/*
 * Two-way outcome listener: OnResultStubImpl calls onResult with the unwrapped payload, or
 * onFailure with the service's ErrorInfo.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * Receives the outcome of a PRO.connect call: the result, or the error that prevented it. A
 * registered callback receives one result per event, on the thread that delivers it.
 */
public interface Callback<T>
{
    void onResult(T result);

    void onFailure(ErrorInfo errorInfo);
}
