/*
 * A request parcel with no payload of its own: sending it carries only the two-int version header.
 * Its one constructor is private and reads from a ParcelTool, so an instance is obtained only by
 * unparcelling through CREATOR, which keeps the version found in the header.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for marking an order as notified to the driver.
 */
public final class SetOrderNotifiedRequest extends VersionableParcel {
    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private SetOrderNotifiedRequest(final ParcelTool wrapper) {
        // The version read by wrap becomes this object's version and is written back unchanged.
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

    public static final Parcelable.Creator<SetOrderNotifiedRequest> CREATOR = new Parcelable.Creator<SetOrderNotifiedRequest>() {
        @Override
        public SetOrderNotifiedRequest createFromParcel(final Parcel in) {
            return new SetOrderNotifiedRequest(wrap(in));
        }

        @Override
        public SetOrderNotifiedRequest[] newArray(final int size) {
            return new SetOrderNotifiedRequest[size];
        }
    };
}
