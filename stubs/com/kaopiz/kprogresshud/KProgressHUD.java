/*
 * Wraps one Dialog around a padded FrameLayout; unlike the library, it shows no default spinner,
 * only a view given to setCustomView.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Stand-in for the KProgressHUD library (not served): a plain dialog holding the custom view on a
 * coloured panel.
 */
public class KProgressHUD {

    private final Dialog dialog;
    private final FrameLayout panel;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel = new FrameLayout(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        dialog.setContentView(panel);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setCustomView(View view) {
        panel.removeAllViews();
        panel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        panel.setBackgroundColor(color);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
