/*
 * Drives the client-side screens against seeded documents: the client home, one client's order
 * list, and the client details with its map. Geocoder name lookups are answered from a static list
 * that each test fills, so the map can be checked without a network. The order list is checked for
 * filtering by client and status, for row order, and for deletion through a confirmation dialog.
 * It is also checked for reporting an offline failure, for keeping one change listener across tab
 * switches, and for stopping after destroy.
 */
package com.renrevo.ordermanagement.ui.clients;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ui.orders.Order_Details_Activity;
import com.renrevo.ordermanagement.ui.orders.Specific_Client_Orders_List_Activity;
import com.renrevo.ordermanagement.ui.reports.Reoprt_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * Installs the answering Geocoder shadow for every test in this class.
 */
@Config(shadows = ClientSideTest.AnsweringGeocoder.class)
public class ClientSideTest extends AppTest {

    /**
     * Robolectric's Geocoder answers the blocking name lookup with what the test gives it.
     */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static and shared by all tests, so a test that needs particular results clears it first.
         * Otherwise it holds whatever an earlier test left, or nothing.
         */
        static final List<Address> ANSWER = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Returns the same list object for any name and ignores maxResults.
            return ANSWER;
        }
    }

    @Test
    public void clientHomeLoadsItsRecordsAndOpensItsScreens() {
        // The user document below carries the uid this returns, which ties it to the signed-in
        // user.
        String uid = signIn("+919800000013");
        db.collection("user").document("u1").set(map("user_id", uid, "user_name", "ACME", "user_phone_number",
                "+919800000013", "user_type", "client", "is_deleted", "0", "docref_id", "u1"));
        putClient("k1", "ACME", "+919800000013");
        // setup runs create, start and resume, and idle then lets the queries deliver before
        // preferences are read.
        Client_Home_Activity home = Robolectric.buildActivity(Client_Home_Activity.class).setup().get();
        idle();
        assertEquals("u1", prefs.getString("USER_docref_id"));
        assertEquals("ACME", prefs.getString("USER_NAME"));

        home.findViewById(R.id.txt_orders).performClick();
        Intent orders = nextStarted(home);
        assertEquals(Specific_Client_Orders_List_Activity.class.getName(), startedClass(orders));
        // The extras carry the client document id k1, not the user document u1, so the home screen
        // has looked up the client record.
        assertEquals("k1", orders.getStringExtra("client_id"));
        assertEquals("ACME", orders.getStringExtra("client_name"));
        home.findViewById(R.id.txt_profile).performClick();
        Intent profile = nextStarted(home);
        assertEquals(Client_Details_Activity.class.getName(), startedClass(profile));
        // The profile gets the owner name rather than the firm name. Its address joins the six
        // stored parts with a comma and a space, with the pincode after the state.
        assertEquals("Owner of ACME", profile.getStringExtra("client_name"));
        assertEquals("+919800000013", profile.getStringExtra("client_mobile"));
        assertEquals("12 Main Rd, Block B, Andheri, Mumbai, Maharashtra 400053", profile.getStringExtra("client_address"));
        home.findViewById(R.id.txt_reports).performClick();
        assertEquals(Reoprt_Activity.class.getName(), startedClass(nextStarted(home)));
    }

    @Test
    public void clientOrdersShowOnlyItsOwnPendingAndDelivered() {
        // o2 belongs to another client, and o3 and o4 get delivered below, leaving o1 as the only
        // pending order of k1.
        putOrder("o1", "k1", "ACME", "+919800000013", now() - 3600, "cards");
        putOrder("o2", "k2", "Zeta", "+919800000014", now() - 3600, "banner");
        putOrder("o3", "k1", "ACME", "+919800000013", now() - 9000, "flyers");
        putOrder("o4", "k1", "ACME", "+919800000013", now() - 9000, "posters");
        deliver("o3", now() - 7000, "");
        // o3 and o4 share a creation time and differ only in delivery time, so creation time
        // cannot decide the expected order of posters then flyers.
        deliver("o4", now() - 60, "");
        Intent intent = new Intent().putExtra("client_id", "k1").putExtra("client_name", "ACME");
        Specific_Client_Orders_List_Activity list = Robolectric.buildActivity(Specific_Client_Orders_List_Activity.class, intent).setup().get();
        idle();
        RecyclerView orders = list.findViewById(R.id.lst_sp_orders);
        List<View> rows = rows(orders);
        assertEquals(1, rows.size());
        assertEquals("cards", text(rows.get(0), R.id.txt_desc));
        rows.get(0).performClick();
        assertEquals(Order_Details_Activity.class.getName(), startedClass(nextStarted(list)));

        list.findViewById(R.id.ll_completed).performClick();
        idle();
        rows = rows(orders);
        assertEquals(2, rows.size());
        assertEquals("posters", text(rows.get(0), R.id.txt_desc));
        assertEquals("flyers", text(rows.get(1), R.id.txt_desc));
        // A long press asks for confirmation. The positive button marks the order deleted instead
        // of removing the document, which is why doc can still read it back.
        rows.get(0).performLongClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", doc("order", "o4").get("is_deleted"));
        // The order marked deleted drops out of the delivered tab.
        assertEquals(1, rows(orders).size());
    }

    @Test
    public void detailsShowTheClientAndMarkItsAddressOnTheMap() {
        Address address = new Address(Locale.US);
        // Whatever address name the screen looks up, the geocoder returns these coordinates, and
        // the camera and marker checks below expect them back.
        address.setLatitude(19.1197);
        address.setLongitude(72.8468);
        AnsweringGeocoder.ANSWER.clear();
        AnsweringGeocoder.ANSWER.add(address);
        Intent intent = new Intent().putExtra("client_name", "Asha").putExtra("client_firm_name", "ACME")
                .putExtra("client_mobile", "+919800000013").putExtra("client_phone", "").putExtra("client_email", "")
                .putExtra("client_id", "k1").putExtra("client_address", "12 Main Rd, Block B, Andheri, Mumbai, Maharashtra 400053");
        Client_Details_Activity details = Robolectric.buildActivity(Client_Details_Activity.class, intent).setup().get();
        idle();
        View root = details.getWindow().getDecorView();
        assertEquals("ACME", text(root, R.id.txt_header));
        assertEquals("Asha", text(root, R.id.txt_client_name));
        // Empty phone and email extras hide their rows.
        assertEquals(View.GONE, root.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_email_id).getVisibility());

        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        assertEquals(19.1197, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(72.8468, map[0].getCameraPosition().target.longitude, 1e-9);
        assertEquals(17f, map[0].getCameraPosition().zoom, 0f);
        assertEquals(1, map[0].getMarkers().size());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(19.1197, marker.getPosition().latitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, marker.getIcon().getHue(), 0f);

        root.findViewById(R.id.txt_orders_specific).performClick();
        Intent orders = nextStarted(details);
        assertEquals(Specific_Client_Orders_List_Activity.class.getName(), startedClass(orders));
        assertEquals("k1", orders.getStringExtra("client_id"));
        root.findViewById(R.id.txt_create_report).performClick();
        Intent report = nextStarted(details);
        assertEquals(Reoprt_Activity.class.getName(), startedClass(report));
        assertEquals("ACME", report.getStringExtra("client_name"));
    }

    @Test
    public void clientOrdersTellAFailedLoadAndKeepOneListener() {
        putOrder("o1", "k1", "ACME", "+919800000013", now() - 3600, "cards");
        Intent intent = new Intent().putExtra("client_id", "k1").putExtra("client_name", "ACME");
        // With the network off, the first load fails, and the screen must close its spinner and
        // toast the failure.
        db.disableNetwork();
        ActivityController<Specific_Client_Orders_List_Activity> screen = Robolectric.buildActivity(Specific_Client_Orders_List_Activity.class, intent).setup();
        idle();
        assertToldOffline();
        // Switching tabs while offline runs a new query that fails the same way.
        screen.get().findViewById(R.id.ll_completed).performClick();
        idle();
        assertToldOffline();

        db.enableNetwork();
        // The tabs are switched both ways after the network returns. A count of 1 shows each
        // switch replaced the previous listener instead of adding another.
        screen.get().findViewById(R.id.ll_pending).performClick();
        idle();
        screen.get().findViewById(R.id.ll_completed).performClick();
        idle();
        assertEquals(1, changesLoggedAfter("order", "o1", "order_description", "cards, 200"));
        // The count stays at 1 after destroy, so the screen's listener no longer reacts to
        // changes.
        screen.pause().stop().destroy();
        assertEquals(1, changesLoggedAfter("order", "o1", "order_description", "cards, 300"));
    }
}
