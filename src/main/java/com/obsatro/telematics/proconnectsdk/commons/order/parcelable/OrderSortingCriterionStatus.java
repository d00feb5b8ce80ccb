/*
 * Carries no data beyond the version header, so its parcel holds two ints and nothing else. The
 * class can only be built from a parcel: CREATOR hands the Parcel to wrap, and the private
 * constructor stores the version read there. writeToParcel adds no fields, so a round trip keeps
 * the sender's version.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Response model for the sorting criterion of the order list.
 */
public final class OrderSortingCriterionStatus extends VersionableParcel {
    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderSortingCriterionStatus(final ParcelTool wrapper) {
        // Keeps the peer's version rather than CURRENT, so the object is re-parcelled in the
        // format it arrived in.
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

    public static final Parcelable.Creator<OrderSortingCriterionStatus> CREATOR = new Parcelable.Creator<OrderSortingCriterionStatus>() {
        @Override
        public OrderSortingCriterionStatus createFromParcel(final Parcel in) {
            return new OrderSortingCriterionStatus(wrap(in));
        }

        @Override
        public OrderSortingCriterionStatus[] newArray(final int size) {
            return new OrderSortingCriterionStatus[size];
        }
    };
}
