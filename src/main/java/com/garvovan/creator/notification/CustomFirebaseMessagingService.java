/*
 * Turns incoming push messages into system notifications and stores refreshed push tokens.
 * onMessageReceived fills the title, body and imageUrl fields from the message, then passes them
 * to showNotification. showNotification builds the notification and opens SplashActivity when it
 * is tapped. onNewToken saves the token to AppPrefs, where RegistrationIntentService later reads
 * it.
 */
package com.garvovan.creator.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvovan.creator.AppPrefs;
import com.garvovan.creator.R;
import com.garvovan.creator.SplashActivity;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = CustomFirebaseMessagingService.class.getSimpleName();
    private AppPrefs preferences;
    private NotificationManager notificationManager;
    /**
     * Every notification is posted under this same id, so each new message replaces the one
     * already shown.
     */
    private int notificationId = 100;

    /**
     * Counts the notifications shown by this service instance; it is displayed as the
     * notification's number.
     */
    private int notificationCount = 0;

    /**
     * Kept as fields, so a message that carries neither payload reuses the values from the
     * previous message.
     */
    String title, body, imageUrl;

    // Handles an incoming message and shows it as a notification
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Values from the data map are read first; a message where remoteMessage.getNotification() is non-null
        // overwrites title and body below.
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        //check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("body");
            imageUrl = remoteMessage.getData().get("icon");
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            // In this branch the image comes from the "image" data key, while a data-only message
            // reads it from "icon".
            imageUrl = remoteMessage.getData().get("image");

        }
        showNotification(getApplicationContext(), title, body, imageUrl);
    }

    protected void showNotification(Context context, String title, String body, String imageUrl) {
        Log.i("Start", "notification");

        final Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentTitle(title);
        builder.setContentText(body);
        // The sub text is the app name after "Message from ".
        builder.setSubText("Message from " + getResources().getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setLargeIcon(icon);
        // Incremented before use, so the first notification shows 1.
        builder.setNumber(++notificationCount);

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(body);
        builder.setStyle(bigTextStyle);

        final Intent resultIntent = new Intent(context, SplashActivity.class);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for SplashActivity in the manifest, so Back from the
        // opened screen follows that chain.
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and replaces its
        // extras.
        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setAutoCancel(true);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //For Android Oreo or higher
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android 8.0 and later a notification must name a channel. Creating a channel
            // whose id already exists does not make a duplicate.
            final String CHANNEL_ID = getResources().getString(R.string.default_notification_channel_id);
            final CharSequence name = getString(R.string.app_name);// The user-visible name of the channel.
            final NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            // The channel has no sound, which overrides the sound in the builder's DEFAULT_ALL.
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(CHANNEL_ID);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Stores a refreshed token in the app preferences.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token received");
        // The token is stored here so that RegistrationIntentService can send it to the server.
        preferences = new AppPrefs(getApplicationContext());
        preferences.setToken(token);

    }
}
