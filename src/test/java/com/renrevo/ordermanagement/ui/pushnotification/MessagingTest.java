/*
 * Feeds data messages built from a bundle into the messaging service, then reads what the
 * notification manager shadow has recorded. The "extra" field carries JSON with a type and a title
 * and body. The tests check the posted title, text and channel, and that the activity the
 * notification opens depends on both the message type and the role stored in preferences. A
 * message with no extra, or with malformed JSON in it, posts nothing. A new token is written to
 * the user's document as device_token.
 */
package com.renrevo.ordermanagement.ui.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.ui.clients.Client_Home_Activity;
import com.renrevo.ordermanagement.ui.main.MainActivity;
import com.renrevo.ordermanagement.ui.orders.Orders_List_Activity;
import com.renrevo.ordermanagement.ui.staffs.Staff_Home_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTest {

    private static final String ADD_ORDER = "{\"type\":\"Add Order\",\"notification\":{\"title\":\"New order\",\"body\":\"You just received new Order request\"}}";

    /**
     * Stores the role when one is given and builds a message with "from" and, if given, "extra".
     * It passes the message to a newly created service and returns every notification posted so
     * far.
     */
    private List<Notification> receive(String role, String extra) {
        if (role != null) {
            prefs.putString("KEY_ROLE", role);
        }
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        if (extra != null) {
            bundle.putString("extra", extra);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Resolves the activity class a notification opens, using the intent saved in its content
     * pending intent.
     */
    private static String target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void addOrderMessageOpensTheStaffHome() {
        List<Notification> posted = receive("staff", ADD_ORDER);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You just received new Order request", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Order Book", notification.getChannelId());
        assertEquals(Staff_Home_Activity.class.getName(), target(notification));
    }

    @Test
    public void targetFollowsTypeAndRole() {
        // For "Add Order" a client is sent to client home and an admin to main; changing the type
        // to "Delivery Delay" sends an admin to the orders list instead.
        assertEquals(Client_Home_Activity.class.getName(), target(receive("client", ADD_ORDER).get(0)));
        assertEquals(MainActivity.class.getName(), target(receive("admin", ADD_ORDER).get(0)));
        assertEquals(Orders_List_Activity.class.getName(),
                target(receive("admin", ADD_ORDER.replace("Add Order", "Delivery Delay")).get(0)));
    }

    @Test
    public void messageWithoutOrWithBrokenExtraPostsNothing() {
        assertTrue(receive("staff", null).isEmpty());
        // Truncated JSON must post nothing.
        assertTrue(receive("staff", "{\"type\":").isEmpty());
    }

    @Test
    public void newTokenReachesTheUserRecord() {
        // For a client, the test points USER_docref_id at document u1 and expects the token to
        // land there.
        db.collection("user").document("u1").set(map("user_id", "", "user_type", "client"));
        prefs.putString("KEY_ROLE", "client");
        prefs.putString("USER_docref_id", "u1");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-client");
        assertEquals("token-client", doc("user", "u1").get("device_token"));

        // For an admin, USER_docref_id still points at u1, yet the token is expected on the
        // document keyed by the signed-in uid.
        String uid = signIn("+919800000001");
        db.collection("user").document(uid).set(map("user_id", uid, "user_type", "admin"));
        prefs.putString("KEY_ROLE", "admin");
        service.onNewToken("token-admin");
        assertEquals("token-admin", doc("user", uid).get("device_token"));
    }
}
