/*
 * Holds process-wide state shared by the activities: the signed-in EndUser, a promotion id to
 * open, the selected Promotion, a splash flag and the push token. The push token is cached in
 * memory and also persisted to the private "IN2WIN_PREFS" preferences. onCreate configures the
 * REST client, the analytics tracker and two utility singletons, then starts the message service.
 * Every value except the token lives only in fields, so it is gone once the process is restarted.
 */
package com.ralletec.in2win;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralletec.in2win.data.EndUser;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.notifications.MessageReceivingService;
import com.ralletec.in2win.util.AppIndexUtils;
import com.ralletec.in2win.util.ValidationUtils;

public class In2WinApplication extends Application {

    private boolean splashShown = false;
    private EndUser endUser;
    private String promoIdToGo;
    private String gcmToken;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private Promotion selectedPromotion = null;

    /**
     * Both are assigned only in onCreate, so getGcmToken and setGcmToken depend on it having run;
     * the platform calls Application.onCreate before any activity is created.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;


    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences("IN2WIN_PREFS", MODE_PRIVATE);
        editor = prefs.edit();


        // Registers headers, base URL and endpoints with RestAPI, so it has to run before any
        // screen issues a request.
        RestAPISetup.Setup();

        analytics = GoogleAnalytics.getInstance(this);

        // Dispatch every half hour
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-00000000-0"); // In2Win Tracking ID
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(false); // Disabled by default and must be invoked manually on all activities
        ValidationUtils.getInstance(getApplicationContext()); // Instantiate ValidatonUtils
        AppIndexUtils.getInstance(getApplicationContext()); // Instantiate AppIndexUtils

        // Registers for push notices; the token it gets is sent as deviceId at login.
        startService(new Intent(this, MessageReceivingService.class));
    }

    public boolean isSplashShown() {
        return splashShown;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

    public EndUser getEndUser() {
        return endUser;
    }

    public void setUser(EndUser user) {
        this.endUser = user;
    }

    public String getPromoIdToGo() {
        return promoIdToGo;
    }

    public void setPromoIdToGo(String promoIdToGo) {
        this.promoIdToGo = promoIdToGo;
    }

    /**
     * @return the shared Google Analytics tracker
     */
    public static Tracker getTracker() {
        return tracker;
    }

    public Promotion getSelectedPromotion() {
        return selectedPromotion;
    }

    public void setSelectedPromotion(Promotion selectedPromotion) {
        this.selectedPromotion = selectedPromotion;
    }

    public String getGcmToken() {

        String token;
        // The in-memory value wins; after a restart gcmToken is null and the stored copy is read,
        // which stays null until setGcmToken has saved one.
        if (gcmToken == null) {
            token = prefs.getString("gcm_token", null);
            Log.i("", ">>>>> got GCM token from shared prefs....");
        } else {
            token = gcmToken;
        }

        return token;
    }

    public void setGcmToken(String gcmToken) {

        this.gcmToken = gcmToken;
        String currentStoredGcmToken = prefs.getString("gcm_token", null);
        if (currentStoredGcmToken != null) {
            if (currentStoredGcmToken.trim().equals(gcmToken.trim())) {

                // do nothing...
            } else {

            }
        }

        // commit writes synchronously, so the token is on disk before this returns; the trim
        // comparison above needs a non-null argument whenever a token is already stored.
        editor.putString("gcm_token", gcmToken).commit();
    }
}
