/*
 * Keeps the latest position from the system LocationManager in public fields. start seeds them
 * from the last known location and registers the listener; the seed and the listener callbacks
 * both go through update. stop unregisters the listener. Readers take the fields directly or
 * through getLocation, with no locking, since updates arrive on the main looper.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device position from the LocationManager. The values stay 0 until the first fix, and also
 * when the location permission is denied.
 */
public class LocationTracker {
    public double latitude;
    public double longitude;
    /**
     * speed is in metres per second and heading in degrees, as Location reports them; both are 0
     * when the location lacks them.
     */
    public double speed;
    public double heading;

    private LocationManager locationManager;

    private LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            update(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Listens on GPS, or on the network provider when networkFirst is set. A running listener is
     * removed first, so a second call switches the provider. Updates arrive on the main looper.
     */
    public void start(boolean networkFirst) {
        String provider = networkFirst ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            locationManager.removeUpdates(listener);
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                update(last);
            }
            // Asks for updates at most every 1000 ms with no minimum distance, so a device
            // standing still keeps getting updates.
            locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
        } catch (Exception e) {
            // No permission or no such provider: the values stay as they are.
        }
    }

    public void stop() {
        try {
            locationManager.removeUpdates(listener);
        } catch (Exception e) {
        }
    }

    /** Writes the last fix into lat[0] and lon[0]; both stay 0 when there is none. */
    public void getLocation(double[] lat, double[] lon) {
        lat[0] = latitude;
        lon[0] = longitude;
    }

    /**
     * Overwrites all four fields from one Location, so they always describe the same reading.
     */
    void update(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed();
        heading = location.getBearing();
    }
}
