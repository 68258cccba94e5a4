// Stand-in for Google Play services' AutocompletePrediction: one suggested address.
package com.google.android.gms.location.places;

public final class AutocompletePrediction {

    private final String description;

    AutocompletePrediction(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
