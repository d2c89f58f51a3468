/*
 * Staff home reads the signed-in user's record and saves the name in preferences, and its pending
 * button opens the pending list. The pending list shows undelivered orders oldest first and colors
 * a thirty-hour-old order's description red. It filters on search text by client name or phone
 * digits, and a row opens details with the order and client ids. The second test expects the
 * offline message on a failed load, then checks that two pause and resume cycles and a final
 * destroy leave the logged change count at 1.
 */
package com.renrevo.ordermanagement.ui.staffs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ui.orders.Order_Details_Activity;
import com.renrevo.ordermanagement.ui.orders.Orders_Pending_List_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class StaffHomeTest extends AppTest {

    @Test
    public void staffHomeStoresTheNameAndListsPendingOrdersOldestFirst() {
        String uid = signIn("+919800000004");
        db.collection("user").document(uid).set(map("user_id", uid, "user_name", "Ravi",
                "user_phone_number", "+919800000004", "user_type", "staff", "is_deleted", "0"));
        Staff_Home_Activity home = Robolectric.buildActivity(Staff_Home_Activity.class).setup().get();
        idle();
        assertEquals("Ravi", prefs.getString("USER_NAME"));
        home.findViewById(R.id.txt_pending_orders).performClick();
        assertEquals(Orders_Pending_List_Activity.class.getName(), startedClass(nextStarted(home)));

        putOrder("o1", "k1", "Acme", "+919800000013", now() - 3600, "cards");
        // o2 is thirty hours old and o1 one hour old; o3 is delivered, so only two rows are
        // expected.
        putOrder("o2", "k2", "Zeta", "+919800000014", now() - 30 * 3600, "banner");
        putOrder("o3", "k2", "Zeta", "+919800000014", now() - 7200, "flyers");
        deliver("o3", now(), "");
        Orders_Pending_List_Activity pending = Robolectric.buildActivity(Orders_Pending_List_Activity.class).setup().get();
        idle();
        RecyclerView orders = pending.findViewById(R.id.lst_orders);
        List<View> rows = rows(orders);
        assertEquals(2, rows.size());
        // Oldest first puts o2 at the top, with its description in red.
        assertEquals("Zeta", text(rows.get(0), R.id.txt_client_name));
        assertEquals(pending.getResources().getColor(R.color.red_color),
                ((TextView) rows.get(0).findViewById(R.id.txt_desc)).getCurrentTextColor());
        assertEquals("Acme", text(rows.get(1), R.id.txt_client_name));

        EditText search = pending.findViewById(R.id.input_search);
        // "acm" matches the client name regardless of case; "0014" matches the end of o2's phone
        // number only, which leaves one row.
        search.setText("acm");
        assertEquals("Acme", text(rows(orders).get(0), R.id.txt_client_name));
        search.setText("0014");
        rows = rows(orders);
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        Intent details = nextStarted(pending);
        assertEquals(Order_Details_Activity.class.getName(), startedClass(details));
        assertEquals("o2", details.getStringExtra("Order_id"));
        assertEquals("k2", details.getStringExtra("Client_id"));
    }

    @Test
    public void pendingListTellsAFailedLoadAndKeepsOneListener() {
        db.disableNetwork();
        ActivityController<Orders_Pending_List_Activity> screen = Robolectric.buildActivity(Orders_Pending_List_Activity.class).setup();
        idle();
        assertToldOffline();

        db.enableNetwork();
        putOrder("o1", "k1", "Acme", "+919800000013", now() - 3600, "cards");
        // Two pause and resume cycles still must yield a single logged change for o1, and after
        // destroy the count stays at 1.
        screen.pause().resume();
        screen.pause().resume();
        idle();
        assertEquals(1, changesLoggedAfter("order", "o1", "order_description", "cards, 200"));
        screen.pause().stop().destroy();
        assertEquals(1, changesLoggedAfter("order", "o1", "order_description", "cards, 300"));
    }
}
