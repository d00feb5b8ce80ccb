/*
 * Describes an error as a numeric code, the code's name and an optional description, sendable
 * across a Parcel. The public constructors all funnel into the four-argument one, filling in
 * Version.CURRENT and a null description when these are omitted. The from factories build an
 * instance from an ErrorCode constant. The parcel constructor reads code, name and description in
 * the order writeToParcel writes them; the description uses the optional read and write, so it may
 * be null.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class ErrorInfo extends VersionableParcel {

  public static final Parcelable.Creator<ErrorInfo> CREATOR = new Parcelable.Creator<ErrorInfo>() {

    @Override
    public ErrorInfo createFromParcel(Parcel in) {
      return new ErrorInfo(wrap(in));
    }

    @Override
    public ErrorInfo[] newArray(int size) {
      return new ErrorInfo[size];
    }
  };

  public final int errorCode;
  public final String errorCodeName;
  public final String errorDescription;

  public ErrorInfo(Version version, int errorCode, String errorCodeName, String errorDescription) {
    super(version);
    this.errorCode = AssertTool.notNull(errorCode);
    // Only the name is checked here; the description may stay null.
    this.errorCodeName = AssertTool.notNull(errorCodeName);
    this.errorDescription = errorDescription;
  }

  public ErrorInfo(Version version, int errorCode, String errorCodeName) {
    this(version, errorCode, errorCodeName, null);
  }

  public ErrorInfo(int errorCode, String errorCodeName, String errorDescription) {
    this(Version.CURRENT, errorCode, errorCodeName, errorDescription);
  }

  public ErrorInfo(int errorCode, String errorCodeName) {
    this(Version.CURRENT, errorCode, errorCodeName, null);
  }

  private ErrorInfo(ParcelTool pt) {
    super(pt.version);
    errorCode = pt.readInt(Version.from(1, -1));
    errorCodeName = pt.readString(Version.from(1, -1));
    errorDescription = pt.readOptional(Version.from(1, -1));
  }

  /**
   * A null ErrorCode is not rejected: ErrorCode.UNKNOWN's code and name are used in its place, and
   * the same holds for the single-argument overload below.
   */
  public static ErrorInfo from(ErrorCode errorCode, String errorDescription) {
    if (errorCode != null) {
      return new ErrorInfo(errorCode.errorCode, errorCode.name(), errorDescription);
    } else {
      return new ErrorInfo(ErrorCode.UNKNOWN.errorCode, ErrorCode.UNKNOWN.name(), errorDescription);
    }
  }

  public static ErrorInfo from(ErrorCode errorCode) {
    if (errorCode != null) {
      return new ErrorInfo(errorCode.errorCode, errorCode.name());
    } else {
      return new ErrorInfo(ErrorCode.UNKNOWN.errorCode, ErrorCode.UNKNOWN.name());
    }
  }

  @Override
  public void writeToParcel(ParcelTool parcel) {
    parcel.writeInt(Version.from(1, -1), errorCode);
    parcel.writeString(Version.from(1, -1), errorCodeName);
    parcel.writeOptional(Version.from(1, -1), errorDescription);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append(getClass().getSimpleName());
    sb.append(" (errorCode = '");
    sb.append(errorCode);
    sb.append("', errorCodeName = '");
    sb.append(errorCodeName);
    sb.append("', errorDescription = '");
    // A missing description is printed as the text null, since StringBuilder appends "null" for a
    // null String.
    sb.append(errorDescription);
    sb.append("')");

    return sb.toString();
  }

}
