/*
 * Lets the user pick a date range on a calendar and builds a PDF report of one client's orders
 * created in that range. The calendar listener stores the range twice, as "dd-MM-yyyy" strings and
 * as Unix-second timestamp strings. The submit click checks that a full range is chosen and that a
 * connection is available, then queries Firestore for orders of the client id passed in the intent
 * extras. Matching documents are mapped into an Order_Data list, which Metodos writes to a file
 * under external storage. As the PdfCompletedListener, the activity then opens the file in
 * PDFViewActivity or shows a failure alert.
 */
package com.renrevo.ordermanagement.ui.reports;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Client_Data;
import com.renrevo.ordermanagement.data.Order_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.ui.orders.PDFViewActivity;
import com.renrevo.ordermanagement.ui.pdfcreate.Metodos;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Reoprt_Activity extends AppCompatActivity implements View.OnClickListener, Metodos.PdfCompletedListener {
    private String User_UUId = null;
    /**
     * The client name and id come from the launching intent's "client_name" and "client_id"
     * extras. The id stays null when no extras are present.
     */
    private String str_user_name = null, str_Client_firm_name, str_client_id;
    private Client_Data client_data = null;
    private ImageView img_back;
    private TextView txt_header, txt_profile, txt_orders, txt_reports;
    private SharedPreferenceUtils shiv_pref;
    private FirebaseFirestore firestore;
    private FirebaseAuth mFirebaseAuth;
    //declaring our widgets
    private DateRangeCalendarView dateRangeCalendarView;
    private TextView txt_submit_date_range;
    /**********
     * variables defined
     ******************/
    private String str_start_date = "", str_end_date = "", str_start_date_timestamp = "", str_end_date_timestamp = "";
    private Date Start_Date, End_Date;

    private int file_option = SIO_Constants.PDF_OPTION_PDF;

    /**
     * Used both to write the range strings and to parse them back in onClick, so the pattern must
     * stay the same in both places. Parsing drops the time, so End_Date comes back as midnight of
     * the end day, not 23:59:59.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    private File file;
    /**
     * Rebuilt on each successful query. GeneratePDF and onComplete read it after the query fills
     * it.
     */
    private ArrayList<Order_Data> orders_dataArrayList;
    private String TAG = "Reoprt_Activity", str_mobile_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        firestore = FirebaseFirestore.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            str_Client_firm_name = extras.getString("client_name");
            str_client_id = extras.getString("client_id");
        }
        Log.e("str_client_id ", "" + str_client_id);
        shiv_pref = SharedPreferenceUtils.getInstance(this);
        str_user_name = shiv_pref.getString("USER_NAME", null);
        dateRangeCalendarView = findViewById(R.id.calendar);
        txt_submit_date_range = findViewById(R.id.txt_submit_date_range);
        img_back = findViewById(R.id.img_back);
        txt_header = findViewById(R.id.txt_header);
        txt_header.setText(getString(R.string.create_report));
        txt_submit_date_range.setOnClickListener(this);
        img_back.setOnClickListener(this);
        LinearLayout ll_pdf = findViewById(R.id.ll_pdf);
        LinearLayout ll_xls = findViewById(R.id.ll_xls);

        dateRangeCalendarView.setCalendarListener(new DateRangeCalendarView.CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar startDate) {
                Log.e("Start Date", "" + new SimpleDateFormat("dd-MM-yyyy").format(startDate.getTime()));
                // A new first date drops the earlier range until the second date completes it.
                str_start_date = "";
                str_end_date = "";
            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                // The range covers the start day from midnight to the end day at 23:59:59.
                startDate.set(Calendar.HOUR_OF_DAY, 0);
                startDate.set(Calendar.MINUTE, 0);
                startDate.set(Calendar.SECOND, 0);
                startDate.set(Calendar.MILLISECOND, 0);
                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.set(Calendar.MINUTE, 59);
                endDate.set(Calendar.SECOND, 59);
                endDate.set(Calendar.MILLISECOND, 0);

                // Dividing by 1000 turns milliseconds into seconds. For example, 1,700,000,000,999
                // ms becomes "1700000000", with the leftover milliseconds dropped.
                str_start_date_timestamp = String.valueOf(startDate.getTimeInMillis() / 1000L);
                str_end_date_timestamp = String.valueOf(endDate.getTimeInMillis() / 1000L);
                Log.e("str_start_date_timestamp ", "" + str_start_date_timestamp);
                Log.e("str_end_date_timestamp ", "" + str_end_date_timestamp);
                str_start_date = formatter.format(startDate.getTime());
                str_end_date = formatter.format(endDate.getTime());
                Log.e("Start Date", "" + str_start_date);
                Log.e("End Date", "" + str_end_date);

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.txt_submit_date_range) {
            if (SIO_Constants.isConnectionAvailable(this)) {
                try {
                    // Both strings are set only by onDateRangeSelected. Choosing just a first date
                    // clears them, so only a completed range is reported.
                    if (!TextUtils.isEmpty(str_start_date) && !TextUtils.isEmpty(str_end_date)) {
                        // The range is taken from the strings, not from the calendar. A
                        // ParseException is only printed, and no query is then made.
                        Start_Date = formatter.parse(str_start_date);
                        End_Date = formatter.parse(str_end_date);
                        get_Client_history(str_client_id);
                    } else {
                        Toast.makeText(this, getString(R.string.please_select_date_range_for_report), Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Constant_Data.showAlertDialogInterNet(this);
            }
        }
    }

    /**
     * Reports progress through Constant_Data's progress bar. It is dismissed here on failure or on
     * an empty result. On success it stays up until onComplete or onerror dismisses it.
     */
    private void get_Client_history(String str_client_id) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Constant_Data.Custom_Progress_bar(this);
        // Both range bounds are inclusive. Firestore requires the first orderBy to be on the field
        // that has the range filters, so these two must change together. is_deleted is matched as
        // the string "0", not a number.
        firestore.collection(Constant_Data.ORDER)
                .whereEqualTo("client_id", str_client_id)
                .whereEqualTo("is_deleted", "0")
                .whereGreaterThanOrEqualTo("created_timestamp", str_start_date_timestamp)
                .whereLessThanOrEqualTo("created_timestamp", str_end_date_timestamp)
                .orderBy("created_timestamp", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override

                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            orders_dataArrayList = new ArrayList<>();
                            Log.e("task.getResult().size ", "" + task.getResult().size());
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.e("task_success", document.getId() + " => " + document.getData().get("user_id") + " ==> " + document.getData().get("user_name"));
                                Order_Data order_data = new Order_Data();
                                order_data.setOrder_id(document.getId());
                                // Each of these fields is read with toString on the stored value,
                                // so a document must hold every one of them.
                                order_data.setClient_id((document.getData().get("client_id")).toString());
                                order_data.setClient_name((document.getData().get("client_name")).toString());
                                order_data.setClient_mobile_number((document.getData().get("client_mobile_number")).toString());
                                order_data.setClient_address((document.getData().get("client_address")).toString());
                                try {
                                    // The amount is normalised to a whole-number string. "250"
                                    // stays "250". "12.5" fails parseInt, the inner catch keeps 0,
                                    // and the result is "0". A missing amount throws on toString,
                                    // and the outer catch sets "0". An empty string leaves the
                                    // amount unset.
                                    String str_amount = document.getData().get("amount").toString();
                                    if (!TextUtils.isEmpty(str_amount)) {
                                        int int_order_amount = 0;
                                        try {
                                            int_order_amount = Integer.parseInt(str_amount);
                                        } catch (Exception exp) {

                                        }
                                        order_data.setOrder_amount(String.valueOf(int_order_amount));
                                    }

                                } catch (NumberFormatException numb_exp) {
                                    order_data.setOrder_amount("0");
                                } catch (Exception exp) {
                                    order_data.setOrder_amount("0");
                                }

                                order_data.setOrder_description((document.getData().get("order_description")).toString());
                                order_data.setOrder_status((document.getData().get("order_status")).toString());
                                String str_timestamp = document.getData().get("created_timestamp").toString();
                                // created_timestamp is stored in seconds, and getDate scales it to
                                // milliseconds before formatting.
                                order_data.setOreder_created_date(getDate(Long.parseLong(str_timestamp)));
                                order_data.setWith_sample((document.getData().get("with_sample")).toString());
                                order_data.setIs_delivered((document.getData().get("is_delivered")).toString());
                                // String.valueOf is used here, so a missing photo_urls is stored
                                // as the text "null" instead of throwing.
                                order_data.setPhoto_urls(String.valueOf(document.getData().get("photo_urls")));
                                order_data.setClient_sign((document.getData().get("received_by_sign")).toString());
                                order_data.setDelevered_by_name((document.getData().get("delevered_by_name")).toString());
                                order_data.setDelevered_by_id((document.getData().get("delevered_by_id")).toString());
                                order_data.setDelevered_timestamp((document.getData().get("delevered_timestamp")).toString());
                                order_data.setDelevered_date((document.getData().get("delevered_date")).toString());
                                orders_dataArrayList.add(order_data);

                                try {
                                    String str_date = getDate(Long.parseLong(str_timestamp));
                                    Date date = formatter.parse(str_date);
                                    Log.e("thisdate", "" + date.toString());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }

                            }
                            Log.e("orders_dataArrayList", "" + orders_dataArrayList.size());
                            try {
                                // An empty result shows an alert and closes the progress bar at
                                // once. A non-empty one leaves the bar up for the PDF callbacks.
                                if (orders_dataArrayList.size() > 0) {
                                    GeneratePDF();
                                } else {
                                    Alert_Box(getString(R.string.no_order_this_date_range));
                                    Constant_Data.Dismiss_Progress_bar();
                                }
                            } catch (Exception exp) {
                                Log.e("Exception", "" + exp.toString());
                            }

                        } else {
                            // On failure the progress bar is closed first, then the exception's
                            // message is shown in an alert.
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            Alert_Box(task.getException().getMessage());
                        }
                    }
                });
    }

    private String getDate(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        // The argument is a Unix timestamp in seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        // For example, 86,400 seconds becomes 86,400,000 ms, one day after the epoch. It is
        // formatted in the device's default time zone.
        return formatter.format(milliSeconds * 1000L);
    }

    /**
     * Shows a dialog with the app icon, the app name as title and the given message. Its single OK
     * button only closes it.
     */
    private void Alert_Box(String str_message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.icon);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(str_message);

        builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    /**
     * Must run only after orders_dataArrayList has at least one entry, since the client number is
     * read from index 0.
     */
    public void GeneratePDF() {

        try {

            // The name uses the current time in milliseconds, for example "PDF1700000000000.pdf",
            // so each report gets a new file.
            String fileName = "PDF" + Calendar.getInstance().getTimeInMillis();
            String extras = ".pdf";

            fileName += extras;

            File sd = Environment.getExternalStorageDirectory();

            File dest_file = new File(sd.getAbsolutePath(), this.getResources().getString(R.string.app_folder_name));
            // mkdirs creates the app folder under the external storage root when it does not exist
            // yet, and does nothing when it does.
            dest_file.mkdirs();

            file = new File(dest_file, fileName);

            // The path is kept in the shared static SIO_Constants.PDF_FILE and in the file field.
            // onComplete reads the field to open the result.
            SIO_Constants.PDF_FILE = file.getAbsolutePath();

            String versionName = "";

            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // If the package lookup fails, versionName stays empty and the report is still
                // written.
                versionName = pinfo.versionName;
                int versionNumber = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Metodos metodos = new Metodos();
            // The query filters by one client_id, so the first order's mobile number stands for
            // the client. It is passed to the viewer.
            str_mobile_number = orders_dataArrayList.get(0).getClient_mobile_number();
            // This activity is passed as the PdfCompletedListener, so the result arrives through
            // onComplete or onerror below.
            metodos.write(orders_dataArrayList,
                    versionName,
                    SIO_Constants.PDF_FILE,
                    str_start_date,
                    str_end_date,
                    this,
                    this);
        } catch (Exception exp) {
            Log.e(TAG, "GeneratePDF " + exp.toString());
        }
    }

    @Override
    public void onComplete(boolean complete) {
        Constant_Data.Dismiss_Progress_bar();
        Intent i = new Intent(Reoprt_Activity.this, PDFViewActivity.class);
        Bundle extras = new Bundle();
        extras.putString("pdf_url", file.getAbsolutePath());
        extras.putBoolean("is_reported", true);
        extras.putString("client_number", str_mobile_number);
        i.putExtras(extras);
        startActivity(i);
    }

    @Override
    public void onerror(boolean error) {
        Constant_Data.Dismiss_Progress_bar();
        Alert_Box(getString(R.string.file_not_created));
    }

}
