/*
 * Writes the request side of a binder call in the layout the hand-written stubs read: the
 * interface token, then each parcelable as a typed object, then an optional callback binder. The
 * public overloads fix the argument count and whether a callback follows; readCallback is the
 * stub-side counterpart for that last field.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Marshalling shared by the binder interfaces of the sub-services (OnResultAidl and the *Aidl
 * service interfaces). They are written out by hand in the form the aidl tool gives, as .aidl
 * files cannot name their parcelables: those live in packages named "parcelable", a keyword of
 * the aidl grammar. A call carries its parcelables in order, then the result callback if the
 * method takes one.
 */
public final class BinderTool
{
    private BinderTool()
    {
    }

    /** Proxy side of a method that takes one parcelable and nothing else. */
    public static void transact(IBinder remote, String descriptor, int code, Parcelable arg) throws RemoteException
    {
        // No callback field is written, which is what OnResultAidl's own calls need.
        transact(remote, descriptor, code, new Parcelable[] { arg }, false, null);
    }

    /** Proxy side of a method that takes the caller identity and a result callback. */
    public static void transact(IBinder remote, String descriptor, int code, Parcelable arg, IInterface cb)
            throws RemoteException
    {
        transact(remote, descriptor, code, new Parcelable[] { arg }, true, cb);
    }

    /** Proxy side of a method that takes the caller identity, a request and a result callback. */
    public static void transact(IBinder remote, String descriptor, int code, Parcelable arg, Parcelable request,
            IInterface cb) throws RemoteException
    {
        // Parcelables go in argument order, so for (identity, request, cb) the parcel holds the
        // token, identity, request and then the cb binder.
        transact(remote, descriptor, code, new Parcelable[] { arg, request }, true, cb);
    }

    private static void transact(IBinder remote, String descriptor, int code, Parcelable[] args, boolean withCallback,
            IInterface cb) throws RemoteException
    {
        // Both parcels come from the system pool and are recycled in finally, even when transact
        // or readException throws.
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try
        {
            // The receiving stub's enforceInterface checks this token before it reads anything
            // else.
            data.writeInterfaceToken(descriptor);
            for (final Parcelable arg : args)
            {
                // writeTypedObject writes a null marker or the object, so a null argument travels
                // and readTypedObject on the stub side returns null.
                data.writeTypedObject(arg, 0);
            }
            if (withCallback)
            {
                // A null callback is written as a null binder, so the field is present either way
                // and the parcel layout does not change.
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
            }
            // Flags 0 make a two-way call that waits for the stub to finish; readException then
            // rethrows any exception the stub wrote into reply.
            remote.transact(code, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /** Stub side: the result callback that the proxy wrote last. */
    public static OnResultAidl readCallback(Parcel data)
    {
        // Must be read after the parcelables, in the same order they were written above.
        return OnResultAidl.Stub.asInterface(data.readStrongBinder());
    }
}
