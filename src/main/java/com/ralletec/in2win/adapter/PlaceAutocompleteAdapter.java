/*
 * Turns typed text into address suggestions. The Filter's performFiltering runs on a worker thread
 * and blocks on a Places autocomplete request for the text. publishResults then swaps in the whole
 * description list on the main thread. getCount and getItem read that list rather than
 * ArrayAdapter's own storage. Each row gets its own click listener that carries its description to
 * the SelectAddressListener.
 */
package com.ralletec.in2win.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Address suggestions for an AutoCompleteTextView. The typed text is looked up with the Places
 * autocomplete inside the given bounds, and each suggestion's description is shown in a one-line
 * row. Clicking a row hands its description to the SelectAddressListener.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * The longest a single lookup waits, and the filter's worker thread stays blocked for that
     * time.
     */
    private static final long AUTOCOMPLETE_TIMEOUT_SECONDS = 60;

    private final GoogleApiClient googleApiClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    private final SelectAddressListener listener;

    /**
     * Descriptions of the latest published suggestions. Only changed on the main thread.
     */
    private List<String> descriptions = new ArrayList<String>();

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient,
            LatLngBounds bounds, AutocompleteFilter filter, SelectAddressListener listener) {
        // Rows use the platform one-line dropdown layout. ArrayAdapter's getView fills it from
        // getItem(position), which reads descriptions.
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = filter;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return descriptions.size();
    }

    @Override
    public String getItem(int position) {
        return descriptions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final String description = getItem(position);
        // A listener is set on every call and replaces any listener left on a recycled row, so a
        // click always sends that row's current description.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, a click on a row does nothing.
                if (listener != null) {
                    listener.onSelectAddress(description);
                }
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * Runs on the filter's worker thread, so it waits for the autocomplete answer.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> found = new ArrayList<String>();
                // Null or empty text skips the lookup, so the count is 0 and publishResults clears
                // the list.
                if (constraint != null && constraint.length() > 0) {
                    found = findDescriptions(constraint.toString());
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A count of zero, which includes a failed or timed-out lookup, replaces the list
                // with an empty one and reports the data set as invalidated rather than changed.
                if (results != null && results.count > 0) {
                    descriptions = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    descriptions = new ArrayList<String>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<String> findDescriptions(String query) {
        List<String> found = new ArrayList<String>();
        // await blocks until the answer arrives or 60 seconds pass. After a timeout the status is
        // not a success, so the lookup returns no suggestions.
        AutocompletePredictionBuffer predictions = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, query, bounds, placeFilter)
                .await(AUTOCOMPLETE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (predictions == null || !predictions.getStatus().isSuccess()) {
            return found;
        }
        // Only each prediction's description text is kept, in the order the buffer returns them.
        for (AutocompletePrediction prediction : predictions) {
            found.add(prediction.getDescription());
        }
        return found;
    }

    /**
     * Called from a row's click listener, which runs on the main thread, with the full description
     * text of that suggestion.
     */
    public interface SelectAddressListener {
        void onSelectAddress(String address);
    }
}
