package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for marking an order as notified to the driver.
 */
public final class SetOrderNotifiedRequest extends VersionableParcel {
    public final long orderId;

    /**
     * Constructor.
     *
     * @param orderId the Order id
     */
    public SetOrderNotifiedRequest(final long orderId) {
        super(Version.CURRENT);
        this.orderId = orderId;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private SetOrderNotifiedRequest(final ParcelTool wrapper) {
        super(wrapper.version);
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

    public static final Parcelable.Creator<SetOrderNotifiedRequest> CREATOR = new Parcelable.Creator<SetOrderNotifiedRequest>() {
        @Override
        public SetOrderNotifiedRequest createFromParcel(final Parcel in) {
            return new SetOrderNotifiedRequest(wrap(in));
        }

        @Override
        public SetOrderNotifiedRequest[] newArray(final int size) {
            return new SetOrderNotifiedRequest[size];
        }
    };
}
