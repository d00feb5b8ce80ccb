/*
 * A versioned request parcel naming an order and the functional state it should get. A request
 * made by the public constructor always carries CURRENT, and one made by CREATOR carries the
 * version that wrap read. Both fields are tagged V_1_0: the order id is written as a long and the
 * state is nested as a parcelable, and both methods handle them in that order.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for setting the functional state of an order.
 */
public final class SetFunctionalOrderStateRequest extends VersionableParcel {
    public final long orderId;
    public final FunctionalOrderState functionalOrderState;

    /**
     * Constructor.
     *
     * @param orderId the Order id
     * @param functionalOrderState the functional state to set
     */
    public SetFunctionalOrderStateRequest(final long orderId, final FunctionalOrderState functionalOrderState) {
        // Hard-wired to CURRENT, so a request created here is always written in the newest format.
        super(Version.CURRENT);
        this.orderId = orderId;
        this.functionalOrderState = functionalOrderState;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private SetFunctionalOrderStateRequest(final ParcelTool wrapper) {
        super(wrapper.version);
        orderId = wrapper.readLong(Version.V_1_0);
        // The state is a nested parcelable, read right after the long, in the order writeToParcel
        // uses.
        functionalOrderState = wrapper.readParcelable(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.V_1_0, orderId);
        wrapper.writeParcelable(Version.V_1_0, functionalOrderState);
    }

    @Override
    public String toString() {
        // Shows the state through its own toString.
        return getClass().getSimpleName() + " (orderId = '" + orderId
            + "', functionalOrderState = '" + functionalOrderState + "')";
    }

    public static final Parcelable.Creator<SetFunctionalOrderStateRequest> CREATOR = new Parcelable.Creator<SetFunctionalOrderStateRequest>() {
        @Override
        public SetFunctionalOrderStateRequest createFromParcel(final Parcel in) {
            return new SetFunctionalOrderStateRequest(wrap(in));
        }

        @Override
        public SetFunctionalOrderStateRequest[] newArray(final int size) {
            return new SetFunctionalOrderStateRequest[size];
        }
    };
}
