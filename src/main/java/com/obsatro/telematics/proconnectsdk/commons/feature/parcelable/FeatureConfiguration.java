package com.obsatro.telematics.proconnectsdk.commons.feature.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Feature configuration entity.
 */
public final class FeatureConfiguration extends VersionableParcel {

    /**
     * Rebuilds a FeatureConfiguration from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<FeatureConfiguration> CREATOR = new Parcelable.Creator<FeatureConfiguration>() {
        public FeatureConfiguration createFromParcel(Parcel source) {
            return new FeatureConfiguration(wrap(source));
        }

        public FeatureConfiguration[] newArray(int size) {
            return new FeatureConfiguration[size];
        }
    };

    /** The feature */
    public final Feature feature;

    /** Whether enabled */
    public final boolean enabled;

    /**
     * Creates a FeatureConfiguration instance.
     *
     * @param sdkVersion
     *            The version of the SDK from which this parcel is created.
     * @param feature
     *            The feature
     * @param enabled
     *            Flag indicating whether the feature is enabled
     */
    public FeatureConfiguration(Version sdkVersion, Feature feature, boolean enabled) {
        super(sdkVersion);
        this.feature = feature;
        this.enabled = enabled;
    }

    private FeatureConfiguration(ParcelTool pt) {
        super(pt.version);
        // Reads the ordinal, not the Feature id. Index 0, like a value beyond the last constant,
        // yields UNKNOWN.
        feature = EnumTool.fromOrdinal(pt.readInt(Version.V_1_0), Feature.UNKNOWN);
        enabled = pt.readBoolean(Version.V_1_0);
    }

    @Override
    public void writeToParcel(ParcelTool pt) {
        // Writes feature.ordinal(), matching the ordinal lookup on read. feature must be non-null
        // here; the public constructor does not check it.
        pt.writeInt(Version.V_1_0, feature.ordinal());
        pt.writeBoolean(Version.V_1_0, enabled);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (feature = '" + feature + "', enabled = '" + enabled + "')";
    }

}
