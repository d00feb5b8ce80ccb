/*
 * Defines the binder contract of the text message sub-service and both of its ends. A service
 * extends Stub, whose onTransact unpacks each incoming parcel and calls the matching abstract
 * method. A client gets a Proxy from Stub.asInterface, and each Proxy method packs its arguments
 * through BinderTool.transact. Both ends share DESCRIPTOR and the TRANSACTION_ codes, so any
 * renumbering or reordering must reach client and service together. Every call carries a
 * CallerIdentity first, then an optional request, then an optional OnResultAidl, and Stub reads
 * them in exactly that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.BinderTool;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;

/**
 * Text message sub-service of the PRO.connect services: text messages to and from the driver, and
 * text status messages.
 * <p>
 * The binder interface in the form the aidl tool gives (see BinderTool). All methods return nothing;
 * a result goes to the OnResultAidl passed in.
 */
public interface TextMessageServiceAidl extends IInterface {
    /**
     * Each method mirrors the TextMessageClient method of the same name; the remove methods take
     * no OnResultAidl, so a removal reports nothing back through this interface.
     */
    void setOnNewTextMessageCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnNewTextMessageCallback(CallerIdentity callerIdentity) throws RemoteException;
    void setOnTextMessageUpdatedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnTextMessageUpdatedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void setOnTextMessageDeletedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnTextMessageDeletedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void getTextMessageList(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void sendTextMessage(CallerIdentity callerIdentity, SendTextMessageRequest request, OnResultAidl cb) throws RemoteException;
    void setTextMessageNotified(CallerIdentity callerIdentity, SetTextMessageNotifiedRequest request, OnResultAidl cb) throws RemoteException;
    void deleteTextMessage(CallerIdentity callerIdentity, DeleteTextMessageRequest request, OnResultAidl cb) throws RemoteException;
    void getNumberOfUnreadMessages(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setTextMessageRead(CallerIdentity callerIdentity, SetTextMessageReadRequest request, OnResultAidl cb) throws RemoteException;
    void setOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity) throws RemoteException;
    void getTextStatusMessageList(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void sendTextStatusMessage(CallerIdentity callerIdentity, SendTextStatusMessageRequest request, OnResultAidl cb) throws RemoteException;

    /**
     * Binder of the service side, and asInterface for the client side.
     */
    abstract class Stub extends Binder implements TextMessageServiceAidl {
        /**
         * This is the interface token: attachInterface registers it, queryLocalInterface looks it
         * up and enforceInterface checks it on every incoming call, so the string must be
         * identical in the client and service builds.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageServiceAidl";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION, which is 1, so this set runs from
         * 1 to 16; the range check in onTransact depends on that contiguity.
         */
        static final int TRANSACTION_setOnNewTextMessageCallback = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeOnNewTextMessageCallback = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setOnTextMessageUpdatedCallback = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeOnTextMessageUpdatedCallback = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setOnTextMessageDeletedCallback = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removeOnTextMessageDeletedCallback = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getTextMessageList = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_sendTextMessage = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setTextMessageNotified = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_deleteTextMessage = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getNumberOfUnreadMessages = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setTextMessageRead = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setOnTextStatusMessageListReconfiguredCallback = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_removeOnTextStatusMessageListReconfiguredCallback = FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getTextStatusMessageList = FIRST_CALL_TRANSACTION + 14;
        /**
         * This is the last code and the upper bound of the range check in onTransact. A new method
         * must take FIRST_CALL_TRANSACTION + 16, and that check must move to the new constant;
         * otherwise the new calls go to Binder's default handling.
         */
        static final int TRANSACTION_sendTextStatusMessage = FIRST_CALL_TRANSACTION + 15;

        /**
         * Registering this object under DESCRIPTOR is what lets asInterface, in the same process,
         * return the Stub itself instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, a proxy for one of another process, null for
         * null.
         */
        public static TextMessageServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface yields this Stub only when the binder lives in this process and
            // was attached under DESCRIPTOR. Otherwise null fails the instanceof test, a Proxy
            // wraps the raw binder, and every call is parceled.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof TextMessageServiceAidl ? (TextMessageServiceAidl) iin : new Proxy(obj);
        }

        /**
         * On the service side the Stub is its own binder, whereas Proxy.asBinder returns the
         * remote binder on the client side.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Answers every code in its range with true and an empty success reply; any result the
         * implementation produces has to be sent through the OnResultAidl.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1..16, including framework codes such as INTERFACE_TRANSACTION, go to
            // Binder's own handling before any parcel data is read. For example, code 17 fails the
            // upper check and reaches super.onTransact.
            if (code < TRANSACTION_setOnNewTextMessageCallback || code > TRANSACTION_sendTextStatusMessage) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the interface token the caller wrote; a mismatched descriptor throws
            // SecurityException here, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // CallerIdentity comes first for every code, so it is read once before the switch.
            // readTypedObject gives null when the parcel marks the value as null, and that null
            // reaches the implementation unchanged.
            final CallerIdentity callerIdentity = data.readTypedObject(CallerIdentity.CREATOR);
            // Every code inside the checked range has a case, so there is no default branch; a
            // constant added inside the range without a case would be answered as success and do
            // nothing.
            switch (code) {
                case TRANSACTION_setOnNewTextMessageCallback:
                    // BinderTool.readCallback reads the OnResultAidl that follows the identity in
                    // the parcel.
                    setOnNewTextMessageCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnNewTextMessageCallback:
                    // A removal carries only the identity, so nothing more is read from the
                    // parcel.
                    removeOnNewTextMessageCallback(callerIdentity);
                    break;
                case TRANSACTION_setOnTextMessageUpdatedCallback:
                    setOnTextMessageUpdatedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnTextMessageUpdatedCallback:
                    removeOnTextMessageUpdatedCallback(callerIdentity);
                    break;
                case TRANSACTION_setOnTextMessageDeletedCallback:
                    setOnTextMessageDeletedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnTextMessageDeletedCallback:
                    removeOnTextMessageDeletedCallback(callerIdentity);
                    break;
                case TRANSACTION_getTextMessageList:
                    getTextMessageList(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_sendTextMessage:
                    // The request is read before the callback because the Proxy hands
                    // BinderTool.transact the same order, and reads must match writes position for
                    // position or the parcel is misread.
                    sendTextMessage(callerIdentity, data.readTypedObject(SendTextMessageRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setTextMessageNotified:
                    setTextMessageNotified(callerIdentity, data.readTypedObject(SetTextMessageNotifiedRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_deleteTextMessage:
                    deleteTextMessage(callerIdentity, data.readTypedObject(DeleteTextMessageRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getNumberOfUnreadMessages:
                    getNumberOfUnreadMessages(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setTextMessageRead:
                    setTextMessageRead(callerIdentity, data.readTypedObject(SetTextMessageReadRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnTextStatusMessageListReconfiguredCallback:
                    setOnTextStatusMessageListReconfiguredCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnTextStatusMessageListReconfiguredCallback:
                    removeOnTextStatusMessageListReconfiguredCallback(callerIdentity);
                    break;
                case TRANSACTION_getTextStatusMessageList:
                    getTextStatusMessageList(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_sendTextStatusMessage:
                    sendTextStatusMessage(callerIdentity, data.readTypedObject(SendTextStatusMessageRequest.CREATOR), BinderTool.readCallback(data));
                    break;
            }
            // The reply holds only the no-exception marker and no value, so callers learn results
            // from the OnResultAidl alone.
            reply.writeNoException();
            return true;
        }

        /**
         * Client-side wrapper for a binder in another process; it keeps no state beyond that
         * binder and turns each call into one transaction.
         */
        private static class Proxy implements TextMessageServiceAidl {
            /**
             * The binder obtained from asInterface, returned unchanged by asBinder.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setOnNewTextMessageCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // Sends the identity and then the callback under this method's code; the Stub case
                // for the same code must read the same fields in the same order.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnNewTextMessageCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnNewTextMessageCallback(CallerIdentity callerIdentity) throws RemoteException {
                // Only the identity goes with a removal, which matches the Stub case that reads
                // nothing after it.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnNewTextMessageCallback, callerIdentity);
            }

            @Override
            public void setOnTextMessageUpdatedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnTextMessageUpdatedCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnTextMessageUpdatedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnTextMessageUpdatedCallback, callerIdentity);
            }

            @Override
            public void setOnTextMessageDeletedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnTextMessageDeletedCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnTextMessageDeletedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnTextMessageDeletedCallback, callerIdentity);
            }

            @Override
            public void getTextMessageList(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getTextMessageList, callerIdentity, cb);
            }

            @Override
            public void sendTextMessage(CallerIdentity callerIdentity, SendTextMessageRequest request, OnResultAidl cb) throws RemoteException {
                // The request sits between the identity and the callback, which is the layout the
                // sendTextMessage case in onTransact expects.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_sendTextMessage, callerIdentity, request, cb);
            }

            @Override
            public void setTextMessageNotified(CallerIdentity callerIdentity, SetTextMessageNotifiedRequest request, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setTextMessageNotified, callerIdentity, request, cb);
            }

            @Override
            public void deleteTextMessage(CallerIdentity callerIdentity, DeleteTextMessageRequest request, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_deleteTextMessage, callerIdentity, request, cb);
            }

            @Override
            public void getNumberOfUnreadMessages(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getNumberOfUnreadMessages, callerIdentity, cb);
            }

            @Override
            public void setTextMessageRead(CallerIdentity callerIdentity, SetTextMessageReadRequest request, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setTextMessageRead, callerIdentity, request, cb);
            }

            @Override
            public void setOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnTextStatusMessageListReconfiguredCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnTextStatusMessageListReconfiguredCallback, callerIdentity);
            }

            @Override
            public void getTextStatusMessageList(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getTextStatusMessageList, callerIdentity, cb);
            }

            @Override
            public void sendTextStatusMessage(CallerIdentity callerIdentity, SendTextStatusMessageRequest request, OnResultAidl cb) throws RemoteException {
                // Uses the highest code of this interface, which is the upper bound that
                // onTransact checks.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_sendTextStatusMessage, callerIdentity, request, cb);
            }
        }
    }
}
