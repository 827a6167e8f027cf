/*
 * Calls the messaging service's callbacks directly with hand-built message bundles and inspects
 * what the notification manager's shadow recorded. receive checks the rules every message must
 * keep: exactly one notification, whose pending intent ends at the splash screen. The other tests
 * cover the notification part taking precedence over data, registration on a faked newer SDK
 * level, and a new token being stored in AppPrefs.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.garvovan.creator.notification.CustomFirebaseMessagingService;
import com.garvovan.creator.notification.RegistrationIntentService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A pushed message becomes a notification that opens the app; a new token is kept for registration. */
public class NotificationTest extends AppTest {

    private Notification receive(Bundle message) {
        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // Only the last saved intent is checked, so any intents stacked ahead of the splash do not
        // affect the result.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        return notification;
    }

    @Test
    public void dataMessageShowsNotificationThatOpensApp() {
        Bundle message = new Bundle();
        // These are plain data keys with no gcm.n.e flag, so the service has to build the
        // notification from title and body itself.
        message.putString("title", "New quotes");
        message.putString("body", "Fifty new picture quotes");
        Notification notification = receive(message);
        assertEquals("New quotes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fifty new picture quotes", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A notification part is shown even without data, and wins over the data's title and body. */
    @Test
    public void notificationPartIsShownOverData() {
        Bundle message = new Bundle();
        message.putString("title", "data title");
        // gcm.n.e marks the bundle as carrying a notification part, whose gcm.n.title and
        // gcm.n.body must win over the data title.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Quote of the day");
        message.putString("gcm.n.body", "Open to read it");
        Notification notification = receive(message);
        assertEquals("Quote of the day", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open to read it", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A device newer than the version codes the app was built with still registers and takes the server's settings. */
    @Test
    public void registrationOnANewerSdkStoresTheServerSettings() throws InterruptedException {
        int sdk = Build.VERSION.SDK_INT;
        // Five levels above the running SDK stands for a device newer than the app knows. The
        // finally block restores the real level even if registration throws, so other tests are
        // not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk + 5);
        try {
            Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                    .create().handleIntent();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        AppPrefs prefs = new AppPrefs(app);
        // Seeing the stub server's contact setting in AppPrefs shows that registration ran to the
        // end.
        waitFor(() -> prefs.getEmail().equals("contact@example.com"));
    }

    @Test
    public void newTokenIsStoredForRegistration() {
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get().onNewToken("token-42");
        assertEquals("token-42", new AppPrefs(app).getToken());
    }
}
