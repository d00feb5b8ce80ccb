/*
 * Request that asks for the route info of one order, given by id, carried through a Parcel. Built
 * in code it takes Version.CURRENT. Rebuilt by CREATOR it takes the version held by the ParcelTool
 * that wrap makes from the Parcel. Its single long is written and read under Version.V_1_0.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for get order route info call.
 */
public final class OrderRouteInfoRequest extends VersionableParcel {
    public final long orderId;

    /**
     * Constructor.
     *
     * @param orderId a Order id
     */
    public OrderRouteInfoRequest(final long orderId) {
        super(Version.CURRENT);
        this.orderId = orderId;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderRouteInfoRequest(final ParcelTool wrapper) {
        super(wrapper.version);
        // Mirrors the single write in writeToParcel, so any new field would need a matching read
        // and write in the same position.
        orderId = wrapper.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.V_1_0, orderId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (orderId = '" + orderId + "')";
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<OrderRouteInfoRequest> CREATOR =
        new Parcelable.Creator<OrderRouteInfoRequest>() {
        @Override
        public OrderRouteInfoRequest createFromParcel(final Parcel in) {
            return new OrderRouteInfoRequest(wrap(in));
        }

        @Override
        public OrderRouteInfoRequest[] newArray(final int size) {
            return new OrderRouteInfoRequest[size];
        }
    };
}
