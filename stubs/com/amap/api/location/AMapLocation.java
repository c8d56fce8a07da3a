// Stand-in for AMap's AMapLocation (com.amap.api.location): a fix of Android's LocationManager, with the address Android's Geocoder finds for it.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final Address address;

    AMapLocation(Location fix, Address address) {
        super(fix);
        this.errorCode = 0;
        this.address = address;
    }

    /** No fix: errorCode 12 when location permission is missing, 13 when the provider is unavailable. */
    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
        this.address = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    /** Android's Geocoder has no city or area codes: none. */
    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    /**
     * Always null here; AMap's class returns the district's area code.
     */
    public String getAdCode() {
        return null;
    }

    public String getAddress() {
        return address == null ? null : address.getAddressLine(0);
    }
}
