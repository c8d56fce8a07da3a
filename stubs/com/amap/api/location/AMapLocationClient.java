// Stand-in for AMap's AMapLocationClient (com.amap.api.location): a device that reports the fixes of Android's LocationManager (GPS in high accuracy, network when saving battery).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            report(fix);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reports the last fix at once when the cache is on; then (or else) each new fix until stopped, or one for a single location. */
    public void startLocation() {
        // High accuracy asks only the GPS provider and battery saving only the network one, while
        // AMap's high-accuracy mode combines GPS with network positioning.
        String provider = option.locationMode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            Location last = option.locationCacheEnable ? manager().getLastKnownLocation(provider) : null;
            if (last != null) {
                report(last);
                if (option.onceLocation) {
                    return;
                }
            }
            manager().requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(new AMapLocation(provider, 12));
        } catch (IllegalArgumentException e) {
            deliver(new AMapLocation(provider, 13));
        }
    }

    public void stopLocation() {
        manager().removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void report(Location fix) {
        if (option.onceLocation) {
            stopLocation();
        }
        Address address = null;
        // With no Geocoder backend or a failed lookup the fix carries no address, whereas AMap
        // takes the address from its own service.
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                address = found == null || found.isEmpty() ? null : found.get(0);
            } catch (IOException e) {
                address = null;
            }
        }
        deliver(new AMapLocation(fix, address));
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
