/*
 * Gives SDK callers vehicle status data from a remote service: three direct queries, plus six
 * value kinds that each have a set/remove callback pair. Every method wraps one service call in an
 * anonymous ClientCall or ClientCallWithoutResult and hands it to the inherited execute.
 * createFrom adapts the bound IBinder to VehicleStatusServiceAidl, the interface used through the
 * service field. Queries get their answer back through cb. Registrations pass the caller's
 * Callback to execute and cb to the service. Removals send only the caller identity.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.DistanceSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.EngineHoursSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.IgnitionStatus;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TimeSinceEngineStart;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalEngineHours;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.Vin;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusClient;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusServiceAidl;

class VehicleStatusClientImpl extends AbstractClientImpl<VehicleStatusServiceAidl> implements VehicleStatusClient {
    /**
     * Passes the identity to the base class and keeps nothing else, so every call depends on the
     * base class's state.
     */
    VehicleStatusClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    public Vin getVin() {
        // No @NonNull is declared on this return, so callers get no nullness guarantee from the
        // annotation; the value is whatever execute yields from cb.
        return execute(new ClientCall<Vin>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<Vin> cb) throws RemoteException {
                service.getVin(ci, cb);
            }
        });
    }

    @Override
    public IgnitionStatus getIgnitionStatus() {
        // Gives a one-off reading of the ignition status; setOnIgnitionChangedCallback delivers
        // the same IgnitionStatus type on each change.
        return execute(new ClientCall<IgnitionStatus>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<IgnitionStatus> cb) throws RemoteException {
                service.getIgnitionStatus(ci, cb);
            }
        });
    }

    @Override
    public TimeSinceEngineStart getTimeSinceEngineStart(){
        // Follows the same query pattern as getVin: doIt forwards ci and cb, and execute produces
        // the return value.
        return execute(new ClientCall<TimeSinceEngineStart>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TimeSinceEngineStart> cb) throws RemoteException {
                service.getTimeSinceEngineStart(ci, cb);
            }
        });
    }

    @Override
    VehicleStatusServiceAidl createFrom(@NonNull final IBinder serviceBinder) {
        // Stub.asInterface returns the local object when the binder is in this process and a proxy
        // otherwise.
        return VehicleStatusServiceAidl.Stub.asInterface(serviceBinder);
    }

    @Override
    public void setOnDistanceSinceIgnitionChangedCallback(@NonNull final Callback<DistanceSinceIgnitionOn> callback) {
        // The caller's callback stays with execute, and the service receives cb, so updates reach
        // the caller only through what execute connects.
        execute(callback, new ClientCall<DistanceSinceIgnitionOn>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<DistanceSinceIgnitionOn> cb) throws RemoteException {
                service.setOnDistanceSinceIgnitionChangedCallback(ci, cb);
            }
        });
    }

    @Override
    public void setOnEngineHoursSinceIgnitionChangedCallback(@NonNull final Callback<EngineHoursSinceIgnitionOn> callback) {
        // Same registration pattern; each value kind has its own service method, so registering
        // one does not register the others.
        execute(callback, new ClientCall<EngineHoursSinceIgnitionOn>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<EngineHoursSinceIgnitionOn> cb) throws RemoteException {
                service.setOnEngineHoursSinceIgnitionChangedCallback(ci, cb);
            }
        });
    }

    @Override
    public void setOnIgnitionChangedCallback(@NonNull final Callback<IgnitionStatus> callback) {
        // Shares its IgnitionStatus type with getIgnitionStatus, so a query and a notification
        // carry the same data type.
        execute(callback, new ClientCall<IgnitionStatus>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<IgnitionStatus> cb) throws RemoteException {
                service.setOnIgnitionChangedCallback(ci, cb);
            }
        });
    }

    @Override
    public void setOnTotalDistanceChangedCallback(@NonNull final Callback<TotalDistance> callback) {
        execute(callback, new ClientCall<TotalDistance>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TotalDistance> cb) throws RemoteException {
                service.setOnTotalDistanceChangedCallback(ci, cb);
            }
        });
    }

    @Override
    public void setOnTotalEngineHoursChangedCallback(@NonNull final Callback<TotalEngineHours> callback) {
        execute(callback, new ClientCall<TotalEngineHours>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TotalEngineHours> cb) throws RemoteException {
                service.setOnTotalEngineHoursChangedCallback(ci, cb);
            }
        });
    }

    @Override
    public void setOnVehicleSpeedChangedCallback(@NonNull final Callback<VehicleSpeed> callback) {
        execute(callback, new ClientCall<VehicleSpeed>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<VehicleSpeed> cb) throws RemoteException {
                service.setOnVehicleSpeedChangedCallback(ci, cb);
            }
        });
    }

    @Override
    public void removeOnDistanceSinceIgnitionChangedCallback() {
        // Removal passes only ci, so the service must find this registration by caller identity
        // alone.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull CallerIdentity ci) throws RemoteException {
                // doIt declares RemoteException so a binder failure propagates to execute rather
                // than being handled here.
                service.removeOnDistanceSinceIgnitionChangedCallback(ci);
            }
        });
    }

    @Override
    public void removeOnEngineHoursSinceIgnitionChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull CallerIdentity ci) throws RemoteException {
                service.removeOnEngineHoursSinceIgnitionChangedCallback(ci);
            }
        });
    }

    @Override
    public void removeOnIgnitionChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull CallerIdentity ci) throws RemoteException {
                // Drops only the ignition registration; the other five change callbacks need their
                // own remove calls.
                service.removeOnIgnitionChangedCallback(ci);
            }
        });
    }

    @Override
    public void removeOnTotalDistanceChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull CallerIdentity ci) throws RemoteException {
                service.removeOnTotalDistanceChangedCallback(ci);
            }
        });
    }

    @Override
    public void removeOnTotalEngineHoursChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull CallerIdentity ci) throws RemoteException {
                service.removeOnTotalEngineHoursChangedCallback(ci);
            }
        });
    }

    @Override
    public void removeOnVehicleSpeedChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull CallerIdentity ci) throws RemoteException {
                // This is the counterpart of setOnVehicleSpeedChangedCallback; each of the six set
                // calls above has exactly one remove method here.
                service.removeOnVehicleSpeedChangedCallback(ci);
            }
        });
    }
}
