/*
 * Carries the id of one text message to be marked read across a Parcel, written as a single long
 * tagged Version.V_1_0 and read back in the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class SetTextMessageReadRequest extends VersionableParcel {

    /**
     * createFromParcel passes wrap(in) to the private constructor, so the rebuilt request keeps
     * the version found in the parcel.
     */
    public static final Parcelable.Creator<SetTextMessageReadRequest> CREATOR = new Parcelable.Creator<SetTextMessageReadRequest>() {

        @Override
        public SetTextMessageReadRequest createFromParcel(Parcel in) {
            return new SetTextMessageReadRequest(wrap(in));
        }

        @Override
        public SetTextMessageReadRequest[] newArray(int size) {
            return new SetTextMessageReadRequest[size];
        }

    };

    public final long textMessageId;

    /**
     * @param textMessageId The id of the text message to set as read.
     */
    public SetTextMessageReadRequest(long textMessageId) {
        super(Version.CURRENT);
        this.textMessageId = textMessageId;
    }

    /**
     * Reading must mirror writeToParcel field for field; here that is just textMessageId.
     */
    private SetTextMessageReadRequest(ParcelTool in) {
        super(in.version);
        this.textMessageId = in.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(ParcelTool parcel) {
        parcel.writeLong(Version.V_1_0, this.textMessageId);
    }

    /**
     * For id 42 this gives "SetTextMessageReadRequest (textMessageId = '42')".
     */
    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + " (textMessageId = '" + this.textMessageId + "')";
    }
}
