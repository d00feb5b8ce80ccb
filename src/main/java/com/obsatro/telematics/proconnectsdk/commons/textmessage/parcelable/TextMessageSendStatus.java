/*
 * Carries one boolean, queued, across a Parcel, with the version chosen by whoever builds it
 * rather than fixed to Version.CURRENT.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class TextMessageSendStatus extends VersionableParcel {

    /**
     * createFromParcel wraps the Parcel with wrap(in) before the private constructor reads it.
     */
    public static final Parcelable.Creator<TextMessageSendStatus> CREATOR = new Parcelable.Creator<TextMessageSendStatus>() {

        @Override
        public TextMessageSendStatus createFromParcel(Parcel in) {
            return new TextMessageSendStatus(wrap(in));
        }

        @Override
        public TextMessageSendStatus[] newArray(int size) {
            return new TextMessageSendStatus[size];
        }

    };

    public final boolean queued;

    /**
     * Used only by CREATOR; it reads the one boolean that writeToParcel writes and takes its
     * version from the parcel.
     */
    private TextMessageSendStatus(ParcelTool in) {
        super(in.version);
        queued = in.readBoolean(Version.V_1_0);
    }

    /**
     * The version argument lets the creating side set which version the status carries.
     */
    public TextMessageSendStatus(Version version, boolean queued) {
        super(version);
        this.queued = queued;
    }

    @Override
    public void writeToParcel(ParcelTool parcel) {
        parcel.writeBoolean(Version.V_1_0, queued);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + " (queued = '" + queued + "')";
    }

}
