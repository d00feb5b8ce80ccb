/*
 * A parcelable enum that travels as a single int, the constant's ordinal. It reads back through
 * EnumTool.fromOrdinal, with UNKNOWN as the fallback.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

/**
 * Type of the order: what the driver does at its destination.
 */
public enum OrderType implements Parcelable {
    /**
     * Parcelled as its ordinal, so the constant order is part of the wire format. Never reorder;
     * an ordinal this side does not know reads as UNKNOWN.
     */
    PICKUP,
    DELIVERY,
    SERVICE,
    /**
     * Indicates that the order type is unknown.
     */
    UNKNOWN;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No version header, unlike VersionableParcel: the whole format of the enum is this one
        // int.
        dest.writeInt(ordinal());
    }

    public static final Creator<OrderType> CREATOR = new Creator<OrderType>() {
        @Override
        public OrderType createFromParcel(Parcel in) {
            // Example: 1 reads as DELIVERY, and 3 reads as UNKNOWN.
            return EnumTool.fromOrdinal(in.readInt(), UNKNOWN);
        }

        @Override
        public OrderType[] newArray(int size) {
            return new OrderType[size];
        }
    };
}
