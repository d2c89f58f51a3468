/*
 * Robolectric tests for MainActivity: the first setup of a day stores today's date, sets GET_DATA
 * and stores a default delivery time of 24. A second setup on the same day clears GET_DATA. The
 * three title views each open their list screen.
 */
package com.renrevo.ordermanagement.ui.main;

import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ui.clients.Client_List_Activity;
import com.renrevo.ordermanagement.ui.orders.Orders_List_Activity;
import com.renrevo.ordermanagement.ui.staffs.Staff_List_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void opensTheThreeListsAndStoresTheDayAndDeliveryTime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // CURRENT_DATE is today as yyyy-MM-dd in US locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), prefs.getString("CURRENT_DATE"));
        assertTrue(prefs.getBoolean("GET_DATA"));
        // The -1 default tells a missing value apart from 24.
        assertEquals(24, prefs.getInt("delivery_default_time", -1));

        main.findViewById(R.id.txt_clients_title).performClick();
        assertEquals(Client_List_Activity.class.getName(), startedClass(nextStarted(main)));
        main.findViewById(R.id.txt_staffs_title).performClick();
        assertEquals(Staff_List_Activity.class.getName(), startedClass(nextStarted(main)));
        // Each click starts exactly one screen, which nextStarted takes off the queue before the
        // next click.
        main.findViewById(R.id.txt_orders_title).performClick();
        assertEquals(Orders_List_Activity.class.getName(), startedClass(nextStarted(main)));
    }

    @Test
    public void secondLaunchOfTheDayClearsGetData() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(prefs.getBoolean("GET_DATA"));
    }
}
