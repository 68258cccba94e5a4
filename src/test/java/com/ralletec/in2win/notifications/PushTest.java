/*
 * Runs the push path end to end against StandInServer. Starting the app queues
 * MessageReceivingService, which obtains a GCM token. Logging in must then store that token on the
 * server as the user's deviceId. A GCM broadcast must post a notification whose intent, opened in
 * Main, leads to PromotionActivity with the pushed promotion selected. registerUser creates the
 * account once for the class, before the test logs in with it.
 */
package com.ralletec.in2win.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.activity.promo.PromotionActivity;
import com.ralletec.in2win.activity.registerlogin.Login;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    @BeforeClass
    public static void registerUser() {
        StandInServer.register("robin@example.com", "secret12");
    }

    @Test
    public void registersForPushesAndOpensThePromotionOfANotice() throws Exception {
        // Robolectric only records started services without running them, so the test checks which
        // service the app queued and creates it by hand.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MessageReceivingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MessageReceivingService.class, service).create();
        idle();
        String deviceId = app().getGcmToken();
        assertNotNull(deviceId);

        Login login = open(Login.class);
        type(login, R.id.email, "robin@example.com");
        type(login, R.id.password, "secret12");
        tap(login, R.id.btn_login);
        JSONObject credentials = new JSONObject().put("token",
                new JSONObject().put("email", "robin@example.com").put("password", "secret12"));
        // The test takes its own token with the same credentials so it can read the end-user
        // record directly. The first four characters of the reply are skipped before the rest is
        // parsed as JSON.
        String token = new JSONObject(StandInServer.call("POST", "tokens", credentials, null).substring(4))
                .getJSONObject("token").getString("value");
        // The match is on the exact text "deviceId":"<token>", so the assertion depends on the
        // server writing no spaces around the colon.
        assertTrue(StandInServer.call("GET", "end-user", null, token).contains("\"deviceId\":\"" + deviceId + "\""));

        // The payload travels as a JSON string in the "default" extra. Its id selects the
        // promotion and its title becomes the notification title.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("default", "{\"id\":\"p-code-cap\",\"title\":\"New prize\",\"message\":\"Enter now\"}");
        app().sendBroadcast(push);
        idle();
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("New prize", shadowOf(notice).getContentTitle().toString());

        // The notification's PendingIntent holds the intent a tap would send. Opening Main with it
        // must forward to PromotionActivity and select promotion p-code-cap.
        Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
        Main main = open(Main.class, opened);
        assertEquals(PromotionActivity.class.getName(), next(main));
        assertEquals("p-code-cap", app().getSelectedPromotion().getId());
    }
}
