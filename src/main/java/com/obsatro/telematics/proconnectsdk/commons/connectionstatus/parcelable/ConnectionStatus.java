/*
 * Carries a connection state and a timestamp across an Android Parcel, on top of
 * VersionableParcel. Sending goes through writeToParcel, which writes the state's ordinal and then
 * the timestamp. Receiving goes through CREATOR, which wraps the Parcel with
 * VersionableParcel.wrap and hands it to the private constructor, which reads the two fields back
 * in that same order.
 */
package com.obsatro.telematics.proconnectsdk.commons.connectionstatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class ConnectionStatus extends VersionableParcel {
    public enum ConnectionState {
        UNKNOWN, CONNECTED, DISCONNECTED, LOCAL_OUTDATED, REMOTE_OUTDATED,
    }

    /**
     * Stays null after the public constructor until the caller assigns it, and writeToParcel and
     * toString both call methods on it, so it must be set before either runs.
     */
    public ConnectionState connectionState;
    public long connectionTimestamp;

    private ConnectionStatus(final ParcelTool in) {
        super(in.version);
        // The state travels as its ordinal. Reordering or inserting enum constants changes what
        // the other side decodes, and an unknown ordinal gives UNKNOWN.
        this.connectionState = EnumTool.fromOrdinal(in.readInt(Version.V_1_4), ConnectionState.UNKNOWN);
        // Read after the state, matching the order in which writeToParcel writes them; both sides
        // name Version.V_1_4 for each field.
        this.connectionTimestamp = in.readLong(Version.V_1_4);
    }

    public ConnectionStatus(final Version version) {
        super(version);
    }

    @Override
    public void writeToParcel(final ParcelTool out) {
        out.writeInt(Version.V_1_4, this.connectionState.ordinal());
        out.writeLong(Version.V_1_4, this.connectionTimestamp);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (" + "ConnectionState = '" + this.connectionState.toString() + "', connectionTimestamp = '"
                        + this.connectionTimestamp + "')";
    }

    public static final Parcelable.Creator<ConnectionStatus> CREATOR = new Parcelable.Creator<ConnectionStatus>() {
        @Override
        public ConnectionStatus createFromParcel(Parcel in) {
            return new ConnectionStatus(VersionableParcel.wrap(in));
        }

        @Override
        public ConnectionStatus[] newArray(int size) {
            return new ConnectionStatus[size];
        }
    };
}
