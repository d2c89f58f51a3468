/*
 * Static helpers and constants shared across screens: key names for stored records, date formats,
 * permission lists and request codes, one blocking progress overlay, a no-connection alert and
 * image file creation. The overlay is a single static reference that Custom_Progress_bar replaces
 * and Dismiss_Progress_bar closes. create_App_Folder_InternalStorage must run before
 * getOutputMediaFileUri, because it sets the static folder the URI is built in; until then the URI
 * is null.
 */
package com.renrevo.ordermanagement.data.prefs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrevo.ordermanagement.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constant_Data {

    /**
     * Only one HUD is referenced at a time. A second Custom_Progress_bar call closes the HUD before
     * it and replaces this reference, so Dismiss_Progress_bar closes the only one shown.
     */
    public static  KProgressHUD progressHUD;
    public static String USER="user";
    public static String CLIENT="client";
    public static String ORDER="order";
    public static String USER_ID="user_id";
    public static String USER_PHONE_NUMBER ="user_phone_number";
    public static String Client_Mobile="client_mobile";
    public static String Storage_Url = "gs://YOUR_STORAGE_BUCKET";
    public static String Client_Document = "clientDocuments";
    public static String Client_ID = "client_id";
    public static String USER_TYPE = "user_type";
    public static String IS_DELETED = "is_deleted";



    /**
     * Two patterns for the same day: format orders year, month, day, while format_display orders
     * day, month, year, so converting means parsing with one and formatting with the other.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat format_display = new SimpleDateFormat("dd-MM-yyyy");

    public static final int REQUEST_CODE_ASK_Storage_PERMISSIONS = 101;
    public static final int REQUEST_CODE_ASK_CAMERA_READ_WRITE_EXTERNAL_PERMISSIONS =101 ;

    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 501;

    public static final  String[] Storage_requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final  String[] CAMERA_requiredPermissions = new String[]{
            Manifest.permission.CAMERA

    };
    /**
     * Returns false at the first permission not granted and skips the rest; with no permissions
     * passed the loop never runs and the result is true.
     */
    public static boolean hasPermissions(Activity context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing for a null activity. Otherwise it closes any HUD already showing, then shows a
     * new one with a rotating spinner on a dimmed window. It is not cancellable, so the user can't
     * close it and only Dismiss_Progress_bar does. An exception is only logged, and progressHUD
     * then still points at the earlier, already closed HUD.
     */
    public static void Custom_Progress_bar(Activity act){
        if(act!=null) {
            Dismiss_Progress_bar();
            try {
                ImageView iv = new ImageView(act);
                iv.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.kprogresshud_spinner));
                iv.setColorFilter(act.getResources().getColor(R.color.text_black_color));
                Animation animation = AnimationUtils.loadAnimation(act, R.anim.roration);
                iv.startAnimation(animation);
                progressHUD = KProgressHUD.create(act).
                        setCustomView(iv)
                        .setWindowColor(act.getResources().getColor(R.color.bg_white_color)).setDimAmount(0.5f)
                        .setCancellable(false).show();
            }catch (Exception e){
                Log.e("Custom_Progress_bar  ", e.toString()+"" );
            }
        }
    }
    /**
     * Closes the HUD only if one exists and is showing; the reference is kept, so a repeat call
     * just finds it not showing.
     */
    public static void Dismiss_Progress_bar(){

        try {
            if(progressHUD!=null&&progressHUD.isShowing()){
                progressHUD.dismiss();
            }
        }catch (Exception e){
            Log.e("Dismiss_Progress_bar ", e.toString()+"" );
        }

    }

    public static void showAlertDialogInterNet(Context ct) {

        AlertDialog alertDialog = new AlertDialog.Builder(ct).create();
        alertDialog.setTitle(ct.getString(R.string.dialog_Title_No_InternetConncetion));
        alertDialog.setMessage(ct.getString(R.string.dialog_check_internet_connection));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ct.getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    // Empty handler: the button still closes the dialog and nothing else happens.
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });

        alertDialog.show();
    }
    public static File directory_app_folder;

    public static File createImageFile(Context mContext) throws IOException {
        // Create an image file name
        String timeStamp =new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures folder on external storage; if this is null, File.createTempFile
        // falls back to the default temp directory.
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between prefix and suffix, so two calls in the
        // same second still get different files; the name begins JPEG_ but ends in .png.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        image.getAbsolutePath();

        return image;
    }

    public static Uri getOutputMediaFileUri(Context mContext){
        Uri uri = null;

        if (directory_app_folder != null) {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Named only by the time to the second, so two calls within one second give the same
            // file and a later write replaces the earlier one.
            uri = Uri.fromFile(new File(directory_app_folder, timeStamp + ".png"));
        }

        return uri;
    }
    /**
     * Builds the folder under the top of external storage, stores it in directory_app_folder and
     * creates it with its parents if absent; the mkdirs result is not checked.
     */
    public static  File create_App_Folder_InternalStorage(Context contxt){
        // get the Absolute Path of SD card
        File sd = Environment.getExternalStorageDirectory();

        // create the directory if not exit.
        directory_app_folder = new File(sd,contxt.getString(R.string.app_folder_name));

        Log.e("create_Stickers_Folder ",directory_app_folder.getAbsolutePath().toString());

        if (!directory_app_folder.exists()) {

            directory_app_folder.mkdirs();

        }

        return directory_app_folder;
    }


}
