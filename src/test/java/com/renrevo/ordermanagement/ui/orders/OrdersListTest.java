/*
 * Exercises the orders list screen against the test database. Each test seeds orders, builds the
 * activity with Robolectric, drains pending work with idle() and then reads the recycler rows. The
 * first test checks which orders appear on the pending and completed tabs, their name colors, the
 * details intent a row click starts, and a long-click delete confirmed through the alert. The
 * second turns the database network off and expects the offline message on both tabs. The third
 * counts logged changes across pause, resume and destroy.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class OrdersListTest extends AppTest {

    /**
     * Reads the text color of a row's client name, which the pending tab varies with order age.
     */
    private static int color(View row) {
        return ((TextView) row.findViewById(R.id.txt_client_name)).getCurrentTextColor();
    }

    @Test
    public void listsPendingAndCompletedOrdersAndDeletes() {
        // o1 is one hour old and o2 thirty hours old; the assertions below expect o1 in the main
        // color and o2 in red.
        putOrder("o1", "k1", "Fresh", "+919800000013", now() - 3600, "cards");
        putOrder("o2", "k1", "Late", "+919800000013", now() - 30 * 3600, "banner");
        putOrder("o3", "k2", "Done", "+919800000014", now() - 5 * 3600, "flyers");
        // o3 is delivered, so it belongs only on the completed tab; o4 is marked deleted with
        // is_deleted "1" and is expected on neither tab.
        deliver("o3", now() - 60, "");
        putOrder("o4", "k2", "Gone", "+919800000014", now() - 60, "stickers");
        db.collection("order").document("o4").update(map("is_deleted", "1"));
        Orders_List_Activity list = Robolectric.buildActivity(Orders_List_Activity.class).setup().get();
        idle();
        RecyclerView orders = list.findViewById(R.id.lst_orders);
        List<View> rows = rows(orders);
        // Only o1 and o2 remain on the pending tab, and the one-hour order comes before the
        // thirty-hour one.
        assertEquals(2, rows.size());
        assertEquals("Fresh", text(rows.get(0), R.id.txt_client_name));
        assertEquals(list.getResources().getColor(R.color.bg_main_color), color(rows.get(0)));
        assertEquals("Late", text(rows.get(1), R.id.txt_client_name));
        assertEquals(list.getResources().getColor(R.color.red_color), color(rows.get(1)));

        // Clicking the late row starts the details screen, with the description and an undelivered
        // flag passed as string extras.
        rows.get(1).performClick();
        Intent details = nextStarted(list);
        assertEquals(Order_Details_Activity.class.getName(), startedClass(details));
        assertEquals("banner", details.getStringExtra("client_discription"));
        assertEquals("0", details.getStringExtra("is_delivered"));

        list.findViewById(R.id.ll_completed).performClick();
        idle();
        rows = rows(orders);
        assertEquals(1, rows.size());
        assertEquals("Done", text(rows.get(0), R.id.txt_client_name));

        list.findViewById(R.id.ll_pending).performClick();
        idle();
        // Long-clicking the first pending row (o1) opens a confirmation. Its positive button sets
        // is_deleted to "1" rather than removing the document, and only the late order stays
        // listed.
        rows(orders).get(0).performLongClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", doc("order", "o1").get("is_deleted"));
        rows = rows(orders);
        assertEquals(1, rows.size());
        assertEquals("Late", text(rows.get(0), R.id.txt_client_name));
    }

    @Test
    public void failedLoadsCloseTheSpinnerWithAMessage() {
        // With the network off, both the first pending load and the later completed-tab load are
        // expected to end in the offline message.
        db.disableNetwork();
        Orders_List_Activity list = Robolectric.buildActivity(Orders_List_Activity.class).setup().get();
        idle();
        assertToldOffline();
        list.findViewById(R.id.ll_completed).performClick();
        idle();
        assertToldOffline();
    }

    @Test
    public void eachLoadKeepsOneListenerUntilTheScreenCloses() {
        putOrder("o1", "k1", "Fresh", "+919800000013", now() - 3600, "cards");
        putOrder("o2", "k2", "Done", "+919800000014", now() - 7200, "flyers");
        putOrder("o3", "k2", "Also done", "+919800000014", now() - 7200, "labels");
        deliver("o2", now() - 60, "");
        deliver("o3", now() - 60, "");
        ActivityController<Orders_List_Activity> screen = Robolectric.buildActivity(Orders_List_Activity.class).setup();
        // A pause and resume runs before idling, and a later change to o1 is still expected to log
        // exactly one change.
        screen.pause().resume();
        idle();
        assertEquals(1, changesLoggedAfter("order", "o1", "order_description", "cards, 200"));

        screen.get().findViewById(R.id.ll_completed).performClick();
        idle();
        // On the completed tab the test expects a count of 2 for a change to o2.
        assertEquals(2, changesLoggedAfter("order", "o2", "received_by_sign", "signed"));

        // After destroy, another change to o2 leaves the count at 2, so nothing is expected to
        // react once the screen has closed.
        screen.pause().stop().destroy();
        assertEquals(2, changesLoggedAfter("order", "o2", "received_by_sign", "again"));
    }
}
