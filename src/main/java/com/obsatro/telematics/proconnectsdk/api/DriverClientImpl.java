/*
 * Driver client: getDriver blocks through execute until the service answers, while
 * setOnDriverChangedCallback registers the app's callback and returns without waiting. Both fail
 * at once with ILLEGAL_CALL_NOT_INITIALIZED while the client is not connected.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;
import com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverClient;
import com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Exposes the driver service: the logged-in driver, and a callback for driver changes.
 */
class DriverClientImpl extends AbstractClientImpl<DriverServiceAidl> implements DriverClient {

    DriverClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    public Driver getDriver() {
        // Here the stub cb wraps a BlockingCallback, so the Driver returned is the payload of the
        // service's answer, and failures surface as the ErrorCodeException that execute documents.
        return execute(new ClientCall<Driver>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<Driver> cb) throws RemoteException {
                service.getDriver(ci, cb);
            }
        });
    }

    @Override
    public void setOnDriverChangedCallback(@NonNull final Callback<Driver> callback) {
        // Each change delivers the new driver, or null when the driver logged out.
        execute(callback, new ClientCall<Driver>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<Driver> cb) throws RemoteException {
                // The app's callback is wrapped in the stub, so its results arrive on the binder
                // thread that delivers them, not on the thread that registered.
                service.setOnDriverChangedCallback(ci, cb);
            }
        });
    }

    @Override
    DriverServiceAidl createFrom(@NonNull final IBinder serviceBinder) {
        // In the aidl form, asInterface gives the service object itself when it lives in this
        // process and a proxy otherwise.
        return DriverServiceAidl.Stub.asInterface(serviceBinder);
    }
}
