/*
 * Carries who is calling: a package name, the client's version and an API key, sent across a
 * Parcel through ParcelTool. The private constructor reads four values in exactly the order
 * writeToParcel writes them (packageName, major, minor, apiKey), each with the same version tag,
 * so changing one side without the other shifts every later field. Instances built locally always
 * take Version.CURRENT as their client version, and equals and hashCode compare all three fields.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class CallerIdentity extends VersionableParcel {

  public static final Parcelable.Creator<CallerIdentity> CREATOR = new Parcelable.Creator<CallerIdentity>() {

    @Override
    public CallerIdentity createFromParcel(Parcel in) {
      return new CallerIdentity(wrap(in));
    }

    @Override
    public CallerIdentity[] newArray(int size) {
      return new CallerIdentity[size];
    }
  };

  public final String packageName;
  public final Version clientVersion;
  public final String apiKey;

  private CallerIdentity(ParcelTool pt) {
    super(pt.version);
    packageName = pt.readString(Version.from(1, -1));
    // The version travels as two separate ints and is rebuilt below; for example, major 1 and
    // minor 3 give Version.from(1, 3).
    int majorClientVersion = pt.readInt(Version.from(1, -1));
    int minorClientVersion = pt.readInt(Version.from(1, -1));
    clientVersion = Version.from(majorClientVersion, minorClientVersion);
    apiKey = pt.readString(Version.from(1, -1));
  }

  /**
   * Rejects a null package name or key through AssertTool.notNull. Here the superclass is built
   * with its no-argument constructor, while the parcel constructor passes pt.version.
   */
  public CallerIdentity(String packageName, String apiKey) {
    this.packageName = AssertTool.notNull(packageName);
    clientVersion = Version.CURRENT;
    this.apiKey = AssertTool.notNull(apiKey);
  }

  @Override
  protected void writeToParcel(ParcelTool dest) {
    dest.writeString(Version.from(1, -1), packageName);
    dest.writeInt(Version.from(1, -1), clientVersion.major);
    dest.writeInt(Version.from(1, -1), clientVersion.minor);
    dest.writeString(Version.from(1, -1), apiKey);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append(CallerIdentity.class.getSimpleName());
    sb.append(" (packageName = '");
    sb.append(packageName);
    sb.append("', clientVersion = '");
    sb.append(clientVersion);
    sb.append("', apiKey = '");
    // the key itself is kept out of textual output
    sb.append(apiKey == null ? null : "***");
    sb.append("')");

    return sb.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Mixes the same three fields that equals compares, so equal identities get equal hash codes;
    // the version held by the superclass takes no part in either.
    result = prime * result + ((apiKey == null) ? 0 : apiKey.hashCode());
    result = prime * result + ((clientVersion == null) ? 0 : clientVersion.hashCode());
    result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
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
    CallerIdentity other = (CallerIdentity) obj;
    if (apiKey == null) {
      if (other.apiKey != null)
        return false;
    } else if (!apiKey.equals(other.apiKey))
      return false;
    if (clientVersion == null) {
      if (other.clientVersion != null)
        return false;
    } else if (!clientVersion.equals(other.clientVersion))
      return false;
    if (packageName == null) {
      if (other.packageName != null)
        return false;
    } else if (!packageName.equals(other.packageName))
      return false;
    return true;
  }

}
