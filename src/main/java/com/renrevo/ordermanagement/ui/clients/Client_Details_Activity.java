/*
 * Shows one client's details from the launching intent, puts the geocoded address on a map, and
 * opens that client's order list or report screen. It can also export the client's orders for a
 * chosen date range. A dialog picks the range and the format. A Firestore query turns the matching
 * orders into Order_Data objects, which then go either to Metodos to write a PDF or into a jxl
 * workbook whose signature images are downloaded one per order. The order list, output file,
 * workbook, sheet and counters are fields shared by these callbacks, and each export ends by
 * offering the file through a share chooser: PDF via onComplete, XLS once the last image task
 * finishes.
 */
package com.renrevo.ordermanagement.ui.clients;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.io.ByteStreams;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Order_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.ui.orders.Specific_Client_Orders_List_Activity;
import com.renrevo.ordermanagement.ui.pdfcreate.Metodos;
import com.renrevo.ordermanagement.ui.reports.Reoprt_Activity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Serves as click listener for its own views, as the map-ready callback and as the listener
 * Metodos reports PDF success or failure to.
 */
public class Client_Details_Activity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback,
        Metodos.PdfCompletedListener {

    private TextView txt_header, txt_client_name, txt_firm_name, txt_mobile_number, txt_phone, txt_email, txt_client_address, txt_orders_specific, create_report;
    private LinearLayout ll_client_name, ll_firm_name, ll_phone, ll_email_id;
    private ImageView img_back;
    private Handler handler_delay = new Handler();
    boolean is_share = false;
    /**
     * Client fields come from intent extras in onCreate and stay null when no extras arrive;
     * str_mobile_number is overwritten from the first exported order before sharing.
     */
    private String str_client_id = null, str_mobile_number = "", str_Client_name = null, str_Client_firm_name = null, str_Client_mobile = null, str_Client_phone = null, str_Client_email = null, str_address = null;
    private GoogleMap googleMap;
    /**
     * Result of geocoding the address in set_details_data; null when the lookup fails, in which
     * case onMapReady shows the device location instead of a marker.
     */
    private GeoPoint geoPoint;

    /**
     * Kept as a field so the Firestore callback can close the date dialog after reading orders.
     */
    private AlertDialog alertDialog;
    private FirebaseFirestore firestore;

    /**
     * bitmap_laod counts the orders whose signature image has been fetched, and client_size is the
     * count at which the XLS is complete.
     */
    private int bitmap_laod = 0, client_size, time_interval = 6000;
    /**
     * Count of signature tasks finished in the current export; right after its increment it equals
     * the sheet row of the order whose image just arrived, since row 0 holds the headers.
     */
    private int idata = 0;
    /**
     * Filled by the calendar listener: the two dates as dd-MM-yyyy text for parsing and for the
     * PDF, and the two bounds as whole seconds in string form for the query.
     */
    private String str_start_date = "", str_end_date = "", str_start_date_timestamp = "", str_end_date_timestamp = "";
    private Date Start_Date, End_Date;
    private ArrayList<Order_Data> Client_orders_dataArrayList;
    /**
     * Turns picked Calendar values into dd-MM-yyyy text and parses that text back on submit.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Open XLS sheet and workbook, shared by createExcelSheet and every RetrieveFeedTask until the
     * last finished task writes and closes the workbook.
     */
    private WritableSheet sheet;
    private WritableWorkbook workbook;
    private String TAG = "Client_Details_Activity";
    /**
     * Output of the latest export, set by GeneratePDF or createExcelSheet and read by shareFile.
     */
    private File file;
    /**
     * PDF unless the dialog's XLS option is tapped; it picks the generator in the query callback
     * and the MIME type in shareFile.
     */
    private int file_option = SIO_Constants.PDF_OPTION_PDF;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_details);

        firestore = FirebaseFirestore.getInstance();

        create_report = findViewById(R.id.txt_create_report);
        txt_orders_specific = findViewById(R.id.txt_orders_specific);
        txt_client_address = findViewById(R.id.txt_client_address);
        txt_email = findViewById(R.id.txt_email);
        txt_phone = findViewById(R.id.txt_phone);
        txt_mobile_number = findViewById(R.id.txt_mobile_number);
        txt_client_name = findViewById(R.id.txt_client_name);
        txt_firm_name = findViewById(R.id.txt_firm_name);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_orders_specific.setOnClickListener(this);
        create_report.setOnClickListener(this);
        ll_client_name = findViewById(R.id.ll_client_name);
        ll_firm_name = findViewById(R.id.ll_firm_name);
        ll_phone = findViewById(R.id.ll_phone);
        ll_email_id = findViewById(R.id.ll_email_id);

        // onMapReady reads geoPoint, so the marker appears only if set_details_data below has
        // already set it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            str_Client_name = extras.getString("client_name");
            str_Client_firm_name = extras.getString("client_firm_name");
            str_Client_mobile = extras.getString("client_mobile");
            str_Client_phone = extras.getString("client_phone");
            str_Client_email = extras.getString("client_email");
            str_address = extras.getString("client_address");
            // A missing address becomes empty text. Otherwise each pair of commas becomes one,
            // scanning left to right, so "A,,B" becomes "A,B" but "A,,,B" becomes "A,,B".
            if (TextUtils.isEmpty(str_address)) {
                str_address = "";
            } else {
                str_address = str_address.replaceAll(",,", ",");
            }
            str_client_id = extras.getString("client_id");
        }
        // Runs after the extras are read, since it only renders and geocodes the fields set above.
        set_details_data();
    }

    /**
     * Shows each optional row only when its value is non-empty, and geocodes the address for the
     * map.
     */
    private void set_details_data() {
        // Any exception from these steps is swallowed, leaving the rows not yet reached in their
        // layout state.
        try {
            if (str_Client_name == null || str_Client_name.equalsIgnoreCase("")) {
                ll_client_name.setVisibility(View.GONE);
            } else {
                ll_client_name.setVisibility(View.VISIBLE);
                txt_client_name.setText(str_Client_name);
            }
            // The firm name also becomes the screen title, set even when empty, while its detail
            // row is hidden for empty text.
            if (str_Client_firm_name != null)
                txt_header.setText(str_Client_firm_name);
            if (str_Client_firm_name == null || str_Client_firm_name.equalsIgnoreCase("")) {
                ll_firm_name.setVisibility(View.GONE);
            } else {
                ll_firm_name.setVisibility(View.VISIBLE);
                txt_firm_name.setText(str_Client_firm_name);
            }
            // The mobile row is never hidden; it keeps its layout text when no number came in.
            if (str_Client_mobile != null)
                txt_mobile_number.setText(str_Client_mobile);
            if (str_Client_phone == null || str_Client_phone.equalsIgnoreCase("")) {
                ll_phone.setVisibility(View.GONE);
            } else {
                ll_phone.setVisibility(View.VISIBLE);
                txt_phone.setText(str_Client_phone);
            }
            if (str_Client_email == null || str_Client_email.equalsIgnoreCase("")) {
                ll_email_id.setVisibility(View.GONE);
            } else {
                ll_email_id.setVisibility(View.VISIBLE);
                txt_email.setText(str_Client_email);
            }
            if (str_address != null) {
                txt_client_address.setText(str_address);
                // Geocoding runs synchronously here; a failed lookup leaves geoPoint null.
                geoPoint = getLocationFromAddress(str_address);
                Log.e("geoPoint", geoPoint.getLatitude() + ":" + geoPoint.getLatitude());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Both the order list and the report screen receive the client id and, under the key
        // client_name, the firm name rather than the person's name.
        if (view.getId() == R.id.img_back) {
            finish();
        } else if (view.getId() == R.id.txt_orders_specific) {
            Intent i = new Intent(getApplicationContext(), Specific_Client_Orders_List_Activity.class);
            i.putExtra("client_id", str_client_id);
            i.putExtra("client_name", str_Client_firm_name);
            startActivity(i);
        } else if (view.getId() == R.id.txt_create_report) {
            Intent i = new Intent(getApplicationContext(), Reoprt_Activity.class);
            i.putExtra("client_id", str_client_id);
            i.putExtra("client_name", str_Client_firm_name);
            startActivity(i);

        }
    }

    /**
     * Asks the platform Geocoder for up to five matches and uses only the first. Returns null when
     * the geocoder returns null or the call throws, including an empty match list, whose get(0)
     * throws and is caught.
     */
    public GeoPoint getLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        GeoPoint p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();
            p1 = new GeoPoint(location.getLatitude(),
                    location.getLongitude());

        } catch (Exception ex) {
            Log.e("Exception", "" + ex.toString());
        }
        return p1;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        try {
            if (geoPoint != null) {
                LatLng latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
                googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).position(latLng));
            } else {
                googleMap.setMyLocationEnabled(true);
            }
        } catch (SecurityException se) {
            Log.e("Exception", "" + se.toString());
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }
    }

    /**
     * Builds the export dialog: a date range calendar, PDF and XLS toggles, and a submit button
     * that starts the query. The layout is inflated into the FrameLayout passed to setView, which
     * places it inside the dialog.
     */
    private void Date_Range_AlertDialog() {

        AlertDialog.Builder rowBuilder = new AlertDialog.Builder(Client_Details_Activity.this);
        FrameLayout container = new FrameLayout(Client_Details_Activity.this);
        rowBuilder.setView(container);
        alertDialog = rowBuilder.create();
        LayoutInflater inflater = alertDialog.getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.date_range_picker, container);
        DateRangeCalendarView calendar = dialoglayout.findViewById(R.id.calendar);
        final LinearLayout ll_pdf = dialoglayout.findViewById(R.id.ll_pdf);
        final LinearLayout ll_xls = dialoglayout.findViewById(R.id.ll_xls);
        TextView submitText = dialoglayout.findViewById(R.id.txt_submit_date_range);

        calendar.setCalendarListener(new DateRangeCalendarView.CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar startDate) {
                Log.e("Start Date", "" + new SimpleDateFormat("dd-MM-yyyy").format(startDate.getTime()));
            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                // Widens the range to whole days, start at 00:00:00.000 and end at 23:59:59.000
                // local time, so orders from any hour of either day fall inside.
                startDate.set(Calendar.HOUR_OF_DAY, 0);
                startDate.set(Calendar.MINUTE, 0);
                startDate.set(Calendar.SECOND, 0);
                startDate.set(Calendar.MILLISECOND, 0);

                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.set(Calendar.MINUTE, 59);
                endDate.set(Calendar.SECOND, 59);
                endDate.set(Calendar.MILLISECOND, 0);

                // Millis are cut to whole seconds, the unit of created_timestamp, and kept as
                // strings; for example 86400000 ms becomes "86400".
                str_start_date_timestamp = String.valueOf((startDate.getTimeInMillis() / 1000));
                str_end_date_timestamp = String.valueOf((endDate.getTimeInMillis() / 1000));
                Log.e("str_start_date_timestamp ", "" + str_start_date_timestamp);
                Log.e("str_end_date_timestamp ", "" + str_end_date_timestamp);

                str_start_date = formatter.format(startDate.getTime());
                str_end_date = formatter.format(endDate.getTime());

                Log.e("Start Date", "" + str_start_date);
                Log.e("End Date", "" + str_end_date);
            }
        });
        // The format buttons only set file_option and swap the two backgrounds; nothing runs until
        // submit.
        ll_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                file_option = SIO_Constants.PDF_OPTION_PDF;
                ll_pdf.setBackgroundResource(R.drawable.date_picker_background_selected);
                ll_xls.setBackgroundResource(R.drawable.date_picker_background);

            }
        });
        ll_xls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                file_option = SIO_Constants.PDF_OPTION_XLS;
                ll_pdf.setBackgroundResource(R.drawable.date_picker_background);
                ll_xls.setBackgroundResource(R.drawable.date_picker_background_selected);

            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Before a range is picked, the date strings hold no date, parse throws
                    // ParseException, and submit only prints it.
                    Start_Date = formatter.parse(str_start_date);
                    End_Date = formatter.parse(str_end_date);
                    // Start_Date and End_Date are set first, but the query itself filters with the
                    // timestamp strings.
                    if (SIO_Constants.isConnectionAvailable(Client_Details_Activity.this)) {
                        get_Client_history(str_client_id);
                    } else
                        Constant_Data.showAlertDialogInterNet(Client_Details_Activity.this);


                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(true);
    }

    /**
     * Turns a seconds timestamp into dd-MM-yyyy in the device time zone; multiplying by 1000 gives
     * the millis Date expects, e.g. 86400 becomes 86400000.
     */
    private String getDate(long timeStamp) {
        DateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return simpleDateFormat.format(new Date(timeStamp * 1000));
    }

    /**
     * Loads the client's orders marked is_deleted "0" whose created_timestamp lies within the
     * picked bounds, oldest first, then hands them to the chosen generator. Bounds and field are
     * compared as strings, where character order equals numeric order only for equal digit counts.
     * The progress bar shown here is dismissed by whichever path ends the export.
     */
    private void get_Client_history(final String str_client_id) {
        // Local formatter hides the field of the same name and serves only the logged round trip
        // below.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Constant_Data.Custom_Progress_bar(Client_Details_Activity.this);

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
                        // A failed task is logged, the progress bar closed and the error shown.
                        if (task.isSuccessful()) {
                            // A fresh list per query, so orders from an earlier export never mix
                            // in.
                            Client_orders_dataArrayList = new ArrayList<Order_Data>();
                            Log.e("task.getResult().size ", "" + task.getResult().size());
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.e("task_success", document.getId() + " => " + document.getData().get("user_id") + " ==> " + document.getData().get("user_name"));
                                Order_Data order_data = new Order_Data();
                                order_data.setOrder_id(document.getId());
                                // These fields are read with toString, so a document lacking one
                                // throws here; photo_urls alone goes through String.valueOf and
                                // becomes "null" instead.
                                order_data.setClient_id(document.getData().get("client_id").toString());
                                order_data.setClient_name(document.getData().get("client_name").toString());
                                order_data.setClient_mobile_number(document.getData().get("client_mobile_number").toString());

                                order_data.setClient_address(document.getData().get("client_address").toString());
                                order_data.setOrder_description(document.getData().get("order_description").toString());
                                order_data.setOrder_status(document.getData().get("order_status").toString());
                                // created_timestamp holds seconds as a string; it is parsed to
                                // long and stored as dd-MM-yyyy text.
                                String created_time_stamp = document.getData().get("created_timestamp").toString();
                                String created_date = getDate(Long.parseLong(created_time_stamp));
                                order_data.setOreder_created_date(created_date);
                                order_data.setWith_sample(document.getData().get("with_sample").toString());
                                order_data.setIs_delivered(document.getData().get("is_delivered").toString());
                                order_data.setPhoto_urls(String.valueOf(document.getData().get("photo_urls")));
                                // received_by_sign is the signature image URL that the XLS export
                                // downloads per order.
                                order_data.setClient_sign(document.getData().get("received_by_sign").toString());
                                order_data.setDelevered_by_name(document.getData().get("delevered_by_name").toString());
                                order_data.setDelevered_by_id(document.getData().get("delevered_by_id").toString());
                                order_data.setDelevered_timestamp(document.getData().get("delevered_timestamp").toString());
                                order_data.setDelevered_date(document.getData().get("delevered_date").toString());

                                Client_orders_dataArrayList.add(order_data);

                                // Rebuilds the date only to log it; the parsed value is not used
                                // further.
                                try {
                                    String dateString = getDate(Long.parseLong(created_time_stamp));
                                    Date startDate = formatter.parse(dateString);
                                    Log.e("thisdate", "" + startDate.toString());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // Runs once per order, so the date dialog closes only when at
                                // least one order came back; with none it stays open behind the
                                // alert.
                                alertDialog.cancel();
                            }
                            Log.e("Client_orders_dataArrayList", "" + Client_orders_dataArrayList.size());
                            try {
                                // With orders, the progress bar stays up until the generator
                                // finishes; with none it is dismissed here.
                                if (Client_orders_dataArrayList.size() > 0) {
                                    if(file_option==SIO_Constants.PDF_OPTION_PDF){
                                        GeneratePDF();
                                    }else if(file_option==SIO_Constants.PDF_OPTION_XLS){
                                        createExcelSheet();
                                    }
                                } else {
                                    Alert_Box(getString(R.string.no_order_this_date_range));
                                    Constant_Data.Dismiss_Progress_bar();
                                }
                            } catch (Exception e) {
                                Log.e("Exception", "" + e.toString());
                            }

                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            Alert_Box(task.getException().getMessage());
                        }

                    }

                });
    }

    /**
     * Shows a message with a single OK button that only cancels the dialog.
     */
    private void Alert_Box(String str_error_message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Client_Details_Activity.this);
        builder.setIcon(R.mipmap.icon);
        builder.setMessage(str_error_message);
        builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Targets a PDF named with the current millis in the app folder on shared external storage and
     * publishes the path in SIO_Constants.PDF_FILE. Metodos receives the orders, version name,
     * path and date range, and reports through onComplete or onerror.
     */
    public void GeneratePDF() {
        try {
            String fname = "PDF" + Calendar.getInstance().getTimeInMillis() + ".pdf";
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath(), getResources().getString(R.string.app_folder_name));
            dir.mkdirs();
            file = new File(dir, fname);
            SIO_Constants.PDF_FILE = file.getAbsolutePath();

            // Stays empty when the package lookup fails, and is passed to Metodos as is.
            String versionName = "";
            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        this.getPackageName(), 0);
                versionName = info.versionName;

                int verCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Metodos metodos = new Metodos();
            // The first order's mobile number is kept for shareFile.
            str_mobile_number = Client_orders_dataArrayList.get(0).getClient_mobile_number();
            metodos.write(Client_orders_dataArrayList, versionName, SIO_Constants.PDF_FILE, str_start_date, str_end_date, Client_Details_Activity.this, this);


        } catch (Exception e) {
            Log.e(TAG, "GeneratePDF " + e.toString());
        }
    }

    /**
     * Builds the XLS in the app's external cache directory: a header row plus one text row per
     * order, with signature images added as downloads finish. The workbook stays open when this
     * returns; RetrieveFeedTask writes and closes it.
     */
    private void createExcelSheet() {

        String fname = "excelSheet" + System.currentTimeMillis() + ".xls";
        File sdCard = getExternalCacheDir();
        File dir = new File(sdCard.getAbsolutePath(), getResources().getString(R.string.app_folder_name));
        dir.mkdirs();
        file = new File(dir, fname);

        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));
        try {

            // Number of image tasks that must finish before the workbook is written.
            client_size = Client_orders_dataArrayList.size();
            // Each export counts its own rows and images from the start.
            idata = 0;
            // Reset together with idata so a second export starts counting at zero.
            bitmap_laod = 0;

            workbook = Workbook.createWorkbook(file, wbSettings);
            String client_name = Client_orders_dataArrayList.get(0).getClient_name();
            str_mobile_number = Client_orders_dataArrayList.get(0).getClient_mobile_number();
            // Sheet named after the first order's client; every order here shares the queried
            // client_id.
            sheet = workbook.createSheet(client_name, 0);
            try {
                sheet.getSettings().setDefaultRowHeight(10);
                // Column widths for the six columns; column 5 is left free for the signature
                // image.
                sheet.setColumnView(0, 20);
                sheet.setColumnView(1, 15);
                sheet.setColumnView(2, 25);
                sheet.setColumnView(3, 15);
                sheet.setColumnView(4, 15);
                sheet.setColumnView(5, 20);

                sheet.addCell(new Label(0, 0, getString(R.string.client_name))); // column and row
                sheet.addCell(new Label(1, 0, getString(R.string.pdf_order_date)));
                sheet.addCell(new Label(2, 0, getString(R.string.description_title)));
                sheet.addCell(new Label(3, 0, getString(R.string.pdf_delivered_date)));
                sheet.addCell(new Label(4, 0, getString(R.string.pdf_delivered_by)));
                sheet.addCell(new Label(5, 0, getString(R.string.pdf_client_sign)));
                // Order i goes to row i + 1, e.g. the first order to row 1 under the headers.
                for (int i = 0; i < Client_orders_dataArrayList.size(); i++) {
                    sheet.addCell(new Label(0, i + 1, Client_orders_dataArrayList.get(i).getClient_name()));
                    sheet.addCell(new Label(1, i + 1, Client_orders_dataArrayList.get(i).getOreder_created_date()));
                    sheet.addCell(new Label(2, i + 1, Client_orders_dataArrayList.get(i).getOrder_description()));
                    sheet.addCell(new Label(3, i + 1, Client_orders_dataArrayList.get(i).getDelevered_date()));
                    sheet.addCell(new Label(4, i + 1, Client_orders_dataArrayList.get(i).getDelevered_by_name()));

                    // The signature image is loaded asynchronously and added to the sheet in onPostExecute
                    new RetrieveFeedTask().execute(Client_orders_dataArrayList.get(i).getClient_sign());
                }

            } catch (RowsExceededException e) {
                // Write errors while filling cells are logged only.
                e.printStackTrace();
                Log.e("Exception", "" + e.toString());
            } catch (WriteException e) {
                e.printStackTrace();
                Log.e("Exception", "" + e.toString());
            }


        } catch (IOException e) {
            e.printStackTrace();
            // When the file cannot be created, the progress bar closes and an alert is shown.
            Constant_Data.Dismiss_Progress_bar();
            Alert_Box(getString(R.string.file_not_created));
        }


    }

    @Override
    public void onComplete(boolean isComplete) {
        Constant_Data.Dismiss_Progress_bar();
        shareFile(file, str_mobile_number);
    }

    @Override
    public void onerror(boolean isfail) {
        Constant_Data.Dismiss_Progress_bar();
        Alert_Box(getString(R.string.file_not_created));
    }

    /**
     * Downloads one signature URL off the main thread; onPostExecute runs on the main thread,
     * where it places the image on the shared sheet, so the counters need no locking.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, Bitmap> {

        private Exception exception;

        /**
         * Reads the whole response into memory through 1024-byte buffers and decodes it; returns
         * null on an I/O error or on bytes BitmapFactory cannot decode.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap bm = null;
            try (BufferedInputStream bis = new BufferedInputStream(FirebasePerfUrlConnection.openStream(new URL(urls[0])), 1024)) {

                ByteArrayOutputStream baf = new ByteArrayOutputStream();
                BufferedOutputStream bof = new BufferedOutputStream(baf, 1024);
                ByteStreams.copy(bis, bof);
                // Flushing moves buffered bytes into baf before toByteArray reads them; without it
                // up to the last 1024 bytes could be missing.
                bof.flush();
                byte[] imageBytes = baf.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            } catch (IOException e) {
                Log.e("Could not load Bitmap from: ", "" + e.toString());
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.e("onPostExecute", "bitmap");
            // idata and bitmap_laod start at 0 with each export and are only incremented.
            idata = idata + 1;

            // An order with no readable signature keeps its row without an image.
            if (bitmap != null) {
                // Recolours the strokes to near-black before embedding.
                Bitmap bitmap1 = changeBitmapColor(bitmap);

                Log.e("bitmap1", "" + bitmap1.getWidth());

                // For PNG the quality value 70 has no effect, since PNG is lossless.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap will be compressed as a PNG file into the byte array output stream baos
                bitmap1.compress(Bitmap.CompressFormat.PNG, 70, baos);
                // Convert byte array output stream to byte array
                byte[] bitmapdata = baos.toByteArray();

                // Anchored at column 5 and row idata, spanning 1.2 columns and 1.2 rows; e.g. the
                // third finished task lands in row 3 beside the third order.
                WritableImage signature_img = new WritableImage(5, idata, 1.2, 1.2, bitmapdata);
                sheet.addImage(signature_img);
            }
            // Counted whether or not an image was added, so a missing signature cannot stall the
            // export.
            bitmap_laod++;
            Log.e("bitmap_laod", "" + bitmap_laod);
            try {
                // Write and share the workbook once every signature has been loaded
                if (bitmap_laod == client_size) {
                    // write must come before close. With 3 orders this block runs only on the
                    // third completion, when bitmap_laod reaches 3.
                    workbook.write();
                    Constant_Data.Dismiss_Progress_bar();
                    try {
                        workbook.close();
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                    shareFile(file, str_mobile_number);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constant_Data.Dismiss_Progress_bar();
                Alert_Box(getString(R.string.file_not_created));
            }

        }
    }


    /**
     * Returns a recoloured mutable copy and leaves the source unchanged. LightingColorFilter
     * multiplies each RGB channel by that of BLACK, which is zero, then adds 0x000001, keeping
     * alpha. Opaque pixels become RGB (0, 0, 1), e.g. (200, 50, 10) turns into (0, 0, 1), and
     * fully transparent pixels stay transparent.
     */
    public static Bitmap changeBitmapColor(Bitmap sourceBitmap) {
        Bitmap resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        Paint paint = new Paint();

        paint.setColorFilter(new LightingColorFilter(Color.BLACK, 1));
        Canvas canvas = new Canvas(resultBitmap);
        // Draws the copy onto itself through the filter, so the filtered pixels are laid over the
        // original ones on the same bitmap.
        canvas.drawBitmap(resultBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Offers the file to any app through a chooser, typed by file_option; the Uri carries the raw
     * path, and both grant flags go with the intent.
     */
    private void shareFile(File file, String str_mobile_number) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (file_option == SIO_Constants.PDF_OPTION_PDF) {

            shareIntent.setType("application/pdf");
        } else if (file_option == SIO_Constants.PDF_OPTION_XLS) {
            shareIntent.setType("application/excel");
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share File"));
    }

    /**
     * Sends the file directly to the single package set below, adding the number with a suffix as
     * an extra. Returns without doing anything when no installed activity handles the intent.
     */
    private void openWhatsApp(File file, String str_mobile_number) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/excel");
        shareIntent.putExtra("", str_mobile_number + "@s.whatsapp.net");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (shareIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        startActivity(shareIntent);
    }
}
