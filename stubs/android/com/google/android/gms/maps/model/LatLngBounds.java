// Stand-in for Google Play services' LatLngBounds: a latitude/longitude rectangle given by its
// southwest and northeast corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * A rectangle whose west edge lies east of its east edge crosses the 180th meridian.
     */
    public boolean contains(LatLng point) {
        boolean latitudeInside = southwest.latitude <= point.latitude
                && point.latitude <= northeast.latitude;
        boolean longitudeInside;
        if (southwest.longitude <= northeast.longitude) {
            longitudeInside = southwest.longitude <= point.longitude
                    && point.longitude <= northeast.longitude;
        } else {
            longitudeInside = southwest.longitude <= point.longitude
                    || point.longitude <= northeast.longitude;
        }
        return latitudeInside && longitudeInside;
    }
}
