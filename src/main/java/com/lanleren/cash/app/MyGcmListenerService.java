/*
 * Handles incoming push messages. A message carrying a "key" entry only updates a flag in
 * SessionManager. Any other message is saved to the local SQLite store and then shown as a system
 * notification. onMessageReceived routes the data, and showNotification uses the picture layout
 * when getBitmapFromURL can download and decode the image, otherwise the text layout. Both layouts
 * post under the same notification id and open Splash when tapped, so a newer message replaces the
 * one still on screen.
 */
package com.lanleren.cash.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.lanleren.cash.Activity.Splash;
import com.lanleren.cash.R;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Reassigned on every incoming message, so it always holds the helper created for the most
     * recent message.
     */
    SQLiteDb sqLiteDb;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Logs the whole payload bundle before any branching, including flag-only messages.
        Log.d("Response", data.toString());
        sqLiteDb = new SQLiteDb(this);
        // A payload with "key" is a control message: it changes the stored flag only, and nothing
        // is saved or shown.
        if (data.containsKey("key")) {
            SessionManager sessionManager = new SessionManager(this);
            String param = data.getString("key");
            // Only the text "0", compared ignoring case, stores 0. Any other value stores 1111,
            // including "1", an empty string, or a key present with a null value.
            if (param != null && param.equalsIgnoreCase("0")) {
                sessionManager.setKeyIsOpen(0);
            } else {
                sessionManager.setKeyIsOpen(1111);
            }
        }else{
            // Either value is null when its entry is absent. Both are passed on unchanged, so the
            // store and showNotification must cope with null.
            String message = data.getString("message");
            String imgUrl = data.getString("imgUrl");
            sqLiteDb.addNotification(message,imgUrl);
            // The title is fixed here. The message is stored before display, so it is kept even if
            // building the notification fails.
            showNotification("JustCash",message,imgUrl);
        }

    }

    /**
     * Builds a text-only notification with a fixed title and posts it under id 1. That is a
     * different id from the -1 used by the show methods, so it would not replace them.
     */
    private void notify(String message) {
        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setFlags overwrites the whole flag set, which leaves exactly CLEAR_TOP and SINGLE_TOP.
        // If Splash is already in the task, the activities above it are cleared and that instance
        // receives the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int mNotificationId = 1;
        int icon = R.mipmap.ic_launcher;
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // creates a new one for this notification.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // build notification
        android.support.v7.app.NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(this);
        // BigTextStyle lets the expanded view show the whole message. setWhen(0) fixes the
        // timestamp at zero instead of the post time. Auto-cancel removes the notification when
        // tapped.
        Notification notification = mBuilder
                .setSmallIcon(icon)
                .setTicker("Justcash")
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle("Justcash")
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), icon))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // mNotificationId allows you to update the notification later on.
        notificationManager.notify(mNotificationId, notification);
    }

    /**
     * Chooses the layout. A null imgUrl, an empty imgUrl, or a URL whose download or decode yields
     * null all fall back to the text layout. Only a decoded bitmap gets the picture layout.
     */
    private void showNotification(String title, String message, String imgUrl) {
        //to check if its image or text
        if (imgUrl != null) {
            if (imgUrl.length() > 0) {
                // The download runs synchronously on the calling thread, so the notification
                // appears only after it finishes or fails.
                Bitmap bitmap = getBitmapFromURL(imgUrl);
                if (bitmap != null) {
                    showBigNotification(title, message, bitmap);
                } else {
                    showSmallNotification(title, message);
                }
            } else {
                showSmallNotification(title, message);
            }
        } else {
            showSmallNotification(title, message);
        }
    }

    /**
     * Text layout used for messages without a usable image. The collapsed view shows the title and
     * message; expanding shows the full message.
     */
    private void showSmallNotification(String title, String message) {
        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // build notification
        android.support.v7.app.NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(this);
        // BigTextStyle shows the whole message when the notification is expanded, instead of one
        // truncated line.
        android.support.v4.app.NotificationCompat.BigTextStyle style = new android.support.v4.app.NotificationCompat.BigTextStyle();
        style.bigText(message);
        Notification n;

        n = mBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setStyle(style)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id -1 is shared with showBigNotification. A new message therefore replaces whichever
        // message notification is still displayed rather than stacking a second one.
        notificationManager.notify(-1, n);
    }

    /**
     * Picture layout. The expanded view shows the downloaded bitmap under the title, and the
     * collapsed view shows the title and the raw message text.
     */
    private void showBigNotification(String title, String message, Bitmap bitmap) {
        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // build notification
        android.support.v7.app.NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(this);
        android.support.v4.app.NotificationCompat.BigPictureStyle style = new android.support.v4.app.NotificationCompat.BigPictureStyle();
        // Title shown only in the expanded picture view.
        style.setBigContentTitle(title);
        // Html.fromHtml(...).toString() turns markup into plain text for the summary line. For
        // example, "<b>Win</b> now" becomes "Win now", while setContentText below still receives
        // the raw markup.
        style.setSummaryText(Html.fromHtml(message).toString());
        style.bigPicture(bitmap);
        Notification n;

        n = mBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setStyle(style)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as the text layout, so picture and text notifications replace each other.
        notificationManager.notify(-1, n);
    }

    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    public Bitmap getBitmapFromURL(String strURL) {
        // Kept outside the try block so the finally clause can disconnect whatever connection was
        // opened, even when a later step throws.
        HttpURLConnection connection = null;
        try {
            // MalformedURLException is an IOException, so a bad URL string also ends in the catch
            // block and yields null.
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image. The return value
            // is computed before the finally block disconnects, so the stream is fully read first.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            // A null result makes showNotification fall back to the text-only layout.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
