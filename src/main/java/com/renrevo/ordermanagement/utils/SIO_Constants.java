package com.renrevo.ordermanagement.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Intent keys, role names, report options and the date and connectivity helpers the screens share.
 */
public class SIO_Constants {

    public static final String KEY_PHONE = "KEY_PHONE";
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_VerificationId = "KEY_VerificationId";
    public static final String KEY_Token = "KEY_Token";
    public static final String KEY_ROLE = "KEY_ROLE";

    /**
     * Role names, stored as user_type on the user records and as KEY_ROLE in preferences.
     */
    public static final String KEY_ROLE_ADMIN = "admin";
    public static final String KEY_ROLE_STAFF = "staff";
    public static final String KEY_ROLE_CLIENT = "client";
    /**
     * Passed to VerificationActivity when the code confirms a new staff number, not a sign-in.
     */
    public static final String KEY_ROLE_ADD_STAFF = "add_staff";

    /**
     * Hours from creation to the expected delivery when Remote Config gives no value.
     */
    public static final int HOURS_FOR_DELVERY_DEFAULT = 24;

    public static final int PDF_OPTION_PDF = 1;
    public static final int PDF_OPTION_XLS = 2;
    /**
     * Path of the last report file written.
     */
    public static String PDF_FILE = "";

    public static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat dd_MM_yyyy = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Takes milliseconds.
     */
    public static String getDate_Time_Documents(long time_millis) {
        return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).format(new Date(time_millis));
    }

    /**
     * Takes seconds, as created_timestamp and delevered_timestamp hold them.
     */
    public static String getOrder_Created_Date_time(long time_seconds) {
        return getDate_Time_Documents(time_seconds * 1000L);
    }

    /**
     * 3725 seconds gives "01:02:05"; the hours are not wrapped at 24.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
