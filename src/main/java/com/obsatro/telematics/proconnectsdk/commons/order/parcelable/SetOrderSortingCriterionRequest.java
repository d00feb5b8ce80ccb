/*
 * A field-less request parcel whose wire form is only the major and minor version ints. Instances
 * can be made only by CREATOR, through the private constructor, which adopts the version that wrap
 * read. writeToParcel writes nothing after the header, so a parcelled round trip keeps the
 * sender's version intact.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for choosing the sorting criterion of the order list.
 */
public final class SetOrderSortingCriterionRequest extends VersionableParcel {
    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private SetOrderSortingCriterionRequest(final ParcelTool wrapper) {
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

    public static final Parcelable.Creator<SetOrderSortingCriterionRequest> CREATOR = new Parcelable.Creator<SetOrderSortingCriterionRequest>() {
        @Override
        public SetOrderSortingCriterionRequest createFromParcel(final Parcel in) {
            // The ParcelTool from wrap sits after the header, and this class reads no fields from
            // it.
            return new SetOrderSortingCriterionRequest(wrap(in));
        }

        @Override
        public SetOrderSortingCriterionRequest[] newArray(final int size) {
            return new SetOrderSortingCriterionRequest[size];
        }
    };
}
