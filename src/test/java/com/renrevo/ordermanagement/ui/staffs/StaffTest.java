/*
 * Covers the staff list and the edit screen. The list shows only staff-type users sorted by name
 * and stores them in preferences under STAFF_LIST_DATA. A row click opens the edit screen with
 * that staff member's id, name and number, and a confirmed long-press sets is_deleted to "1". A
 * new list screen then shows one entry. Other tests check the offline message, the logged change
 * count across pause, resume and destroy, and that an update rewrites the name while keeping the
 * number.
 */
package com.renrevo.ordermanagement.ui.staffs;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StaffTest extends AppTest {

    /**
     * Writes a user document that is not deleted, keyed by the given id.
     */
    private void putUser(String id, String name, String phone, String type) {
        db.collection("user").document(id).set(map("user_id", id, "user_name", name,
                "user_phone_number", phone, "user_type", type, "is_deleted", "0"));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txt_staff_name)).getText().toString();
    }

    @Test
    public void listsStaffByNameOpensOneAndDeletesAnother() {
        putUser("s1", "bob", "+919800000005", "staff");
        putUser("s2", "Alice", "+919800000006", "staff");
        putUser("c1", "ACME", "+919800000007", "client");
        Staff_List_Activity list = Robolectric.buildActivity(Staff_List_Activity.class).setup().get();
        idle();
        RecyclerView staff = list.findViewById(R.id.lst_staff);
        List<View> rows = rows(staff);
        // The client c1 is excluded, and the two staff rows are ordered by name.
        assertEquals(2, rows.size());
        assertEquals("Alice", name(rows.get(0)));
        assertEquals("bob", name(rows.get(1)));
        assertTrue(prefs.getString("STAFF_LIST_DATA").contains("Alice"));

        rows.get(0).performClick();
        Intent edit = nextStarted(list);
        assertEquals(Staff_Add_Activity.class.getName(), startedClass(edit));
        assertEquals("update_staff", edit.getStringExtra("is_update"));
        assertEquals("s2", edit.getStringExtra("staff_id"));
        assertEquals("Alice", edit.getStringExtra("staff_name"));
        assertEquals("+919800000006", edit.getStringExtra("staff_number"));

        // Deleting bob marks the document with is_deleted "1" and leaves only Alice listed.
        rows.get(1).performLongClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", doc("user", "s1").get("is_deleted"));
        rows = rows(staff);
        assertEquals(1, rows.size());
        assertEquals("Alice", name(rows.get(0)));

        // This screen is read without idle(), so its single row has to come from data that is
        // available at once, such as the list stored in preferences.
        Staff_List_Activity again = Robolectric.buildActivity(Staff_List_Activity.class).setup().get();
        rows = rows((RecyclerView) again.findViewById(R.id.lst_staff));
        assertEquals(1, rows.size());
        assertEquals("Alice", name(rows.get(0)));
    }

    @Test
    public void listTellsAFailedLoadAndKeepsOneListener() {
        db.disableNetwork();
        Robolectric.buildActivity(Staff_List_Activity.class).setup();
        idle();
        assertToldOffline();

        db.enableNetwork();
        putUser("s1", "bob", "+919800000005", "staff");
        prefs.putBoolean("GET_DATA", true);
        ActivityController<Staff_List_Activity> screen = Robolectric.buildActivity(Staff_List_Activity.class).setup();
        screen.pause().resume();
        idle();
        // After a pause and resume, a rename of s1 is expected to log one change, and after
        // destroy a second rename keeps the count at 1.
        assertEquals(1, changesLoggedAfter("user", "s1", "user_name", "Bob"));
        screen.pause().stop().destroy();
        assertEquals(1, changesLoggedAfter("user", "s1", "user_name", "Bobby"));
    }

    @Test
    public void updateWritesNameAndNumber() {
        putUser("s1", "bob", "+919800000005", "staff");
        Intent intent = new Intent().putExtra("is_update", "update_staff").putExtra("staff_id", "s1")
                .putExtra("staff_name", "bob").putExtra("staff_number", "+919800000005");
        Staff_Add_Activity add = Robolectric.buildActivity(Staff_Add_Activity.class, intent).setup().get();
        EditText mobile = add.findViewById(R.id.input_staff_mobile);
        // The mobile field shows the stored number without its leading +91 and is disabled, so an
        // update cannot change the number.
        assertEquals("9800000005", mobile.getText().toString());
        assertFalse(mobile.isEnabled());
        ((EditText) add.findViewById(R.id.input_staff_name)).setText("Bobby");
        add.findViewById(R.id.ll_add).performClick();
        idle();

        assertEquals("Bobby", doc("user", "s1").get("user_name"));
        assertEquals("+919800000005", doc("user", "s1").get("user_phone_number"));
        View popup = latestAlert().getWindow().getDecorView();
        // The popup shows "Staff-" followed by the document id, and its done button finishes the
        // edit screen.
        assertEquals("Staff-s1", text(popup, R.id.txt_order_id));
        popup.findViewById(R.id.txt_done).performClick();
        assertTrue(add.isFinishing());
    }
}
