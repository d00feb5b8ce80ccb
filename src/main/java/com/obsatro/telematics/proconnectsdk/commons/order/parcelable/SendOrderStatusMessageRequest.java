/*
 * A versioned request parcel with three fields: the order's id, the id of the status to report,
 * and a text. Requests built here are always stamped CURRENT, while ones rebuilt from a parcel
 * keep the sender's version. All fields are tagged V_1_0 and follow one fixed sequence, shared by
 * the parcel constructor and writeToParcel: the long, the optional id, then the optional text.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Request model for sending an order status message: a status of the order list, with an
 * optional free text, reported for one order.
 */
public final class SendOrderStatusMessageRequest extends VersionableParcel {
    public final long orderId;
    public final Long statusId;
    public final String text;

    /**
     * Constructor.
     *
     * @param orderId the Order id
     * @param statusId the id of the order status message
     * @param text an optional text sent with the status
     */
    public SendOrderStatusMessageRequest(final long orderId, final Long statusId, final String text) {
        // There is no version parameter, unlike in the model classes, so the caller cannot pick an
        // older format.
        super(Version.CURRENT);
        this.orderId = orderId;
        this.statusId = statusId;
        this.text = text;
    }

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param wrapper a parcel wrapper
     */
    private SendOrderStatusMessageRequest(final ParcelTool wrapper) {
        super(wrapper.version);
        // Read in writing order; inserting a field means changing both methods at the same
        // position.
        orderId = wrapper.readLong(Version.V_1_0);
        statusId = wrapper.readOptional(Version.V_1_0);
        text = wrapper.readOptional(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.V_1_0, orderId);
        wrapper.writeOptional(Version.V_1_0, statusId);
        wrapper.writeOptional(Version.V_1_0, text);
    }

    @Override
    public String toString() {
        // statusId and text each print as 'null' when they are null.
        return getClass().getSimpleName() + " (orderId = '" + orderId
            + "', statusId = '" + statusId
            + "', text = '" + text + "')";
    }

    public static final Parcelable.Creator<SendOrderStatusMessageRequest> CREATOR = new Parcelable.Creator<SendOrderStatusMessageRequest>() {
        @Override
        public SendOrderStatusMessageRequest createFromParcel(final Parcel in) {
            return new SendOrderStatusMessageRequest(wrap(in));
        }

        @Override
        public SendOrderStatusMessageRequest[] newArray(final int size) {
            return new SendOrderStatusMessageRequest[size];
        }
    };
}
