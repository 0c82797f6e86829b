package location.request;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import locationapi.LocationUpdateCallback;
import locationapi.LocationUpdateCallbackStub;
import locationapi.LocationUpdateListener;
import locationapi.LocationUpdateListenerStub;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * Parcelable bundling a location request with up to three callback binders. Each field is written
 * under a numeric id that LocationRequestInternalCreator must read back under the same id.
 */
public final class LocationRequestInternal extends ParcelableBase {
  public static final Parcelable.Creator<LocationRequestInternal> CREATOR = new LocationRequestInternalCreator();

  private final int priority;
  private final LocationRequestData request;
  private final LocationUpdateListener locationListener;
  private final PendingIntent pendingIntent;
  private final LocationUpdateCallback listener;
  private final FusedLocationProviderCallback fusedCallback;
  private final String tag;

  /**
   * Any binder may be null, and a null binder leaves its field null. A non-null binder is wrapped
   * into the matching interface.
   */
  LocationRequestInternal(int priority, LocationRequestData request, IBinder locationBinder,
                          IBinder pendingCallbackBinder, PendingIntent pendingIntent,
                          IBinder fusedCallbackBinder, String tag) {
    this.priority = priority;
    this.request = request;
    LocationUpdateListener locationListener = null;
    if (locationBinder != null) {
      locationListener = LocationUpdateListenerStub.asInterface(locationBinder);
    }

    this.locationListener = locationListener;
    this.pendingIntent = pendingIntent;
    LocationUpdateCallback listener = null;
    if (pendingCallbackBinder != null) {
      listener = LocationUpdateCallbackStub.asInterface(pendingCallbackBinder);
    }

    this.listener = listener;
    FusedLocationProviderCallback fusedCallback = null;
    if (fusedCallbackBinder != null) {

      // Within the same process this returns the callback object itself. Otherwise a proxy is
      // built so calls cross the binder.
      IInterface iInterface = fusedCallbackBinder
              .queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");

      fusedCallback = iInterface instanceof FusedLocationProviderCallback
              ? ((FusedLocationProviderCallback) iInterface)
              : new FusedLocationProviderCallbackProxy(fusedCallbackBinder);
    }
    this.fusedCallback = fusedCallback;

    this.tag = tag;
  }

  /**
   * Creates an internal instance with the provided fields.
   */
  public static LocationRequestInternal createForListener(LocationUpdateCallback listener,
                                                          FusedLocationProviderCallback fusedCallback) {
    // Priority is fixed at 2 and every other field is null. The listener must itself be an
    // IBinder, or the cast throws ClassCastException.
    return new LocationRequestInternal(2,
            null, null,
            (IBinder) listener, null,
            fusedCallback == null ? null : (IBinder) fusedCallback,
            null);
  }

  /**
   * Creates an internal instance with the provided fields.
   */
  public static LocationRequestInternal createForBinder(
          LocationUpdateListener locationListener, FusedLocationProviderCallback fusedCallback) {
    // Same shape as createForListener, but the binder fills the location-listener slot (id 3)
    // rather than the callback slot (id 5).
    return new LocationRequestInternal(2,
            null, (IBinder) locationListener,
            null, null,
            fusedCallback == null ? null : (IBinder) fusedCallback,
            null);
  }

  /**
   * The header is opened first and closed last so the reader can bound its loop by the object's
   * end. Id 7 is never written, and the reader has no case for it.
   */
  public final void writeToParcel(Parcel parcel, int i) {
    int start = ParcelWriter.beginObjectHeader(parcel);
    ParcelWriter.writeInt(parcel, 1, priority);
    ParcelWriter.writeParcelable(parcel, 2, request, i, false);

    // Stays null when there is no fused callback, so field 6 carries a null binder.
    IBinder iBinder = null;
    IBinder locationBinder = (locationListener == null) ? null : locationListener.asBinder();

    ParcelWriter.writeIBinder(parcel, 3, locationBinder, false);
    ParcelWriter.writeParcelable(parcel, 4, pendingIntent, i, false);

    IBinder pendingCallbackBinder = (listener == null) ? null : listener.asBinder();
    ParcelWriter.writeIBinder(parcel, 5, pendingCallbackBinder, false);

    if (fusedCallback != null) {
      iBinder = fusedCallback.asBinder();
    }

    ParcelWriter.writeIBinder(parcel, 6, iBinder, false);
    ParcelWriter.writeString(parcel, 8, tag, false);
    ParcelWriter.finishObjectHeader(parcel, start);
  }
}
