/*
 * Drives MenuActivity's drawer entries Contact Us, About us and Privacy Policy. registeredMenu
 * first runs RegistrationIntentService once and polls AppPrefs until the stored email matches,
 * then builds the menu, so the contact and about screens read the values the service stored. The
 * validation test skips that step and builds the menu directly. Each test reads back what the
 * screens produced: the chooser-wrapped mailto intent, the latest toast, or the WebView's last
 * loaded data or URL.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.garvovan.creator.notification.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Contact, About and Privacy, opened from the drawer after the device registered with the server. */
public class SectionsTest extends AppTest {

    private MenuActivity registeredMenu() throws InterruptedException {
        // The service is only created and handed the intent; its preference write is then awaited
        // below rather than assumed to be done.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                .create().handleIntent();
        AppPrefs prefs = new AppPrefs(app);
        // Polls until the stored email equals the expected address; the menu is built only after
        // that, so it sees the registered values.
        waitFor(() -> prefs.getEmail().equals("contact@example.com"));
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @Test
    public void contactSendsSubjectAndMessageToStoredEmail() throws InterruptedException {
        MenuActivity menu = registeredMenu();
        MenuTest.clickDrawer(menu, "Contact Us");
        EditText subject = menu.findViewById(R.id.edtSubject), message = menu.findViewById(R.id.edtMessage);
        subject.setText("Hello");
        message.setText("A quote request");
        menu.findViewById(R.id.btnSubmit).performClick();
        // Submitting starts a chooser around the email intent, and the chooser is the next started
        // activity.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The recipient is the part of the mailto Uri after the scheme, which must be the address
        // stored during registration.
        assertEquals("contact@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A quote request", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactRequiresSubjectThenMessage() throws InterruptedException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        MenuTest.clickDrawer(menu, "Contact Us");
        // With both fields empty, the subject is the one reported first.
        menu.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter Subject", ShadowToast.getTextOfLatestToast());
        ((EditText) menu.findViewById(R.id.edtSubject)).setText("Hello");
        menu.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter Message", ShadowToast.getTextOfLatestToast());
        // Neither of the two failed submits starts any activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aboutShowsStoredTextAndPrivacyLoadsItsPage() throws InterruptedException {
        MenuActivity menu = registeredMenu();
        MenuTest.clickDrawer(menu, "About us");
        // The About text is given to loadDataWithBaseURL, so the shadow's last loaded data is read
        // rather than anything on screen.
        String about = shadowOf((WebView) menu.findViewById(R.id.txtAbout)).getLastLoadDataWithBaseURL().data;
        // About shows the stored privacy text wrapped in a minimal html body.
        assertEquals("<html><body>" + new AppPrefs(app).getPrivacy() + "</body></html>", about);
        assertTrue(about.contains("This stand-in server keeps no personal data."));

        MenuTest.clickDrawer(menu, "Privacy Policy");
        // Privacy Policy reuses the same txtAbout WebView, which now loads a fixed URL instead of
        // stored data.
        WebView page = menu.findViewById(R.id.txtAbout);
        assertEquals("http://www.appmaker.example/privacy/privacy_picture_quotes.html", shadowOf(page).getLastLoadedUrl());
    }
}
