/*
 * Pairs a status message id with its optional text and moves them across a Parcel: the id is
 * written first as a long, then the text through the optional writer, and the private constructor
 * reads them back in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Contains metadata of a text status message.
 */
public final class TextStatusMessage extends VersionableParcel {

    /**
     * createFromParcel hands wrap(in) to the private constructor.
     */
    public static final Parcelable.Creator<TextStatusMessage> CREATOR = new Parcelable.Creator<TextStatusMessage>() {

        @Override
        public TextStatusMessage createFromParcel(Parcel in) {
            return new TextStatusMessage(wrap(in));
        }

        @Override
        public TextStatusMessage[] newArray(int size) {
            return new TextStatusMessage[size];
        }

    };

    public final long id;

    /**
     * May be null, since it is written with writeOptional and read back with readOptional.
     */
    public final String text;

    /**
     * Takes its version from the parcel; keep the read order, id then text, in step with
     * writeToParcel.
     */
    private TextStatusMessage(ParcelTool in) {
        super(in.version);
        this.id = in.readLong(Version.V_1_0);
        this.text = in.readOptional(Version.V_1_0);
    }

    /**
     * @param id
     *            The id of this status message.
     * @param text
     *            The text that identifies this status message.
     */
    public TextStatusMessage(Version version, long id, String text) {
        super(version);
        this.id = id;
        this.text = text;
    }

    @Override
    public void writeToParcel(ParcelTool out) {
        out.writeLong(Version.V_1_0, id);
        out.writeOptional(Version.V_1_0, text);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + " (id = '" + id + "', text = '" + text + "')";
    }

}
