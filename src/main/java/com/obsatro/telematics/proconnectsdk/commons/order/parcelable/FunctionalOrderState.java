/*
 * Lists the stages an order can move through and parcels itself as its ordinal. writeToParcel
 * writes ordinal() as an int, and CREATOR maps the int back, passing UNKNOWN to
 * EnumTool.fromOrdinal as the fallback.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

/**
 * Functional state of the order.
 */
public enum FunctionalOrderState implements Parcelable {
    /**
     * The declaration order is the wire format: STARTED goes out as 1 and FINISHED as 6. New
     * constants belong at the end, and none may be moved.
     */
    UNKNOWN,
    STARTED,
    ARRIVED_AT_DESTINATION,
    STARTED_WORK,
    FINISHED_WORK,
    DEPARTED_FROM_DESTINATION,
    FINISHED;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<FunctionalOrderState> CREATOR = new Creator<FunctionalOrderState>() {
        @Override
        public FunctionalOrderState createFromParcel(Parcel in) {
            return EnumTool.fromOrdinal(in.readInt(), UNKNOWN);
        }

        @Override
        public FunctionalOrderState[] newArray(int size) {
            return new FunctionalOrderState[size];
        }
    };
}
