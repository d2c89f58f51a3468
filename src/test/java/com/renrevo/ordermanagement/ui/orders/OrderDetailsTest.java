/*
 * Robolectric tests for Order_Details_Activity, fed by the extras that details() builds and by the
 * role stored under KEY_ROLE. A JSON array of photos fills an image pager whose pages open the
 * full-image screen, while a single URL to a .pdf hides the pager and opens PDFViewActivity
 * instead. The creation time in seconds drives either a running countdown or an overdue message.
 * The staff role shows the finish-order section and hides the remaining time.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderDetailsTest extends AppTest {

    /**
     * Two photo objects, each with an image_url, so the pager is expected to have two pages.
     */
    private static final String PHOTOS = "[{\"image_url\":\"file:///photos/a.png\"},{\"image_url\":\"file:///photos/b.png\"}]";

    /**
     * Extra keys must match the screen's exact spelling and case, such as "Order_id" and
     * "order_craeted_date"; the creation time is passed as a string of epoch seconds.
     */
    static Intent details(String photos, String withSample, long createdSeconds) {
        Bundle bundle = new Bundle();
        bundle.putString("client_name", "Acme");
        bundle.putString("client_mobile_number", "+919800000013");
        bundle.putString("with_sample", withSample);
        bundle.putString("photo_urls", photos);
        bundle.putString("client_address", "12 Main Rd,Block B,Andheri");
        bundle.putString("Order_id", "o1");
        bundle.putString("Client_id", "k1");
        bundle.putString("client_discription", "50 visiting cards");
        bundle.putString("delevered_by_name", "");
        bundle.putString("received_by_sign", "");
        bundle.putString("order_craeted_date", String.valueOf(createdSeconds));
        bundle.putString("order_delivered_date", "");
        bundle.putString("order_status", "1");
        bundle.putString("is_delivered", "0");
        return new Intent().putExtras(bundle);
    }

    private Order_Details_Activity open(String role, Intent intent) {
        // The role is stored before the screen is built so its setup can read it.
        prefs.putString("KEY_ROLE", role);
        Order_Details_Activity details = Robolectric.buildActivity(Order_Details_Activity.class, intent).setup().get();
        idle();
        return details;
    }

    @Test
    public void showsTheOrderPhotosAndCountdown() {
        Order_Details_Activity details = open("admin", details(PHOTOS, "1", now() - 3600));
        View root = details.getWindow().getDecorView();
        assertEquals("Acme", text(root, R.id.txt_order_client_name));
        assertEquals("50 visiting cards", text(root, R.id.txt_order_discription));
        assertTrue(((CheckBox) root.findViewById(R.id.checkbox_with_sample)).isChecked());
        // With photos, the pager indicator shows; admins do not see the finish-order section.
        assertEquals(View.VISIBLE, root.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_finish_order).getVisibility());
        // For an order created an hour ago the countdown reads HH:MM:SS with 20 or 21 hours left.
        assertTrue(text(root, R.id.txt_remaining_timer).matches("2[01]:\\d\\d:\\d\\d"));

        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Measuring and laying out the pager makes it create its page views, which the click loop
        // needs.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        Set<Integer> positions = new HashSet<>();
        Intent last = null;
        // Each page click opens the full-image screen with both photos and that page's position;
        // collecting the positions in a set makes the check independent of child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            last = nextStarted(details);
            assertEquals(Order_View_Full_Image_Activity.class.getName(), startedClass(last));
            assertEquals(2, last.getStringArrayListExtra("photo_array").size());
            positions.add(last.getIntExtra("photo_position", -1));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(0, 1)), positions);

        // The last intent is reused with position 1 to check that the full-image pager opens on
        // that item.
        Intent second = new Intent(last).putExtra("photo_position", 1);
        Order_View_Full_Image_Activity full = Robolectric.buildActivity(Order_View_Full_Image_Activity.class, second).setup().get();
        assertEquals(1, ((ViewPager) full.findViewById(R.id.pager_view)).getCurrentItem());
    }

    @Test
    public void pdfOrderOverdueAndStaffViews() {
        // The photo field holds a single .pdf URL; with_sample "0" hides the sample row, and a
        // creation time 30 hours back shows the call-us message instead of a countdown.
        Order_Details_Activity late = open("client", details("https://files.test/o/docs%2Fscan.pdf?alt=media", "0", now() - 30 * 3600));
        View root = late.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.ll_with_sample).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.pager).getVisibility());
        assertEquals("Please call us for more details", text(root, R.id.txt_remaining_time));
        root.findViewById(R.id.img_pdf_view).performClick();
        Intent pdf = nextStarted(late);
        assertEquals(PDFViewActivity.class.getName(), startedClass(pdf));
        assertEquals("https://files.test/o/docs%2Fscan.pdf?alt=media", pdf.getStringExtra("pdf_url"));

        // Staff get the finish-order section and no remaining-time section.
        View staff = open("staff", details(PHOTOS, "0", now() - 3600)).getWindow().getDecorView();
        assertEquals(View.VISIBLE, staff.findViewById(R.id.ll_finish_order).getVisibility());
        assertEquals(View.GONE, staff.findViewById(R.id.ll_remaining_time).getVisibility());
    }
}
