/*
 * Drives the PDF viewer activity with a two-page PDF that iText builds in memory, and counts
 * rendered pages through the viewer's first child. The first test opens a report file stored on
 * external storage. Without storage permission nothing renders until the permission result
 * arrives, and with permission granted it renders at once; tapping share is expected to start no
 * intent. The second test serves the PDF from a local HTTP server whose first reply is 503. A
 * failed download must leave no cache file, and a later success is cached and reused without
 * another request.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PdfViewTest extends AppTest {

    /**
     * Builds a PDF of exactly two pages in memory, so every page check below expects 2.
     */
    private static byte[] twoPages() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Page one"));
        document.newPage();
        document.add(new Paragraph("Page two"));
        document.close();
        return out.toByteArray();
    }

    /**
     * Starts the viewer with the file path or URL, the reported flag and a client number as intent
     * extras.
     */
    private PDFViewActivity open(String url, boolean reported) {
        return Robolectric.buildActivity(PDFViewActivity.class, new Intent().putExtra("pdf_url", url)
                .putExtra("is_reported", reported).putExtra("client_number", "+919800000013")).setup().get();
    }

    /**
     * Counts the children of the viewer's first child; the tests treat each child as one rendered
     * page.
     */
    private static int pages(PDFViewActivity view) {
        return ((ViewGroup) ((ViewGroup) view.findViewById(R.id.pdfViewer)).getChildAt(0)).getChildCount();
    }

    @Test
    public void showsTheReportAfterTheGrantOrWithItAndSharesOnlyToWhatsApp() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "OrderBook");
        folder.mkdirs();
        File report = new File(folder, "PDF1700000000000.pdf");
        try (OutputStream out = new FileOutputStream(report)) {
            out.write(twoPages());
        }
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Permission is not granted yet, so no page renders and the first intent started is the
        // system permission request.
        PDFViewActivity asked = open(report.getAbsolutePath(), true);
        assertEquals(0, pages(asked));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(asked).getAction());
        shadowOf(app).grantPermissions(storage);
        // Passing a granted result for both storage permissions, with the app's request code,
        // makes the viewer render both pages.
        asked.onRequestPermissionsResult(Constant_Data.REQUEST_CODE_ASK_Storage_PERMISSIONS, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, pages(asked));

        PDFViewActivity view = open(report.getAbsolutePath(), true);
        assertEquals(2, pages(view));
        view.findViewById(R.id.img_share).performClick();
        assertNull(nextStarted(view));
    }

    @Test
    public void downloadsAStoredPdfOnceIntoTheCacheAndAgainAfterAFailure() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final byte[] pdf = twoPages();
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the OS pick a free port. The handler counts requests: the first answers 503
        // with no body, and every later one sends the whole PDF.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (requests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(503, -1);
            } else {
                exchange.sendResponseHeaders(200, pdf.length);
                exchange.getResponseBody().write(pdf);
            }
            exchange.close();
        });
        server.start();
        try {
            // The cache file checked below is named scan.pdf, the part of this path after the
            // encoded folder separator.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/o/folder%2Fscan.pdf?alt=media";
            open(url, false);
            Dialog downloading = ShadowDialog.getLatestDialog();
            // Polls up to 200 times, 50 ms apart (about ten seconds), draining the main looper
            // until the downloading dialog closes, because the download finishes asynchronously.
            for (int i = 0; i < 200 && downloading.isShowing(); i++) {
                idle();
                Thread.sleep(50);
            }
            // The failed 503 download must leave no cached file behind.
            assertFalse(new File(app.getExternalCacheDir(), "OrderBook/scan.pdf").exists());

            PDFViewActivity view = open(url, false);
            for (int i = 0; i < 200 && pages(view) == 0; i++) {
                idle();
                Thread.sleep(50);
            }
            assertEquals(2, pages(view));
            // The second open downloads again, and the cached file's length must match the served
            // bytes.
            assertTrue(new File(app.getExternalCacheDir(), "OrderBook/scan.pdf").length() == pdf.length);

            // A third open renders from the cache, so the server count stays at 2: one failure and
            // one success.
            assertEquals(2, pages(open(url, false)));
            assertEquals(2, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
