/*
 * Lets SDK callers query version information from a remote service by wrapping the service's
 * getVersion call in a ClientCall run through the inherited execute. createFrom supplies the
 * VersionServiceAidl interface that the service field uses.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.version.parcelable.VersionInfo;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionClient;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl;

class VersionClientImpl extends AbstractClientImpl<VersionServiceAidl> implements VersionClient {

    VersionClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @NonNull
    @Override
    public VersionInfo getVersion() {
        // The VersionInfo that execute returns comes from cb, since doIt returns nothing.
        return execute(new ClientCall<VersionInfo>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<VersionInfo> cb) throws RemoteException {
                service.getVersion(ci, cb);
            }
        });
    }

    @Override
    VersionServiceAidl createFrom(@NonNull final IBinder serviceBinder) {
        // Stub.asInterface returns a local object or a binder proxy, depending on which process
        // holds the binder.
        return VersionServiceAidl.Stub.asInterface(serviceBinder);
    }
}
