/*
 * Wraps an untyped payload and a flag named wasAllDataSent for sending across a Parcel. The
 * payload goes through the optional write, so it may be null, and the flag follows it in the same
 * order on read.
 */
package com.obsatro.telematics.proconnectsdk.commons.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class Result extends VersionableParcel {

  public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {

    @Override
    public Result createFromParcel(Parcel in) {
      return new Result(wrap(in));
    }

    @Override
    public Result[] newArray(int size) {
      return new Result[size];
    }
  };

  private final Object payload;
  public final boolean wasAllDataSent;

  public Result(Version version, Object payload, boolean wasAllDataSent) {
    super(version);
    this.payload = payload;
    this.wasAllDataSent = wasAllDataSent;
  }

  private Result(ParcelTool pt) {
    super(pt.version);
    payload = pt.readOptional(Version.from(1, -1));
    wasAllDataSent = pt.readBoolean(Version.from(1, -1));
  }

  @SuppressWarnings("unchecked")
  public <T> T getPayload() {
    return (T) payload;
  }

  @Override
  protected void writeToParcel(ParcelTool pt) {
    pt.writeOptional(Version.from(1, -1), payload);
    pt.writeBoolean(Version.from(1, -1), wasAllDataSent);
  }

}
