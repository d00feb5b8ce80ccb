/*
 * Request that names one order to delete by its id, carried through a Parcel. The public
 * constructor only stores the id. The CREATOR wraps the Parcel and passes the ParcelTool to the
 * private constructor, which takes its version from the tool and reads back the single long that
 * writeToParcel wrote under Version.V_1_0.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for deleting order call.
 */
public final class DeleteOrderRequest extends VersionableParcel {
    /**
     * Final, so an instance keeps the id it was built or read with.
     */
    public final long orderId;

    /**
     * Constructor.
     *
     * @param orderId a Order id
     */
    public DeleteOrderRequest(final long orderId) {
        this.orderId = orderId;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private DeleteOrderRequest(final ParcelTool wrapper) {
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

    public static final Parcelable.Creator<DeleteOrderRequest> CREATOR =
        new Parcelable.Creator<DeleteOrderRequest>() {
        @Override
        public DeleteOrderRequest createFromParcel(final Parcel parcel) {
            return new DeleteOrderRequest(wrap(parcel));
        }

        @Override
        public DeleteOrderRequest[] newArray(final int size) {
            return new DeleteOrderRequest[size];
        }
    };
}
