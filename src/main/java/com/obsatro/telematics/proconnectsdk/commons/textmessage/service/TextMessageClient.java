/*
 * Declares the in-process contract of the text message sub-service: calls that return their result
 * directly, plus one callback per event kind that a setOn method registers and the matching
 * removeOn method drops. Each method has a same-named counterpart in TextMessageServiceAidl, which
 * adds a CallerIdentity and hands any result to an OnResultAidl instead of returning it.
 * Registration and removal come in pairs and take no token, so a removal names only the event kind
 * and never a particular callback.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.service;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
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

import java.util.List;

/**
 * Client of the text message sub-service: text messages to and from the driver, and text status
 * messages.
 */
public interface TextMessageClient extends InitializableClient {
    /**
     * New, updated and deleted messages each have their own callback; a deletion reports a
     * TextMessageDeleted rather than the TextMessage itself.
     */
    void setOnNewTextMessageCallback(@NonNull Callback<TextMessage> callback);

    void removeOnNewTextMessageCallback();

    void setOnTextMessageUpdatedCallback(@NonNull Callback<TextMessage> callback);

    void removeOnTextMessageUpdatedCallback();

    void setOnTextMessageDeletedCallback(@NonNull Callback<TextMessageDeleted> callback);

    void removeOnTextMessageDeletedCallback();

    /**
     * Returns the current list in one piece; changes made after this call are reported through the
     * three message callbacks above.
     */
    @NonNull
    List<TextMessage> getTextMessageList();

    @NonNull
    TextMessageSendStatus sendTextMessage(@NonNull SendTextMessageRequest sendTextMessageRequest);

    @NonNull
    TextMessage setTextMessageNotified(@NonNull SetTextMessageNotifiedRequest setTextMessageNotifiedRequest);

    @NonNull
    TextMessageDeleted deleteTextMessage(@NonNull DeleteTextMessageRequest deleteTextMessageRequest);

    @NonNull
    Long getNumberOfUnreadMessages();

    @NonNull
    TextMessage setTextMessageRead(@NonNull SetTextMessageReadRequest setTextMessageReadRequest);

    /**
     * Status messages have no per-item events: when the list is reconfigured, the callback
     * receives the complete new list.
     */
    void setOnTextStatusMessageListReconfiguredCallback(@NonNull Callback<List<TextStatusMessage>> callback);

    void removeOnTextStatusMessageListReconfiguredCallback();

    @NonNull
    List<TextStatusMessage> getTextStatusMessageList();

    @NonNull
    TextStatusMessageSendStatus sendTextStatusMessage(@NonNull SendTextStatusMessageRequest sendTextStatusMessageRequest);
}
