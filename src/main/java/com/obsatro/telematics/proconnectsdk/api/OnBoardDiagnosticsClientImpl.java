/*
 * On-board diagnostics client that keeps the raw binder as its service: createFrom returns it
 * unchanged, so a connection makes service non-null and the base class hands the client to every
 * getter waiting for it.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service.OnBoardDiagnosticsClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Client of the on-board diagnostics sub-service as ProConnectSdk creates it.
 * OnBoardDiagnosticsClient declares no calls, so the service is kept as the plain binder.
 */
class OnBoardDiagnosticsClientImpl extends AbstractClientImpl<IBinder> implements OnBoardDiagnosticsClient {

    OnBoardDiagnosticsClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    IBinder createFrom(@NonNull final IBinder serviceBinder) {
        return serviceBinder;
    }
}
