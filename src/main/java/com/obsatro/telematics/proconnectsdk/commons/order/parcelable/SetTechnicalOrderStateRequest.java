/*
 * Carries an order id and a technical state across a binder call as an immutable parcelable. The
 * public constructor stamps Version.CURRENT. CREATOR wraps the incoming Parcel, and the private
 * constructor reads the fields back in the same order that writeToParcel writes them, so these two
 * methods must always change together.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for setting the technical state of an order.
 */
public final class SetTechnicalOrderStateRequest extends VersionableParcel {
    public final long orderId;
    public final TechnicalOrderState technicalOrderState;

    /**
     * Constructor.
     *
     * @param orderId the Order id
     * @param technicalOrderState the technical state to set
     */
    public SetTechnicalOrderStateRequest(final long orderId, final TechnicalOrderState technicalOrderState) {
        super(Version.CURRENT);
        this.orderId = orderId;
        this.technicalOrderState = technicalOrderState;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private SetTechnicalOrderStateRequest(final ParcelTool wrapper) {
        // Passes on the version taken from the wrapper, where the public constructor uses
        // Version.CURRENT.
        super(wrapper.version);
        // Reads follow the order of writeToParcel: orderId first, then the state. Swapping one
        // side without the other would misread the parcel.
        orderId = wrapper.readLong(Version.V_1_0);
        technicalOrderState = wrapper.readParcelable(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.V_1_0, orderId);
        wrapper.writeParcelable(Version.V_1_0, technicalOrderState);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (orderId = '" + orderId
            + "', technicalOrderState = '" + technicalOrderState + "')";
    }

    public static final Parcelable.Creator<SetTechnicalOrderStateRequest> CREATOR = new Parcelable.Creator<SetTechnicalOrderStateRequest>() {
        @Override
        public SetTechnicalOrderStateRequest createFromParcel(final Parcel in) {
            // wrap turns the raw Parcel into the ParcelTool that the private constructor reads
            // from.
            return new SetTechnicalOrderStateRequest(wrap(in));
        }

        @Override
        public SetTechnicalOrderStateRequest[] newArray(final int size) {
            return new SetTechnicalOrderStateRequest[size];
        }
    };
}
