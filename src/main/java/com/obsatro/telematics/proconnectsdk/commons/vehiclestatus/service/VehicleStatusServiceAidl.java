/*
 * Defines the binder contract for vehicle status and both of its ends. A service subclasses Stub,
 * whose onTransact decodes each parcel and calls the matching abstract method. A client receives a
 * Proxy from Stub.asInterface, and the Proxy encodes each call through BinderTool.transact. The
 * codes and DESCRIPTOR are shared by both ends, so they change only together. Every call is laid
 * out as a CallerIdentity plus, for readings and registrations, an OnResultAidl; removals carry
 * the identity alone.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.BinderTool;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Vehicle status sub-service of the PRO.connect services: single readings, and change callbacks
 * for each value kind.
 * <p>
 * The binder interface in the form the aidl tool gives (see BinderTool). All methods return nothing;
 * a result goes to the OnResultAidl passed in.
 */
public interface VehicleStatusServiceAidl extends IInterface {
    /**
     * The three readings return nothing directly; each value is delivered to the OnResultAidl
     * passed with the call.
     */
    void getVin(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void getIgnitionStatus(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void getTimeSinceEngineStart(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    /**
     * There are six registrations, one per value kind, and each has a removal below in the same
     * kind order.
     */
    void setOnDistanceSinceIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOnEngineHoursSinceIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOnIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOnTotalDistanceChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOnTotalEngineHoursChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOnVehicleSpeedChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    /**
     * Removals take no OnResultAidl, so a removal names only the caller and the value kind.
     */
    void removeOnDistanceSinceIgnitionChangedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void removeOnEngineHoursSinceIgnitionChangedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void removeOnIgnitionChangedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void removeOnTotalDistanceChangedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void removeOnTotalEngineHoursChangedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void removeOnVehicleSpeedChangedCallback(CallerIdentity callerIdentity) throws RemoteException;

    /**
     * Binder of the service side, and asInterface for the client side.
     */
    abstract class Stub extends Binder implements VehicleStatusServiceAidl {
        /**
         * The token is registered by attachInterface, looked up by queryLocalInterface and checked
         * by enforceInterface, so client and service must carry the identical string.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusServiceAidl";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION, which is 1: the readings take 1
         * to 3, the registrations 4 to 9 and the removals 10 to 15.
         */
        static final int TRANSACTION_getVin = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getIgnitionStatus = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getTimeSinceEngineStart = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setOnDistanceSinceIgnitionChangedCallback = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setOnEngineHoursSinceIgnitionChangedCallback = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setOnIgnitionChangedCallback = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setOnTotalDistanceChangedCallback = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setOnTotalEngineHoursChangedCallback = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setOnVehicleSpeedChangedCallback = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_removeOnDistanceSinceIgnitionChangedCallback = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_removeOnEngineHoursSinceIgnitionChangedCallback = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_removeOnIgnitionChangedCallback = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_removeOnTotalDistanceChangedCallback = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_removeOnTotalEngineHoursChangedCallback = FIRST_CALL_TRANSACTION + 13;
        /**
         * This is the highest code and the upper bound in onTransact. A new method goes at
         * FIRST_CALL_TRANSACTION + 15, and the bound must move to it; otherwise the new code is
         * passed to Binder's default handling.
         */
        static final int TRANSACTION_removeOnVehicleSpeedChangedCallback = FIRST_CALL_TRANSACTION + 14;

        /**
         * Attaching under DESCRIPTOR is what lets asInterface, in the same process, hand back this
         * Stub and skip parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, a proxy for one of another process, null for
         * null.
         */
        public static VehicleStatusServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Yields this Stub only for a binder attached in this process; otherwise null fails
            // the instanceof test and a Proxy wraps the binder.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof VehicleStatusServiceAidl ? (VehicleStatusServiceAidl) iin : new Proxy(obj);
        }

        /**
         * The Stub is its own binder, whereas Proxy.asBinder returns the remote binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1..15 are left to Binder before any parcel data is read; for example,
            // code 16 or INTERFACE_TRANSACTION goes to super.onTransact.
            if (code < TRANSACTION_getVin || code > TRANSACTION_removeOnVehicleSpeedChangedCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller wrote a different interface token, so no
            // argument is read for a foreign call.
            data.enforceInterface(DESCRIPTOR);
            // Every code starts with the identity, so it is read once here; a null marker in the
            // parcel gives null, which is passed on unchanged.
            final CallerIdentity callerIdentity = data.readTypedObject(CallerIdentity.CREATOR);
            // All fifteen in-range codes have a case, so there is no default; a code added inside
            // the range without a case would succeed and do nothing.
            switch (code) {
                case TRANSACTION_getVin:
                    getVin(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getIgnitionStatus:
                    // Readings and registrations share one layout, the identity and then the
                    // callback, so they differ only by code.
                    getIgnitionStatus(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getTimeSinceEngineStart:
                    getTimeSinceEngineStart(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnDistanceSinceIgnitionChangedCallback:
                    // A registration code reads one callback after the identity, just as the
                    // readings do.
                    setOnDistanceSinceIgnitionChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnEngineHoursSinceIgnitionChangedCallback:
                    setOnEngineHoursSinceIgnitionChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnIgnitionChangedCallback:
                    setOnIgnitionChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnTotalDistanceChangedCallback:
                    setOnTotalDistanceChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnTotalEngineHoursChangedCallback:
                    setOnTotalEngineHoursChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnVehicleSpeedChangedCallback:
                    // Speed is the last registration, code 9, and the removals start right after
                    // it at 10.
                    setOnVehicleSpeedChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnDistanceSinceIgnitionChangedCallback:
                    // Removal codes read nothing beyond the identity.
                    removeOnDistanceSinceIgnitionChangedCallback(callerIdentity);
                    break;
                case TRANSACTION_removeOnEngineHoursSinceIgnitionChangedCallback:
                    removeOnEngineHoursSinceIgnitionChangedCallback(callerIdentity);
                    break;
                case TRANSACTION_removeOnIgnitionChangedCallback:
                    removeOnIgnitionChangedCallback(callerIdentity);
                    break;
                case TRANSACTION_removeOnTotalDistanceChangedCallback:
                    removeOnTotalDistanceChangedCallback(callerIdentity);
                    break;
                case TRANSACTION_removeOnTotalEngineHoursChangedCallback:
                    removeOnTotalEngineHoursChangedCallback(callerIdentity);
                    break;
                case TRANSACTION_removeOnVehicleSpeedChangedCallback:
                    removeOnVehicleSpeedChangedCallback(callerIdentity);
                    break;
            }
            // Only the no-exception marker goes back; readings and changes reach the caller
            // through its OnResultAidl.
            reply.writeNoException();
            return true;
        }

        /**
         * Wrapper for a binder of another process; each method is a single BinderTool.transact
         * call with this interface's token and code.
         */
        private static class Proxy implements VehicleStatusServiceAidl {
            /**
             * The remote binder given to asInterface, returned as is by asBinder.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than the Proxy, so writing this interface into
                // a parcel sends the service's binder.
                return remote;
            }

            @Override
            public void getVin(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // Sends the identity and then the callback under code 1, which is the order the
                // getVin case reads them in.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getVin, callerIdentity, cb);
            }

            @Override
            public void getIgnitionStatus(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getIgnitionStatus, callerIdentity, cb);
            }

            @Override
            public void getTimeSinceEngineStart(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getTimeSinceEngineStart, callerIdentity, cb);
            }

            @Override
            public void setOnDistanceSinceIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // The first registration, code 4; its Stub case reads the identity and the
                // callback in the same order.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnDistanceSinceIgnitionChangedCallback, callerIdentity, cb);
            }

            @Override
            public void setOnEngineHoursSinceIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnEngineHoursSinceIgnitionChangedCallback, callerIdentity, cb);
            }

            @Override
            public void setOnIgnitionChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnIgnitionChangedCallback, callerIdentity, cb);
            }

            @Override
            public void setOnTotalDistanceChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnTotalDistanceChangedCallback, callerIdentity, cb);
            }

            @Override
            public void setOnTotalEngineHoursChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnTotalEngineHoursChangedCallback, callerIdentity, cb);
            }

            @Override
            public void setOnVehicleSpeedChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnVehicleSpeedChangedCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnDistanceSinceIgnitionChangedCallback(CallerIdentity callerIdentity) throws RemoteException {
                // The first removal, code 10; only the identity is sent, which matches a case that
                // reads nothing after it.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnDistanceSinceIgnitionChangedCallback, callerIdentity);
            }

            @Override
            public void removeOnEngineHoursSinceIgnitionChangedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnEngineHoursSinceIgnitionChangedCallback, callerIdentity);
            }

            @Override
            public void removeOnIgnitionChangedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnIgnitionChangedCallback, callerIdentity);
            }

            @Override
            public void removeOnTotalDistanceChangedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnTotalDistanceChangedCallback, callerIdentity);
            }

            @Override
            public void removeOnTotalEngineHoursChangedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnTotalEngineHoursChangedCallback, callerIdentity);
            }

            @Override
            public void removeOnVehicleSpeedChangedCallback(CallerIdentity callerIdentity) throws RemoteException {
                // The highest code, 15, which is the upper bound that onTransact checks.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnVehicleSpeedChangedCallback, callerIdentity);
            }
        }
    }
}
