/*
 * Builds an A4 PDF order report for one client. write stores the orders and report settings and
 * starts a background download of each order's signature image. Each finished download appends its
 * bitmap to bitmap_array and raises bitmap_laod_counter. When the counter reaches the number of
 * orders, onPostExecute calls createPdf, which lays out a logo, a title block, a seven-column
 * header, one row per order, a divider and a total row, then reports the outcome through
 * PdfCompletedListener. createTable must run before createTotal_bottom because it is what fills
 * total_amount, and MyFooter stamps the version and page number on each page.
 */
package com.renrevo.ordermanagement.ui.pdfcreate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Order_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps one report's state in instance fields: write resets them, and the download tasks and
 * createPdf read them afterwards.
 */
public class Metodos {
    /**
     * Gap in points added after the header and total tables and below every order cell.
     */
    private static float padding_table_bottom=4f;
    /**
     * Static Helvetica styles shared by every instance: 12-point bold for the heading and total,
     * 11-point for the title block, 10-point for order rows and 8-point for header cells and
     * footer text.
     */
    private static Font catFont_bold = new Font(Font.FontFamily.HELVETICA, 12,
                    Font.BOLD, BaseColor.BLACK);
    private static Font normalFont_bold = new Font(Font.FontFamily.HELVETICA, 11,
                    Font.BOLD, BaseColor.BLACK);
    private static Font normalFont = new Font(Font.FontFamily.HELVETICA, 11,
                    Font.NORMAL,BaseColor.BLACK);
    private static Font normalFont_itaian = new Font(Font.FontFamily.HELVETICA, 11,
                    Font.ITALIC,BaseColor.BLACK);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 10,
                    Font.BOLD,BaseColor.BLACK);
    private static Font smallNORMAL = new Font(Font.FontFamily.HELVETICA, 10,
            Font.NORMAL,BaseColor.BLACK);
    private static Font smallNORMAL_GREEN = new Font(Font.FontFamily.HELVETICA, 10,
            Font.NORMAL,BaseColor.GREEN);
    private static Font smallNORMAL_RED = new Font(Font.FontFamily.HELVETICA, 10,
            Font.NORMAL,BaseColor.RED);
    private static Font verysmallBold = new Font(Font.FontFamily.HELVETICA, 8,
            Font.BOLD,BaseColor.BLACK);
    private static Font verysmallNORMAL = new Font(Font.FontFamily.HELVETICA, 8,
            Font.NORMAL,BaseColor.BLACK);
    private Activity activity;
    /**
     * Orders in report order. The first entry supplies the client details, and the list size
     * decides when the PDF is built.
     */
    private ArrayList<Order_Data>Client_orders_dataArrayList =new ArrayList<>();
    /**
     * One recoloured signature per finished download, or null where the download or decode failed.
     * createTable reads entry i for row i and leaves the cell blank when the list is shorter.
     */
    private ArrayList<Bitmap>bitmap_array =new ArrayList<>();
    private PdfCompletedListener pdfCompletedListener;
    private String fname="";
    private String str_create_time_stamp="";
    private String str_getClient_name="",str_getClient_address="",str_getClient_mobile_number="";
    private SharedPreferenceUtils shiv_pref;
    private String str_version_name;
    /**
     * Counts finished downloads, failures included; onPostExecute compares it with the order
     * count.
     */
    private int bitmap_laod_counter=0;
    boolean is_pdf_created=false;
    /**
     * Sum of parsed order amounts, built up while createTable runs and printed by
     * createTotal_bottom.
     */
    private int total_amount=0;
    private PdfWriter pdfWriter;
    private String str_from_date,str_to_date;
    /**
     * Outcome callback. onComplete is called after the document closes. onerror is called when
     * write or createPdf throws; the one in write always receives true.
     */
    public interface PdfCompletedListener {
        void onComplete(boolean is_success);
        void onerror(boolean is_success);
    }

    /**
     * Starts one signature download per order; the PDF itself is written later from onPostExecute,
     * once the last download has reported back. With an empty list, get(0) throws, the catch logs
     * it, no download starts and the listener's onerror is called.
     */
    public void write(ArrayList<Order_Data>Client_orders_dataArrayList, String str_version_name, String fname, String str_from_date, String str_to_date, Activity activity,
                      PdfCompletedListener listener)
    {
        this.fname=fname;
        this.activity=activity;
        this.Client_orders_dataArrayList=Client_orders_dataArrayList;
        this.str_version_name=str_version_name;
        this.str_from_date=str_from_date;
        this.str_to_date=str_to_date;
        // Resetting the counter, bitmap list and total here keeps values from an earlier report
        // out of this one.
        bitmap_laod_counter=0;
        bitmap_array=new ArrayList<>();
        total_amount=0;
        pdfCompletedListener=listener;
        try {
            shiv_pref = SharedPreferenceUtils.getInstance(this.activity);
            Calendar calendar = Calendar.getInstance();
            long create_time_stamp= calendar.getTimeInMillis();
            Log.e("create_time_stamp "," "+create_time_stamp);

            // The title block shows a single client, so only the first order's name, address and
            // mobile number are read.
            str_getClient_name=Client_orders_dataArrayList.get(0).getClient_name();
            str_getClient_address=Client_orders_dataArrayList.get(0).getClient_address();
            str_getClient_mobile_number=Client_orders_dataArrayList.get(0).getClient_mobile_number();


            Date create_date = new Date(create_time_stamp);
            // The creation date is formatted once here and printed in the title block as the
            // report date.
            str_create_time_stamp= SIO_Constants.dd_MM_yyyy.format(create_date);

            // Starts one AsyncTask per order, each given that order's signature URL. Results come
            // back on the UI thread in onPostExecute, which decides when all of them are in.
            for(int i=0;i<Client_orders_dataArrayList.size();i++) {
                new RetrieveFeedTask().execute(Client_orders_dataArrayList.get(i).getClient_sign());
            }

        } catch (Exception e) {
            Log.e("getEnd_time_stamp "," "+e.toString());
            pdfCompletedListener.onerror(true);
        }

    }

    /**
     * Writes the whole document to the path dest. Exceptions inside are caught and sent to onerror
     * instead of being thrown to the caller.
     */
    public void createPdf(String dest) throws IOException, DocumentException {
        Log.e("createPdf "," start");
        try {
            Document document = new Document();
            document.setPageSize(PageSize.A4);

            // FileOutputStream truncates any existing file at dest, so a previous report at that
            // path is replaced.
            pdfWriter=PdfWriter.getInstance(document, new FileOutputStream(dest));
            document.open();
            MyFooter event = new MyFooter();
            // The footer event fires whenever a page ends, including the last page when close
            // runs.
            pdfWriter.setPageEvent(event);

            Bitmap bmp=null;
            try {
                bmp=BitmapFactory.decodeResource(activity.getResources(),
                        R.mipmap.company_icon_black);
            } catch (Exception e) {
                Log.e("createPdf str_picture Exception "," "+e.toString());
                bmp=BitmapFactory.decodeResource(activity.getResources(),
                        R.mipmap.company_icon_black);
            }
            // decodeResource can return null; in that case the logo is left out and the rest of
            // the page is unchanged.
            if(bmp!=null){
                Log.e("onStartPage "," bmp");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // iText's Image needs encoded image bytes rather than an Android Bitmap, so the
                // logo is first compressed to PNG.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.scaleToFit(150,150);
                // With iText's default 36-point margins on A4 (595 by 842), right() is 559, so x =
                // 559 - 36 - 200 = 323. top() is 806, so y = 806 - 36 - 130 = 640. The logo is
                // placed at a fixed spot in the upper right, outside the normal text flow.
                myImg.setAbsolutePosition(document.right() - document.rightMargin()-200,
                        (document.top() - document.topMargin()-130));
                document.add(myImg);
            }

            //  Add Title.....
            document.addHeader(activity.getResources().getString(R.string.app_name), "");
            addTitlePage(document);
            //  Create Table...
            document.add(createTable_header());
            document.add(createTable());
            empty_line_with_devider(document);
            // Must come after createTable, because total_amount is only summed there.
            document.add(createTotal_bottom());
            empty_line_with_devider(document);
            document.close();
            // is_pdf_created is set only after close succeeds; the catch passes its current value
            // to onerror.
            is_pdf_created=true;
            pdfCompletedListener.onComplete(is_pdf_created);
        }catch (Exception e){
            pdfCompletedListener.onerror(is_pdf_created);
        }
    }

    /**
     * Draws a full-width rule with a blank line above and below it. The rule is a one-cell table
     * whose border value 2 is iText's bottom-only border. Any error is logged and the rule is
     * skipped.
     */
    private void empty_line_with_devider(Document document) throws DocumentException {
        try {
            addEmptyLine(document, 1);
            PdfPTable table_devider = new PdfPTable(1);
            table_devider.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_devider.setWidthPercentage(100);
            PdfPCell ph2;
            Phrase p2;
            ph2 = new PdfPCell(p2= new Phrase("", verysmallBold));
            ph2.setBorder(2);
            table_devider.addCell(ph2);
            document.add(table_devider);
            addEmptyLine(document, 1);
        } catch (Exception e) {
            Log.e("addTitlePage "," "+e.toString());
        }
    }

    /**
     * Collects the heading, company, client name and mobile, report date and date range into one
     * Paragraph, with blank paragraphs between groups. If a resource lookup throws, whatever was
     * built so far is still added.
     */
    private void addTitlePage(Document document)
            throws DocumentException {
        Paragraph preface = new Paragraph();
        try {
            preface.add(new Paragraph(activity.getResources().getString(R.string.pdf_order_details), catFont_bold));
            addEmptyParagraph(preface, 1);

            preface.add(new Paragraph(activity.getResources().getString(R.string.pdf_company_title)+": "+
                    activity.getResources().getString(R.string.app_name), normalFont_bold));
            addEmptyParagraph(preface, 1);
            preface.add(new Paragraph(activity.getResources().getString(R.string.client_name)+
                    ": "+str_getClient_name, normalFont_bold));
            preface.add(new Paragraph(activity.getResources().getString(R.string.pdf_mobile_title)
                    +": "+str_getClient_mobile_number, normalFont_bold));
            addEmptyParagraph(preface, 1);
            preface.add(new Paragraph(activity.getResources().getString(R.string.pdf_date)
                    +": "+str_create_time_stamp, normalFont_bold));

            preface.add(new Paragraph(activity.getResources().getString(R.string.pdf_from_date)
                    +": "+str_from_date, normalFont_bold));

            preface.add(new Paragraph(activity.getResources().getString(R.string.pdf_to_date)
                    +": "+str_to_date, normalFont_bold));
            addEmptyParagraph(preface, 1);
        } catch (Exception e) {
            Log.e("addTitlePage "," "+e.toString());
        }
        document.add(preface);
    }
    /**
     * Seven borderless 8-point bold labels. Their order must match the cell order in createTable:
     * number, order date, description, delivered date, delivered by, signature, amount.
     */
    private PdfPTable createTable_header() throws DocumentException {
        PdfPTable table = new PdfPTable(7);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);
        table.setSpacingAfter(padding_table_bottom);

        PdfPCell ph;
        Phrase p;
        ph = new PdfPCell(p= new Phrase(activity.getResources().getString(R.string.pdf_number), verysmallBold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase(activity.getResources().getString(R.string.pdf_order_date), verysmallBold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase(activity.getResources().getString(R.string.description_title), verysmallBold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase(activity.getResources().getString(R.string.pdf_delivered_date), verysmallBold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase(activity.getResources().getString(R.string.pdf_delivered_by), verysmallBold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase(activity.getResources().getString(R.string.pdf_client_sign), verysmallBold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase(activity.getResources().getString(R.string.pdf_amount), verysmallBold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        return table;
    }

    /**
     * Five empty cells push the label and the sum into the last two columns, under the signature
     * and amount headers. For example, a total of 250 prints as the rupee symbol, a space, then
     * 250.
     */
    private PdfPTable createTotal_bottom() throws DocumentException {
        PdfPTable table = new PdfPTable(7);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);
        table.setSpacingAfter(padding_table_bottom);

        PdfPCell ph;
        Phrase p;

        ph = new PdfPCell(p= new Phrase("", catFont_bold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase("", catFont_bold));
        ph.setBorder(0);

        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase("", catFont_bold));
        ph.setBorder(0);

        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);


        ph = new PdfPCell(p= new Phrase("", catFont_bold));

        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase("", catFont_bold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        ph = new PdfPCell(p= new Phrase(activity.getResources().getString(R.string.amount_total_colon), catFont_bold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        String str_getOrder_amount =activity.getResources().getString(R.string.rupees_symbol)+" "+ total_amount;

        ph = new PdfPCell(p= new Phrase(str_getOrder_amount, catFont_bold));
        ph.setBorder(0);
        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(ph);

        return table;
    }
    /**
     * Adds seven cells per order. Null or empty text fields become empty strings. An exception
     * inside a row is logged and the loop moves on to the next order.
     */
    private PdfPTable createTable()
            throws DocumentException {
        PdfPTable table = new PdfPTable(7);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);
        PdfPCell ph;

        for (int i = 0; i < Client_orders_dataArrayList.size(); i++) {
            Phrase p;
            Log.e("production_status_tanks_list i  "," "+i);
            try {
                Order_Data order_data = Client_orders_dataArrayList.get(i);

                // The serial number is the 1-based position in the list, not a value taken from
                // the order.
                String str_getV = ""+(i+1);
                p=new Phrase(str_getV, smallNORMAL);
                ph = new PdfPCell(p);
                ph.setBorder(0);
                ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                ph.setPaddingBottom(padding_table_bottom);
                table.addCell(ph);

                String str_getStart_time =order_data.getOreder_created_date();
                if (TextUtils.isEmpty(str_getStart_time)) {
                    str_getStart_time = "";
                }
                Log.e("str_getStart_time  ", "" + str_getStart_time);
                 p=new Phrase(str_getStart_time, smallNORMAL);
                ph = new PdfPCell(p);
                ph.setBorder(0);
                ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                ph.setPaddingBottom(padding_table_bottom);
                table.addCell(ph);

                String str_getOrder_description =order_data.getOrder_description();
                if (TextUtils.isEmpty(str_getOrder_description)) {
                    str_getOrder_description = "";
                }
                Log.e("str_getOrder_description  ", "" + str_getOrder_description);
                p=new Phrase(str_getOrder_description, smallNORMAL);
                ph = new PdfPCell(p);
                ph.setBorder(0);
                ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                ph.setPaddingBottom(padding_table_bottom);
                table.addCell(ph);

                String str_getDelevered_date =order_data.getDelevered_date();
                if (TextUtils.isEmpty(str_getDelevered_date)) {
                    str_getDelevered_date = "";
                }
                Log.e("str_getDelevered_date  ", "" + str_getDelevered_date);
                p=new Phrase(str_getDelevered_date, smallNORMAL);
                ph = new PdfPCell(p);
                ph.setBorder(0);
                ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                ph.setPaddingBottom(padding_table_bottom);
                table.addCell(ph);

                String str_getDelevered_by_name =order_data.getDelevered_by_name();
                String str_getOrder_amount =order_data.getOrder_amount();
                int int_amount=0;
                // An empty amount counts as 0, and so does text that is not an integer, such as
                // "12.5" or "abc". With amounts "250", "" and "abc", total_amount ends at 250.
                if (TextUtils.isEmpty(str_getOrder_amount)) {
                    str_getOrder_amount = "0";
                    int_amount = 0;
                }else {
                    try{int_amount=Integer.parseInt(str_getOrder_amount);
                    }catch(NumberFormatException ex){
                        int_amount=0;
                    }catch(Exception ex){
                        int_amount=0;
                    }
                }
                total_amount=total_amount + int_amount;

                if (TextUtils.isEmpty(str_getDelevered_by_name)) {
                    str_getDelevered_by_name = "";
                }
                Log.e("str_getDelevered_by_name  ", "" + str_getDelevered_by_name);
                p=new Phrase(str_getDelevered_by_name, smallNORMAL);
                ph = new PdfPCell(p);
                ph.setBorder(0);
                ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                ph.setPaddingBottom(padding_table_bottom);
                table.addCell(ph);

                // Uses the image when a bitmap exists at index i and otherwise adds an empty cell,
                // so the signature column is filled either way.
                if(i<bitmap_array.size()) {
                    if(bitmap_array.get(i)==null){
                        Log.e("createTable bitmap_array","bitmap blank");
                        p = new Phrase("", smallNORMAL);
                        ph = new PdfPCell(p);
                        ph.setBorder(0);
                        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                        ph.setPaddingBottom(padding_table_bottom);
                        table.addCell(ph);
                    }else{
                        Log.e("createTable bitmap_array","bitmap added");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Android ignores the quality argument for lossless PNG, so 75 has no
                        // effect on the output.
                        bitmap_array.get(i).compress(Bitmap.CompressFormat.PNG, 75, stream);
                        Image myImg = Image.getInstance(stream.toByteArray());
                        // Scales the image to fit within 210 by 20 points and keeps its aspect
                        // ratio. For example, a 200x100 bitmap gets factor min(1.05, 0.2) = 0.2
                        // and ends up 40x20.
                        myImg.scaleToFit(210, 20);
                        myImg.setAlignment(Element.ALIGN_LEFT);

                        ph = new PdfPCell(myImg);
                        ph.setBorder(0);
                        ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                        ph.setPaddingBottom(padding_table_bottom);
                        table.addCell(ph);
                    }
                }else{
                    Log.e("createTable bitmap_array","bitmap size");
                    p = new Phrase("", smallNORMAL);
                    ph = new PdfPCell(p);
                    ph.setBorder(0);
                    ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                    ph.setPaddingBottom(padding_table_bottom);
                    table.addCell(ph);
                }


                // Prints the parsed value rather than the raw text, so an unparsable amount shows
                // as 0 and matches what went into the total.
                p=new Phrase( activity.getResources().getString(R.string.rupees_symbol)+" "+ int_amount, smallNORMAL);
                ph = new PdfPCell(p);
                ph.setBorder(0);
                ph.setHorizontalAlignment(Element.ALIGN_LEFT);
                ph.setPaddingBottom(padding_table_bottom);

                table.addCell(ph);

            }catch (Exception e){
                Log.e("createTable  "," "+e.toString());
            }
        }

        return table;
    }


    /**
     * Appends the given number of blank paragraphs to an existing paragraph; a count of 0 adds
     * nothing.
     */
    private void addEmptyParagraph(Paragraph paragraph, int number) throws DocumentException {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }
    /**
     * Wraps the blank paragraphs in a new Paragraph and adds it straight to the document, so it
     * works outside a Paragraph being built.
     */
    private void addEmptyLine(Document document, int number) throws DocumentException {
        Paragraph paragraph = new Paragraph();
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
        document.add(paragraph);
    }


    /**
     * Page event that draws the footer text directly onto each page's content layer when the page
     * ends.
     */
    class MyFooter extends PdfPageEventHelper {

        Font ffont = new Font(Font.FontFamily.COURIER);

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();

            // getPageNumber is the page currently ending, so each page shows its own number.
            Phrase footer_starting = new Phrase(activity.getResources().getString(R.string.page_title)
                    + " " + writer.getPageNumber(), verysmallNORMAL);

            Phrase footer_end = new Phrase(activity.getResources().
                    getString(R.string.log_generated_gdt_version)
                    + " " + str_version_name, verysmallNORMAL);
            try{
                Paragraph p = new Paragraph(new Phrase("",verysmallNORMAL));
                ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, p,
                        document.leftMargin()+ 0
                                + document.topMargin()
                                + document.bottomMargin()+10,
                        document.top(), 0);
            }catch (Exception e){
                Log.e("onEndPage ",""+e.toString());
            }

            // Places the version text at the left margin, 10 points below the bottom margin line,
            // inside the margin area.
            ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, footer_end,
                    document.left(),  document.bottom()-10, 0);

            // With default A4 margins this x is (559 - 36) / 2 + 36 = 297.5, the horizontal middle
            // of a 595-point page.
            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, footer_starting,
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom()-10, 0);
        }
    }

    /**
     * Downloads one signature image from the given URL on a background thread. Any failure,
     * including a malformed URL, makes it return null.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, Bitmap> {

        private Exception exception;

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                InputStream in = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 1024);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(out, 1024);
                // Try-with-resources on the existing variable closes the input stream even if the
                // copy throws.
                try (in) {
                    ByteStreams.copy(in, bos);
                }
                // Flushing moves the last buffered bytes, up to 1024, into out; without it
                // toByteArray could miss the end of the image.
                bos.flush();
                byte[] array = out.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of the width and height. For example,
                // 800x400 becomes 200x100, using a sixteenth of the memory.
                options.inSampleSize = 4;
                Bitmap bmp = BitmapFactory.decodeByteArray(array, 0, array.length,options);
                return bmp;
            } catch (IOException e) {
                Log.e("RetrieveFeedTask doInBackground IOException: ", ""+e.toString());
            }catch (Exception e) {
                Log.e("RetrieveFeedTask doInBackground Exception: ", ""+e.toString());
            }
            return null;
        }

        /**
         * Runs on the UI thread after each download. The counter goes up even for a null result,
         * so a failed download still lets the report finish, with a blank signature.
         */
        @Override
        protected void onPostExecute(Bitmap feed) {
            bitmap_laod_counter=bitmap_laod_counter+1;
            Log.e("bitmap_laod_counter "," "+bitmap_laod_counter);
            if(feed!=null){
                Log.e("onPostExecute","bitmap added");
                // When recolouring works only the copy is kept and the original is recycled. When
                // it returns null, the original bitmap is stored instead.
                Bitmap bitmap1= changeBitmapColor(feed);
                if(bitmap1!=null){
                    Log.e("onPostExecute bitmap1 getHeight ",""+bitmap1.getHeight());
                    Log.e("onPostExecute bitmap1 getWidth ",""+bitmap1.getWidth());
                    bitmap_array.add(bitmap1);
                    if(feed!=null){
                        feed.recycle();
                        System.gc();
                    }
                }else{
                    Log.e("onPostExecute","bitmap null");
                    bitmap_array.add(feed);
                }
            }else{
                Log.e("onPostExecute","bitmap null");
                bitmap_array.add(feed);
            }

            try {
                // Build the PDF once every signature download has finished
                if (bitmap_laod_counter == Client_orders_dataArrayList.size()) {
                    try {
                        createPdf(fname);
                    }catch (IOException e){
                        Log.e("createPdf  IOException "," "+e.toString());
                    }catch (DocumentException e){
                        Log.e("createPdf DocumentException "," "+e.toString());
                    }
                    catch (Exception e){
                        Log.e("createPdf Exception "," "+e.toString());
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                Log.e("createPdf  onPostExecute "," "+e.toString());
            }
        }
    }

    /**
     * Returns a mutable copy drawn onto itself through a LightingColorFilter. The filter
     * multiplies each RGB channel by that of the mul colour, here 0, then adds 1, so every pixel
     * becomes RGB 0,0,1 and its alpha is unchanged. Transparent background stays transparent and
     * visible strokes turn black. Returns null when no copy could be made, or the unfiltered copy
     * if only the drawing throws.
     */
    public static Bitmap changeBitmapColor(Bitmap sourceBitmap) {

        Bitmap resultBitmap=null;
        try{
            resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

            Paint paint = new Paint();
            ColorFilter filter = new LightingColorFilter(Color.BLACK | 0x000000, 1);
            paint.setColorFilter(filter);

            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(resultBitmap, 0, 0, paint);
        }catch (Exception e){
            Log.e("changeBitmapColor "," "+e.toString());
        }

        return resultBitmap;
    }

}
