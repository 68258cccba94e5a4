/*
 * Lets the user type an address with Google Places autocomplete suggestions and hands the final
 * text back to the calling screen. A caller can prefill the field through the "address" extra, and
 * gets the result in the same extra with RESULT_OK. Every way out goes through confirmAddress: the
 * confirm button, tapping a suggestion (through onSelectAddress), the toolbar home button and
 * back. onResume sends a user with no end user record to Home.
 */
package com.ralletec.in2win.activity.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.adapter.PlaceAutocompleteAdapter;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;

public class AddressEntry extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, PlaceAutocompleteAdapter.SelectAddressListener {
    private static final String TAG = AddressEntry.class.getSimpleName();
    private AutoCompleteTextView autoCompleteTextView;
    private PlaceAutocompleteAdapter placeAutocompleteAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_entry);

        //set screen name
        sendScreenEvent("AddressLookup");

        initView(R.string.address, true);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // Connection failures are reported to onConnectionFailed on this activity.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.address_entry);
        // Suggestions are biased to the given bounds, with no type filter (null). Passing this
        // activity as the SelectAddressListener makes a tapped suggestion call onSelectAddress.
        placeAutocompleteAdapter = new PlaceAutocompleteAdapter(this, googleApiClient, new LatLngBounds(new LatLng(-44.581666, 109.140210), new LatLng(-10.286973, 155.202276)), null, AddressEntry.this);
        autoCompleteTextView.setAdapter(placeAutocompleteAdapter);

        if (getIntent().hasExtra("address")) {
            autoCompleteTextView.setText(getIntent().getStringExtra("address"));
        }

        findViewById(R.id.btn_confirm_address).setOnClickListener(this);
        // Puts the cursor after any prefilled text. With no extra the length is 0, so the cursor
        // sits at the start.
        autoCompleteTextView.setSelection(autoCompleteTextView.length());

        // The keyboard request is posted 200 ms later instead of being made inline in onCreate, so
        // it runs after the layout set up above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) autoCompleteTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(autoCompleteTextView, 0);
            }
        }, 200);
    }

    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so a user who logged out elsewhere is
        // redirected even when resuming this screen.
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("no_slide_effect", true);//disable slide effect animation
            startActivityForResult(intent, Constants.REQUEST_HOME);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_address:
                confirmAddress();
                break;
        }
    }

    @Override
    public void onSelectAddress(String address) {
        // The text is set before confirming, so the returned extra holds the full chosen
        // suggestion rather than the partial text typed.
        autoCompleteTextView.setText(address);
        confirmAddress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // android.R.id.home is the action bar's up button. It returns the current text just as the
        // confirm button does.
        if (item.getItemId() == android.R.id.home) {
            confirmAddress();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // TODO(Developer): Check error code and notify the user of error state and resolution.
    }

    @Override
    public void onBackPressed() {
        confirmAddress();
        super.onBackPressed();
    }

    /**
     * Returns whatever the field holds, including an empty string, as RESULT_OK, and then closes
     * this screen.
     */
    private void confirmAddress() {
        Intent intent = new Intent();
        intent.putExtra("address", autoCompleteTextView.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
