/*
 * Carries one status id across a Parcel as a single long, written by writeToParcel and read back
 * by the private constructor, with the version chosen by the creator.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Confirmation of sending a text status message to an unit.
 */
public final class TextStatusMessageSendStatus extends VersionableParcel {

    public static final Parcelable.Creator<TextStatusMessageSendStatus> CREATOR = new Parcelable.Creator<TextStatusMessageSendStatus>() {

        @Override
        public TextStatusMessageSendStatus createFromParcel(Parcel in) {
            return new TextStatusMessageSendStatus(wrap(in));
        }

        @Override
        public TextStatusMessageSendStatus[] newArray(int size) {
            return new TextStatusMessageSendStatus[size];
        }

    };

    /**
     * A primitive long, unlike the boxed statusId of the send request, so it can never be null.
     */
    public final long statusId;


    /**
     * Used only by CREATOR after wrap(in); keeps the parcel's version and reads the one long that
     * writeToParcel writes.
     */
    private TextStatusMessageSendStatus(ParcelTool in) {
        super(in.version);
        this.statusId = in.readLong(Version.V_1_0);
    }

    /**
     * The caller supplies the version rather than Version.CURRENT.
     */
    public TextStatusMessageSendStatus(Version version, long statusId) {
        super(version);
        this.statusId = statusId;
    }

    @Override
    public void writeToParcel(ParcelTool parcel) {
        parcel.writeLong(Version.V_1_0, statusId);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + " (statusId = '" + statusId + "')";
    }

}
