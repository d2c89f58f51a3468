/*
 * Robolectric tests for adding an order. Order_Add_Activity opens Select_Client_List_Activity,
 * which answers with result code 125 and the client id, and Client_Document_Activity, which
 * answers with 130. Each answer is passed back with receiveResult, as the system would do. The
 * save writes one order document from the chosen client, description, document and sample
 * checkbox, then shows a popup whose done button closes the screen. Other tests cover the document
 * picker's fallback and offline cases and the client picker's listener.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ui.clients.Select_Client_List_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddOrderTest extends AppTest {

    /**
     * Stores a document record for a client; the URL embeds the file name so the saved order's
     * photo_urls can be checked, and seconds feeds both file_date and file_timestamp.
     */
    private void putDocument(String id, String clientId, String name, long seconds) {
        db.collection("clientDocuments").document(id).set(map("client_id", clientId, "file_name", name,
                "file_url", "https://files.test/o/docs%2F" + name + "?alt=media", "file_date", day(seconds), "file_timestamp", seconds));
    }

    /**
     * Opens the document picker for the client and returns the names it lists.
     */
    private Client_Document_Activity documents(String clientId, String... expectedNames) {
        // The picker reads only the client_id extra; the assertions below also check row order,
        // not just the names.
        Client_Document_Activity documents = Robolectric.buildActivity(Client_Document_Activity.class,
                new Intent().putExtra("client_id", clientId)).setup().get();
        idle();
        List<View> rows = rows((RecyclerView) documents.findViewById(R.id.recyle_view));
        assertEquals(expectedNames.length, rows.size());
        for (int i = 0; i < expectedNames.length; i++) {
            assertEquals(expectedNames[i], text(rows.get(i), R.id.txt_file_name));
        }
        return documents;
    }

    @Test
    public void documentPickerFallsBackToOlderDocuments() {
        // Both of k1's documents are days old, yet the picker still lists them, newest first, and
        // leaves out k2's recent one; in addsAnOrderForAChosenClientAndDocument a six-day-old file
        // is hidden once newer ones exist.
        putDocument("d1", "k1", "old.pdf", now() - 6 * 86400);
        putDocument("d2", "k1", "older.pdf", now() - 9 * 86400);
        putDocument("d3", "k2", "other.pdf", now() - 3600);
        documents("k1", "old.pdf", "older.pdf");

        db.disableNetwork();
        // Offline, the picker shows no rows and must report the failure.
        documents("k1");
        assertToldOffline();
    }

    @Test
    public void addsAnOrderForAChosenClientAndDocument() {
        putClient("k1", "Acme", "+919800000013");
        putClient("k2", "Zeta", "+919800000014");
        putDocument("d1", "k1", "new.pdf", now() - 3600);
        putDocument("d2", "k1", "newer.pdf", now() - 60);
        putDocument("d3", "k1", "old.pdf", now() - 6 * 86400);
        Order_Add_Activity add = Robolectric.buildActivity(Order_Add_Activity.class).setup().get();
        idle();
        add.findViewById(R.id.ll_add).performClick();
        // Saving without a client fails first; the description and document checks come after it.
        assertEquals("Please select a client", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.input_add_client).performClick();
        Intent pick = nextStarted(add);
        assertEquals(Select_Client_List_Activity.class.getName(), startedClass(pick));
        Select_Client_List_Activity select = Robolectric.buildActivity(Select_Client_List_Activity.class, pick).setup().get();
        idle();
        RecyclerView clients = select.findViewById(R.id.lst_client);
        List<View> rows = rows(clients);
        // Picker rows show the client's name and the +91 mobile.
        assertEquals("Acme", text(rows.get(0), R.id.txt_client_name));
        assertEquals("+919800000013", text(rows.get(0), R.id.txt_client_number));
        ((EditText) select.findViewById(R.id.input_client_search)).setText("0014");
        assertEquals(1, rows(clients).size());
        ((EditText) select.findViewById(R.id.input_client_search)).setText("acm");
        rows(clients).get(0).performClick();
        // Tapping a row finishes the picker with result code 125 and the client's document id.
        assertEquals(125, shadowOf(select).getResultCode());
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals("k1", chosen.getStringExtra("client_doc_id"));
        // The result must be fed to the add screen by hand so it fills in the client name.
        shadowOf(add).receiveResult(pick, 125, chosen);
        assertEquals("Acme", text(add.findViewById(android.R.id.content), R.id.input_add_client));

        add.findViewById(R.id.ll_add).performClick();
        assertEquals("Please enter a description", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.input_description_title)).setText("50 visiting cards");
        add.findViewById(R.id.ll_add).performClick();
        assertEquals("Please select a document", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.txt_uplaod_photo).performClick();
        Intent documentPick = nextStarted(add);
        assertEquals("k1", documentPick.getStringExtra("client_id"));
        // The picker lists the 60-second-old file before the hour-old one and hides the
        // six-day-old file.
        Client_Document_Activity documents = documents("k1", "newer.pdf", "new.pdf");
        rows((RecyclerView) documents.findViewById(R.id.recyle_view)).get(0).performClick();
        assertEquals(130, shadowOf(documents).getResultCode());
        shadowOf(add).receiveResult(documentPick, 130, shadowOf(documents).getResultIntent());

        // Ticking the checkbox stores with_sample as "1".
        add.findViewById(R.id.chk_with_sample).performClick();
        add.findViewById(R.id.ll_add).performClick();
        idle();
        String id = db.collection("order").get().getResult().iterator().next().getId();
        Map<String, Object> order = doc("order", id);
        assertEquals("k1", order.get("client_id"));
        assertEquals("Acme", order.get("client_name"));
        assertEquals("+919800000013", order.get("client_mobile_number"));
        // The address is joined with "," and no spaces, unlike the ", " used in the client-details
        // intent.
        assertEquals("12 Main Rd,Block B,Andheri,Mumbai,Maharashtra 400053", order.get("client_address"));
        assertEquals("50 visiting cards", order.get("order_description"));
        assertEquals("1", order.get("with_sample"));
        // photo_urls holds the file_url of the chosen document, here newer.pdf.
        assertEquals("https://files.test/o/docs%2Fnewer.pdf?alt=media", order.get("photo_urls"));
        // created_timestamp is stored as a string of epoch seconds, within a minute of now.
        assertTrue(Math.abs(Long.parseLong((String) order.get("created_timestamp")) - now()) < 60);
        assertEquals("0", order.get("is_delivered"));
        assertEquals("0", order.get("is_deleted"));
        assertEquals("1", order.get("order_status"));

        View popup = latestAlert().getWindow().getDecorView();
        // The popup shows the client name, a dash and the new order's document id.
        assertEquals("Acme-" + id, text(popup, R.id.txt_order_id));
        popup.findViewById(R.id.txt_done).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void clientPickerKeepsOneListenerUntilItCloses() {
        putClient("k1", "Acme", "+919800000013");
        prefs.putBoolean("GET_DATA", true);
        // As in ClientTest, a count of 1 after pause and resume shows that resuming does not add a
        // second listener.
        ActivityController<Select_Client_List_Activity> screen = Robolectric.buildActivity(Select_Client_List_Activity.class).setup();
        screen.pause().resume();
        idle();
        assertEquals(1, changesLoggedAfter("client", "k1", "client_city", "Pune"));
        screen.pause().stop().destroy();
        assertEquals(1, changesLoggedAfter("client", "k1", "client_city", "Thane"));
    }
}
