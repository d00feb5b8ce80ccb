/*
 * Lists the automation commands that can come with an order, and Order keeps several of them at
 * once in an EnumSet. Each flag is written as its ordinal, and CREATOR maps the int back, passing
 * UNKNOWN to EnumTool.fromOrdinal as the fallback.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;

/**
 * Order automation commands for the received order. Multiple flags can be combined.
 */
public enum OrderAutomationFlag implements Parcelable {
    /**
     * Constant order is the wire format: AUTO_ACCEPT is sent as 1 and AUTO_NEXT as 6. Add new
     * flags only at the end.
     */
    UNKNOWN,
    AUTO_ACCEPT,
    AUTO_START,
    AUTO_NAVIGATE,
    AUTO_ROUTE_SUMMARY,
    AUTO_DELETE,
    AUTO_NEXT;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<OrderAutomationFlag> CREATOR = new Creator<OrderAutomationFlag>() {
        @Override
        public OrderAutomationFlag createFromParcel(Parcel in) {
            return EnumTool.fromOrdinal(in.readInt(), UNKNOWN);
        }

        @Override
        public OrderAutomationFlag[] newArray(int size) {
            return new OrderAutomationFlag[size];
        }
    };
}
