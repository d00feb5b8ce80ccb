/*
 * Carries a status id and optional free text across a Parcel: the long is written first, then the
 * text through the optional writer, and the private constructor reads them back in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request to send a text status message.
 */
public final class SendTextStatusMessageRequest extends VersionableParcel {

    public static final Parcelable.Creator<SendTextStatusMessageRequest> CREATOR = new Parcelable.Creator<SendTextStatusMessageRequest>() {

        @Override
        public SendTextStatusMessageRequest createFromParcel(Parcel in) {
            return new SendTextStatusMessageRequest(wrap(in));
        }

        @Override
        public SendTextStatusMessageRequest[] newArray(int size) {
            return new SendTextStatusMessageRequest[size];
        }
    };

    public final Long statusId;

    /**
     * Not final, unlike statusId, so it can be changed after construction and before
     * writeToParcel; null is allowed since it travels through writeOptional.
     */
    public String optionalText;

    /**
     * Sends the status with no extra text by delegating with a null optionalText.
     */
    public SendTextStatusMessageRequest(Long statusId) {
        this(statusId, null);
    }

    public SendTextStatusMessageRequest(Long statusId, String optionalText) {
        super(Version.CURRENT);
        this.statusId = statusId;
        this.optionalText = optionalText;
    }

    /**
     * Read order must stay in step with writeToParcel: statusId first, then optionalText.
     */
    private SendTextStatusMessageRequest(ParcelTool in) {
        super(in.version);
        statusId = in.readLong(Version.V_1_0);
        optionalText = in.readOptional(Version.V_1_0);
    }

    @Override
    public void writeToParcel(ParcelTool parcel) {
        parcel.writeLong(Version.V_1_0, statusId);
        parcel.writeOptional(Version.V_1_0, optionalText);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + " (statusId = '" + statusId + "', optionalText = '" + optionalText + "')";
    }

}
