/*
 * Holds one named string value attached to a WfRoute; it is immutable after construction and
 * parcelable. Name and value are both written with the plain string call rather than the optional
 * one used for WfRoute's description, and they are read back name first, each tagged
 * Version.V_1_5.
 */
package com.obsatro.telematics.proconnectsdk.commons.route.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class WfRouteParameter extends VersionableParcel {

  public static final Parcelable.Creator<WfRouteParameter> CREATOR = new Parcelable.Creator<WfRouteParameter>() {

    @Override
    public WfRouteParameter createFromParcel(Parcel in) {
      return new WfRouteParameter(wrap(in));
    }

    @Override
    public WfRouteParameter[] newArray(int size) {
      return new WfRouteParameter[size];
    }
  };

  public final String name;
  public final String value;

  public WfRouteParameter(Version version, String name, String value) {
    super(version);
    this.name = name;
    this.value = value;
  }

  private WfRouteParameter(ParcelTool pt) {
    super(pt.version);
    name = pt.readString(Version.V_1_5);
    value = pt.readString(Version.V_1_5);
  }

  @Override
  protected void writeToParcel(ParcelTool pt) {
    pt.writeString(Version.V_1_5, name);
    pt.writeString(Version.V_1_5, value);
  }

  @Override
  public String toString() {
    // Both strings are printed as given, so a missing one shows as the text null.
    StringBuilder sb = new StringBuilder();

    sb.append(getClass().getSimpleName());
    sb.append(" (name = '");
    sb.append(name);
    sb.append("', value = '");
    sb.append(value);
    sb.append("')");

    return sb.toString();
  }
}
