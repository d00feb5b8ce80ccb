/*
 * Defines the single binder call getVersion and both of its ends. Stub.onTransact unpacks an
 * incoming transaction and calls the service's own getVersion, while Proxy packs a client call
 * through BinderTool.transact. Both sides must agree on DESCRIPTOR and TRANSACTION_getVersion. The
 * result never travels in the reply parcel; it goes through the OnResultAidl callback.
 */
package com.obsatro.telematics.proconnectsdk.commons.version.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.BinderTool;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Version sub-service of the PRO.connect services.
 * <p>
 * The binder interface in the form the aidl tool gives (see BinderTool). All methods return nothing;
 * a result goes to the OnResultAidl passed in.
 */
public interface VersionServiceAidl extends IInterface {
    void getVersion(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;

    /**
     * Binder of the service side, and asInterface for the client side.
     */
    abstract class Stub extends Binder implements VersionServiceAidl {
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl";
        /**
         * The only code this binder handles; onTransact passes any other code to Binder's default
         * handling.
         */
        static final int TRANSACTION_getVersion = FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, a proxy for one of another process, null for
         * null.
         */
        public static VersionServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Within the same process the Stub itself is returned, so calls skip parceling;
            // otherwise every call goes through a new Proxy.
            return iin instanceof VersionServiceAidl ? (VersionServiceAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_getVersion || code > TRANSACTION_getVersion) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller wrote another interface token, so a
            // mismatched client never reaches getVersion.
            data.enforceInterface(DESCRIPTOR);
            // Reads in the order the proxy passes its arguments to BinderTool.transact: caller
            // identity first, then the callback.
            final CallerIdentity callerIdentity = data.readTypedObject(CallerIdentity.CREATOR);
            getVersion(callerIdentity, BinderTool.readCallback(data));
            // Only the no-exception marker goes into the reply; any result reaches the caller
            // through the callback.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements VersionServiceAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void getVersion(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getVersion, callerIdentity, cb);
            }
        }
    }
}
