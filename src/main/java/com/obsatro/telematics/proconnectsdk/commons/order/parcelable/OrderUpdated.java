/*
 * A versioned event parcel wrapping one Order. Its only field is the order, nested through
 * ParcelTool's parcelable calls and tagged V_1_0. The version given to the public constructor is
 * the one written in the header, while the parcel constructor keeps the version the sender wrote.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Event model for a changed order, carrying the order as it is after the change.
 */
public final class OrderUpdated extends VersionableParcel {
    public final Order order;

    /**
     * Constructor.
     *
     * @param version the version
     * @param order the updated Order
     */
    public OrderUpdated(final Version version, final Order order) {
        super(version);
        this.order = order;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderUpdated(final ParcelTool wrapper) {
        super(wrapper.version);
        // Counterpart of writeParcelable in writeToParcel; the nested order is read right after
        // the header.
        order = wrapper.readParcelable(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeParcelable(Version.V_1_0, order);
    }

    @Override
    public String toString() {
        // Embeds the order's own toString, so the output is as detailed as Order makes it.
        return getClass().getSimpleName() + " (order = '" + order + "')";
    }

    public static final Parcelable.Creator<OrderUpdated> CREATOR = new Parcelable.Creator<OrderUpdated>() {
        @Override
        public OrderUpdated createFromParcel(final Parcel in) {
            return new OrderUpdated(wrap(in));
        }

        @Override
        public OrderUpdated[] newArray(final int size) {
            return new OrderUpdated[size];
        }
    };
}
