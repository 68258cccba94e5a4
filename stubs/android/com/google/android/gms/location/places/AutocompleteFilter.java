// Stand-in for Google Play services' AutocompleteFilter: the stand-in autocomplete has no place
// types to restrict to, so callers pass null.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
