/*
 * Enumerates the technical states an order can be in and makes them parcelable by sending each
 * constant as its ordinal int. writeToParcel and CREATOR therefore both depend on the declaration
 * order below.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

/**
 * Defines values for all order technical states.
 */
public enum TechnicalOrderState implements Parcelable {

    /**
     * Wire values are ordinals: RECEIVED is 0, ACTIVE is 2 and UNKNOWN is 9, so inserting or
     * reordering constants changes what a sent or stored int means.
     */
    RECEIVED, 
    ACCEPTED, 
    ACTIVE, 
    SUSPENDED, 
    RESUMED, 
    CANCELLED, 
    REJECTED, 
    FINISHED, 
    DELETED, 
    /**
     * Indicates that the Order status is unknown.
     */
    UNKNOWN;

    public static final Parcelable.Creator<TechnicalOrderState> CREATOR = new Parcelable.Creator<TechnicalOrderState>() {
        @Override
        public TechnicalOrderState createFromParcel(Parcel in) {
            // UNKNOWN is passed to EnumTool.fromOrdinal together with the read int, unlike
            // WfRoute, which indexes values() directly.
            return EnumTool.fromOrdinal(in.readInt(), UNKNOWN);
        }

        @Override
        public TechnicalOrderState[] newArray(int size) {
            return new TechnicalOrderState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

}
