package com.jeevandeshmukh.glidetoastlib;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Stand-in for the GlideToast library (not served): shows the message as a plain Android Toast at
 * the given place; the type, icon and colour are not drawn.
 */
public class GlideToast {

    public static final String SUCCESSTOAST = "success";
    public static final String FAILTOAST = "fail";
    public static final String TOP = "top";
    public static final String CENTER = "center";

    public static class makeToast {

        private final Toast toast;

        public makeToast(Activity activity, String message, int duration, String toastType, String gravity,
                         int icon, String backgroundColor) {
            toast = Toast.makeText(activity, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(TOP.equals(gravity) ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER, 0, 0);
        }

        public void show() {
            toast.show();
        }
    }
}
