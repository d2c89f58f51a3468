/*
 * Drives the report screen for one client. The test picks a day range on the calendar view and
 * submits, then checks the alerts for an empty range and for an offline database, and finally the
 * generated PDF. Orders are seeded relative to local midnight so that only today's orders for this
 * client fall in the chosen range. PDFBox reads the PDF back and checks the client details, which
 * order descriptions appear, and that the first page holds at least three images.
 */
package com.renrevo.ordermanagement.ui.reports;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ui.orders.PDFViewActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTest {

    /**
     * Depth-first search for the first clickable TextView whose text equals the day number. It
     * returns null when none matches, so a missing day makes the caller throw.
     */
    private static View findDay(View view, String day) {
        if (view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(day)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDay(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes an 80 by 20 PNG with one horizontal line into the app's files directory and returns
     * its file URI. The test uses it as a delivered order's signature.
     */
    private String signature(String name) throws Exception {
        BufferedImage image = new BufferedImage(80, 20, BufferedImage.TYPE_INT_ARGB);
        image.getGraphics().drawLine(0, 10, 79, 10);
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(image, "png", file);
        return file.toURI().toString();
    }

    @Test
    public void reportOfTheChosenRangeOpensAsAPdf() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Epoch seconds of today's local midnight; o3, two days earlier (172800 s), lies outside a
        // today-only range.
        long today = midnight.getTimeInMillis() / 1000L;
        putOrder("o3", "k1", "ACME", "+919800000013", today - 2 * 86400, "flyers");
        Reoprt_Activity report = Robolectric.buildActivity(Reoprt_Activity.class,
                new Intent().putExtra("client_id", "k1").putExtra("client_name", "ACME")).setup().get();
        report.findViewById(R.id.txt_submit_date_range).performClick();
        // Submitting before choosing any day only shows a toast.
        assertEquals("Please select a date range for the report", ShadowToast.getTextOfLatestToast());

        View calendar = report.findViewById(R.id.calendar);
        String dayOfMonth = String.valueOf(midnight.get(Calendar.DAY_OF_MONTH));
        // Clicking the same day twice selects a range that starts and ends today.
        findDay(calendar, dayOfMonth).performClick();
        findDay(calendar, dayOfMonth).performClick();
        report.findViewById(R.id.txt_submit_date_range).performClick();
        idle();
        // The only order is o3, which is two days old, so the range holds nothing.
        assertEquals("No orders in this date range",
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        latestAlert().dismiss();
        db.disableNetwork();
        report.findViewById(R.id.txt_submit_date_range).performClick();
        idle();
        // The offline failure must hide the spinner and show the error text in the alert.
        assertFalse(spinning());
        assertEquals("UNAVAILABLE: The client is offline.",
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        latestAlert().dismiss();
        db.enableNetwork();

        // o1 and o2 belong to this client, one and two hours after midnight. o4 falls on the same
        // day but belongs to another client.
        putOrder("o1", "k1", "ACME", "+919800000013", today + 3600, "cards");
        putOrder("o2", "k1", "ACME", "+919800000013", today + 7200, "banner");
        putOrder("o4", "k2", "Zeta", "+919800000014", today + 3600, "stickers");
        deliver("o1", today + 5000, signature("s1.png"));
        deliver("o2", today + 9000, signature("s2.png"));
        report.findViewById(R.id.txt_submit_date_range).performClick();
        Intent pdf = null;
        // Polls up to 200 times, 50 ms apart, for the viewer intent, because building the PDF with
        // its signature images completes asynchronously.
        for (int i = 0; i < 200 && pdf == null; i++) {
            idle();
            Thread.sleep(50);
            pdf = nextStarted(report);
        }
        assertNotNull(pdf);
        assertEquals(PDFViewActivity.class.getName(), startedClass(pdf));
        assertTrue(pdf.getBooleanExtra("is_reported", false));

        // PDFBox on Android needs its resource loader set up before it can parse a document.
        PDFBoxResourceLoader.init(app);
        try (PDDocument document = PDDocument.load(new File(pdf.getStringExtra("pdf_url")))) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Client Name: ACME"));
            assertTrue(text.contains("Mobile: +919800000013"));
            assertTrue(text.contains("cards"));
            assertTrue(text.contains("banner"));
            assertFalse(text.contains("flyers"));
            assertFalse(text.contains("stickers"));
            // Counts image objects on the first page. With two signed orders the test expects at
            // least three.
            int images = 0;
            for (COSName name : document.getPage(0).getResources().getXObjectNames()) {
                images += document.getPage(0).getResources().isImageXObject(name) ? 1 : 0;
            }
            assertTrue(images >= 3);
        }
    }
}
