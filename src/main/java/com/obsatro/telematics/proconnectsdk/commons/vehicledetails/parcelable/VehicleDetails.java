package com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Represents the vehicle details including license plate number,
 * object name and object number.
 * <p>
 * Requires Version.V_1_4.
 */
public final class VehicleDetails extends VersionableParcel {

    /**
     * The license plate number
     */
    public String licensePlateNumber;

    /**
     * The object name
     */
    public String objectName;

    /**
     * The object number
     */
    public String objectNumber;

    /**
     * Creates an empty vehicle details
     *
     * @param version the version.
     */
    public VehicleDetails(Version version) {
        super(version);
    }

    /**
     * Creates the vehicle details from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private VehicleDetails(ParcelTool parcelTool) {
        // The instance takes the version carried by the parcel helper rather than a fixed one, so
        // a read object reports the version it arrived with.
        super(parcelTool.version);

        // The three strings must be read in exactly the order writeToParcel writes them: plate,
        // name, number. Swapping lines on either side silently puts values into the wrong fields.
        licensePlateNumber = parcelTool.readString(Version.V_1_4);
        objectName = parcelTool.readString(Version.V_1_4);
        objectNumber = parcelTool.readString(Version.V_1_4);
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        parcelTool.writeString(Version.V_1_4, licensePlateNumber);
        parcelTool.writeString(Version.V_1_4, objectName);
        parcelTool.writeString(Version.V_1_4, objectNumber);
    }

    @Override
    public String toString() {
        // Printing objectName first differs from the parcel order; this order has no effect on
        // parcelling.
        return getClass().getSimpleName() + " (objectName = '" + objectName + "', licensePlateNumber = '" + licensePlateNumber + "', objectNumber = '" + objectNumber + "')";
    }

    /**
     * Allows to re-create the vehicle details from parcel.
     */
    public static final Parcelable.Creator<VehicleDetails> CREATOR = new Parcelable.Creator<VehicleDetails>() {

        /**
         * Create a {@link VehicleDetails} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public VehicleDetails createFromParcel(Parcel in) {
            // Android finds this creator by the public static field name CREATOR; renaming it
            // breaks unparcelling.
            return new VehicleDetails(wrap(in));
        }

        /**
         * Create a new array of {@link VehicleDetails}.
         *
         * @param size array capacity.
         * @return the new array of {@link VehicleDetails}.
         */
        @Override
        public VehicleDetails[] newArray(int size) {
            return new VehicleDetails[size];
        }
    };
}
