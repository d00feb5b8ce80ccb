/*
 * A versioned parcel reporting which status message was sent for which order. The parcel
 * constructor and writeToParcel share one layout: orderId first and statusId second, both tagged
 * V_1_0. The public constructor lets the sender choose the version, so the layout written follows
 * that choice.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Response model for sending an order status message.
 */
public final class OrderStatusMessageSendStatus extends VersionableParcel {
    public final long orderId;
    /**
     * Boxed, so it may be null, and it is parcelled with the optional calls rather than writeLong.
     */
    public final Long statusId;

    /**
     * Constructor.
     *
     * @param version the version
     * @param orderId the Order id
     * @param statusId the id of the order status message sent
     */
    public OrderStatusMessageSendStatus(final Version version, final long orderId, final Long statusId) {
        super(version);
        this.orderId = orderId;
        this.statusId = statusId;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderStatusMessageSendStatus(final ParcelTool wrapper) {
        super(wrapper.version);
        // Must stay in step with writeToParcel: the long comes first, then the optional id.
        orderId = wrapper.readLong(Version.V_1_0);
        statusId = wrapper.readOptional(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.V_1_0, orderId);
        wrapper.writeOptional(Version.V_1_0, statusId);
    }

    @Override
    public String toString() {
        // A null statusId prints as 'null', e.g. orderId = '12', statusId = 'null'.
        return getClass().getSimpleName() + " (orderId = '" + orderId
            + "', statusId = '" + statusId + "')";
    }

    public static final Parcelable.Creator<OrderStatusMessageSendStatus> CREATOR = new Parcelable.Creator<OrderStatusMessageSendStatus>() {
        @Override
        public OrderStatusMessageSendStatus createFromParcel(final Parcel in) {
            return new OrderStatusMessageSendStatus(wrap(in));
        }

        @Override
        public OrderStatusMessageSendStatus[] newArray(final int size) {
            return new OrderStatusMessageSendStatus[size];
        }
    };
}
