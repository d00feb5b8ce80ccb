/*
 * Custom binary data client that stores the raw binder as its service; because createFrom returns
 * it unchanged, a connection makes service non-null and releases the getters waiting for this
 * client.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Client of the custom binary data sub-service as ProConnectSdk creates it. CustomBinaryDataClient
 * declares no calls, so the service is kept as the plain binder.
 */
class CustomBinaryDataClientImpl extends AbstractClientImpl<IBinder> implements CustomBinaryDataClient {

    CustomBinaryDataClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    IBinder createFrom(@NonNull final IBinder serviceBinder) {
        return serviceBinder;
    }
}
