/*
 * A versioned parcel without fields, whose wire form is just the version header. Only the private
 * parcel constructor exists, so instances come from CREATOR. CREATOR lets wrap consume the header
 * and keeps the version it found, and writing the object back emits that same version.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Response model for the sorting configuration of the order list.
 */
public final class OrderSortingConfig extends VersionableParcel {
    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderSortingConfig(final ParcelTool wrapper) {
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

    public static final Parcelable.Creator<OrderSortingConfig> CREATOR = new Parcelable.Creator<OrderSortingConfig>() {
        @Override
        public OrderSortingConfig createFromParcel(final Parcel in) {
            // The ParcelTool that wrap returns is positioned after the header, and nothing more is
            // read from it.
            return new OrderSortingConfig(wrap(in));
        }

        @Override
        public OrderSortingConfig[] newArray(final int size) {
            return new OrderSortingConfig[size];
        }
    };
}
