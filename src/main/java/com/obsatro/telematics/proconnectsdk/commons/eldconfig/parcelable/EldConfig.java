package com.obsatro.telematics.proconnectsdk.commons.eldconfig.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The ELD configuration, to use to connect to a specific ELD provider.
 */
public final class EldConfig extends VersionableParcel {

    /**
     * Rebuilds an EldConfig from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<EldConfig> CREATOR = new Parcelable.Creator<EldConfig>() {
        public EldConfig createFromParcel(Parcel source) {
            return new EldConfig(wrap(source));
        }

        public EldConfig[] newArray(int size) {
            return new EldConfig[size];
        }
    };

    /**
     * Creates an EldConfig.
     *
     * @param sdkVersion
     *            The version of the SDK from which this parcel is created.
     */
    public EldConfig(Version sdkVersion) {
        super(sdkVersion);
    }

    /**
     * the unique organization id on ELD side
     */
    public String organizationId;

    /**
     * the provisioning key
     */
    public String provisioningKey;

    /**
     * the host of the provisioning endpoint
     */
    public String host;

    /**
     * the port of the provisioning endpoint
     */
    public int port;

    /**
     * the eld provider
     */
    public String eldProvider;

    /**
     * the identification code to register this device on the eld provider
     */
    public String eldRegistrationId;

    /**
     * the unique identifier for this device on the ELD provider
     */
    public String eldIdentifier;

    /**
     * Reads seven fields in exactly the order writeToParcel writes them. All are tagged V_1_4, so
     * moving or inserting one here without the same change in writeToParcel shifts every later
     * value.
     */
    private EldConfig(ParcelTool pt) {
        super(pt.version);
        organizationId = pt.readString(Version.V_1_4);
        provisioningKey = pt.readString(Version.V_1_4);
        host = pt.readString(Version.V_1_4);
        // Port is read as an int. It is 0 until set when built through the public constructor.
        port = pt.readInt(Version.V_1_4);
        eldProvider = pt.readString(Version.V_1_4);
        eldRegistrationId = pt.readString(Version.V_1_4);
        eldIdentifier = pt.readString(Version.V_1_4);
    }

    @Override
    public void writeToParcel(ParcelTool pt) {
        // Fields are public and mutable, so whatever they hold at write time is sent. Keep this
        // order matched to the parcel constructor.
        pt.writeString(Version.V_1_4, organizationId);
        pt.writeString(Version.V_1_4, provisioningKey);
        pt.writeString(Version.V_1_4, host);
        pt.writeInt(Version.V_1_4, port);
        pt.writeString(Version.V_1_4, eldProvider);
        pt.writeString(Version.V_1_4, eldRegistrationId);
        pt.writeString(Version.V_1_4, eldIdentifier);
    }

    @Override
    public String toString() {
        // The provisioning key is masked. All other fields, including null ones, are printed as
        // text.
        return getClass().getSimpleName() + " (organizationId = '" + organizationId + "', provisioningKey = \'<hidden>\'" + ", host = '" + host
                + "', port = '" + port + "', eldProvider = '" + eldProvider + "', eldRegistrationId = '" + eldRegistrationId
                + "', eldIdentifier = '" + eldIdentifier + "')";
    }
}
