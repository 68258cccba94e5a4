// Stand-in for Google Play services' Places: instead of Google's place search, autocomplete looks
// the typed text up (case-insensitive substring) in the address list of the data file
// places.txt, one "address;latitude;longitude" a line, and keeps the addresses inside the bounds.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    private static final String PLACES_FILE = "places.txt";

    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_INTERNAL_ERROR = 8;

    public static final Api GEO_DATA_API = new Api();

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {

        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds,
                AutocompleteFilter filter) {
            // The client and filter are ignored, and the data file is read on the calling thread
            // before this returns, whereas the library looks the query up asynchronously.
            AutocompletePredictionBuffer buffer;
            try {
                buffer = new AutocompletePredictionBuffer(new Status(STATUS_SUCCESS),
                        findPredictions(query, bounds));
            } catch (IOException e) {
                buffer = new AutocompletePredictionBuffer(new Status(STATUS_INTERNAL_ERROR),
                        new ArrayList<AutocompletePrediction>());
            }
            return new PendingResult<AutocompletePredictionBuffer>(buffer);
        }
    };

    private Places() {
    }

    private static List<AutocompletePrediction> findPredictions(String query, LatLngBounds bounds)
            throws IOException {
        List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
        if (query == null) {
            return predictions;
        }
        String wanted = query.toLowerCase(Locale.ROOT);
        InputStream in = Places.class.getClassLoader().getResourceAsStream(PLACES_FILE);
        if (in == null) {
            throw new IOException("Data file " + PLACES_FILE + " not found");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(";");
                if (parts.length != 3) {
                    continue;
                }
                String address = parts[0].trim();
                LatLng location = new LatLng(Double.parseDouble(parts[1].trim()),
                        Double.parseDouble(parts[2].trim()));
                // Addresses outside the bounds are dropped here, while the library only uses
                // bounds to bias its results.
                if (address.toLowerCase(Locale.ROOT).contains(wanted)
                        && (bounds == null || bounds.contains(location))) {
                    predictions.add(new AutocompletePrediction(address));
                }
            }
        } finally {
            reader.close();
        }
        return predictions;
    }
}
