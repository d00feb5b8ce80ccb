/*
 * Defines the binder contract for vehicle details and both of its ends. Stub decodes incoming
 * parcels into calls on the service's implementation, and Proxy, obtained through
 * Stub.asInterface, encodes calls through BinderTool.transact. The three codes and DESCRIPTOR must
 * match on both ends. Each call is laid out as the caller identity followed, except for a removal,
 * by an OnResultAidl.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.BinderTool;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Vehicle details sub-service of the PRO.connect services.
 * <p>
 * The binder interface in the form the aidl tool gives (see BinderTool). All methods return nothing;
 * a result goes to the OnResultAidl passed in.
 */
public interface VehicleDetailsServiceAidl extends IInterface {
    void getVehicleDetails(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOnVehicleDetailsChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnVehicleDetailsChangedCallback(CallerIdentity callerIdentity) throws RemoteException;

    /**
     * Binder of the service side, and asInterface for the client side.
     */
    abstract class Stub extends Binder implements VehicleDetailsServiceAidl {
        /**
         * The same token serves attachInterface, queryLocalInterface and enforceInterface, so it
         * must never change on one side without the other.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsServiceAidl";
        /**
         * The codes run 1, 2 and 3 from FIRST_CALL_TRANSACTION, and onTransact accepts exactly
         * that range.
         */
        static final int TRANSACTION_getVehicleDetails = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setOnVehicleDetailsChangedCallback = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeOnVehicleDetailsChangedCallback = FIRST_CALL_TRANSACTION + 2;

        /**
         * Attaching under DESCRIPTOR lets asInterface, when called in the same process, return
         * this object directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, a proxy for one of another process, null for
         * null.
         */
        public static VehicleDetailsServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process has no local interface, so null fails the instanceof
            // test and a Proxy is built.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof VehicleDetailsServiceAidl ? (VehicleDetailsServiceAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For example, code 4 or any framework code lies outside 1..3 and goes untouched to
            // Binder's default handling.
            if (code < TRANSACTION_getVehicleDetails || code > TRANSACTION_removeOnVehicleDetailsChangedCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the token the caller wrote differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // The identity comes before everything else for all three codes, so it is read once up
            // front.
            final CallerIdentity callerIdentity = data.readTypedObject(CallerIdentity.CREATOR);
            switch (code) {
                case TRANSACTION_getVehicleDetails:
                    getVehicleDetails(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnVehicleDetailsChangedCallback:
                    setOnVehicleDetailsChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnVehicleDetailsChangedCallback:
                    removeOnVehicleDetailsChangedCallback(callerIdentity);
                    break;
            }
            // Success is reported even though nothing is written; the vehicle details come back
            // through the OnResultAidl.
            reply.writeNoException();
            return true;
        }

        /**
         * Used for binders of other processes, and it holds only the remote binder.
         */
        private static class Proxy implements VehicleDetailsServiceAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void getVehicleDetails(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // Sends the identity and then the callback, which is the order the
                // getVehicleDetails case reads them in.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getVehicleDetails, callerIdentity, cb);
            }

            @Override
            public void setOnVehicleDetailsChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnVehicleDetailsChangedCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnVehicleDetailsChangedCallback(CallerIdentity callerIdentity) throws RemoteException {
                // No callback is sent for a removal, which matches the case that reads only the
                // identity.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnVehicleDetailsChangedCallback, callerIdentity);
            }
        }
    }
}
