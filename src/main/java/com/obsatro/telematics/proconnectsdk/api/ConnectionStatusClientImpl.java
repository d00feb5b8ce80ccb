/*
 * Connection-status client that keeps the raw binder as its service; createFrom returns it
 * unchanged, which is enough for the base class's null checks and its release of waiting getters.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service.ConnectionStatusClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Client of the connection status sub-service as ProConnectSdk creates it. ConnectionStatusClient
 * declares no calls, so the service is kept as the plain binder.
 */
class ConnectionStatusClientImpl extends AbstractClientImpl<IBinder> implements ConnectionStatusClient {

    ConnectionStatusClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    IBinder createFrom(@NonNull final IBinder serviceBinder) {
        return serviceBinder;
    }
}
