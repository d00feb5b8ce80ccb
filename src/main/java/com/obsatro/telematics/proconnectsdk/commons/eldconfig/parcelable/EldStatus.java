package com.obsatro.telematics.proconnectsdk.commons.eldconfig.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The ELD status, represents the current status of the connection to a specific ELD provider.
 */
public final class EldStatus extends VersionableParcel {

    /**
     * The constants travel by ordinal, so reordering or inserting before the end changes the
     * meaning of already written values.
     */
    public enum EldState {
        UNKNOWN, DISABLED, ENABLED
    }

    public static final Parcelable.Creator<EldStatus> CREATOR = new Parcelable.Creator<EldStatus>() {
        public EldStatus createFromParcel(Parcel source) {
            return new EldStatus(wrap(source));
        }

        public EldStatus[] newArray(int size) {
            return new EldStatus[size];
        }
    };

    /**
     * Creates an EldStatus.
     *
     * @param sdkVersion
     *            The version of the SDK from which this parcel is created.
     */
    public EldStatus(Version sdkVersion) {
        super(sdkVersion);
    }

    /**
     * The eld state
     */
    public EldState eldState;

    private EldStatus(ParcelTool pt) {
        super(pt.version);
        // Looks up the written ordinal. A number outside 0..2 gives UNKNOWN.
        eldState = EnumTool.fromOrdinal(pt.readInt(Version.V_1_4), EldState.UNKNOWN);
    }

    @Override
    public void writeToParcel(ParcelTool pt) {
        // eldState must be set before writing, since ordinal() is called on it.
        pt.writeInt(Version.V_1_4, eldState.ordinal());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (EldState = '" + eldState.toString() + "')";
    }
}
