/*
 * Turns each incoming Firebase data message into a notification that opens a screen when tapped.
 * onMessageReceived hands the message to showNotification, which URL-decodes the alert data value,
 * parses it as JSON, picks the target screen from link_type and wraps it in a PendingIntent. The
 * notification is then built through a platform channel on Android O and later, or through
 * NotificationCompat on older versions. A new registration token is only logged here.
 */
package com.mirenia.fcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SplashActivity;
import com.mirenia.tbroad.TbroadActivity;
import com.mirenia.utils.CustomLog;

import java.net.URLDecoder;

import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.O)
public class FCMService extends FirebaseMessagingService {

    @SuppressLint("NewApi")
    private static void showNotification(Context context, RemoteMessage remoteMessage) {
        NotificationManager mNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //고유  TAG 제작
        long when = System.currentTimeMillis();
        // The current time narrowed to int is the PendingIntent request code, so pushes arriving
        // at different milliseconds get separate PendingIntents instead of FLAG_UPDATE_CURRENT
        // rewriting the extras of one shared intent.
        int nTag = (int)when;

        CustomLog.e("intent.getExtras() = > " + remoteMessage.getData());
        // The payload is expected under the alert key as a URL-encoded JSON string. If the key is
        // absent or the text is not valid JSON, decoding or parsing throws, and the catch below
        // drops the push without showing anything.
        String msgData = remoteMessage.getData().get("alert");
        Log.d("FCMIDService","FCMService message: "+msgData);

        try {
            String decodedData = URLDecoder.decode(msgData, "utf-8");
            JSONObject jsonObject = new JSONObject(decodedData);
            CustomLog.e("jsonObject " + jsonObject.toString());
            // Each field falls back to an empty string when it is missing or JSON null, so an
            // empty link_type later selects the splash screen.
            String title = jsonObject.isNull("title") ? "" : jsonObject.getString("title");
            String message  = jsonObject.isNull("message") ? "" : jsonObject.getString("message");
            String link_type = jsonObject.isNull("link_type") ? "" : jsonObject.getString("link_type");
            String link_url = jsonObject.isNull("link_url") ? "" : jsonObject.getString("link_url");
            String link_pno = jsonObject.isNull("link_pno") ? "" : jsonObject.getString("link_pno");

            // SplashActivity is the target for any link_type other than URL or content. The
            // comparison ignores case, so url and URL both open the web view.
            Intent intentNext = new Intent(context, SplashActivity.class);
            if (link_type.equalsIgnoreCase("URL")) {
                intentNext = new Intent(context, DetailActivity.class);
                intentNext.putExtra("page", "PAGE_TYPE_WEBVIEW" );
                intentNext.putExtra("type", "url");
                intentNext.putExtra("title", title);
                intentNext.putExtra("url", link_url);
            } else if (link_type.equalsIgnoreCase("content")) {
                // For content links the product number travels as p_no beside the page value, for
                // TbroadActivity to read from its extras.
                intentNext = new Intent(context, TbroadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("page","PAGE_TYPE_CATEGORY_DETAIL");
                bundle.putString("p_no", link_pno);
                intentNext.putExtras(bundle);
            }
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
            // delivers the intent through onNewIntent, rather than stacking a second copy.
            intentNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_IMMUTABLE keeps the extras fixed as built here. FLAG_UPDATE_CURRENT only takes
            // effect if the same request code repeats.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, nTag, intentNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //  오레오용

                NotificationManager notificationManager = null;
                notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = null;
                String channelID = "MOBILETV";
                String channelName = "MOBILETV";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(channelID, channelName, importance);
                // Creating the channel on every push does not duplicate it, because an existing
                // channel id is kept. The importance set here applies only when the channel is
                // first created.
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder notificationBuilder = null;
                notificationBuilder = new Notification.Builder(context, notificationChannel.getId());
                notificationBuilder.setSmallIcon(R.drawable.launcher);
                notificationBuilder.setTicker(title);
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.setSummaryText("더보기");
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(message);
                notificationBuilder.setStyle(bigTextStyle);
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                notificationBuilder.setContentIntent(pendingIntent);

                // The notification id is a fixed 2000 on both paths, so each new push replaces the
                // one still shown instead of adding another.
                mNotification.notify(2000, notificationBuilder.build());

            } else {
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.launcher)
                        .setTicker(title)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setSummaryText("더보기"))
                        .build();

                // Sound and vibration defaults are OR-ed onto the built notification because the
                // compat builder chain above does not set them.
                notification.defaults = notification.defaults | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

                // Notification 발송
                mNotification.notify(2000, notification);
            }

        } catch (Exception e) {
            // Failures are printed only when debug logging is on; otherwise they are silent.
            if(CustomLog.isDebug) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Context context = getApplicationContext();
        // Every received message is shown. Nothing here checks for an empty data map or a separate
        // notification payload.
        showNotification(context, message);
    }


    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The refreshed token is only logged. Sending a token to the server is done by
        // RegistrationIntentService from its own token lookup.
        CustomLog.d("NEW TOKEN : " + token);
    }
}
