/*
 * Covers finishing an order. The details screen's finish button starts the signature screen, which
 * refuses to submit an empty pad. After a synthetic stroke, submit stores a signature image and
 * marks the order delivered with the staff name, id, timestamp and date. The popup's done button
 * returns an OK result carrying "completed", and feeding that result back to details hides the
 * finish section. The second test deletes the stored image between submit and idle() and expects
 * an error toast, a hidden spinner and an order still undelivered.
 */
package com.renrevo.ordermanagement.ui.signpad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ui.orders.Order_Details_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryTest extends AppTest {

    /**
     * Simulates one finger stroke: a down at (20,20), then ten moves 16 ms apart, each 15 px right
     * and 9 px down, and an up at (170,110).
     */
    private static void stroke(SignaturePad pad) {
        long t = SystemClock.uptimeMillis();
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.onTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 9, 0));
        }
        pad.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 170, 110, 0));
    }

    @Test
    public void staffFinishesAnOrderWithTheClientsSignature() {
        String uid = signIn("+919800000004");
        prefs.putString("USER_NAME", "Ravi");
        prefs.putString("KEY_ROLE", "staff");
        putOrder("o1", "k1", "Acme", "+919800000013", now() - 3600, "cards");
        // The extra keys use the screen's own spelling, and every value is passed as a string,
        // flags included.
        Intent intent = new Intent().putExtra("Order_id", "o1").putExtra("Client_id", "k1")
                .putExtra("order_craeted_date", String.valueOf(now() - 3600)).putExtra("with_sample", "0")
                .putExtra("photo_urls", "[]").putExtra("client_address", "x").putExtra("is_delivered", "0");
        Order_Details_Activity details = Robolectric.buildActivity(Order_Details_Activity.class, intent).setup().get();
        details.findViewById(R.id.txt_finish_order).performClick();
        Intent signIntent = nextStarted(details);
        assertEquals(Client_Sign_Activity.class.getName(), startedClass(signIntent));
        assertEquals("o1", signIntent.getStringExtra("Order_id"));

        Client_Sign_Activity sign = Robolectric.buildActivity(Client_Sign_Activity.class, signIntent).setup().get();
        idle();
        sign.findViewById(R.id.txt_submit).performClick();
        idle();
        // Submitting without a signature only shows a toast and leaves is_delivered at "0".
        assertEquals("Please sign first", ShadowToast.getTextOfLatestToast());
        assertEquals("0", doc("order", "o1").get("is_delivered"));

        stroke((SignaturePad) sign.findViewById(R.id.signature_pad));
        sign.findViewById(R.id.txt_submit).performClick();
        idle();
        Map<String, Object> order = doc("order", "o1");
        assertEquals("2", order.get("order_status"));
        assertEquals("1", order.get("is_delivered"));
        assertEquals("Ravi", order.get("delevered_by_name"));
        assertEquals(uid, order.get("delevered_by_id"));
        // The delivery timestamp is stored as a string of epoch seconds and must be within 60
        // seconds of now.
        assertTrue(Math.abs(Long.parseLong((String) order.get("delevered_timestamp")) - now()) < 60);
        assertEquals(day(now()), order.get("delevered_date"));
        // The stored signature value is parsed as a URI and its path read as a local file, which
        // must be named sign_img.png and not be empty.
        File signature = new File(Uri.parse((String) order.get("received_by_sign")).getPath());
        assertEquals("sign_img.png", signature.getName());
        assertTrue(signature.length() > 0);

        View popup = latestAlert().getWindow().getDecorView();
        // The popup shows the client name and the order id joined by a hyphen.
        assertEquals("Acme-o1", text(popup, R.id.txt_order_id));
        popup.findViewById(R.id.txt_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        assertEquals("completed", shadowOf(sign).getResultIntent().getStringExtra("result"));
        // Hands the sign screen's result to details, as if the user had returned from it.
        shadowOf(details).receiveResult(signIntent, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        assertEquals(View.GONE, details.findViewById(R.id.ll_finish_order).getVisibility());
    }

    @Test
    public void lostSignatureLinkClosesTheSpinnerWithAMessage() {
        signIn("+919800000004");
        putOrder("o1", "k1", "Acme", "+919800000013", now() - 3600, "cards");
        Client_Sign_Activity sign = Robolectric.buildActivity(Client_Sign_Activity.class,
                new Intent().putExtra("Order_id", "o1").putExtra("Client_id", "k1")).setup().get();
        idle();
        stroke((SignaturePad) sign.findViewById(R.id.signature_pad));
        sign.findViewById(R.id.txt_submit).performClick();
        // The stored file is deleted after submit but before idle() runs the pending work, so that
        // work fails with the not-found message checked below.
        File signature = new File(app.getFilesDir(), "YOUR_STORAGE_BUCKET/o1/sign_img.png");
        assertTrue(signature.delete());
        idle();
        assertFalse(spinning());
        assertEquals("Object does not exist at location: o1/sign_img.png", ShadowToast.getTextOfLatestToast());
        assertEquals("0", doc("order", "o1").get("is_delivered"));
    }
}
