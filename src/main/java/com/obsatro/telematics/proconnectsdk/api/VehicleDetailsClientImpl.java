/*
 * Gives SDK callers the vehicle details held by a remote service through one query, one
 * change-callback registration and its removal. Each is wrapped as an anonymous call object and
 * run by the inherited execute. createFrom adapts the bound IBinder to VehicleDetailsServiceAidl,
 * the interface the service field exposes to every doIt.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsClient;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsServiceAidl;

class VehicleDetailsClientImpl extends AbstractClientImpl<VehicleDetailsServiceAidl> implements VehicleDetailsClient {

    VehicleDetailsClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }


    @NonNull
    @Override
    public VehicleDetails getVehicleDetails() {
        // The single-argument execute returns the VehicleDetails that the service delivers through
        // cb; doIt itself returns nothing.
        return execute(new ClientCall<VehicleDetails>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<VehicleDetails> cb) throws RemoteException {
                service.getVehicleDetails(ci, cb);
            }
        });
    }

    @Override
    public void setOnVehicleDetailsChangedCallback(@NonNull final Callback<VehicleDetails> callback) {
        // The caller's callback goes to execute, while the service only receives cb, so later
        // changes arrive by way of execute.
        execute(callback, new ClientCall<VehicleDetails>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<VehicleDetails> cb) throws RemoteException {
                service.setOnVehicleDetailsChangedCallback(ci, cb);
            }

        });
    }

    @Override
    public void removeOnVehicleDetailsChangedCallback() {
        // Only ci is sent, so the service identifies the registration to remove by caller
        // identity.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull final CallerIdentity ci) throws RemoteException {
                service.removeOnVehicleDetailsChangedCallback(ci);
            }
        });
    }

    @Override
    VehicleDetailsServiceAidl createFrom(@NonNull final IBinder serviceBinder) {
        // Stub.asInterface returns a local object or a binder proxy, depending on where the
        // service runs.
        return VehicleDetailsServiceAidl.Stub.asInterface(serviceBinder);
    }
}
