/*
 * Collects a customer's handwritten signature and records an order as delivered. A submit click
 * checks that the pad holds strokes and that a connection exists, then opens a progress bar.
 * Upload_sign stores the signature as a PNG in Firebase Storage under the order id, fetches its
 * download URL and hands it to Update_order_data. Update_order_data writes the delivery fields and
 * that URL into the order's Firestore document in one update. The progress bar closes at the first
 * failure or when that write succeeds, and on success a confirmation dialog appears whose Done
 * button returns a completed result to the caller. The order id from the launching intent,
 * str_timestamp and mdocRef are the state these steps share.
 */
package com.renrevo.ordermanagement.ui.signpad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jeevandeshmukh.glidetoastlib.GlideToast;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ShivApplication;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so submit, back and clear all arrive in the single
 * onClick below and are told apart by view id.
 */
public class Client_Sign_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed as the display duration to every GlideToast this screen shows, for a rejected submit
     * and for each failure message.
     */
    public static int LENGTHTOOLONG = 3000;
    private SignaturePad mSignaturePad;
    private ImageView img_back;

    private TextView txt_header, txt_clear, txt_submit;

    /**
     * str_Order_id is both the Storage folder name and the Firestore document id. str_timestamp
     * holds epoch seconds as text; it stays null until get_timestamp's response or
     * Update_order_data fills it.
     */
    private String str_Client_id = null, str_Order_id = null, str_user_name = null, User_UUId = null, str_timestamp = null;

    private FirebaseStorage storage;
    private StorageReference storageRef;
    private FirebaseFirestore firestore;
    /**
     * Assigned in the update methods and read again inside their success callbacks, where its id
     * becomes the number shown in the dialog.
     */
    private DocumentReference mdocRef;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser currentUser;

    private SharedPreferenceUtils shiv_pref;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_sign);

        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();

        mFirebaseAuth = FirebaseAuth.getInstance();
        currentUser = mFirebaseAuth.getCurrentUser();
        String url = Constant_Data.Storage_Url;
        // The Storage root comes from Constant_Data.Storage_Url, and every signature path is built
        // as a child of this reference.
        storageRef = storage.getReferenceFromUrl(url);

        shiv_pref = SharedPreferenceUtils.getInstance(this);
        // Null when no user name was saved, and that null is then written as delevered_by_name.
        str_user_name = shiv_pref.getString("USER_NAME", null);
        // FirebaseAuth.getUid() returns null when no user is signed in; the value is stored as
        // delevered_by_id.
        User_UUId = mFirebaseAuth.getUid();

        Log.e("str_user_name", "" + str_user_name);

        // Order_id must be present, because it becomes the storage folder and the document id;
        // with a missing extra the path concatenation yields the text "null". Client_id is only
        // read and logged.
        Intent intent = getIntent();
        if (intent != null) {
            str_Client_id = intent.getStringExtra("Client_id");
            str_Order_id = intent.getStringExtra("Order_id");
            Log.e("str_Client_id", "" + str_Client_id);
            Log.e("str_Order_id", "" + str_Order_id);
        }
        txt_header = findViewById(R.id.txt_header);
        txt_submit = findViewById(R.id.txt_submit);
        txt_clear = findViewById(R.id.txt_clear);

        img_back = findViewById(R.id.img_back);

        txt_header.setText(getResources().getString(R.string.sign_here));

        mSignaturePad = findViewById(R.id.signature_pad);
        // All three callbacks are empty. Submit asks the pad directly through isEmpty() instead of
        // tracking strokes here.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {

            }
        });

        txt_submit.setOnClickListener(this);
        img_back.setOnClickListener(this);
        txt_clear.setOnClickListener(this);

        // Only warns at startup and does not block the screen; submit checks the connection again
        // before any upload starts.
        if (!SIO_Constants.isConnectionAvailable(this)) {
            Constant_Data.showAlertDialogInterNet(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Submit refuses an empty pad with a toast and, without a connection, shows the internet
        // dialog. The progress bar therefore opens only when an upload actually begins.
        if (v.getId() == R.id.txt_submit) {
            Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap();
            if (bitmap != null) {
                Log.e("bitmap getWidth ", "" + bitmap.getWidth());
                Log.e("bitmap getHeight", "" + bitmap.getHeight());
            }
            if (mSignaturePad.isEmpty()) {
                new GlideToast.makeToast(this, getString(R.string.plz_sign), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP,
                        R.mipmap.ic_launcher, "#ffffff").show();
            } else {
                if (SIO_Constants.isConnectionAvailable(this)) {
                    // Opened here and closed by whichever callback ends the chain: either a
                    // failure listener or the success of the final Firestore write.
                    Constant_Data.Custom_Progress_bar(this);
                    Upload_sign(bitmap);
                } else
                    Constant_Data.showAlertDialogInterNet(this);
            }
        } else if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
        // Clear wipes the strokes, so isEmpty() is true again and a later submit is refused until
        // the client signs anew.
        if (v.getId() == R.id.txt_clear) {
            if (mSignaturePad != null) {
                Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap();
                if (bitmap != null) {
                    Log.e("bitmap getWidth ", "" + bitmap.getWidth());
                    Log.e("bitmap getHeight", "" + bitmap.getHeight());
                }
                mSignaturePad.clear();
            }
        }
    }

    /**
     * Asks a time service for the current GMT time. It keeps the response's timestamp field in
     * str_timestamp only when status reads OK, ignoring case. A JSON error leaves the previous
     * value, while a null response or a network error sets it to null, so Update_order_data falls
     * back to the device clock.
     */
    private void get_timestamp() {
        String url = "http://api.timezonedb.com/v2.1/get-time-zone?key=YOUR_API_KEY&format=json&by=zone&zone=GMT";

         StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
         new com.android.volley.Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
         if (response != null) {
         Log.e("response : ", response);
         try {
         JSONObject object = new JSONObject(response);
         String str_status = object.getString("status");
         if (str_status.equalsIgnoreCase("OK"))
         str_timestamp = object.getString("timestamp");
         } catch (JSONException ex) {
         ex.printStackTrace();
         Log.e("ResJSONException : ", ex.toString());
         } catch (Exception e) {
         e.printStackTrace();
         Log.e("onResponse Exception : ", e.toString());
         }
         } else {
         str_timestamp=null;
         }
         }
         }, new com.android.volley.Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
         Log.e("onErrorResponse : ", error.getMessage() + error.toString());
         str_timestamp=null;
         }
         });

         // Add the request to the RequestQueue.
         ShivApplication.getInstance().addToRequestQueue(stringRequest);
    }

    private void Upload_sign(Bitmap bitmap) {
        // The object name is fixed per order, so a second submit for the same order replaces the
        // earlier image at the same path.
        StorageReference childRef = storageRef.child(str_Order_id + "/" + "sign_img.png");

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG keeps the transparent background of getTransparentSignatureBitmap. The quality value
        // 100 is ignored for this lossless format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        byte[] bytes = stream.toByteArray();

        UploadTask uploadTask = childRef.putBytes(bytes);

        // The upload and the download URL fail alike: the progress bar closes and the reason shows.
        final OnFailureListener upload_failure = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Constant_Data.Dismiss_Progress_bar();
                new GlideToast.makeToast(Client_Sign_Activity.this, exception.getMessage(), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP,
                        R.mipmap.ic_launcher, "#ffffff").show();
            }
        };
        // Upload success leads to a second asynchronous step, fetching the download URL from the
        // stored object's metadata. Only that URL, not the image bytes, is saved on the order.
        uploadTask.addOnFailureListener(upload_failure).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String download_url = uri.toString();
                        Log.e("download url : ", download_url);
                        // From here Update_order_data is responsible for closing the progress bar,
                        // on success or on failure.
                        Update_order_data(download_url);

                    }
                }).addOnFailureListener(upload_failure);
            }
        });
    }

    /**
     * Writes only received_by_sign into the order document. On success it closes the progress bar
     * and opens the same confirmation dialog; on failure it closes the bar and toasts the reason.
     */
    private void Update_sign_data(String url) {
        mdocRef = firestore.collection(Constant_Data.ORDER).document(str_Order_id);
        Map<String, Object> data = new HashMap<>();
        data.put("received_by_sign", url);

        mdocRef.update(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    String str_id = mdocRef.getId();
                    Log.e("str_id ", "" + str_id);
                    Constant_Data.Dismiss_Progress_bar();
                    Created_AlertDialog(str_id);
                } catch (Exception ex) {
                    // The order is saved even when the dialog can't show, so the result still goes back.
                    Log.e("Created_AlertDialog", "" + ex.toString());
                    Finish_completed();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Constant_Data.Dismiss_Progress_bar();
                new GlideToast.makeToast(Client_Sign_Activity.this, e.getMessage(), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP,
                        R.mipmap.ic_launcher, "#ffffff").show();
            }
        });
    }

    // Formats a timestamp given in seconds as dd-MM-yyyy
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Seconds times 1000 gives milliseconds; for example 90 becomes 90000. The day is taken in
        // the device's default time zone, and Locale.ENGLISH only sets the calendar's locale.
        cal.setTimeInMillis(time * 1000);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    private void Update_order_data(String str_url) {

        // Without a fetched time, this falls back to the device clock through Firestore Timestamp
        // seconds. The value is kept in the field so the same number feeds both
        // delevered_timestamp and delevered_date.
        if (str_timestamp == null) {
            Timestamp myTimeStamp = Timestamp.now();
            str_timestamp = String.valueOf(myTimeStamp.getSeconds());
            Log.e("data new timestamp ", "" + str_timestamp);
        }

        Log.e("data timestamp ", "" + str_timestamp);
        // Long.parseLong throws NumberFormatException if str_timestamp is not a plain integer, and
        // that would end this callback before any write or progress-bar dismissal.
        String get_date = getDate(Long.parseLong(str_timestamp));
        Log.e("date ", "" + get_date);

        mdocRef = firestore.collection(Constant_Data.ORDER).document(str_Order_id);
        Map<String, Object> data = new HashMap<>();
        // Status, delivery flags, names, time, date and signature URL go in one update, so the
        // document gets all of these fields together or none of them.
        data.put("order_status", "2");
        data.put("is_delivered", "1");
        data.put("delevered_by_name", str_user_name);
        data.put("delevered_by_id", User_UUId);
        data.put("delevered_timestamp", str_timestamp);
        data.put("delevered_date", get_date);
        data.put("received_by_sign", str_url);

        // update() needs the order document to exist already. A missing document takes the failure
        // branch, which closes the progress bar and shows the reason.
        mdocRef.update(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    String str_id = mdocRef.getId();
                    Log.e("str_id ", "" + str_id);
                    Constant_Data.Dismiss_Progress_bar();
                    // The dialog opens only after the write has succeeded, so the id it displays
                    // belongs to a saved order.
                    Created_AlertDialog(str_id);
                } catch (Exception ex) {
                    // The order is saved even when the dialog can't show, so the result still goes back.
                    Log.e("Created_AlertDialog", "" + ex.toString());
                    Finish_completed();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Constant_Data.Dismiss_Progress_bar();
                // A later submit takes the time anew.
                str_timestamp = null;
                new GlideToast.makeToast(Client_Sign_Activity.this, e.getMessage(), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP,
                        R.mipmap.ic_launcher, "#ffffff").show();
            }
        });
    }

    // Returns result="completed" to the caller and closes this screen.
    private void Finish_completed() {
        Intent mIntent = new Intent();
        mIntent.putExtra("result", "completed");
        setResult(RESULT_OK, mIntent);
        Client_Sign_Activity.this.finish();
    }

    /**
     * Builds a confirmation dialog from R.layout.created_popup, inflated into a FrameLayout that
     * serves as the dialog's view. It shows the order id after a fixed text prefix.
     */
    private void Created_AlertDialog(String orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Client_Sign_Activity.this);
        FrameLayout frameLayout = new FrameLayout(Client_Sign_Activity.this);
        builder.setView(frameLayout);
        final AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = alertDialog.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.created_popup, frameLayout);

        TextView txt_order_id, txt_done, txt_order_completed;
        txt_order_id = dialoglayout.findViewById(R.id.txt_order_id);
        txt_done = dialoglayout.findViewById(R.id.txt_done);
        txt_order_completed = dialoglayout.findViewById(R.id.txt_order_completed);

        txt_order_completed.setText(getResources().getString(R.string.order_succss));

        txt_order_id.setText("Acme-" + orderId);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done is the only way out: it cancels the dialog and then returns the completed
                // result.
                alertDialog.cancel();
                Finish_completed();
            }
        });

        alertDialog.show();
        // Made non-cancelable so a back press or an outside tap cannot close the dialog without
        // the result being set.
        alertDialog.setCancelable(false);
    }

}
