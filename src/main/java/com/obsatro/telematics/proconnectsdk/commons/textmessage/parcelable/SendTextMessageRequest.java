/*
 * Carries the text of one outgoing message across a Parcel, written and read back as a single
 * string tagged Version.V_1_0.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request to send a text message.
 */
public final class SendTextMessageRequest extends VersionableParcel {

    /**
     * createFromParcel goes through wrap(in), so the private constructor sees the version the
     * parcel was written with.
     */
    public static final Parcelable.Creator<SendTextMessageRequest> CREATOR = new Parcelable.Creator<SendTextMessageRequest>() {

        @Override
        public SendTextMessageRequest createFromParcel(Parcel in) {
            return new SendTextMessageRequest(wrap(in));
        }

        @Override
        public SendTextMessageRequest[] newArray(int size) {
            return new SendTextMessageRequest[size];
        }

    };

    public final String textMessage;

    /**
     * Used only by CREATOR; the version comes from the parcel, and the text is taken as stored,
     * without the length check the public constructor applies.
     */
    private SendTextMessageRequest(ParcelTool in) {
        super(in.version);
        textMessage = in.readString(Version.V_1_0);
    }

    /**
     * @param textMessage The message to send. Its length is checked against a maximum of 500.
     */
    public SendTextMessageRequest(String textMessage) {
        super(Version.CURRENT);
        // Stores what nullSafeLengthCheck returns rather than the raw argument; that returned
        // value is what writeToParcel later sends.
        this.textMessage = AssertTool.nullSafeLengthCheck(textMessage, 500);
    }

    @Override
    public void writeToParcel(ParcelTool parcel) {
        parcel.writeString(Version.V_1_0, textMessage);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + " (textMessage = '" + textMessage + "')";
    }

}
