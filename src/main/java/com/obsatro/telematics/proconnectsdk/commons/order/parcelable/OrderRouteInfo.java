package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.DateTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Model for order route info.
 */
public final class OrderRouteInfo extends VersionableParcel {

    /**
     * Order Id.
     */
    public final long orderId;

    /**
     * Destination distance. Can be null.
     */
    public final Long destinationDistance;

    /**
     * Estimated arrival. Can be null.
     */
    public final Long estimatedArrival;

    /**
     * Order navigation state.
     */
    public final OrderNavigationState orderNavigationState;

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderRouteInfo(final ParcelTool wrapper) {
        // Every field is final and assigned exactly once here, in the order writeToParcel wrote
        // it.
        super(wrapper.version);
        orderId = wrapper.readLong(Version.V_1_0);
        // Distance and arrival go through readOptional, so a null written by writeOptional comes
        // back as null. orderId is a plain long and always has a value.
        destinationDistance = wrapper.readOptional(Version.V_1_0);
        estimatedArrival = wrapper.readOptional(Version.V_1_0);
        // The navigation state comes last. The id, the two optionals and this value must stay in
        // the same sequence as writeToParcel.
        orderNavigationState = wrapper.readParcelable(Version.V_1_0);
    }

    /**
     * Constructor.
     *
     * @param version               a version
     * @param orderId               the order id
     * @param destinationDistance   a Destination distance
     * @param estimatedArrival      a Estimated arrival
     * @param orderNavigationState  a Order navigation state
     */
    public OrderRouteInfo(
        final Version version,
        final long orderId,
        final Long destinationDistance,
        final Long estimatedArrival,
        final OrderNavigationState orderNavigationState) {

        // All fields are final, so the values passed here cannot change afterwards.
        super(version);
        this.orderId = orderId;
        this.destinationDistance = destinationDistance;
        this.estimatedArrival = estimatedArrival;
        this.orderNavigationState = orderNavigationState;
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.V_1_0, orderId);
        wrapper.writeOptional(Version.V_1_0, destinationDistance);
        wrapper.writeOptional(Version.V_1_0, estimatedArrival);
        wrapper.writeParcelable(Version.V_1_0, orderNavigationState);
    }

    @Override
    public String toString() {
        // Only estimatedArrival is formatted as a date. destinationDistance is printed as its raw
        // number, or "null" when absent.
        return getClass().getSimpleName()
            + " (orderId = '" + orderId
            + "', destinationDistance = '" + destinationDistance
            + "', estimatedArrival = '" + DateTool.nullSafeMapToReadableDate(estimatedArrival)
            + "', orderNavigationState = '" + orderNavigationState
            + "')";
    }

    public static final Parcelable.Creator<OrderRouteInfo> CREATOR = new Parcelable.Creator<OrderRouteInfo>() {
        @Override
        public OrderRouteInfo createFromParcel(final Parcel in) {
            return new OrderRouteInfo(wrap(in));
        }

        @Override
        public OrderRouteInfo[] newArray(final int size) {
            return new OrderRouteInfo[size];
        }
    };
}
