/*
 * Holds one boolean, pending, and moves it through an Android Parcel. Sending uses writeToParcel,
 * which writes just that flag under Version.V_1_0. Receiving goes through CREATOR, which wraps the
 * Parcel with VersionableParcel.wrap and lets the private constructor read the flag back.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

final public class CustomBinaryDataSendStatus extends VersionableParcel {
    public final boolean pending;

    public CustomBinaryDataSendStatus(final Version version, final boolean pending) {
        super(version);
        this.pending = pending;
    }

    /**
     * Reached only through CREATOR. The version is the one the wrapper carries, and the single
     * readBoolean matches the single writeBoolean in writeToParcel.
     */
    private CustomBinaryDataSendStatus(ParcelTool pt) {
        super(pt.version);
        this.pending = pt.readBoolean(Version.V_1_0);
    }

    @Override
    protected void writeToParcel(final ParcelTool pt) {
        pt.writeBoolean(Version.V_1_0, this.pending);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (" + "pending" + " = '" + this.pending + "')";
    }

    public static final Parcelable.Creator<CustomBinaryDataSendStatus> CREATOR = new Parcelable.Creator<CustomBinaryDataSendStatus>() {
        @Override
        public CustomBinaryDataSendStatus createFromParcel(Parcel parcel) {
            return new CustomBinaryDataSendStatus(VersionableParcel.wrap(parcel));
        }

        @Override
        public CustomBinaryDataSendStatus[] newArray(int size) {
            return new CustomBinaryDataSendStatus[size];
        }
    };
}
