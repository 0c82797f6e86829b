package location.request;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

/**
 * Fields may arrive in any order. Reading runs until the end recorded in the object header.
 */
public final class LocationRequestInternalCreator implements Parcelable.Creator {

  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateObjectHeader(parcel);
    // A field absent from the parcel keeps its default here: priority 0, everything else null.
    int n = 0;
    LocationRequestData request = null;
    IBinder locationListenerBinder = null;
    IBinder pendingCallbackBinder = null;
    PendingIntent pendingIntent = null;
    IBinder fileUsedCallbackBinder = null;
    String tag = null;

    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);

      switch (ParcelReader.getFieldId(header)) {
        case 1:
          n = ParcelReader.readInt(parcel, header);
          break;
        case 2:
          request = ParcelReader.createParcelable(parcel, header, LocationRequestData.CREATOR);
          break;
        case 3:
          locationListenerBinder = ParcelReader.readIBinder(parcel, header);
          break;
        case 4:
          pendingIntent = ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
          break;
        case 5:
          pendingCallbackBinder = ParcelReader.readIBinder(parcel, header);
          break;
        case 6:
          fileUsedCallbackBinder = ParcelReader.readIBinder(parcel, header);
          break;
        case 8:
          tag = ParcelReader.createString(parcel, header);
          break;
        default:
          // Unknown ids are skipped, so a writer that adds fields still parses here.
          ParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Confirms reading stopped exactly at the object's end.
    ParcelReader.ensureAtEnd(parcel, end);

    return new LocationRequestInternal(n, request, locationListenerBinder, pendingCallbackBinder,
            pendingIntent, fileUsedCallbackBinder, tag);
  }

  public final Object[] newArray(int i) {
    return new LocationRequestInternal[i];
  }
}
