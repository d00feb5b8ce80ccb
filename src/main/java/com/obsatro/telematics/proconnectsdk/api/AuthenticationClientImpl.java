/*
 * Client whose service field holds the sub-service binder itself: createFrom returns it unchanged,
 * so the base class sees a non-null service on connection and hands the client to waiting getters.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Client of the authentication sub-service as ProConnectSdk creates it. AuthenticationClient
 * declares no calls, so the service is kept as the plain binder.
 */
class AuthenticationClientImpl extends AbstractClientImpl<IBinder> implements AuthenticationClient {

    AuthenticationClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    IBinder createFrom(@NonNull final IBinder serviceBinder) {
        return serviceBinder;
    }
}
