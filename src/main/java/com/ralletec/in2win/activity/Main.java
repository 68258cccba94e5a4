/*
 * Launches into either the signed-out flow or the promotion list. A promo id taken from the launch
 * intent is stored in the application before the sign-in check, so it outlives the detour through
 * Home. The list is loaded from the server, and only when that reply arrives does openPromoToGo
 * look for the stored id. Every server call goes through call() with no retries and Call's shared
 * error handling. Opening a promotion stores it in the application as the selected one and then
 * starts PromotionActivity.
 */
package com.ralletec.in2win.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.in2win.R;
import com.ralletec.in2win.RestAPI.JSONServerResponse;
import com.ralletec.in2win.RestAPI.RestAPI;
import com.ralletec.in2win.RestAPI.RestAPIConfig;
import com.ralletec.in2win.RestAPI.RestApiRequest;
import com.ralletec.in2win.RestAPISetup;
import com.ralletec.in2win.activity.promo.PromotionActivity;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.activity.registerlogin.Login;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.util.AppIndexUtils;
import com.ralletec.in2win.util.FacebookUtils;
import com.ralletec.in2win.util.ImageUtils;

import java.util.List;

/**
 * Launcher screen. With nobody signed in it opens Home; otherwise it lists the promotions. A
 * promotion named by the "promo" extra (Enter again, a push) or by an app indexing link opens once
 * the list is in; one that arrives while nobody is signed in waits in the application until after
 * sign-in.
 */
public class Main extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = Main.class.getSimpleName();

    /**
     * Filled only by the promotions reply, and openPromoToGo searches it, so a waiting promotion
     * can only be found after that reply.
     */
    private ArrayAdapter<Promotion> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a new launch asks for a promotion: a screen recreated (after rotation, say) keeps
        // its intent, whose promotion was already opened.
        if (savedInstanceState == null) {
            String promoId = getIntent().getStringExtra(Constants.EXTRA_PROMO);
            // An app indexing link wins over the extra: when both are present, the link's decoded
            // string replaces the extra's id.
            if (AppIndexUtils.isCallViaAppIndex(getIntent())) {
                // Uri.decode turns percent escapes back into characters, so a promotion name with
                // spaces matches in openPromoToGo, which also compares names.
                promoId = Uri.decode(AppIndexUtils.getString(getIntent()));
            }
            if (promoId != null) {
                getIn2WinApplication().setPromoIdToGo(promoId);
            }
        }

        // This check comes after the promo id is stored, so a promotion named at launch is still
        // waiting when the user signs in.
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.putExtra(Constants.EXTRA_NO_SLIDE_EFFECT, true);
            startActivityForResult(intent, Constants.REQUEST_HOME);
            // Nothing to show here until someone signs in; sign-in opens Main again.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        sendScreenEvent("Main");
        initView(R.string.app_name, false);

        // A recycled row is reused when one is given, and its name and image are set each time so
        // it never shows the previous promotion.
        adapter = new ArrayAdapter<Promotion>(this, R.layout.item_promotion) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_promotion, parent, false);
                Promotion promotion = getItem(position);
                ((TextView) row.findViewById(R.id.promotion_name)).setText(promotion.getName());
                ImageUtils.loadImg((ImageView) row.findViewById(R.id.promotion_image),
                        (ProgressBar) row.findViewById(R.id.img_load_progress), promotion.getThumb());
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.promo_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        getPromotions();
    }

    private void getPromotions() {
        // Replaces the list with the server's promotions, then updates the empty view, and only
        // then looks for a waiting promotion, so openPromoToGo searches the new list.
        call(RestAPISetup.ENDPOINT_PROMOS_REF, RestApiRequest.RequestMethod.GET, new Call() {
            @Override
            public void onApiResult(JSONServerResponse returnObject) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Parses the reply text as JSON and binds the array under "promotions".
                    // Malformed JSON throws before clear, so the old list stays as it was.
                    List<Promotion> promotions = mapper.convertValue(
                            mapper.readTree(returnObject.getMessage()).get("promotions"),
                            new TypeReference<List<Promotion>>() {
                            });
                    adapter.clear();
                    adapter.addAll(promotions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even when parsing failed, so the empty view always matches what the
                // adapter holds now.
                findViewById(R.id.promo_empty).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                openPromoToGo();
            }
        });
    }

    /**
     * Builds a new request for each call. The endpoint is looked up by its reference name, with
     * zero retries and the default timeout, and the reply or error goes to the given Call.
     */
    private void call(String endpointRef, RestApiRequest.RequestMethod method, Call listener) {
        new RestApiRequest(this)
                .setEndpoint(RestAPIConfig.getEndpoint(endpointRef))
                .setRetries(0)
                .setTimeoutSeconds(RestAPIConfig.DEFAULT_TIMEOUT_SECONDS)
                .doRequest(method, listener);
    }

    /**
     * A call of this screen: a failure shows RestAPISetup's dialog, whose buttons act as it says.
     */
    private abstract class Call implements RestAPI.ApiCallListener {
        @Override
        public AlertDialog.Builder onApiErrorSetDialog(JSONServerResponse response, AlertDialog.Builder builder) {
            return RestAPISetup.onApiErrorSetDialog(response, builder);
        }

        @Override
        public void onApiErrorButton(JSONServerResponse response, RestApiRequest request, int button) {
            RestAPISetup.onApiErrorButton(response, request, button, this, Main.this);
        }
    }

    /**
     * Opens the promotion waiting in the application, matched by id or, for app indexing links,
     * by name. It is opened once.
     */
    private void openPromoToGo() {
        String promoId = getIn2WinApplication().getPromoIdToGo();
        if (promoId == null) {
            return;
        }
        // Cleared before the search, so an id that matches no promotion is dropped and is not
        // tried again on the next list load.
        getIn2WinApplication().setPromoIdToGo(null);
        for (int i = 0; i < adapter.getCount(); i++) {
            Promotion promotion = adapter.getItem(i);
            // Both the id and the name are compared because an app indexing link carries a name.
            // The first matching row wins.
            if (promoId.equals(promotion.getId()) || promoId.equals(promotion.getName())) {
                openPromotion(promotion);
                break;
            }
        }
    }

    private void openPromotion(Promotion promotion) {
        // The promotion is passed to PromotionActivity through the application, not as an intent
        // extra.
        getIn2WinApplication().setSelectedPromotion(promotion);
        startActivityForResult(new Intent(this, PromotionActivity.class), Constants.REQUEST_PROMO);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openPromotion(adapter.getItem(position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivity(new Intent(this, Profile.class));
                return true;
            case R.id.action_logout:
                signOut();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ends the session on the server, then clears the user and returns to Login on a cleared
     * stack; Login's up arrow then opens Home.
     */
    private void signOut() {
        call(RestAPISetup.ENDPOINT_LOGOUT_REF, RestApiRequest.RequestMethod.DELETE, new Call() {
            @Override
            public void onApiResult(JSONServerResponse returnObject) {
                // Local sign-out runs only after the server accepts the logout. If the call fails,
                // the user stays signed in and Call's error dialog shows.
                FacebookUtils.logout();
                getIn2WinApplication().setUser(null);
                // Blanks the default Authorization value held by RestAPI, so requests after
                // sign-out do not carry the old token.
                RestAPI.setAuthValueDefault("Authorization", "");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(Constants.ANALYTICS_CATEGORY_USER)
                        .setAction(Constants.ANALYTICS_ACTION_LOGOUT)
                        .build());

                Intent intent = new Intent(Main.this, Login.class);
                // CLEAR_TASK with NEW_TASK removes Main and every other screen in the task, so
                // back from Login cannot return to the signed-in list.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Constants.EXTRA_SIGNED_OUT, true);
                startActivity(intent);
            }
        });
    }
}
