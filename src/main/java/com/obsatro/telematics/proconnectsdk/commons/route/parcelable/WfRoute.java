/*
 * Describes a route as a mutable object holding identifiers, text, a kind, its points and its
 * parameters; callers construct it with a version and then assign the public fields. Every field
 * is written and read with the Version.V_1_5 tag in one fixed order, so the private constructor
 * and writeToParcel must change together. Points go as a typed list decoded by
 * WfRoutePoint.CREATOR, whereas the parameters and the description go through the optional calls.
 */
package com.obsatro.telematics.proconnectsdk.commons.route.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.util.List;

public class WfRoute extends VersionableParcel {

  public static final Parcelable.Creator<WfRoute> CREATOR = new Parcelable.Creator<WfRoute>() {

    @Override
    public WfRoute createFromParcel(Parcel in) {
      return new WfRoute(wrap(in));
    }

    @Override
    public WfRoute[] newArray(int size) {
      return new WfRoute[size];
    }
  };

  public static enum RouteType {
    WAYPOINT, TRACK
  };

  public long id;

  public String number;
  public String name;
  public String description;

  public RouteType type;

  public List<WfRoutePoint> wfRoutePoints;
  public List<WfRouteParameter> wfRouteParameters;

  public boolean routeComplete;

  public WfRoute(Version version) {
    super(version);
  }

  private WfRoute(ParcelTool pt) {
    super(pt.version);

    id = pt.readLong(Version.V_1_5);

    number = pt.readString(Version.V_1_5);
    name = pt.readString(Version.V_1_5);
    description = pt.readOptional(Version.V_1_5);

    // The kind travels as its ordinal, WAYPOINT 0 and TRACK 1; an int outside that range makes the
    // array index throw.
    type = RouteType.values()[pt.readInt(Version.V_1_5)];

    wfRoutePoints = pt.readTypedList(Version.V_1_5, WfRoutePoint.CREATOR);
    wfRouteParameters = pt.readOptional(Version.V_1_5);

    routeComplete = pt.readBoolean(Version.V_1_5);
  }

  @Override
  protected void writeToParcel(ParcelTool pt) {
    pt.writeLong(Version.V_1_5, id);

    pt.writeString(Version.V_1_5, number);
    pt.writeString(Version.V_1_5, name);
    pt.writeOptional(Version.V_1_5, description);

    // type must be set before writing, since its ordinal is taken directly.
    pt.writeInt(Version.V_1_5, type.ordinal());

    pt.writeTypedList(Version.V_1_5, wfRoutePoints);
    pt.writeOptional(Version.V_1_5, wfRouteParameters);

    pt.writeBoolean(Version.V_1_5, routeComplete);
  }

  @Override
  public String toString() {
    // Lists of points and parameters are left out of the text, and a null description prints as
    // empty.
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName());
    sb.append(" (id = '");
    sb.append(id);
    sb.append("', number = '");
    sb.append(number);
    sb.append("', name = '");
    sb.append(name);
    sb.append("', description = '");
    sb.append((description == null) ? "" : description);
    sb.append("', type = '");
    sb.append(type);
    sb.append("', complete = '");
    sb.append(routeComplete);
    sb.append("')");

    return sb.toString();
  }

}
