/*
 * Collects a new order (a chosen client, a description, a sample flag and a picked document link)
 * and writes it as a new Firestore order document, then shows the generated id in a dialog that
 * closes the screen. On open it asks a remote time service for the current GMT seconds and loads
 * the device token of each user; the save step moves that remote time forward by the time elapsed
 * since, or uses the device time from Timestamp.now() when none arrived. Results of started
 * activities arrive in onActivityResult keyed by request code: 1 sets the client, 101 sets the
 * document link, and the camera and gallery codes add resized bitmaps to bitmapArray, which is
 * drawn as removable rows. A separate chain uploads those bitmaps to Storage, stores their
 * download URLs as a JSON string on an order, and then posts a push message to each stored token.
 * The document button works only after a client is chosen, and saving needs client, description
 * and document link, checked in that order.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jeevandeshmukh.glidetoastlib.GlideToast;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.ShivApplication;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.ui.clients.Select_Client_List_Activity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back arrow, save row, document label and client field;
 * form state lives in fields because it is filled across separate activity results and async
 * callbacks.
 */
public class Order_Add_Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_add, img_back;
    private TextView txt_add_title, txt_uplaod_photo, input_add_client, txt_header;
    private LinearLayout ll_add, ll_add_photo;
    /**
     * Holds the gallery result URI; captureImage also stores its output URI here.
     */
    private Uri fileUri;
    /**
     * File the camera app writes into; kept as a field because onActivityResult reads it back
     * after the camera returns.
     */
    private File photoFile_capture = null;

    /**
     * Request code for the gallery chooser, matched in onActivityResult.
     */
    public static final int PICK_IMAGE = 11;
    private ViewGroup image_viewgroup;
    /**
     * Images added from camera or gallery, each already resized to 1024 by 1024; rows in
     * image_viewgroup are rebuilt from this list by index, and Upload_Client_Images uploads one
     * file per entry.
     */
    private ArrayList<Bitmap> bitmapArray;

    private CheckBox chk_with_sample;
    private EditText input_description_title;

    /**
     * str_client_doc_id, str_client_no and str_client_address come from the client picker result,
     * and the doc id also gates the document button; downloadLink holds the latest Storage URL
     * received.
     */
    private String str_client_doc_id = null, downloadLink = null, str_client_no = null;
    private String str_client_address = null;
    private DocumentReference mdocRef;
    /**
     * Toast duration handed to every GlideToast here.
     */
    public static int LENGTHTOOLONG = 3000;
    /**
     * counter counts Storage download URLs received in the current upload round and is compared
     * with bitmapArray.size() to tell when all have arrived.
     */
    private int counter = 0, count = 0;

    private FirebaseFirestore firestore;
    private FirebaseStorage storage;
    private StorageReference storageRef;

    private JSONArray jsonArray;
    /**
     * Download URLs gathered during one upload round, in the order their callbacks arrive.
     */
    private ArrayList<String> imag_array;

    /**
     * str_timestamp holds epoch seconds as text, from the time service or the device clock;
     * str_sample is "1" when the sample box is checked, else "0", and is saved as is.
     */
    private String add_client_name = null,description=null,str_timestamp = null,str_sample ="0";
    // When str_timestamp was last taken, on the clock that counts from boot.
    private long timestamp_elapsed = 0;

    /**
     * str_device_token is reused: first as a comma-joined list of all tokens, later as the token
     * of the current push. file_url is the document link returned by the document screen and is
     * required before saving.
     */
    private String str_device_token="",file_url=null;
    /**
     * Stays null until the user query succeeds; then holds each device_token that is present.
     */
    private List<String> devices = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);

        Constant_Data.create_App_Folder_InternalStorage(this);

        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();
        // Storage root taken from a configured URL; upload paths are children of this reference.
        storageRef = storage.getReferenceFromUrl(Constant_Data.Storage_Url);

        txt_uplaod_photo = findViewById(R.id.txt_uplaod_photo);
        txt_header = findViewById(R.id.txt_header);
        txt_add_title = findViewById(R.id.txt_add_title);
        ll_add = findViewById(R.id.ll_add);
        ll_add_photo = findViewById(R.id.ll_add_photo);
        img_add = findViewById(R.id.img_add);
        img_back = findViewById(R.id.img_back);
        input_add_client = findViewById(R.id.input_add_client);
        input_description_title = findViewById(R.id.input_description_title);
        chk_with_sample = findViewById(R.id.chk_with_sample);
        image_viewgroup = findViewById(R.id.ll_image_data);

        txt_header.setText(getString(R.string.add_order));
        txt_add_title.setText(getString(R.string.save_title));
        img_add.setVisibility(View.GONE);

        ll_add.setOnClickListener(this);
        img_back.setOnClickListener(this);
        txt_uplaod_photo.setOnClickListener(this);
        input_add_client.setOnClickListener(this);

        bitmapArray = new ArrayList<>();

        // Keeps str_sample in step with the box so Add_order can read it without touching the
        // view.
        chk_with_sample.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    str_sample = "1";
                } else {
                    str_sample = "0";
                }
            }
        });

        // The remote time is fetched only when online; otherwise str_timestamp stays null and
        // Add_order uses the device clock.
        if (SIO_Constants.isConnectionAvailable(Order_Add_Activity.this)) {
            get_timestamp();
        } else {
            Constant_Data.showAlertDialogInterNet(Order_Add_Activity.this);
        }

        // Starts loading tokens at open, whether or not the device is online, so they can be ready
        // by the time a photo update finishes.
        get_all_staff_device_token();

    }


    /**
     * Rebuilds every photo row from bitmapArray, clearing first so the index tied to each row's
     * remove button matches the list after an add or remove.
     */
    private void set_image_Data() {

        if (image_viewgroup != null) {
            image_viewgroup.removeAllViews();
        }
        for (int l = 0; l < bitmapArray.size(); l++) {

            Initilision(l);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.txt_uplaod_photo) {
            // The document screen needs the chosen client's id, so the tap does nothing until a
            // client is picked through request 1.
            if (str_client_doc_id != null) {
                Intent intent = new Intent(getApplicationContext(), Client_Document_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("client_id", str_client_doc_id);
                intent.putExtras(bundle);
                // Request code 101 is matched in onActivityResult, which reads file_url and
                // file_name back.
                startActivityForResult(intent, 101);
            }
        } else if (v.getId() == R.id.input_add_client) {
            Intent i = new Intent(this, Select_Client_List_Activity.class);
            // Request code 1; onActivityResult takes its data only with result code 125.
            startActivityForResult(i, 1);
        } else if (v.getId() == R.id.ll_add) {

            add_client_name = input_add_client.getText().toString();
            description = input_description_title.getText().toString();

            int img_count = bitmapArray.size();

            // Checks run in order and stop at the first failure, so only one toast shows: client
            // name, then description, then the document link.
            if (add_client_name.trim().isEmpty()) {
                new GlideToast.makeToast(this, getString(R.string.select_plz_clients)
                        , LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP
                        , R.mipmap.ic_launcher, "#ffffff").show();
            } else if (description.trim().isEmpty()) {
                new GlideToast.makeToast(this, getString(R.string.enter_description)
                        , LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP
                        , R.mipmap.ic_launcher, "#ffffff").show();
            } else if (file_url == null || file_url.length() == 0){
                new GlideToast.makeToast(this, getString(R.string.enter_Image)
                        , LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP
                        , R.mipmap.ic_launcher, "#ffffff").show();
            } else {
                if (SIO_Constants.isConnectionAvailable(Order_Add_Activity.this)) {
                    // The progress bar is shown before the async write; the success and failure
                    // paths in Add_order dismiss it.
                    Constant_Data.Custom_Progress_bar(this);
                    Add_order();
                } else {
                    Constant_Data.showAlertDialogInterNet(Order_Add_Activity.this);
                }

            }
        }

    }

    /**
     * Asks a time service for the current GMT time as JSON and, when status is "OK", keeps its
     * "timestamp" field as text together with the boot-clock reading at that moment, so Add_order
     * can advance it later. Any other status, a null body or a network error sets str_timestamp to
     * null, which makes Add_order use the device clock instead. Parse errors are only logged and
     * leave the earlier value.
     */
    private void get_timestamp() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.timezonedb.com/v2.1/get-time-zone?key=YOUR_TIMEZONEDB_API_KEY&format=json&by=zone&zone=GMT",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null) {
                            Log.e("response : ", "" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String str_status = jsonObject.getString("status");
                                if (str_status.equalsIgnoreCase("OK")) {
                                    str_timestamp = jsonObject.getString("timestamp");
                                    // Read right after the remote value so the gap until saving is
                                    // measured on a clock that changes to the wall-clock time do
                                    // not affect.
                                    timestamp_elapsed = SystemClock.elapsedRealtime();
                                }else {
                                    str_timestamp = null;
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("JSONException : ", "" + e.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("onResponse Exception : ", "" + e.toString());
                            }
                        }else {
                            str_timestamp = null;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("onErrorResponse : ", "" + error.getMessage() + error.toString());
                str_timestamp = null;
                // Also hides any progress bar that is showing.
                Constant_Data.Dismiss_Progress_bar();

            }
        });

        // Adding request to request queue
        ShivApplication.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Uploads each bitmap in bitmapArray as str_id/sample_img<i>.png under storageRef, then asks
     * Storage for that file's download URL. Each URL that arrives is counted and appended, and
     * create_json_string rebuilds the JSON list and checks whether all have arrived. counter and
     * imag_array are reset first so a new round does not mix with an earlier one. A failed upload
     * only toasts and dismisses the progress bar; counter then never reaches the bitmap count, so
     * the order's photo field is not updated.
     */
    private void Upload_Client_Images(final String str_id) {

        try {

            counter = 0;
            imag_array = new ArrayList<>();

            for (int i = 0; i < bitmapArray.size(); i++) {

                final StorageReference client = storageRef
                        .child(str_id + "/" + "sample_img" + i + ".png");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                Bitmap bitmap = bitmapArray.get(i);

                // PNG is lossless, so the quality argument has no effect and each 1024 by 1024
                // image is stored at full detail.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] data = baos.toByteArray();

                UploadTask uploadTask = client.putBytes(data);

                uploadTask
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Constant_Data.Dismiss_Progress_bar();
                                new GlideToast.makeToast(Order_Add_Activity.this, e.getMessage()
                                        , LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP
                                        , R.mipmap.ic_launcher, "#ffffff").show();
                            }
                        })
                        .addOnSuccessListener(
                                new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                        // The upload result carries only metadata; the download
                                        // URL takes a second request, which is why counting
                                        // happens in this nested listener.
                                        taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                counter++;
                                                downloadLink = uri.toString();
                                                Log.e("download url : ", downloadLink);
                                                // URLs arrive in completion order, so imag_array and
                                                // the JSON may not follow the index order used in
                                                // the file names.
                                                imag_array.add(downloadLink);
                                                create_json_string(str_id);
                                            }
                                        });

                                    }
                                });
            }
        } catch (Exception e) {

        }

    }

    /**
     * Rebuilds the whole array of {"image_url": ...} objects from imag_array on each arriving URL,
     * and calls update_photo_data only once counter equals the number of bitmaps. For three images
     * it runs three times and writes to Firestore only on the third call, when counter is 3.
     */
    private void create_json_string(String str_id) {

        jsonArray = new JSONArray();

        for (int i = 0; i < imag_array.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("image_url", imag_array.get(i));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e("jsonArray", "" + jsonArray);

        if (counter == bitmapArray.size()) {
            update_photo_data(str_id);
        }
    }

    /**
     * Overwrites the order's photo_urls field with the JSON text; a Firestore update fails if the
     * document does not exist yet. On success it shows the id dialog and starts one
     * Push_Notification task per token in devices; exceptions in that block are swallowed.
     */
    private void update_photo_data(final String str_id) {

        mdocRef = firestore.collection(Constant_Data.ORDER).document(str_id);

        Map<String, Object> user = new HashMap<>();
        user.put("photo_urls", jsonArray.toString());

        mdocRef.update(user)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        try {
                            String get_id = mdocRef.getId();
                            Constant_Data.Dismiss_Progress_bar();

                            Created_AlertDialog(get_id);

                            if (devices.size() > 0) {
                                for (int j = 0; j < devices.size(); j++) {
                                    // The field is reused to hold the token of the current send.
                                    str_device_token = devices.get(j);
                                    Log.e("str_device_token", "" + str_device_token);
                                    new Push_Notification().execute(str_device_token);
                                }
                            }

                        } catch (Exception e) {

                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Constant_Data.Dismiss_Progress_bar();
                        new GlideToast.makeToast(Order_Add_Activity.this, e.getMessage()
                                , LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP
                                , R.mipmap.ic_launcher, "#ffffff").show();
                    }
                });

    }

    /**
     * Reads every document in the user collection and keeps each device_token that is present.
     * Concatenating with "" turns a missing or null token into the text "null", which the check
     * skips. Tokens are also joined with commas into str_device_token: tokens "a" and "b" give
     * "a,b," and the trailing comma is cut to leave "a,b". A failed query only logs, leaving
     * devices null.
     */
    private void get_all_staff_device_token() {

        firestore
                .collection(Constant_Data.USER)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            devices = new ArrayList<String>();

                            if (task.getResult().size() != 0) {

                                for (QueryDocumentSnapshot document : task.getResult()) {

                                    String device = document.getData().get("device_token") + "";

                                    if (!device.equalsIgnoreCase("null")) {
                                        str_device_token = str_device_token + device + ",";
                                        devices.add(device);
                                        Log.e("task_success", document.getId()
                                                + " => " + document.getData().get("device_token"));
                                    }


                                }

                                // Trims the trailing comma; with no tokens the string has no comma
                                // and is left as it is.
                                if (str_device_token.contains(",")) {
                                    str_device_token = str_device_token.substring(0, str_device_token.length() - 1);
                                }

                                Log.e("str_device_token", "" + str_device_token);

                            }

                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                        }
                    }
                });


    }

    /**
     * Writes a new order document with an id generated by Firestore and fixed starting values:
     * status "1", not delivered, not deleted, and empty delivery fields. All values are strings,
     * including the flags and created_timestamp in epoch seconds. With no remote time, the seconds
     * of Timestamp.now() are used. With one, it is moved forward by the boot-clock seconds since
     * it was taken: fetched as "1000" at 5,000 ms and saved at 65,500 ms, it becomes 1000 + 60,500
     * / 1000 = 1060, the division dropping the fraction.
     */
    private void Add_order() {

        try {

            Timestamp timestamp = Timestamp.now();

            Log.e("timestamp", "" + timestamp.toDate());

            if (str_timestamp == null) {
                str_timestamp = String.valueOf(timestamp.getSeconds());
            } else {
                // The time taken earlier, at open or a failed save, moved on to now.
                str_timestamp = String.valueOf(Long.parseLong(str_timestamp) + (SystemClock.elapsedRealtime() - timestamp_elapsed) / 1000);
            }
            // Resets the reference point, since str_timestamp now already includes the earlier
            // gap; a retry after a failed save adds only the time since this attempt.
            timestamp_elapsed = SystemClock.elapsedRealtime();

            Log.e("Add_order str_timestamp", "" + str_timestamp);

            // document() with no argument creates a new random id locally, so mdocRef.getId() is
            // known before the write finishes.
            mdocRef = firestore.collection(Constant_Data.ORDER).document();

            Map<String, Object> user = new HashMap<>();
            user.put("client_id", str_client_doc_id);
            user.put("client_name", add_client_name);
            user.put("client_mobile_number", str_client_no);
            user.put("client_address", str_client_address);
            user.put("order_description", description);
            user.put("with_sample", str_sample);
            user.put("created_timestamp", str_timestamp);
            // Stores the single document link from the document screen, not the JSON list built by
            // the image upload chain.
            user.put("photo_urls", file_url);
            user.put("order_status", "1");
            user.put("received_by_sign","");
            user.put("is_delivered", "0");
            user.put("delevered_by_name", "");
            user.put("delevered_by_id", "");
            user.put("delevered_timestamp", "");
            user.put("delevered_date", "");
            user.put("is_deleted", "0");

            mdocRef.set(user)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            try {

                                String get_id = mdocRef.getId();
                                Constant_Data.Dismiss_Progress_bar();
                                Created_AlertDialog(get_id);

                            } catch (Exception e) {
                                Log.e("Exception", "" + e.toString());
                                // The order is already saved at this point, so the screen closes
                                // even if showing the dialog throws.
                                Order_Add_Activity.this.finish();
                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Constant_Data.Dismiss_Progress_bar();
                            new GlideToast.makeToast(Order_Add_Activity.this, e.getMessage()
                                    , LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP
                                    , R.mipmap.ic_launcher, "#ffffff").show();
                        }
                    });

        } catch (Exception e) {
            Constant_Data.Dismiss_Progress_bar();
            Log.e("Exception", "" + e.toString());
        }

    }

    /**
     * Shows the saved order's id with a fixed prefix in a dialog whose Done button closes it and
     * finishes the activity; setCancelable(false) means back presses and outside taps do not
     * dismiss it.
     */
    private void Created_AlertDialog(String str_id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FrameLayout frameView = new FrameLayout(this);
        builder.setView(frameView);

        final AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = alertDialog.getLayoutInflater();
        // Inflating into frameView attaches the layout to the dialog's view, and the returned root
        // is searched for the text views below.
        View dialoglayout = inflater.inflate(R.layout.created_popup, frameView);

        TextView txt_order_id = dialoglayout.findViewById(R.id.txt_order_id);
        TextView txt_done = dialoglayout.findViewById(R.id.txt_done);

        txt_order_id.setText("Acme-" + str_id);

        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                Order_Add_Activity.this.finish();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    /**
     * Inflates one row for bitmapArray[l] and adds it to image_viewgroup; the add-photo row hides
     * when the list holds exactly 10 images and shows otherwise. The cross removes index l and
     * rebuilds all rows, so the remaining rows are renumbered: with three images, removing index 0
     * leaves rows 0 and 1.
     */
    private void Initilision(final int l) {

        try {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; addView below attaches it.
            View view = inflater.inflate(R.layout.row_item, null);

            ImageView img_photo = view.findViewById(R.id.img_photo);
            ImageView img_cross = view.findViewById(R.id.img_cross);

            if (bitmapArray.size() == 10) {
                ll_add_photo.setVisibility(View.GONE);
            } else {
                ll_add_photo.setVisibility(View.VISIBLE);
            }

            try {
                img_photo.setImageBitmap(bitmapArray.get(l));
            } catch (Exception e) {
                Log.e("Exception", "" + e.toString());
            }

            img_cross.setTag(l);
            img_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bitmapArray.remove(l);
                    set_image_Data();
                }
            });
            image_viewgroup.addView(view);
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }

    }


    /**
     * Offers gallery or camera; on API levels above Lollipop MR1 the camera choice first checks
     * CAMERA_requiredPermissions and asks for any missing one, and the camera then opens from
     * onRequestPermissionsResult.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle(getString(R.string.Upload_Photo_Option));
        myAlertDialog.setMessage(getString(R.string.How_do_you_want_to_set_your_Photo));
        myAlertDialog.setPositiveButton(getString(R.string.pic_Library),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        Galary_Image();

                    }
                });
        myAlertDialog.setNegativeButton(getString(R.string.camera),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                        // Below API 23 permissions are granted at install time, so the camera
                        // opens directly.
                        if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {

                            if (!hasPermissions(Constant_Data.CAMERA_requiredPermissions)) {
                                Camera_permission();
                            } else {
                                dispatchTakePictureIntent();
                            }

                        } else {
                            dispatchTakePictureIntent();
                        }

                    }
                });
        myAlertDialog.show();
    }


    /**
     * Starts the camera writing to a URI from Constant_Data, using the same request code as
     * dispatchTakePictureIntent.
     */
    private void captureImage() {

        fileUri = Constant_Data.getOutputMediaFileUri(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // An empty VM policy drops StrictMode checks, including the one on passing file URIs to
        // other apps, so the camera intent is not stopped by it.
        StrictMode.setVmPolicy(builder.build());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(intent, Constant_Data.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Creates a file for the full-size photo and hands the camera a content URI for it through
     * FileProvider; the authority string must match the provider declared in the manifest, or
     * getUriForFile throws. The file stays in photoFile_capture for onActivityResult to decode.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            try {
                photoFile_capture = Constant_Data.createImageFile(this);

            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile_capture != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.renrevo.ordermanagement.fileprovider",
                        photoFile_capture);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Constant_Data.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        }
    }

    /**
     * Opens a chooser for any image type; the chosen URI comes back as data.getData() under
     * PICK_IMAGE.
     */
    private void Galary_Image() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);

    }

    /**
     * Adds the permission to permissionsList when it is not granted, and returns false only when
     * it is not granted and no rationale should be shown. A granted permission returns true and
     * adds nothing.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * True only when every listed permission is granted, and also true for an empty list.
     */
    public boolean hasPermissions(@NonNull String... permissions) {
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case Constant_Data.REQUEST_CODE_ASK_CAMERA_READ_WRITE_EXTERNAL_PERMISSIONS:

                // CAMERA is seeded as granted, so when the result arrays do not include it, for
                // example when they are empty, the check below passes and the camera opens;
                // otherwise the returned grant for CAMERA decides.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();

                } else {

                    Toast.makeText(this, "Permission_is_Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
    }


    /**
     * Collects CAMERA when it is missing and requests it under the request code that
     * onRequestPermissionsResult handles. Both branches make the same request; when CAMERA is
     * already granted the list is empty and nothing is asked.
     */
    private void Camera_permission() {

        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("CAMERA");
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        Constant_Data.REQUEST_CODE_ASK_CAMERA_READ_WRITE_EXTERNAL_PERMISSIONS);
                return;
            }
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    Constant_Data.REQUEST_CODE_ASK_CAMERA_READ_WRITE_EXTERNAL_PERMISSIONS);
        }
    }

    /**
     * Dispatches by request code. Camera: decodes the file in photoFile_capture without checking
     * resultCode, and any error is only logged. Gallery: null data means the picker was cancelled.
     * Both resize to 1024 by 1024, append to bitmapArray and redraw the rows. Code 1 with result
     * 125 fills the client fields; 101 with result 130 stores the document link and shows its
     * name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("requestCode", "" + requestCode);
        Log.e("resultCode", "" + resultCode);
        if (requestCode == Constant_Data.CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(photoFile_capture));
                if (photo != null) {
                    Log.e("bitmapArray", "" + bitmapArray.size());
                    Log.e("image", "" + photo.getHeight() + ":" + photo.getWidth());
                    Bitmap image = getResized(photo, 1024, 1024);
                    Log.e("image", "" + image.getHeight() + ":" + image.getWidth());
                    bitmapArray.add(image);
                    set_image_Data();
                }
            } catch (Exception e) {
                Log.e("Exception", "" + e.toString());
            }
        } else if (requestCode == PICK_IMAGE) {
            Log.e("GALLERY requestCode", "" + requestCode);
            // the picker returns no intent when it is cancelled
            fileUri = data != null ? data.getData() : null;

            try {

                if (fileUri != null) {

                    Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);
                    Log.e("bitmapArray", "" + bitmapArray.size());
                    Log.e("image", "" + photo.getHeight() + ":" + photo.getWidth());
                    Bitmap image = getResized(photo, 1024, 1024);
                    Log.e("image", "" + image.getHeight() + ":" + image.getWidth());
                    bitmapArray.add(image);

                    set_image_Data();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if(requestCode == 1){

            // Any other result code, such as the cancel result from a back press, leaves the
            // client fields unchanged.
            if(resultCode == 125){

                String client_name = data.getStringExtra("client_name");
                str_client_doc_id = data.getStringExtra("client_doc_id");
                str_client_no = data.getStringExtra("client_no");
                str_client_address = data.getStringExtra("client_address");

                input_add_client.setText(client_name);
            }
        } else if(requestCode == 101){
            if(resultCode == 130){

                file_url = data.getStringExtra("file_url");
                String file_name = data.getStringExtra("file_name");
                Log.e("file_url", "" + file_url);
                Log.e("file_name", "" + file_name);

                txt_uplaod_photo.setText(file_name);
                // Recolours the label to show a document is attached; file_url now lets the save
                // checks pass.
                txt_uplaod_photo.setTextColor(getResources().getColor(R.color.bg_main_color));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws bm into a new newHeight by newWidth ARGB bitmap, scaling each axis separately, so the
     * aspect ratio is not kept: a 2048 by 1536 image gets ratioX 0.5 and ratioY about 0.667 and
     * fills the whole 1024 by 1024 square. The first argument sets both the output width and the x
     * scale.
     */
    public Bitmap getResized(Bitmap bm, int newHeight, int newWidth) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newHeight, newWidth, Bitmap.Config.ARGB_8888);

        float ratioX = newHeight / (float) bm.getWidth();
        float ratioY = newWidth / (float) bm.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // Filtering smooths the result when the image is scaled down.
        canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Sends one push message per execute call, taking the device token as its only argument; the
     * network call runs on a background thread and the reply is only logged.
     */
    private class Push_Notification extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... device_token) {

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://fcm.googleapis.com/fcm/send");
            String str_response = "";
            JSONObject jsonObjectMain;

            try {

                // Builds {"to": token, "data": {"extras": {body, title, type}}}; the content sits
                // under data, so it reaches the receiving app's own message handler.
                jsonObjectMain = new JSONObject();
                Log.e("device_token", "" + device_token[0]);
                jsonObjectMain.put("to", device_token[0]);

                JSONObject extras = new JSONObject();
                extras.put("body", "You just received new Order request");
                extras.put("title", getResources().getString(R.string.app_folder_name));
                extras.put("type", "Add Order");

                JSONObject jsonObjectInner = new JSONObject();
                jsonObjectInner.put("extras", extras);
                jsonObjectMain.put("data", jsonObjectInner);

                Log.e("jsonObjectMain", "" + jsonObjectMain.toString());

                String json = jsonObjectMain.toString();


                httppost.setHeader("Authorization", "key=YOUR_FCM_SERVER_KEY");
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                StringEntity se = new StringEntity(json);
                httppost.setEntity(se);

                Log.e("Data going to sent: ", json);

                // Goes through FirebasePerfHttpClient so Firebase Performance records the request.
                HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);

                str_response = EntityUtils.toString(response.getEntity());
                Log.e("result", "" + str_response);

                Log.e("statusCode", "" + response.getStatusLine().getStatusCode());

            } catch (Exception e) {
                // On any failure the exception text is returned in place of the body, and the JSON
                // parse in onPostExecute then fails and is only printed.
                str_response = e.toString();
            }
            // Runs after success or failure and releases the client's connections.
            httpclient.getConnectionManager().shutdown();
            return str_response;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Reads the "success" count from the reply; "1" means the single message was accepted, and
         * any other value is ignored.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            Log.e("Push Notification", "Response from server: " + response);
            String STR_SUCCESS = "";

            try {
                JSONObject jsonObject = new JSONObject(response);

                STR_SUCCESS = jsonObject.getString("success");
                if (STR_SUCCESS.equals("1")) {
                    Log.e("success", "" + STR_SUCCESS);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
