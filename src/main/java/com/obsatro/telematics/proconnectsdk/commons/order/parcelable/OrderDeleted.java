package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Response model for deleting order call.
 */
public final class OrderDeleted extends VersionableParcel {

    public boolean deletedRemotely;
    /**
     * orderId cannot change after construction, but deletedRemotely stays assignable.
     */
    public final long orderId;

    /**
     * Constructor.
     *
     * @param version         the version
     * @param orderId         the Order id
     * @param deletedRemotely a boolean flag, set to true when order deleted remotely
     */
    public OrderDeleted(final Version version, final long orderId, final boolean deletedRemotely) {
        // version tags the object. orderId and deletedRemotely are the two values writeToParcel
        // sends.
        super(version);
        this.deletedRemotely = deletedRemotely;
        this.orderId = orderId;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private OrderDeleted(final ParcelTool wrapper) {
        // The id is read first and the flag second, mirroring writeToParcel. Both use V_1_0.
        orderId = wrapper.readLong(Version.V_1_0);
        deletedRemotely = wrapper.readBoolean(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.V_1_0, orderId);
        wrapper.writeBoolean(Version.V_1_0, deletedRemotely);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
            + " (deletedRemotely = '" + deletedRemotely
            + "', orderId = '" + orderId + "')";
    }

    public static final Parcelable.Creator<OrderDeleted> CREATOR = new Parcelable.Creator<OrderDeleted>() {
        @Override
        public OrderDeleted createFromParcel(final Parcel parcel) {
            return new OrderDeleted(wrap(parcel));
        }

        @Override
        public OrderDeleted[] newArray(final int size) {
            return new OrderDeleted[size];
        }
    };
}
