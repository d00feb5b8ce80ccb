/*
 * Binder interface of the answer channel in the aidl form. Stub is the receiving side and
 * dispatches onTransact by code to onResult or onFailure; Proxy is the sending side and writes the
 * same codes through BinderTool. asInterface chooses between the two. The descriptor and the codes
 * must match on both sides, or enforceInterface or the default branch rejects the call.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.Result;

/**
 * Answer channel of every PRO.connect service call: the service calls onResult with the payload
 * wrapped in a Result, or onFailure. A registered callback receives one onResult per event.
 */
public interface OnResultAidl extends IInterface
{
    void onResult(Result result) throws RemoteException;

    void onFailure(ErrorInfo errorInfo) throws RemoteException;

    abstract class Stub extends Binder implements OnResultAidl
    {
        /**
         * Written by the proxy, checked by enforceInterface, and used as the key under which
         * attachInterface registers the local object.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.OnResultAidl";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and the next is one higher; both sides use these
         * same constants.
         */
        static final int TRANSACTION_onResult = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailure = FIRST_CALL_TRANSACTION + 1;

        public Stub()
        {
            // After this, queryLocalInterface with DESCRIPTOR returns this object, and asInterface
            // relies on that.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, a proxy for one of another process, null
         * for null.
         */
        public static OnResultAidl asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Within the same process the stub is called directly, without parcels; otherwise
            // calls go through a Proxy over the binder.
            return iin instanceof OnResultAidl ? (OnResultAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single typed object written by the one-parcelable
                    // BinderTool.transact; no callback follows it.
                    onResult(data.readTypedObject(Result.CREATOR));
                    break;
                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    onFailure(data.readTypedObject(ErrorInfo.CREATOR));
                    break;
                default:
                    // Unknown codes go to Binder, which handles the system's own transactions and
                    // returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
            // Marks success so that the sender's readException returns normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements OnResultAidl
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returning the remote binder means that passing this proxy on sends the original
                // object.
                return remote;
            }

            @Override
            public void onResult(Result result) throws RemoteException
            {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_onResult, result);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) throws RemoteException
            {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_onFailure, errorInfo);
            }
        }
    }
}
