/*
 * Defines the route sub-service as a binder interface with three calls: register a route callback,
 * remove it, and request routes. Proxy forwards each call with its code through
 * BinderTool.transact. Stub.onTransact reads the CallerIdentity first, then the callback for a
 * registration, and calls the implementation; the reply carries only the no-exception marker.
 * requestRoutes carries no callback of its own, so a caller needs a registered callback before
 * requesting.
 */
package com.obsatro.telematics.proconnectsdk.commons.route.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.BinderTool;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Route sub-service of the PRO.connect services. Routes arrive through the registered callback,
 * a long one in several parts.
 * <p>
 * The binder interface in the form the aidl tool gives (see BinderTool). All methods return nothing;
 * a result goes to the OnResultAidl passed in.
 */
public interface RouteServiceAidl extends IInterface {
    void setOnRouteReceivedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnRouteReceivedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void requestRoutes(CallerIdentity callerIdentity) throws RemoteException;

    /**
     * Binder of the service side, and asInterface for the client side.
     */
    abstract class Stub extends Binder implements RouteServiceAidl {
        /**
         * Interface token checked by enforceInterface; it must be identical in the client and
         * service builds.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.route.service.RouteServiceAidl";
        /**
         * The codes are 1, 2 and 3, since FIRST_CALL_TRANSACTION is 1. onTransact's range check
         * relies on requestRoutes being last, so a new method would take code 4 and become the new
         * upper bound.
         */
        static final int TRANSACTION_setOnRouteReceivedCallback = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeOnRouteReceivedCallback = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestRoutes = FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, a proxy for one of another process, null for
         * null.
         */
        public static RouteServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in this process returns the Stub attached in the constructor; a remote one
            // returns null and is wrapped in a Proxy.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof RouteServiceAidl ? (RouteServiceAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes other than 1 to 3 go to Binder.onTransact, which answers platform codes such
            // as the interface query.
            if (code < TRANSACTION_setOnRouteReceivedCallback || code > TRANSACTION_requestRoutes) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Read for all three codes before the switch. It is null if the sender wrote null.
            final CallerIdentity callerIdentity = data.readTypedObject(CallerIdentity.CREATOR);
            switch (code) {
                case TRANSACTION_setOnRouteReceivedCallback:
                    setOnRouteReceivedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnRouteReceivedCallback:
                    removeOnRouteReceivedCallback(callerIdentity);
                    break;
                case TRANSACTION_requestRoutes:
                    // No callback is read for this code, so nothing comes back on this transaction
                    // except the empty reply.
                    requestRoutes(callerIdentity);
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements RouteServiceAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setOnRouteReceivedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // Identity first, then the callback, the order in which onTransact reads them.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnRouteReceivedCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnRouteReceivedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnRouteReceivedCallback, callerIdentity);
            }

            @Override
            public void requestRoutes(CallerIdentity callerIdentity) throws RemoteException {
                // Sends only the identity, matching the single read for this code in onTransact.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_requestRoutes, callerIdentity);
            }
        }
    }
}
