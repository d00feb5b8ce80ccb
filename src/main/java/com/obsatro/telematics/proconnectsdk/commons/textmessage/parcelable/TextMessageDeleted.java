/*
 * Carries one text message id across a Parcel as a single long, with the version supplied by
 * whoever builds the object rather than fixed to Version.CURRENT.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class TextMessageDeleted extends VersionableParcel {

    public static final Parcelable.Creator<TextMessageDeleted> CREATOR = new Parcelable.Creator<TextMessageDeleted>() {

        @Override
        public TextMessageDeleted createFromParcel(Parcel in) {
            return new TextMessageDeleted(wrap(in));
        }

        @Override
        public TextMessageDeleted[] newArray(int size) {
            return new TextMessageDeleted[size];
        }

    };

    public final long textMessageId;

    /**
     * Unlike the request classes, the version is passed in, so the side creating the object
     * decides which version it carries.
     */
    public TextMessageDeleted(Version version, long textMessageId) {
        super(version);
        this.textMessageId = textMessageId;
    }

    /**
     * Reads back the single long that writeToParcel writes and keeps the version found in the
     * parcel.
     */
    private TextMessageDeleted(ParcelTool in) {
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
