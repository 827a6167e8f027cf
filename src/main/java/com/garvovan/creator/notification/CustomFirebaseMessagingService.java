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

import androidx.core.app.g;
import androidx.core.app.l;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c;
import com.garvovan.creator.AppPrefs;
import com.garvovan.creator.R;
import com.garvovan.creator.SplashActivity;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = CustomFirebaseMessagingService.class.getSimpleName();
    private AppPrefs preferences;
    private NotificationManager notificationManager;
    private int notificationId = 100;

    private int notificationCount = 0;

    String title, body, imageUrl;

    // Handles an incoming message and shows it as a notification
    @Override
    public void a(c remoteMessage) {
        // Values from the data map are read first; a message where remoteMessage.c() is non-null
        // overwrites title and body below.
        Log.d(TAG, "From: " + remoteMessage.a());

        //check if message contains a data payload
        if (remoteMessage.b().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.b());
            title = remoteMessage.b().get("title");
            body = remoteMessage.b().get("body");
            imageUrl = remoteMessage.b().get("icon");
        }
        if (remoteMessage.c() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.c().b());
            title = remoteMessage.c().a();
            body = remoteMessage.c().b();
            // The image URL still comes from the data map, under the key "image" rather than
            // "icon".
            imageUrl = remoteMessage.b().get("image");

        }
        // title, body and imageUrl are fields, so a message carrying neither part is shown with
        // the previous message's values.
        showNotification(getApplicationContext(), title, body, imageUrl);
    }

    protected void showNotification(Context context, String title, String body, String imageUrl) {
        Log.i("Start", "notification");

        final Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        final g.d builder = new g.d(this);
        builder.c(-1);
        builder.a((CharSequence) title);
        builder.b(body);
        builder.c("Message from " + getResources().getString(R.string.app_name));
        builder.a(R.drawable.notification_icon);
        builder.a(icon);
        builder.b(++notificationCount);

        final g.c bigTextStyle = new g.c();
        bigTextStyle.a(title);
        bigTextStyle.b(body);
        builder.a(bigTextStyle);

        final Intent resultIntent = new Intent(context, SplashActivity.class);

        final l stackBuilder = l.a(context);
        stackBuilder.a(SplashActivity.class);
        stackBuilder.a(resultIntent);

        // FLAG_UPDATE_CURRENT keeps a single pending intent and replaces its extras with those of
        // the newest intent.
        final PendingIntent resultPendingIntent = stackBuilder.a(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.a(resultPendingIntent);
        builder.a(true);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //For Android Oreo or higher
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels are required from Oreo on; the channel is created on every message, and the
            // null sound keeps this channel silent.
            final String CHANNEL_ID = getResources().getString(R.string.default_notification_channel_id);
            final CharSequence name = getString(R.string.app_name);// The user-visible name of the channel.
            final NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            builder.a(CHANNEL_ID);
        }
        // The id is always 100, so each new notification replaces the one shown before it.
        notificationManager.notify(notificationId, builder.b());
    }

    /**
     * Stores a refreshed token in the app preferences.
     */
    @Override
    public void b(String token) {
        super.b(token);
        Log.d(TAG, "Refreshed token received");
        // RegistrationIntentService reads this token back through getToken when it registers the
        // device.
        preferences = new AppPrefs(getApplicationContext());
        preferences.setToken(token);

    }
}
