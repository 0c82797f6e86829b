package location.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import common.ObjectUtils;
import locationapi.OrientationRequest;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * Parcelable holding an orientation request, its client list and a tag. Equality compares all
 * three.
 */
public final class DeviceOrientationRequestInternal extends ParcelableBase {
  final OrientationRequest request;
  final List clients;
  final String tag;

  /**
   * Defaults the creator falls back to when a field is missing from the parcel. The empty list is
   * immutable.
   */
  static final List EMPTY_CLIENTS = Collections.emptyList();
  static final OrientationRequest DEFAULT_REQUEST = new OrientationRequest();
  public static final Parcelable.Creator<DeviceOrientationRequestInternal> CREATOR = new DeviceOrientationRequestInternalCreator();

  DeviceOrientationRequestInternal(
          OrientationRequest request, List clients, String tag) {
    this.request = request;
    this.clients = clients;
    this.tag = tag;
  }

  public final boolean equals(Object object) {
    if (!(object instanceof DeviceOrientationRequestInternal))
      return false;

    DeviceOrientationRequestInternal inter = (DeviceOrientationRequestInternal) object;
    return ObjectUtils.equal(this.request, inter.request) && ObjectUtils.equal(this.clients, inter.clients) && ObjectUtils.equal(this.tag, inter.tag);
  }

  /**
   * Hashes only the request. Objects equal under equals also have equal requests, so the two stay
   * consistent.
   */
  public final int hashCode() {
    return this.request.hashCode();
  }

  public final String toString() {
    String request = String.valueOf(this.request);
    String clients = String.valueOf(this.clients);
    String tag = this.tag;
    // 77 is the length of the fixed literal text appended below: 58 + 10 + 7 + 2.
    StringBuilder sb = new StringBuilder(77 + String.valueOf(request).length() + String.valueOf(clients).length() + String.valueOf(tag).length());

    sb.append("DeviceOrientationRequestInternal{deviceOrientationRequest=");
    sb.append(request);
    sb.append(", clients=");
    sb.append(clients);
    sb.append(", tag='");
    sb.append(tag);
    sb.append("'}");

    return sb.toString();
  }

  /**
   * Ids 1 to 3 must match DeviceOrientationRequestInternalCreator.
   */
  public final void writeToParcel(Parcel parcel, int i) {
    int start = ParcelWriter.beginObjectHeader(parcel);
    ParcelWriter.writeParcelable(parcel, 1, this.request, i, false);
    ParcelWriter.writeTypedList(parcel, 2, this.clients, false);
    ParcelWriter.writeString(parcel, 3, this.tag, false);
    ParcelWriter.finishObjectHeader(parcel, start);
  }
}
