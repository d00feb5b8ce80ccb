/*
 * Carries the id of one text message to delete across a Parcel, with the private constructor
 * reading back the single long that writeToParcel writes.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request to delete the text message of an unit based on the id given.
 */
public final class DeleteTextMessageRequest extends VersionableParcel {

    /**
     * Rebuilds requests from a Parcel by wrapping it with wrap(in) and handing the result to the
     * private constructor, so the version stored in the parcel is kept instead of Version.CURRENT.
     */
    public static final Parcelable.Creator<DeleteTextMessageRequest> CREATOR = new Parcelable.Creator<DeleteTextMessageRequest>() {

        @Override
        public DeleteTextMessageRequest createFromParcel(Parcel in) {
            return new DeleteTextMessageRequest(wrap(in));
        }

        @Override
        public DeleteTextMessageRequest[] newArray(int size) {
            return new DeleteTextMessageRequest[size];
        }

    };

    public final long textMessageId;

    /**
     * @param textMessageId The id of the text message to delete.
     */
    public DeleteTextMessageRequest(long textMessageId) {
        super(Version.CURRENT);
        this.textMessageId = textMessageId;
    }

    /**
     * Must read fields in the order writeToParcel writes them; here there is only the one long.
     */
    private DeleteTextMessageRequest(ParcelTool pt) {
        super(pt.version);
        textMessageId = pt.readLong(Version.V_1_0);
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
