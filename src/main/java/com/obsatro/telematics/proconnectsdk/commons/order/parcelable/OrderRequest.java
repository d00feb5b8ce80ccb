/*
 * Request that asks for one order by id, carried through a Parcel. The public constructor stamps
 * it with Version.CURRENT. When it is read back, the version comes from the ParcelTool that the
 * CREATOR builds with wrap. The id is the only field and is written and read with the tag
 * Version.from(1, -1).
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for get order call.
 */
public final class OrderRequest extends VersionableParcel {
    public final long orderId;

    /**
     * Constructor.
     *
     * @param orderId a Order id
     */
    public OrderRequest(final long orderId) {
        // Callers cannot choose a version here, so every request built in code uses
        // Version.CURRENT.
        super(Version.CURRENT);
        this.orderId = orderId;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderRequest(final ParcelTool wrapper) {
        super(wrapper.version);
        // Must use the same version tag as writeToParcel so the id lines up on both sides.
        orderId = wrapper.readLong(Version.from(1, -1));
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.from(1, -1), orderId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (orderId = '" + orderId + "')";
    }

    public static final Parcelable.Creator<OrderRequest> CREATOR = new Parcelable.Creator<OrderRequest>() {
        @Override
        public OrderRequest createFromParcel(final Parcel in) {
            return new OrderRequest(wrap(in));
        }

        @Override
        public OrderRequest[] newArray(final int size) {
            return new OrderRequest[size];
        }
    };
}
