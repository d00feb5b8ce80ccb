/*
 * A marker request whose whole parcel is the version header written by VersionableParcel. No
 * public constructor exists: CREATOR reads the header through wrap, and the private constructor
 * keeps that version, so writing the object again reproduces the same two ints.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for marking an order as read by the driver.
 */
public final class SetOrderReadRequest extends VersionableParcel {
    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private SetOrderReadRequest(final ParcelTool wrapper) {
        // Takes the sender's version, not CURRENT.
        super(wrapper.version);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        // No fields: the version header written by VersionableParcel is the whole parcel.
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static final Parcelable.Creator<SetOrderReadRequest> CREATOR = new Parcelable.Creator<SetOrderReadRequest>() {
        @Override
        public SetOrderReadRequest createFromParcel(final Parcel in) {
            // wrap consumes the major and minor, and this class reads nothing after them.
            return new SetOrderReadRequest(wrap(in));
        }

        @Override
        public SetOrderReadRequest[] newArray(final int size) {
            return new SetOrderReadRequest[size];
        }
    };
}
