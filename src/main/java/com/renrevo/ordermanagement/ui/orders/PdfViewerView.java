package com.renrevo.ordermanagement.ui.orders;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;

/**
 * Shows every page of a PDF file as a bitmap, one under the other, in a scrolling column.
 */
public class PdfViewerView extends ScrollView {

    private final LinearLayout pages;

    public PdfViewerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the shown pages with those of the file; a file that is not a readable PDF leaves
     * the view empty.
     */
    public void setPdf(File file) {
        pages.removeAllViews();
        PDFBoxResourceLoader.init(getContext().getApplicationContext());
        try (PDDocument document = PDDocument.load(file)) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                Bitmap bitmap = renderer.renderImage(i);
                ImageView page = new ImageView(getContext());
                page.setAdjustViewBounds(true);
                page.setImageBitmap(bitmap);
                pages.addView(page, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception e) {
            Log.e("PdfViewerView", "" + e.toString());
        }
    }
}
