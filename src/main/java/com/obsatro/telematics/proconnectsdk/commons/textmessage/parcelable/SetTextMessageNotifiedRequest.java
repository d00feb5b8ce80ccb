/*
 * Carries the id of one text message to be marked notified across a Parcel, as a single long
 * written by writeToParcel and read back by the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request to set the text message with the given id on the unit as notified.
 */
public final class SetTextMessageNotifiedRequest extends VersionableParcel {

        /**
         * Wraps the incoming Parcel with wrap(in) and passes it to the private constructor, which
         * takes its version from the parcel rather than Version.CURRENT.
         */
        public static final Parcelable.Creator<SetTextMessageNotifiedRequest> CREATOR = new Parcelable.Creator<SetTextMessageNotifiedRequest>() {

        @Override
        public SetTextMessageNotifiedRequest createFromParcel(Parcel in) {
            return new SetTextMessageNotifiedRequest(wrap(in));
        }

        @Override
        public SetTextMessageNotifiedRequest[] newArray(int size) {
            return new SetTextMessageNotifiedRequest[size];
        }

    };

    public final long textMessageId;

    /**
     * @param textMessageId The id of the text message to set as notified.
     */
    public SetTextMessageNotifiedRequest(long textMessageId) {
        // Requests built here always carry Version.CURRENT.
        super(Version.CURRENT);
        this.textMessageId = textMessageId;
    }

    /**
     * Reads the one long that writeToParcel writes; any field added later must be read here in the
     * same position as it is written there.
     */
    private SetTextMessageNotifiedRequest(ParcelTool in) {
        super(in.version);
        textMessageId = in.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(ParcelTool parcel) {
        parcel.writeLong(Version.V_1_0, textMessageId);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + " (textMessageId = '" + textMessageId + "')";
    }
}
