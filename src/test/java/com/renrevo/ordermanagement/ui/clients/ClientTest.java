/*
 * Robolectric tests for the client screens: the add form's checks and save, the list's sorting,
 * search and long-press actions, listener handling, failed loads and update mode. Each test seeds
 * records with AppTest helpers such as putClient or signIn, builds an activity and clicks its
 * views. It then calls idle() so queued async work finishes before it reads toasts, stored
 * documents or the intents the screen started. The fill and firm helpers depend on the field order
 * in FORM and on the row layout's firm-name view.
 */
package com.renrevo.ordermanagement.ui.clients;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Client_Data;
import com.renrevo.ordermanagement.ui.orders.Specific_Client_Orders_List_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientTest extends AppTest {

    /**
     * Form field ids in the order fill assigns values, so the ninth value always lands in the
     * mobile field; reordering this array silently shifts every fill call in the class.
     */
    private static final int[] FORM = {R.id.input_company_name, R.id.input_client_name, R.id.input_add_1, R.id.input_add_2,
            R.id.input_area, R.id.input_zipcode, R.id.input_city, R.id.input_state, R.id.input_client_mobile,
            R.id.input_client_email, R.id.input_client_phone};

    /**
     * Sets fields by position and leaves fields past the last value untouched; for example
     * fill(add, "acme") changes only the firm name. More than eleven values would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(Client_Add_Activity add, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) add.findViewById(FORM[i])).setText(values[i]);
        }
    }

    /**
     * Reads the firm name shown in one list row, which is how the tests check row order after
     * sorting, filtering and deleting.
     */
    private static String firm(View row) {
        return ((TextView) row.findViewById(R.id.txt_client_name)).getText().toString();
    }

    @Test
    public void formChecksFirmNameAndMobile() {
        Client_Add_Activity add = Robolectric.buildActivity(Client_Add_Activity.class).setup().get();
        add.findViewById(R.id.ll_add).performClick();
        // An empty form fails on the firm name first, so this toast proves the firm name is
        // checked before the mobile number.
        assertEquals("Please enter the firm name", ShadowToast.getTextOfLatestToast());
        fill(add, "acme");
        add.findViewById(R.id.ll_add).performClick();
        assertEquals("Please enter the client's mobile number", ShadowToast.getTextOfLatestToast());
        // Eight empty strings clear fields two to eight so that "98000000" reaches the mobile
        // field; eight digits pass the empty check but fail the 10-digit check.
        fill(add, "acme", "", "", "", "", "", "", "", "98000000");
        add.findViewById(R.id.ll_add).performClick();
        assertEquals("Please enter a valid 10-digit mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileAlreadyUsedIsRefused() {
        // The stored mobile carries the +91 prefix while the form gets ten bare digits, so the
        // duplicate check must add the prefix before comparing.
        putClient("k1", "ACME", "+919800000010");
        Client_Add_Activity add = Robolectric.buildActivity(Client_Add_Activity.class).setup().get();
        fill(add, "Other", "", "", "", "", "", "", "", "9800000010");
        add.findViewById(R.id.ll_add).performClick();
        // The duplicate lookup is async; without idle() the latest toast would not be set yet.
        idle();
        assertEquals("A client with this mobile number already exists", ShadowToast.getTextOfLatestToast());
        // A refused save writes neither a client document nor a user record.
        assertEquals(1, count("client"));
        assertEquals(0, count("user"));
    }

    @Test
    public void newClientGetsAClientDocumentAndAUserRecord() {
        // The returned uid is expected in the new client's user_id field.
        String adminUid = signIn("+919800000001");
        Client_Add_Activity add = Robolectric.buildActivity(Client_Add_Activity.class).setup().get();
        fill(add, "acme traders", "Asha", "12 Main Rd", "Block B", "Andheri", "400053", "Mumbai", "Maharashtra",
                "9800000011", "a@acme.test", "022555");
        add.findViewById(R.id.ll_add).performClick();
        idle();

        Map<String, Object> client = db.collection("client").get().getResult().iterator().next().getData();
        // The firm name is stored upper-cased and the mobile with the +91 prefix; is_deleted is
        // the string "0", not a boolean.
        assertEquals("ACME TRADERS", client.get("client_firm_name"));
        assertEquals("+919800000011", client.get("client_mobile"));
        assertEquals("0", client.get("is_deleted"));
        assertEquals(adminUid, client.get("user_id"));
        String userId = db.collection("user").get().getResult().iterator().next().getId();
        Map<String, Object> user = doc("user", userId);
        assertEquals("client", user.get("user_type"));
        // The user record starts with an empty user_id and a docref_id equal to its own document
        // id; clientFirstSignInWritesItsUid in SignInTest shows the first sign-in filling user_id
        // in.
        assertEquals("", user.get("user_id"));
        assertEquals(userId, user.get("docref_id"));
        assertEquals("+919800000011", user.get("user_phone_number"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void listSortsSearchesAndOpensAClient() {
        putClient("k1", "zeta traders", "+919800000012");
        putClient("k2", "Acme", "+919800000013");
        Client_List_Activity list = Robolectric.buildActivity(Client_List_Activity.class).setup().get();
        idle();
        RecyclerView clients = list.findViewById(R.id.lst_client);
        List<View> rows = rows(clients);
        assertEquals("Acme", firm(rows.get(0)));
        assertEquals("zeta traders", firm(rows.get(1)));

        EditText search = list.findViewById(R.id.input_client_search);
        // Upper-case "ZET" matches "zeta traders", so the filter ignores case and drops Acme,
        // leaving one row.
        search.setText("ZET");
        // rows(clients) is read again after each search change because the adapter replaces its
        // rows.
        assertEquals("zeta traders", firm(rows(clients).get(0)));
        assertEquals(1, rows(clients).size());
        // "0013" appears only in Acme's mobile, so the search also matches phone numbers.
        search.setText("0013");
        assertEquals("Acme", firm(rows(clients).get(0)));
        search.setText("");

        // Rows are fetched again after the search is cleared, since the views collected before
        // filtering may be stale.
        rows = rows(clients);
        rows.get(0).performClick();
        Intent details = nextStarted(list);
        assertEquals(Client_Details_Activity.class.getName(), startedClass(details));
        // Row 0 is Acme (k2); the details intent gets the address parts joined with ", " and the
        // zip code after the state with one space.
        assertEquals("12 Main Rd, Block B, Andheri, Mumbai, Maharashtra 400053", details.getStringExtra("client_address"));
        assertEquals("k2", details.getStringExtra("client_id"));

        // The orders title inside a row has its own click handler, so it opens the orders list for
        // that row's client instead of the details screen.
        rows.get(1).findViewById(R.id.txt_orders_title).performClick();
        Intent orders = nextStarted(list);
        assertEquals(Specific_Client_Orders_List_Activity.class.getName(), startedClass(orders));
        assertEquals("k1", orders.getStringExtra("client_id"));
        assertEquals("zeta traders", orders.getStringExtra("client_name"));
    }

    @Test
    public void longPressDeletesOrEdits() {
        putClient("k1", "zeta traders", "+919800000012");
        putClient("k2", "Acme", "+919800000013");
        putClient("k3", "BHARAT STEEL", "+919800000014");
        Client_List_Activity list = Robolectric.buildActivity(Client_List_Activity.class).setup().get();
        idle();
        RecyclerView clients = list.findViewById(R.id.lst_client);

        // With Acme, BHARAT STEEL and zeta traders sorted in that order, row 2 is zeta traders,
        // whose id is k1.
        rows(clients).get(2).performLongClick();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent edit = nextStarted(list);
        assertEquals(Client_Add_Activity.class.getName(), startedClass(edit));
        assertEquals("client_update", edit.getStringExtra("client_update"));
        // The client travels as JSON of a one-element Client_Data array, the same shape update
        // mode reads back in updateFillsTheFormLocksTheMobileAndSaves.
        Client_Data[] sent = new Gson().fromJson(edit.getStringExtra("client_object"), Client_Data[].class);
        assertEquals(1, sent.length);
        assertEquals("k1", sent[0].getClient_Doc_ID());

        rows(clients).get(0).performLongClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting marks the document with is_deleted "1" instead of removing it, and the list
        // drops the row so BHARAT STEEL moves to the top.
        assertEquals("1", doc("client", "k2").get("is_deleted"));
        assertEquals(2, rows(clients).size());
        assertEquals("BHARAT STEEL", firm(rows(clients).get(0)));

        EditText search = list.findViewById(R.id.input_client_search);
        // With the filter "bha" the only row is BHARAT STEEL, so this checks that a position in
        // the filtered list maps to the right document (k3), and that the deletion also shows in
        // the full list once the filter is cleared.
        search.setText("bha");
        rows(clients).get(0).performLongClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", doc("client", "k3").get("is_deleted"));
        assertEquals(0, rows(clients).size());
        search.setText("");
        assertEquals(1, rows(clients).size());
        assertEquals("zeta traders", firm(rows(clients).get(0)));

        // A fresh list screen reloads from the store and must leave out both clients marked
        // deleted.
        Client_List_Activity again = Robolectric.buildActivity(Client_List_Activity.class).setup().get();
        List<View> rows = rows((RecyclerView) again.findViewById(R.id.lst_client));
        assertEquals(1, rows.size());
        assertEquals("zeta traders", firm(rows.get(0)));
    }

    @Test
    public void listTellsAFailedLoadAndKeepsOneListener() {
        // A load made while disableNetwork is in effect must end in the offline message instead of
        // an empty list that says nothing.
        db.disableNetwork();
        Robolectric.buildActivity(Client_List_Activity.class).setup();
        idle();
        assertToldOffline();

        db.enableNetwork();
        putClient("k1", "Acme", "+919800000013");
        // GET_DATA is set true, as MainActivity does on the first launch of a day, before this
        // screen is built.
        prefs.putBoolean("GET_DATA", true);
        ActivityController<Client_List_Activity> screen = Robolectric.buildActivity(Client_List_Activity.class).setup();
        // After a pause and resume, changesLoggedAfter is expected to report 1; the test treats
        // that count as proof that resuming did not add a second listener, and expects 1 again
        // after the screen is destroyed.
        screen.pause().resume();
        idle();
        assertEquals(1, changesLoggedAfter("client", "k1", "client_city", "Pune"));
        screen.pause().stop().destroy();
        assertEquals(1, changesLoggedAfter("client", "k1", "client_city", "Thane"));
    }

    @Test
    public void failedCheckOrUserRecordClosesTheSpinnerWithAMessage() {
        Client_Add_Activity add = Robolectric.buildActivity(Client_Add_Activity.class).setup().get();
        fill(add, "Other", "", "", "", "", "", "", "", "9800000010");
        db.disableNetwork();
        // With the network off, the duplicate-number check fails and the spinner must close with
        // the offline message.
        add.findViewById(R.id.ll_add).performClick();
        idle();
        assertToldOffline();

        db.enableNetwork();
        add.findViewById(R.id.ll_add).performClick();
        // Runs the main looper one task at a time and stops as soon as the client document exists,
        // so the network can be cut before the user-record write completes.
        while (count("client") == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        db.disableNetwork();
        idle();
        assertToldOffline();
        // A failed user-record write shows the offline message and keeps the form open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void updateFillsTheFormLocksTheMobileAndSaves() {
        putClient("k1", "ZETA", "+919800000012");
        Client_Data data = new Client_Data();
        data.setClient_Doc_ID("k1");
        data.setClient_firm_name("zeta");
        data.setClient_name("Owner");
        data.setClient_mobile("+919800000012");
        // Update mode needs both extras: the "client_update" flag and a JSON list holding the
        // client to edit.
        Intent intent = new Intent().putExtra("client_update", "client_update")
                .putExtra("client_object", new Gson().toJson(Collections.singletonList(data)));
        Client_Add_Activity add = Robolectric.buildActivity(Client_Add_Activity.class, intent).setup().get();
        EditText firmName = add.findViewById(R.id.input_company_name), mobile = add.findViewById(R.id.input_client_mobile);
        // The object carries lower-case "zeta" but the form is expected to show "ZETA"; the mobile
        // shows without +91 and is disabled so it cannot be changed.
        assertEquals("ZETA", firmName.getText().toString());
        assertEquals("9800000012", mobile.getText().toString());
        assertFalse(mobile.isEnabled());

        firmName.setText("zeta sons");
        add.findViewById(R.id.ll_add).performClick();
        idle();
        // The saved firm name is upper-cased and the locked mobile keeps its stored +91 form.
        assertEquals("ZETA SONS", doc("client", "k1").get("client_firm_name"));
        assertEquals("+919800000012", doc("client", "k1").get("client_mobile"));
        View popup = latestAlert().getWindow().getDecorView();
        assertEquals("Shiv-k1", text(popup, R.id.txt_order_id));
        // An update must leave the is_deleted field present on the document.
        assertNotNull(doc("client", "k1").get("is_deleted"));
    }
}
