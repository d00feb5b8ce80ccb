/*
 * Binder contract for the driver sub-service, on both sides of the connection. A client gets a
 * DriverServiceAidl from asInterface: this is the service object itself within one process, or a
 * Proxy that forwards each call through BinderTool.transact. In the service process,
 * Stub.onTransact decodes the incoming parcel and calls the matching abstract method of the
 * subclass. Results never travel in the reply; the service answers later through the OnResultAidl
 * it received.
 */
package com.obsatro.telematics.proconnectsdk.commons.driver.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.BinderTool;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Driver sub-service of the PRO.connect services: the logged-in driver and its changes.
 * <p>
 * The binder interface in the form the aidl tool gives (see BinderTool). All methods return nothing;
 * a result goes to the OnResultAidl passed in.
 */
public interface DriverServiceAidl extends IInterface {
    void getDriver(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOnDriverChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;

    /**
     * Binder of the service side, and asInterface for the client side.
     */
    abstract class Stub extends Binder implements DriverServiceAidl {
        /**
         * Interface token, passed to BinderTool.transact and checked by enforceInterface on the
         * receiving side, so both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverServiceAidl";
        /**
         * The transaction codes are consecutive from FIRST_CALL_TRANSACTION. The range check in
         * onTransact relies on that, so a new method needs the next code and a wider check.
         */
        static final int TRANSACTION_getDriver = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setOnDriverChangedCallback = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, a proxy for one of another process, null for
         * null.
         */
        public static DriverServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means both sides live in this process, and calls go straight to the
            // object without parcelling.
            return iin instanceof DriverServiceAidl ? (DriverServiceAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the two known ones, such as the system's own transactions, go to
            // Binder's default handling.
            if (code < TRANSACTION_getDriver || code > TRANSACTION_setOnDriverChangedCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Every call carries the caller identity first, possibly null, and then the callback.
            // The layout that BinderTool.transact writes has to follow this order.
            final CallerIdentity callerIdentity = data.readTypedObject(CallerIdentity.CREATOR);
            switch (code) {
                case TRANSACTION_getDriver:
                    getDriver(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnDriverChangedCallback:
                    setOnDriverChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
            }
            // Only reports that no exception happened; the result itself comes through the
            // callback, possibly later.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DriverServiceAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void getDriver(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getDriver, callerIdentity, cb);
            }

            @Override
            public void setOnDriverChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnDriverChangedCallback, callerIdentity, cb);
            }
        }
    }
}
