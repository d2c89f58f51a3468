/*
 * Robolectric tests for phone sign-in: LoginActivity checks the number and opens
 * VerificationActivity, and the six-digit code read back with sentCode is typed into its boxes.
 * Once the code is accepted, the user record found for the number decides the role stored in prefs
 * and the home screen opened. Tests cover the admin, client and staff paths, number checks,
 * unknown numbers, a wrong code with resend, and failed lookups or token writes. Staff enrolment
 * goes through the same verification screen, started from Staff_Add_Activity with the role
 * "add_staff".
 */
package com.renrevo.ordermanagement.ui.login;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ui.clients.Client_Home_Activity;
import com.renrevo.ordermanagement.ui.main.MainActivity;
import com.renrevo.ordermanagement.ui.staffs.Staff_Add_Activity;
import com.renrevo.ordermanagement.ui.staffs.Staff_Home_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    /**
     * The six single-digit code boxes, in the order type fills them.
     */
    private static final int[] CODE_BOXES = {R.id.code_one, R.id.code_two, R.id.code_three, R.id.code_four, R.id.code_five, R.id.code_six};

    /**
     * Types the number on the login screen and returns the code screen it opens, or null.
     */
    private VerificationActivity login(String number) {
        // A fresh login screen for each call, so earlier toasts and started intents from another
        // login do not leak in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_mobile)).setText(number);
        login.findViewById(R.id.ll_add).performClick();
        idle();
        Intent next = nextStarted(login);
        // null means the number was refused before any code was sent; the number-check tests rely
        // on this.
        if (next == null) {
            return null;
        }
        assertEquals(VerificationActivity.class.getName(), startedClass(next));
        // The verification screen is built from the started intent so it gets the number the login
        // screen passed along.
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
        idle();
        return verification;
    }

    private static void type(VerificationActivity verification, String code) {
        // Puts one character in each box; a code shorter than six characters makes substring
        // throw.
        for (int i = 0; i < 6; i++) {
            ((EditText) verification.findViewById(CODE_BOXES[i])).setText(code.substring(i, i + 1));
        }
        // Filling the last box sets off verification, which is async, so idle() lets it finish
        // before the caller checks the result.
        idle();
    }

    /**
     * Writes a user record under the given id; a null docref leaves docref_id out, as for the
     * admin, while a client passes its own document id.
     */
    private void putUser(String id, String userId, String phone, String type, String docref) {
        Map<String, Object> user = map("user_id", userId, "user_name", "Name " + id, "user_phone_number", phone,
                "user_type", type, "is_deleted", "0");
        if (docref != null) {
            user.put("docref_id", docref);
        }
        db.collection("user").document(id).set(user);
    }

    @Test
    public void adminSignsInWithTheTextedCode() {
        putUser("admin-1", "admin-1", "+919800000001", "admin", null);
        VerificationActivity verification = login("9800000001");
        // The prompt shows the number with the +91 prefix added to the ten typed digits.
        assertEquals("Please type the verification code sent to +919800000001",
                text(verification.getWindow().getDecorView(), R.id.txt_send_to_mobile));
        type(verification, sentCode("+919800000001"));

        assertEquals(MainActivity.class.getName(), startedClass(nextStarted(verification)));
        assertTrue(prefs.getBoolean("is_login"));
        assertEquals("admin", prefs.getString("KEY_ROLE"));
        // The admin record has no docref_id, yet USER_docref_id is "admin-1", the record's
        // document id.
        assertEquals("admin-1", prefs.getString("USER_docref_id"));
        // Signing in writes a device token, expected to begin with "token-", into the user record.
        assertTrue(((String) doc("user", "admin-1").get("device_token")).startsWith("token-"));
    }

    @Test
    public void clientFirstSignInWritesItsUid() {
        // An empty user_id is how a client record looks before its first sign-in; afterwards it
        // must hold the signed-in uid.
        putUser("c-doc", "", "+919800000002", "client", "c-doc");
        VerificationActivity verification = login("9800000002");
        type(verification, sentCode("+919800000002"));

        assertEquals(Client_Home_Activity.class.getName(), startedClass(nextStarted(verification)));
        assertEquals("client", prefs.getString("KEY_ROLE"));
        assertEquals(FirebaseAuth.getInstance().getUid(), doc("user", "c-doc").get("user_id"));
        assertEquals("c-doc", prefs.getString("USER_docref_id"));
        assertNotNull(doc("user", "c-doc").get("device_token"));
    }

    @Test
    public void numberOfWrongLengthOrFormSendsNoCode() {
        // Nine digits fail the length check, so no code is sent for the prefixed number.
        assertNull(login("980000000"));
        assertEquals("Please enter a valid 10-digit mobile number", ShadowToast.getTextOfLatestToast());
        assertNull(sentCode("+91980000000"));
        // "98000-0000" is ten characters, so it passes the length check and gets the format error
        // instead; the length check counts characters, not digits.
        assertNull(login("98000-0000"));
        assertEquals("The format of the phone number provided is incorrect.", ShadowToast.getTextOfLatestToast());
        // The spinner must be closed after a refused number.
        assertFalse(spinning());
    }

    @Test
    public void unknownNumberIsSentToTheAdmin() {
        VerificationActivity verification = login("9800000003");
        // The code is accepted, but no user record has this number, so no screen opens and the
        // login flag stays false.
        type(verification, sentCode("+919800000003"));

        assertNull(nextStarted(verification));
        assertEquals("This number is not registered. Please contact the admin.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_login"));
    }

    @Test
    public void wrongCodeIsRefusedAndClearedAndResendSendsANewOne() {
        putUser("admin-1", "admin-1", "+919800000001", "admin", null);
        VerificationActivity verification = login("9800000001");
        String code = sentCode("+919800000001");
        // Adding one and wrapping at a million always gives a different six-digit code; for
        // example 999999 becomes 000000, still six digits after %06d.
        type(verification, String.format(Locale.US, "%06d", (Integer.parseInt(code) + 1) % 1000000));

        assertNull(nextStarted(verification));
        assertEquals("The verification code is invalid. Check the code and try again.", ShadowToast.getTextOfLatestToast());
        // Every box is cleared after a rejected code, so the next code is not typed onto old
        // digits.
        for (int box : CODE_BOXES) {
            assertEquals("", text(verification.getWindow().getDecorView(), box));
        }

        verification.findViewById(R.id.txt_resend_otp).performClick();
        idle();
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
        // Resending records a second code for the same number, and typing sentCode's result then
        // signs the admin in.
        assertEquals(2, sentCodes("+919800000001").size());
        type(verification, sentCode("+919800000001"));
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted(verification)));
    }

    @Test
    public void staffFormChecksNameAndNumber() {
        Staff_Add_Activity add = Robolectric.buildActivity(Staff_Add_Activity.class).setup().get();
        EditText name = add.findViewById(R.id.input_staff_name), mobile = add.findViewById(R.id.input_staff_mobile);
        add.findViewById(R.id.ll_add).performClick();
        assertEquals("Please enter the name", ShadowToast.getTextOfLatestToast());
        name.setText("Ravi");
        add.findViewById(R.id.ll_add).performClick();
        assertEquals("Please enter the mobile number", ShadowToast.getTextOfLatestToast());
        mobile.setText("98000");
        add.findViewById(R.id.ll_add).performClick();
        assertEquals("Please enter a valid 10-digit mobile number", ShadowToast.getTextOfLatestToast());
        mobile.setText("98000-0000");
        add.findViewById(R.id.ll_add).performClick();
        idle();
        // The format error arrives async, so idle() must run before the toast is read.
        assertEquals("The format of the phone number provided is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(spinning());
        assertNull(nextStarted(add));
    }

    @Test
    public void failedLookupOrTokenWriteClosesTheSpinnerWithAMessage() {
        // user_id "admin-old" differs from the document id "admin-1", which makes the token write
        // fail after the lookup succeeds.
        putUser("admin-1", "admin-old", "+919800000001", "admin", null);
        VerificationActivity verification = login("9800000001");
        db.disableNetwork();
        type(verification, sentCode("+919800000001"));
        // With the network off, the user lookup fails and the offline message must appear.
        assertToldOffline();

        db.enableNetwork();
        verification = login("9800000001");
        type(verification, sentCode("+919800000001"));
        assertNull(nextStarted(verification));
        assertFalse(spinning());
        // The token update targets user/admin-old, the document named by user_id, which does not
        // exist; the toast shows the error's own message, the spinner closes and the user is not
        // logged in.
        assertEquals("NOT_FOUND: No document to update: user/admin-old", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_login"));
    }

    @Test
    public void enrolledStaffSignsInToStaffHome() {
        Staff_Add_Activity add = Robolectric.buildActivity(Staff_Add_Activity.class).setup().get();
        ((EditText) add.findViewById(R.id.input_staff_name)).setText("Ravi");
        ((EditText) add.findViewById(R.id.input_staff_mobile)).setText("9800000004");
        add.findViewById(R.id.ll_add).performClick();
        idle();
        Intent next = nextStarted(add);
        // The staff form hands the verification screen the role "add_staff" instead of signing
        // anyone in.
        assertEquals("add_staff", next.getStringExtra("KEY_ROLE"));
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
        idle();
        type(verification, sentCode("+919800000004"));

        String uid = FirebaseAuth.getInstance().getUid();
        // The new staff record is keyed by the signed-in uid and also holds it as user_id.
        Map<String, Object> staff = doc("user", uid);
        assertEquals(uid, staff.get("user_id"));
        assertEquals("Ravi", staff.get("user_name"));
        assertEquals("+919800000004", staff.get("user_phone_number"));
        assertEquals("staff", staff.get("user_type"));
        assertEquals("0", staff.get("is_deleted"));
        // Enrolment closes the verification screen instead of opening a home screen.
        assertTrue(verification.isFinishing());

        // The enrolled number then signs in normally and reaches the staff home screen.
        VerificationActivity staffLogin = login("9800000004");
        type(staffLogin, sentCode("+919800000004"));
        assertEquals(Staff_Home_Activity.class.getName(), startedClass(nextStarted(staffLogin)));
        assertEquals("staff", prefs.getString("KEY_ROLE"));
    }
}
