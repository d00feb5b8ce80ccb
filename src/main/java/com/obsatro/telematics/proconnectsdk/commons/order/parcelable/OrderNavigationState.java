package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

/**
 * Parcelable enum OrderNavigation. Holds  the State of navigation in relation to the order it belongs to.
 */
public enum OrderNavigationState implements Parcelable {
    /**
     * Parcelled as its ordinal, so new states must go after UNKNOWN to keep existing values
     * stable.
     */
    TO_ORDER_DESTINATION,
    ELSEWHERE,
    NOWHERE,
    UNKNOWN;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<OrderNavigationState> CREATOR = new Creator<OrderNavigationState>() {
        @Override
        public OrderNavigationState createFromParcel(Parcel in) {
            // Any ordinal outside 0..3, as from a newer side, gives UNKNOWN.
            return EnumTool.fromOrdinal(in.readInt(), UNKNOWN);
        }

        @Override
        public OrderNavigationState[] newArray(int size) {
            return new OrderNavigationState[size];
        }
    };
}
