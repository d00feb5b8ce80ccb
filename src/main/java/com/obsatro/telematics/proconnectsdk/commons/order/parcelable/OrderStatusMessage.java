/*
 * A versioned parcel of a status message with a numeric id and a text. The public constructor
 * takes the version explicitly, so whoever builds the object chooses the format. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, id then text. Both
 * are tagged V_1_0, so they are present at every 1.x version.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * An order status message: a status the driver can report for an order, e.g. "Arrived".
 */
public final class OrderStatusMessage extends VersionableParcel {
    public final long id;
    public final String text;

    /**
     * Constructor.
     *
     * @param version the version
     * @param id the id of the status message
     * @param text the text of the status message
     */
    public OrderStatusMessage(final Version version, final long id, final String text) {
        super(version);
        this.id = id;
        this.text = text;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderStatusMessage(final ParcelTool wrapper) {
        super(wrapper.version);
        // The reading order must mirror writeToParcel; swapping these two lines would misread
        // every parcel.
        id = wrapper.readLong(Version.V_1_0);
        // The text goes through the optional read, the counterpart of writeOptional below, unlike
        // the primitive id.
        text = wrapper.readOptional(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.V_1_0, id);
        wrapper.writeOptional(Version.V_1_0, text);
    }

    @Override
    public String toString() {
        // Quotes even the numeric id, e.g. OrderStatusMessage (id = '7', text = 'Arrived').
        return getClass().getSimpleName() + " (id = '" + id
            + "', text = '" + text + "')";
    }

    public static final Parcelable.Creator<OrderStatusMessage> CREATOR = new Parcelable.Creator<OrderStatusMessage>() {
        @Override
        public OrderStatusMessage createFromParcel(final Parcel in) {
            return new OrderStatusMessage(wrap(in));
        }

        @Override
        public OrderStatusMessage[] newArray(final int size) {
            return new OrderStatusMessage[size];
        }
    };
}
