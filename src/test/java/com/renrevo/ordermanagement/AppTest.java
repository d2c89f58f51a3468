/*
 * Base for Robolectric tests that sign phone numbers in, seed Firestore documents and drive
 * activities. Before each test it takes the running ShivApplication, installs the Picasso content
 * provider and binds SharedPreferenceUtils to that app. It also clears the log, because sentCodes
 * and changesLoggedAfter read their results from it. Helpers write clients and orders with the
 * field names the screens read, and idle runs pending main-looper work. Other helpers read back
 * documents, started intents, dialogs, toasts and laid-out list rows.
 */
package com.renrevo.ordermanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host part shared by the tests: the manifest's Picasso provider, preferences bound to this test's
 * app, and helpers to drive the main looper and read the Firestore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ShivApplication app;
    protected SharedPreferenceUtils prefs;
    protected FirebaseFirestore db;

    @Before
    public void setUpHost() {
        // The cast fails unless the running application is a ShivApplication.
        app = (ShivApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renrevo.ordermanagement.com.squareup.picasso");
        prefs = new SharedPreferenceUtils(app);
        db = FirebaseFirestore.getInstance();
        // Clearing first means every logged code and change counted later belongs to this test
        // alone.
        ShadowLog.clear();
    }

    /**
     * Runs every task queued on the main looper, so callbacks posted by earlier calls have run
     * before the next assertion.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments pair up as key, value, key, value: map("a", 1, "b", 2) gives {a=1, b=2}. A
        // repeated key keeps its last value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The stored fields of one document, or null.
     */
    protected Map<String, Object> doc(String collection, String id) {
        // Reads the whole collection and matches ids, so an unknown id gives null rather than an
        // empty map. getResult is read at once, which requires the query to have already
        // completed.
        for (QueryDocumentSnapshot document : db.collection(collection).get().getResult()) {
            if (document.getId().equals(id)) {
                return document.getData();
            }
        }
        return null;
    }

    protected int count(String collection) {
        // Counts every document, including those whose is_deleted is "1", since nothing is
        // filtered here.
        return db.collection(collection).get().getResult().size();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the oldest intent not yet taken, so a second call returns the next one,
        // or null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String startedClass(Intent intent) {
        // Handles a null intent, so comparing against an expected class name fails as an assertion
        // rather than an exception.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The codes the Auth stand-in logged for this number, oldest first.
     */
    protected static List<String> sentCodes(String phone) {
        List<String> codes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            // Keeps only messages for this exact number and takes the last six characters as the
            // code. For example, "Verification code for +919800000013: 123456" gives "123456".
            if (item.msg.startsWith("Verification code for " + phone + ": ")) {
                codes.add(item.msg.substring(item.msg.length() - 6));
            }
        }
        return codes;
    }

    protected static String sentCode(String phone) {
        List<String> codes = sentCodes(phone);
        // The last entry is the most recently logged code; the result is null when none was
        // logged.
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /**
     * Signs the number in through the Auth stand-in, as the code screen does, and returns the uid.
     */
    protected String signIn(String phone) {
        // A one-element array lets the anonymous callback hand the id back, since captured locals
        // must be effectively final.
        final String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS,
                Robolectric.buildActivity(Activity.class).get(), new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        // Lets onCodeSent run so that verificationId[0] is set before the credential is built from
        // it.
        idle();
        // Pairs the verification id with the newest logged code for the number, then the uid of
        // the current user is read.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], sentCode(phone)));
        return FirebaseAuth.getInstance().getUid();
    }

    /**
     * A client document with every field the screens read.
     */
    protected void putClient(String id, String firm, String mobile) {
        // Only the id, firm name and mobile vary; the owner name is always "Owner of " plus the
        // firm. The flag is_deleted is the string "0", like the other string flags these helpers
        // write.
        db.collection("client").document(id).set(map("user_id", "admin-uid", "client_firm_name", firm,
                "client_name", "Owner of " + firm, "client_add_one", "12 Main Rd", "client_add_two", "Block B",
                "client_area", "Andheri", "client_city", "Mumbai", "client_state", "Maharashtra",
                "client_pincode", "400053", "client_email", "", "client_phone", "", "client_mobile", mobile,
                "is_deleted", "0"));
    }

    protected static long now() {
        // Seconds, not milliseconds, to match how created_timestamp and delevered_timestamp are
        // stored.
        return System.currentTimeMillis() / 1000L;
    }

    protected static String day(long seconds) {
        // Multiplies by 1000 because Date takes milliseconds; the result has the dd-MM-yyyy form
        // written to delevered_date.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(seconds * 1000L));
    }

    /**
     * A pending order with every field Add_order writes.
     */
    protected void putOrder(String id, String clientId, String clientName, String mobile, long createdSeconds, String description) {
        // created_timestamp is a decimal string of seconds. Every delivery field starts empty with
        // is_delivered "0" until deliver fills them in.
        db.collection("order").document(id).set(map("client_id", clientId, "client_name", clientName,
                "client_mobile_number", mobile, "client_address", "12 Main Rd,Block B,Andheri,Mumbai,Maharashtra 400053",
                "order_description", description, "with_sample", "0", "created_timestamp", String.valueOf(createdSeconds),
                "photo_urls", "https://files.test/o/docs%2Fscan.pdf?alt=media", "order_status", "1", "received_by_sign", "",
                "is_delivered", "0", "delevered_by_name", "", "delevered_by_id", "", "delevered_timestamp", "",
                "delevered_date", "", "is_deleted", "0"));
    }

    /**
     * Marks the order delivered as Client_Sign_Activity does.
     */
    protected void deliver(String id, long deliveredSeconds, String sign) {
        // update changes only the named fields, so the order keeps its creation data.
        // delevered_date comes from the same seconds as delevered_timestamp.
        db.collection("order").document(id).update(map("order_status", "2", "is_delivered", "1",
                "delevered_by_name", "Ravi", "delevered_by_id", "staff-uid", "delevered_timestamp", String.valueOf(deliveredSeconds),
                "delevered_date", day(deliveredSeconds), "received_by_sign", sign));
    }

    /**
     * Lays the list out and returns its row views.
     */
    protected static List<View> rows(RecyclerView list) {
        // An exact 1080 by 4000 pixel pass makes the RecyclerView bind rows, which it does not do
        // before layout. Only rows that fit in that height come back.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Whether a progress spinner (a plain dialog) is still up.
     */
    protected static boolean spinning() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // An exact class match leaves out AlertDialog and other subclasses, so a confirmation
            // prompt does not count as a spinner.
            if (dialog.getClass() == Dialog.class && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screen closed its spinner and toasted the stand-in's offline failure; the toast is then
     * cleared for the next check.
     */
    protected static void assertToldOffline() {
        assertFalse(spinning());
        assertEquals("UNAVAILABLE: The client is offline.", ShadowToast.getTextOfLatestToast());
        // Resetting keeps a toast from this failure from satisfying a later check.
        ShadowToast.reset();
    }

    /**
     * Changes one field of a stored document and returns how many changes the screens' snapshot
     * listeners have logged so far.
     */
    protected int changesLoggedAfter(String collection, String id, String field, Object value) {
        // Changing the field fires any attached snapshot listeners, and idling delivers the change
        // before the log is counted.
        db.collection(collection).document(id).update(map(field, value));
        idle();
        // The count covers the whole test since setUpHost cleared the log, so callers compare
        // running totals, not increments.
        return ShadowLog.getLogsForTag("Modified Data: ").size();
    }

    protected static AlertDialog latestAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so the most recently shown AlertDialog that is still
        // showing wins; dismissed ones are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // no view with that id is under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
