/*
 * Turns push messages into system notifications and registers the device for Google Cloud
 * Messaging. The nested PushReceiver passes each broadcast's extras to sendToApp, which parses the
 * "default" JSON payload into a PushNotificationMessage and has createNotification post it.
 * Separately, starting the service fetches a GCM token in the background and stores it on the
 * In2WinApplication. The static path for incoming messages uses no service state, so it works
 * whether or not the service is running.
 */
package com.ralletec.in2win.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralletec.in2win.In2WinApplication;
import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.data.PushNotificationMessage;

import java.io.IOException;

public class MessageReceivingService extends Service {
    private static String TAG = MessageReceivingService.class.getSimpleName();

    /**
     * Only payloads whose "default" string contains a brace are treated as JSON. Any other payload
     * is ignored. A payload that Jackson fails to map is printed and dropped, so no notification
     * appears.
     */
    public static void sendToApp(Bundle extras,Context ctx) {
        String json = extras.getString("default");
        if(json != null && json.contains("{")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                PushNotificationMessage pushNotificationMessage = mapper.readValue(json,PushNotificationMessage.class);
                createNotification(ctx,pushNotificationMessage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @SuppressLint("NewApi")
    private static void createNotification(Context ctx,PushNotificationMessage pushNotificationMessage) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(ctx, Main.class);
        String promoId = pushNotificationMessage.getId();
        intent.putExtra("promo",promoId);
        // FLAG_CANCEL_CURRENT replaces any pending intent already issued for request code 0. A tap
        // then always opens Main with the newest "promo" id, not an older one.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder b = new Notification.Builder(ctx)
                .setContentTitle(pushNotificationMessage.getTitle())
                .setContentText(pushNotificationMessage.getMessage())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(alarmSound)
                .setContentIntent(pIntent);
        Notification noti;
        // Notification.Builder.build() was added in Jelly Bean, so older platforms fall back to
        // getNotification().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            noti =b.getNotification();
        } else {
            noti = b.build();
        }

        // Auto-cancel removes the notification from the shade once the user taps it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses id 1, so a new push replaces the one still showing instead of
        // stacking.
        notificationManager.notify(1, noti);
    }

    private GoogleCloudMessaging gcm;

    @Override
    public void onCreate() {
        super.onCreate();
        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        // GCM registration does blocking network I/O, so it runs off the main thread. If it fails,
        // the exception is printed and no token is stored.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    String token = gcm.register("YOUR_GCM_SENDER_ID");
                    ((In2WinApplication)MessageReceivingService.this.getApplication()).setGcmToken(token);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return true;
            }
        }.execute(null, null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    /**
     * Registered in the manifest for the push broadcast: hands the message on to sendToApp.
     */
    public static class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendToApp(intent.getExtras(), context);
        }
    }

}
