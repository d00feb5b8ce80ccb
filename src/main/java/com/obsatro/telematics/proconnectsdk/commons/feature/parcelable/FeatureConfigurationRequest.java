package com.obsatro.telematics.proconnectsdk.commons.feature.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.EnumTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Used to request a feature configuration.
 */
public final class FeatureConfigurationRequest extends VersionableParcel {

    /**
     * Rebuilds a request from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<FeatureConfigurationRequest> CREATOR = new Parcelable.Creator<FeatureConfigurationRequest>() {
        public FeatureConfigurationRequest createFromParcel(Parcel in) {
            return new FeatureConfigurationRequest(wrap(in));
        }

        public FeatureConfigurationRequest[] newArray(int size) {
            return new FeatureConfigurationRequest[size];
        }
    };

    /** The requested feature */
    public final Feature feature;

    /**
     * Creates a FeatureConfigurationRequest instance.
     *
     * @param feature The requested feature
     */
    public FeatureConfigurationRequest(Feature feature) {
        // Rejects a null feature up front through AssertTool, since writeToParcel calls ordinal()
        // on it.
        this.feature = AssertTool.notNull(feature);
    }

    private FeatureConfigurationRequest(ParcelTool pt) {
        super(pt.version);
        // Looks the feature up by ordinal, the same encoding writeToParcel uses, not by
        // Feature.from(id). An unknown ordinal gives UNKNOWN.
        feature = EnumTool.fromOrdinal(pt.readInt(Version.V_1_0), Feature.UNKNOWN);
    }

    @Override
    public void writeToParcel(ParcelTool parcel) {
        // Sends the ordinal. Reordering Feature constants changes which feature the receiver
        // reads.
        parcel.writeInt(Version.V_1_0, feature.ordinal());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (feature = '" + feature + "')";
    }

}
