/*
 * Carries a byte array through an Android Parcel, with the public constructor checking it through
 * AssertTool against MAX_DATA_LENGTH. writeToParcel writes the array under Version.V_1_0. CREATOR
 * wraps an incoming Parcel with VersionableParcel.wrap so the private constructor can read it
 * back.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.util.Arrays;

final public class SendCustomBinaryDataRequest extends VersionableParcel {
    /**
     * The limit in bytes handed to AssertTool.byteArrayLengthLe; 2560 bytes is 2.5 KiB.
     */
    public static final int MAX_DATA_LENGTH = 2560;

    public final byte[] data;

    private SendCustomBinaryDataRequest(final ParcelTool in) {
        super(in.version);
        this.data = in.readByteArray(Version.V_1_0);
    }

    public SendCustomBinaryDataRequest(final byte[] data){
        // The field takes whatever AssertTool.byteArrayLengthLe returns, so the check runs before
        // the array is stored. No version is passed, which leaves it to VersionableParcel's
        // no-argument constructor.
        this.data=AssertTool.byteArrayLengthLe(data,MAX_DATA_LENGTH);
    }

    @Override
    public void writeToParcel(final ParcelTool parcel) {
        parcel.writeByteArray(Version.V_1_0, this.data);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (" + "data" + " = '" + Arrays.toString(this.data) + "')";
    }

    public static final Parcelable.Creator<SendCustomBinaryDataRequest> CREATOR = new Parcelable.Creator<SendCustomBinaryDataRequest>() {
        @Override
        public SendCustomBinaryDataRequest createFromParcel(Parcel in) {
            return new SendCustomBinaryDataRequest(VersionableParcel.wrap(in));
        }

        @Override
        public SendCustomBinaryDataRequest[] newArray(int size) {
            return new SendCustomBinaryDataRequest[size];
        }
    };
}
