/*
 * Exposes a remote text-message service to SDK callers by wrapping each operation in an anonymous
 * ClientCall or ClientCallWithoutResult and passing it to the inherited execute method. createFrom
 * turns the bound IBinder into the TextMessageServiceAidl interface, and every doIt body reaches
 * the service through the inherited service field, so those bodies depend on that field being set
 * before execute runs them. The identity each doIt forwards arrives from execute as ci rather than
 * being captured here. Operations that return a value pass the OnResultStubImpl cb to the service
 * as the channel it answers on. Callback registrations come in set/remove pairs.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageDeleted;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageClient;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageServiceAidl;

import java.util.List;

/**
 * The type argument binds the base class to TextMessageServiceAidl, which is why service inside
 * each doIt offers the text-message calls.
 */
class TextMessageClientImpl extends AbstractClientImpl<TextMessageServiceAidl> implements TextMessageClient {
    /**
     * Only hands the identity to the base class; this class keeps no state of its own.
     */
    TextMessageClientImpl(@NonNull final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    TextMessageServiceAidl createFrom(@NonNull final IBinder serviceBinder) {
        // Stub.asInterface gives back the service's local object when the binder lives in this
        // process and a proxy otherwise; it is the only place this class names the binder's
        // interface type.
        return TextMessageServiceAidl.Stub.asInterface(serviceBinder);
    }

    @Override
    public void setOnNewTextMessageCallback(@NonNull final Callback<TextMessage> callback) {
        // Uses the two-argument execute: the caller's callback goes to execute next to the
        // ClientCall, while the service only ever receives cb, so notifications reach the caller
        // through whatever link execute makes between cb and callback.
        execute(callback, new ClientCall<TextMessage>() {
            @Override
            public void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TextMessage> cb) throws RemoteException {
                // doIt declares RemoteException so a binder failure propagates out to execute
                // instead of being handled here.
                service.setOnNewTextMessageCallback(ci, cb);
            }
        });
    }

    @Override
    public void removeOnNewTextMessageCallback() {
        // Only the identity is sent and no callback object is passed, so the service must pick the
        // registration to drop from ci alone.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull CallerIdentity ci) throws RemoteException {
                service.removeOnNewTextMessageCallback(ci);
            }
        });
    }

    @Override
    public void setOnTextMessageUpdatedCallback(@NonNull final Callback<TextMessage> callback) {
        // Same pattern as the new-message registration, with a separate set/remove pair on the
        // service side.
        execute(callback, new ClientCall<TextMessage>() {
            @Override
            public void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TextMessage> cb) throws RemoteException {
                service.setOnTextMessageUpdatedCallback(ci, cb);
            }
        });
    }

    @Override
    public void removeOnTextMessageUpdatedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull CallerIdentity ci) throws RemoteException {
                service.removeOnTextMessageUpdatedCallback(ci);
            }
        });
    }

    @Override
    public void setOnTextMessageDeletedCallback(@NonNull final Callback<TextMessageDeleted> callback) {
        // The callback type is TextMessageDeleted, not TextMessage, matching what
        // deleteTextMessage returns.
        execute(callback, new ClientCall<TextMessageDeleted>() {
            @Override
            public void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TextMessageDeleted> cb) throws RemoteException {
                service.setOnTextMessageDeletedCallback(ci, cb);
            }
        });
    }

    @Override
    public void removeOnTextMessageDeletedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull final CallerIdentity ci) throws RemoteException {
                service.removeOnTextMessageDeletedCallback(ci);
            }
        });
    }

    @NonNull
    @Override
    public List<TextMessage> getTextMessageList() {
        // The single-argument execute returns the value typed by the ClientCall, here the list;
        // doIt returns nothing, so the answer comes back only through cb.
        return execute(new ClientCall<List<TextMessage>>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<List<TextMessage>> cb) throws RemoteException {
                service.getTextMessageList(ci, cb);
            }
        });
    }

    @NonNull
    @Override
    public TextMessageSendStatus sendTextMessage(@NonNull final SendTextMessageRequest sendTextMessageRequest) {
        return execute(new ClientCall<TextMessageSendStatus>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TextMessageSendStatus> cb) throws RemoteException {
                // The request is captured from the enclosing method and passed through
                // AssertTool.notNull inside doIt, so that call runs when execute invokes doIt, not
                // when sendTextMessage is entered.
                service.sendTextMessage(ci, AssertTool.notNull(sendTextMessageRequest), cb);
            }
        });
    }

    @NonNull
    @Override
    public TextMessage setTextMessageNotified(@NonNull final SetTextMessageNotifiedRequest setTextMessageNotifiedRequest) {
        return execute(new ClientCall<TextMessage>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TextMessage> cb) throws RemoteException {
                // As in sendTextMessage, the request passes through AssertTool.notNull only once
                // execute runs doIt.
                service.setTextMessageNotified(ci, AssertTool.notNull(setTextMessageNotifiedRequest), cb);
            }
        });
    }

    @NonNull
    @Override
    public TextMessageDeleted deleteTextMessage(@NonNull final DeleteTextMessageRequest deleteTextMessageRequest) {
        return execute(new ClientCall<TextMessageDeleted>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TextMessageDeleted> cb) throws RemoteException {
                // The result type is TextMessageDeleted, the same type the deleted-message
                // callback receives.
                service.deleteTextMessage(ci, AssertTool.notNull(deleteTextMessageRequest), cb);
            }
        });
    }

    @NonNull
    @Override
    public Long getNumberOfUnreadMessages() {
        // Long is boxed because a generic type argument such as ClientCall's cannot be a
        // primitive.
        return execute(new ClientCall<Long>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<Long> cb) throws RemoteException {
                service.getNumberOfUnreadMessages(ci, cb);
            }
        });
    }

    @NonNull
    @Override
    public TextMessage setTextMessageRead(@NonNull final SetTextMessageReadRequest setTextMessageReadRequest) {
        return execute(new ClientCall<TextMessage>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TextMessage> cb) throws RemoteException {
                service.setTextMessageRead(ci, setTextMessageReadRequest, cb);
            }
        });
    }

    @Override
    public void setOnTextStatusMessageListReconfiguredCallback(@NonNull final Callback<List<TextStatusMessage>> callback) {
        // Unlike the other registrations here, each delivery to this callback carries a whole List
        // of TextStatusMessage rather than a single item.
        execute(callback, new ClientCall<List<TextStatusMessage>>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<List<TextStatusMessage>> cb) throws RemoteException {
                service.setOnTextStatusMessageListReconfiguredCallback(ci, cb);
            }
        });
    }

    @Override
    public void removeOnTextStatusMessageListReconfiguredCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(@NonNull final CallerIdentity ci) throws RemoteException {
                // Removes only the list-reconfigured registration; the text-message callbacks
                // above are removed through their own calls.
                service.removeOnTextStatusMessageListReconfiguredCallback(ci);
            }
        });
    }

    @NonNull
    @Override
    public List<TextStatusMessage> getTextStatusMessageList() {
        return execute(new ClientCall<List<TextStatusMessage>>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<List<TextStatusMessage>> cb) throws RemoteException {
                service.getTextStatusMessageList(ci, cb);
            }
        });
    }

    @NonNull
    @Override
    public TextStatusMessageSendStatus sendTextStatusMessage(@NonNull final SendTextStatusMessageRequest sendTextStatusMessageRequest) {
        return execute(new ClientCall<TextStatusMessageSendStatus>() {
            @Override
            protected void doIt(@NonNull final CallerIdentity ci, @NonNull final OnResultStubImpl<TextStatusMessageSendStatus> cb) throws RemoteException {
                // The request goes through AssertTool.notNull when execute runs doIt, and the
                // answer comes back through cb as a TextStatusMessageSendStatus.
                service.sendTextStatusMessage(ci, AssertTool.notNull(sendTextStatusMessageRequest), cb);
            }
        });
    }
}
