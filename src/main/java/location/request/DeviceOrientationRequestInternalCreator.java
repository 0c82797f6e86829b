package location.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import common.ClientInfo;
import locationapi.OrientationRequest;
import parcel.ParcelReader;

public final class DeviceOrientationRequestInternalCreator implements Parcelable.Creator {

  /**
   * 파일 이름 :    DeviceOrientationRequestInternalCreator
   **/
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateObjectHeader(parcel);
    // A missing field falls back to the shared empty list or default request, never null. Only tag
    // may stay null.
    List clients = DeviceOrientationRequestInternal.EMPTY_CLIENTS;
    OrientationRequest request = DeviceOrientationRequestInternal.DEFAULT_REQUEST;
    String tag = null;

    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);

      switch (ParcelReader.getFieldId(header)) {
        case 1:
          request = ParcelReader.createParcelable(parcel, header, OrientationRequest.CREATOR);
          break;
        case 2:
          clients = ParcelReader.createTypedList(parcel, header, ClientInfo.CREATOR);
          break;
        case 3:
          tag = ParcelReader.createString(parcel, header);
          break;
        // Unknown ids are skipped, so extra fields from a writer do not break parsing.
        default:
          ParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Confirms reading stopped exactly at the object's end.
    ParcelReader.ensureAtEnd(parcel, end);

    return new DeviceOrientationRequestInternal(request, clients, tag);
  }

  public final Object[] newArray(int i) {
    return new DeviceOrientationRequestInternal[i];
  }
}
