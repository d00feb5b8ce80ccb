/*
 * Holds a pair of int coordinates as an immutable value that can travel in a Parcel, including
 * nested inside a WfRoutePoint. Latitude is written before longitude and read back in the same
 * order, both tagged Version.V_1_0. equals and hashCode use only the two coordinates, so positions
 * built with different versions still compare equal.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class GeoPosition extends VersionableParcel {

  public static final Parcelable.Creator<GeoPosition> CREATOR = new Parcelable.Creator<GeoPosition>() {

    @Override
    public GeoPosition createFromParcel(Parcel in) {
      return new GeoPosition(wrap(in));
    }

    @Override
    public GeoPosition[] newArray(int size) {
      return new GeoPosition[size];
    }
  };

  public final int latitude;
  public final int longitude;

  private GeoPosition(ParcelTool pt) {
    super(pt.version);
    latitude = pt.readInt(Version.V_1_0);
    longitude = pt.readInt(Version.V_1_0);
  }

  public GeoPosition(Version version, int latitude, int longitude) {
    super(version);
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  protected void writeToParcel(ParcelTool dest) {
    dest.writeInt(Version.V_1_0, latitude);
    dest.writeInt(Version.V_1_0, longitude);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Example: latitude 2 and longitude 3 give 31 * (31 * 1 + 2) + 3 = 1026; large coordinates
    // simply wrap around in int arithmetic.
    result = prime * result + latitude;
    result = prime * result + longitude;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    GeoPosition other = (GeoPosition) obj;
    if (latitude != other.latitude)
      return false;
    if (longitude != other.longitude)
      return false;
    return true;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append(getClass().getSimpleName());
    sb.append(" (lat = '");
    sb.append(latitude);
    sb.append("', lon = '");
    sb.append(longitude);
    sb.append("')");

    return sb.toString();
  }
}
