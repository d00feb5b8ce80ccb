/*
 * Describes one point of a WfRoute: a GeoPosition, an optional description, an index and a
 * waypoint flag, all public and set after construction with a version. writeToParcel sends them in
 * the order position, description, index, flag, each with the Version.V_1_5 tag, and the private
 * constructor must read them back in that same order. WfRoute creates instances through this
 * class's CREATOR when it reads its point list.
 */
package com.obsatro.telematics.proconnectsdk.commons.route.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;

public class WfRoutePoint extends VersionableParcel {

  public static final Parcelable.Creator<WfRoutePoint> CREATOR = new Parcelable.Creator<WfRoutePoint>() {

    @Override
    public WfRoutePoint createFromParcel(Parcel in) {
      return new WfRoutePoint(wrap(in));
    }

    @Override
    public WfRoutePoint[] newArray(int size) {
      return new WfRoutePoint[size];
    }
  };

  public GeoPosition position;
  public String description;

  public long index;
  public boolean isWaypoint;

  public WfRoutePoint(Version version) {
    super(version);
  }

  private WfRoutePoint(ParcelTool pt) {
    super(pt.version);

    // The position travels as a nested parcelable and is read back as a GeoPosition.
    position = pt.readParcelable(Version.V_1_5);
    description = pt.readOptional(Version.V_1_5);

    index = pt.readLong(Version.V_1_5);
    isWaypoint = pt.readBoolean(Version.V_1_5);
  }

  @Override
  protected void writeToParcel(ParcelTool pt) {
    pt.writeParcelable(Version.V_1_5, position);
    pt.writeOptional(Version.V_1_5, description);

    pt.writeLong(Version.V_1_5, index);
    pt.writeBoolean(Version.V_1_5, isWaypoint);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append(" (position = '");
    // The nested position is rendered with GeoPosition.toString, for example GeoPosition (lat =
    // '1', lon = '2'); a null position prints as null.
    sb.append(position);
    sb.append("', description = '");
    // Unlike the position, a null description is shown as empty text rather than null.
    sb.append((description == null) ? "" : description);
    sb.append("', index = '");
    sb.append(index);
    sb.append("', isWaypoint = '");
    sb.append(isWaypoint);
    sb.append("')");

    return sb.toString();
  }

}
