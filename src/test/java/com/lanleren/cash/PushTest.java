/*
 * Feeds push intents to MyGcmListenerService and runs RegistrationIntentService under Robolectric,
 * then checks what each leaves behind. That is the shown notification, rows stored in SQLiteDb and
 * SessionManager values. deliver builds each message, and shownStyle reads the first shown
 * notification's style back through the ShadowNotificationManager taken in setUp.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lanleren.cash.Models.NotificationModel;
import com.lanleren.cash.app.MyGcmListenerService;
import com.lanleren.cash.app.RegistrationIntentService;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.util.List;

/** The push token sent to the server, and push messages stored and shown. */
@RunWith(AppRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private void deliver(String... extras) {
        // Extras come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
        // the same from sender goes with every message.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private String shownStyle() {
        List<Notification> all = notifications.getAllNotifications();
        // Returns the template class name, e.g. BigTextStyle's, or null while nothing has been
        // shown, which the waitFor loops treat as not yet.
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void registersThePushToken() throws Exception {
        Seed.user("amit", "Amit", "9811111111", Seed.ROOT, 1);
        SessionManager session = Seed.signIn("9811111111", false);
        Intent intent = new Intent(app, RegistrationIntentService.class);
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        // The token call finishes asynchronously; afterwards the session's update date holds today
        // in ISO form, as LocalDate.toString gives it.
        AppRun.waitFor(() -> session.getKeyGcmUpdatedDate() != null);
        assertEquals(LocalDate.now().toString(), session.getKeyGcmUpdatedDate());
    }

    @Test
    public void storesAndShowsMessages() {
        deliver("message", "Earn Rs. 20 today", "imgUrl", ""); // img_url is NOT NULL: the server sends it empty
        AppRun.waitFor(() -> shownStyle() != null);
        // An empty image link gives a big text notification; a real link gives a big picture one,
        // as the second delivery shows.
        assertEquals(Notification.BigTextStyle.class.getName(), shownStyle());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Earn Rs. 20 today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<NotificationModel> rows = new SQLiteDb(app).getNotificationModelList();
        assertEquals(1, rows.size());
        assertEquals("Earn Rs. 20 today", rows.get(0).getNot_text());

        deliver("message", "New offer", "imgUrl", "http://rewards.example/img/x.png");
        AppRun.waitFor(() -> Notification.BigPictureStyle.class.getName().equals(shownStyle()));
        rows = new SQLiteDb(app).getNotificationModelList();
        assertEquals(2, rows.size());
        // Row 0 holds the second message's link, so the list comes newest first.
        assertEquals("http://rewards.example/img/x.png", rows.get(0).getNot_url());
    }

    @Test
    public void keyMessagesSetIsOpenOnly() {
        SessionManager session = new SessionManager(app);
        deliver("key", "1");
        // A key of 1 sets the session's isOpen to 1111 and a key of 0 sets it back to 0; neither
        // message is stored or shown.
        AppRun.waitFor(() -> session.getIsOpen() == 1111);
        deliver("key", "0");
        AppRun.waitFor(() -> session.getIsOpen() == 0);
        assertTrue(new SQLiteDb(app).getNotificationModelList().isEmpty());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
