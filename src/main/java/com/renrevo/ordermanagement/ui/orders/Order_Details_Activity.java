/*
 * Shows one order's details, all passed in as Intent extras: client info, description, creation
 * and delivery dates, a signature image, and either a swipeable photo gallery or a PDF icon.
 * onCreate reads the user role from shared preferences to set the delivery window in hours, binds
 * the views, and then calls set_values to fill them from the extras. For non-staff users on
 * undelivered orders, set_values works out an expected delivery time, and
 * remaining_time_for_delevered starts a countdown on a Handler that ticks once a second until
 * onDestroy removes it. Staff get a finish-order button that opens the signature screen for a
 * result, and a "completed" result hides that button.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.ui.signpad.Client_Sign_Activity;
import com.renrevo.ordermanagement.utils.CirclePageIndicator;
import com.renrevo.ordermanagement.utils.SIO_Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the back arrow, the finish-order text and the PDF icon, all routed by view id
 * through the single onClick below.
 */
public class Order_Details_Activity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back, delivered_by_sign, img_pdf_view;
    private TextView txt_header,
            txt_delevered_by_name,
            txt_order_discription,
            txt_order_client_with_sample,
            txt_order_client_address,
            txt_order_client_name,
            txt_order_client_number,
            txt_remaining_time,
            txt_remaining_timer,
            txt_delevered_date,
            txt_finish_order,
            txt_order_create_date_value;
    private LinearLayout ll_remaining_time,
            ll_address,
            ll_delivered_date,
            ll_finish_order,
            ll_delivered_by,
            ll_sign,
            ll_sign_received_by,
            ll_with_sample;
    private CheckBox checkbox_with_sample;

    /**
     * The number of hours added to the order's creation time to get the expected delivery.
     * onCreate sets it once, from the stored default adjusted by role.
     */
    private int delivery_time;

    private SharedPreferenceUtils shiv_pref;
    private String Str_Role = null;
    private String str_client_discription = null;
    private String delevered_by_name = null;
    private String received_by_sign = null;
    private String order_craeted_date = null;
    /**
     * This default is overwritten from the extras whenever extras exist. A value of "1" means
     * delivered, which stops the countdown from being shown.
     */
    private String is_delivered = "0";
    private String order_status = null;
    private String order_delivered_date = null;

    /**
     * The expected delivery instant. set_values sets it before the countdown starts, and each tick
     * of the countdown reads it.
     */
    private Calendar calendar_exp_delivery;

    /**
     * The handler and runnable are kept as fields so that onDestroy can remove the pending tick.
     * Without that, the runnable keeps reposting itself after the activity is gone.
     */
    private Handler handler_deliveryCountdown;
    private Runnable runnable_deliveryCountdown;

    private PagerAdapter adapter;
    private CirclePageIndicator indicator;
    private float density;
    private ViewPager viewpager;
    private ArrayList<String> photo_array;
    private int img[];
    private String str_Client_id = null;
    private String str_client_name = null;
    private String str_Order_id = null;
    private String str_client_mobile_number = null;
    private String str_With_sample = null;
    private String str_Photo_urls = null;
    private String str_Client_address = null;
    /**
     * Request code for the signature screen. onActivityResult only acts on results that carry this
     * code.
     */
    private int SIGN_REQUEST_CODE = 143;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity);
        shiv_pref = SharedPreferenceUtils.getInstance(this);
        Str_Role = shiv_pref.getString("KEY_ROLE", null);
        // Uses the SIO_Constants default when no value has been stored under this key.
        int delivery_time_default = shiv_pref.getInt("delivery_default_time", SIO_Constants.HOURS_FOR_DELVERY_DEFAULT);
        Log.e("delivery_time default before ", "" + delivery_time_default);
        // Staff and admin see a shortened delivery window
        if (Str_Role.equalsIgnoreCase(SIO_Constants.KEY_ROLE_STAFF)) {
            // For example, a stored default of 24 gives 22 hours for staff, 23 for admin and 24
            // for any other role.
            delivery_time_default = delivery_time_default - 2;
            delivery_time = delivery_time_default;


        } else if (Str_Role.equalsIgnoreCase(SIO_Constants.KEY_ROLE_ADMIN)) {
            delivery_time_default = delivery_time_default - 1;
            delivery_time = delivery_time_default;


        } else {
            delivery_time = delivery_time_default;
        }

        Log.e("delivery_time ", "" + delivery_time);


        checkbox_with_sample = findViewById(R.id.checkbox_with_sample);
        ll_remaining_time = findViewById(R.id.ll_remaining_time);
        ll_sign = findViewById(R.id.ll_sign);
        ll_sign_received_by = findViewById(R.id.ll_sign_received_by);
        ll_address = findViewById(R.id.ll_address);
        ll_delivered_date = findViewById(R.id.ll_delivered_date);
        ll_delivered_by = findViewById(R.id.ll_delivered_by);
        ll_with_sample = findViewById(R.id.ll_with_sample);


        txt_remaining_timer = findViewById(R.id.txt_remaining_timer);
        txt_remaining_time = findViewById(R.id.txt_remaining_time);
        txt_delevered_by_name = findViewById(R.id.txt_delevered_by_name);
        txt_order_discription = findViewById(R.id.txt_order_discription);
        txt_order_client_name = findViewById(R.id.txt_order_client_name);
        txt_order_client_number = findViewById(R.id.txt_order_client_number);
        txt_order_client_with_sample = findViewById(R.id.txt_order_client_with_sample);
        txt_order_client_address = findViewById(R.id.txt_order_client_address);
        txt_order_create_date_value = findViewById(R.id.txt_order_create_date_value);
        txt_delevered_date = findViewById(R.id.txt_delevered_date);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);
        img_pdf_view = findViewById(R.id.img_pdf_view);
        delivered_by_sign = findViewById(R.id.delivered_by_sign);

        ll_finish_order = findViewById(R.id.ll_finish_order);
        txt_finish_order = findViewById(R.id.txt_finish_order);


        img_back.setOnClickListener(this);
        txt_finish_order.setOnClickListener(this);
        img_pdf_view.setOnClickListener(this);

        density = getResources().getDisplayMetrics().density;

        viewpager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);

        // The extras drive the whole display. set_values runs only when extras exist, so without
        // them the views keep their layout defaults and no countdown starts.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            str_client_name = extras.getString("client_name");
            str_client_mobile_number = extras.getString("client_mobile_number");
            str_With_sample = extras.getString("with_sample");
            str_Photo_urls = extras.getString("photo_urls");
            str_Client_address = extras.getString("client_address");
            str_Order_id = extras.getString("Order_id");
            str_Client_id = extras.getString("Client_id");
            str_client_discription = extras.getString("client_discription");
            delevered_by_name = extras.getString("delevered_by_name");
            received_by_sign = extras.getString("received_by_sign");
            order_craeted_date = extras.getString("order_craeted_date");
            order_delivered_date = extras.getString("order_delivered_date");
            order_status = extras.getString("order_status");
            // If this key is missing, the field becomes null. set_values then treats it like a
            // delivered order and hides the countdown row.
            is_delivered = extras.getString("is_delivered");
            set_values();
        }


        txt_header.setText(getResources().getString(R.string.order_details));

        // Only staff see the finish-order row. This runs after set_values, so the role decides
        // that row's visibility regardless of the order data.
        if (Str_Role.equalsIgnoreCase(SIO_Constants.KEY_ROLE_STAFF)) {
            ll_finish_order.setVisibility(View.VISIBLE);
        } else {

            ll_finish_order.setVisibility(View.GONE);
        }


    }

    /**
     * Timestamps arrive as seconds since the epoch and are multiplied by 1000 for Calendar's
     * milliseconds. For example, 1500 seconds becomes 1,500,000 ms. The date is formatted in the
     * device's default time zone.
     */
    private String getDate(long time_stamp) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time_stamp * 1000L);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as getDate, but adds the time of day on a
     * 24-hour clock.
     */
    private String getDate_time(long time_stamp) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time_stamp * 1000L);
        String date = DateFormat.format("dd-MM-yyyy HH:mm:ss", cal).toString();
        return date;
    }

    /**
     * Fills each view from the extras and switches rows on or off. The creation date is parsed
     * before the try block, so order_craeted_date must hold a whole number of seconds.
     */
    private void set_values() {
        String str_order_create_date_value = getDate_time(Long.parseLong(order_craeted_date));
        txt_order_client_name.setText(str_client_name);
        txt_order_client_number.setText(str_client_mobile_number);

        // An address that trims to exactly four commas hides the address row. Any other text is
        // shown as given.
        if (str_Client_address.trim().equalsIgnoreCase(",,,,")) {
            ll_address.setVisibility(View.GONE);
        } else {
            ll_address.setVisibility(View.VISIBLE);
            txt_order_client_address.setText(str_Client_address);
        }

        txt_order_discription.setText(str_client_discription);
        txt_order_create_date_value.setText(str_order_create_date_value);

        // The delivered-date row appears only for a non-null, non-empty value. That value is also
        // in seconds and is formatted like the creation date.
        if (order_delivered_date != null && !order_delivered_date.equalsIgnoreCase("")) {
            String delevered_date = getDate_time(Long.parseLong(order_delivered_date));
            ll_delivered_date.setVisibility(View.VISIBLE);
            txt_delevered_date.setText(delevered_date);
        } else {
            ll_delivered_date.setVisibility(View.GONE);

        }

        if (delevered_by_name != null && !delevered_by_name.equalsIgnoreCase("")) {
            ll_delivered_by.setVisibility(View.VISIBLE);
            txt_delevered_by_name.setText(delevered_by_name);
        } else {
            ll_delivered_by.setVisibility(View.GONE);

        }

        // A with_sample value of exactly "1" shows the row with a checked checkbox that cannot be
        // clicked. Any other value hides the label, the checkbox and the row.
        if (str_With_sample.equalsIgnoreCase("1")) {
            ll_with_sample.setVisibility(View.VISIBLE);
            txt_order_client_with_sample.setVisibility(View.VISIBLE);
            txt_order_client_with_sample.setText(getResources().getString(R.string.with_sample));
            checkbox_with_sample.setVisibility(View.VISIBLE);
            checkbox_with_sample.setChecked(true);
            checkbox_with_sample.setClickable(false);

        } else {
            ll_with_sample.setVisibility(View.GONE);
            checkbox_with_sample.setVisibility(View.GONE);
            txt_order_client_with_sample.setVisibility(View.GONE);
        }


        // One try block covers the gallery, the signature and the countdown. If the photo JSON is
        // malformed, the exception is logged and the signature and countdown steps below it are
        // skipped.
        try {

            // A plain URL is a PDF report, otherwise a JSON array of photos
            if (str_Photo_urls.startsWith("https://")) {
                viewpager.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                img_pdf_view.setVisibility(View.VISIBLE);
            } else {
                img_pdf_view.setVisibility(View.GONE);
                viewpager.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.VISIBLE);
                photo_array = new ArrayList<>();
                // Each array element must be an object with an "image_url" key. A missing key
                // makes getString throw, which ends the outer try. For example,
                // [{"image_url":"u1"},{"image_url":"u2"}] gives two pages.
                JSONArray jsonData_ary = new JSONArray(str_Photo_urls);
                for (int i = 0; i < jsonData_ary.length(); i++) {
                    JSONObject value = jsonData_ary.getJSONObject(i);
                    String str_image_url = value.getString("image_url");
                    photo_array.add(str_image_url);
                    Log.e("str_image_url", "" + str_image_url);

                }


                try {
                    adapter = new Order_Details_Activity.ViewPagerAdapter(this, photo_array);
                    viewpager.setAdapter(adapter);
                    indicator.setViewPager(viewpager);
                    // Sizes are scaled by screen density to turn dp into pixels. With a density of
                    // 2, the radius is 10 px and the stroke is 2 px.
                    indicator.setRadius(5 * density);

                    indicator.setPageColor(getResources().getColor(R.color.bg_main_color));
                    indicator.setFillColor(getResources().getColor(R.color.bg_white_color));
                    indicator.setStrokeColor(getResources().getColor(R.color.bg_main_color));
                    indicator.setStrokeWidth(1 * density);
                } catch (Exception e) {
                    Log.e("received_by_sign", " " + e.toString());
                }
            }

            // The signature row is shown only when the sign value is non-null and non-empty.
            // Picasso shows the placeholder while it loads the URL and the error image if the load
            // fails.
            if (received_by_sign != null && !received_by_sign.equalsIgnoreCase("")) {

                ll_sign_received_by.setVisibility(View.VISIBLE);
                try {
                    if (TextUtils.isEmpty(received_by_sign)) {
                        delivered_by_sign.setImageResource(R.mipmap.placeholder);
                    } else {
                        Log.e("received_by_sign", "" + received_by_sign);

                        Picasso.get().load(received_by_sign).placeholder(R.mipmap.placeholder).error(R.mipmap.error).into(delivered_by_sign);
                    }
                } catch (Exception e) {
                    Log.e("Exception", "" + e.toString());
                }
            } else {
                ll_sign_received_by.setVisibility(View.GONE);
            }


            // Staff never see the countdown. Other users see it only while is_delivered is
            // non-empty and not "1".
            if (Str_Role.equalsIgnoreCase(SIO_Constants.KEY_ROLE_STAFF)) {

                ll_remaining_time.setVisibility(View.GONE);
            } else {
                if(!TextUtils.isEmpty(is_delivered) && !is_delivered.equalsIgnoreCase("1")){
                calendar_exp_delivery = Calendar.getInstance();
                // Creation seconds are converted to milliseconds before they go into the Calendar.
                long time_stamp_value = Long.parseLong(order_craeted_date);
                time_stamp_value = time_stamp_value * 1000L;
                Log.e("order_craeted_date ", "" + order_craeted_date);
                Log.e("time_stamp_value ", "" + time_stamp_value);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time_stamp_value);

                // Expected delivery = creation time + delivery hours
                calendar_exp_delivery.setTimeInMillis(time_stamp_value);
                // Adding to HOUR_OF_DAY carries over into the following days. For example, with a
                // creation time T ms and delivery_time 23, the expected delivery is T plus
                // 82,800,000 ms.
                calendar_exp_delivery.add(Calendar.HOUR_OF_DAY, delivery_time);
                Log.e("time_stamp_value ", "" + time_stamp_value);

                // The first tick is posted with zero delay, so the timer text is filled on the
                // next pass of the main looper.
                remaining_time_for_delevered();
                ll_remaining_time.setVisibility(View.VISIBLE);

                }else {

                    ll_remaining_time.setVisibility(View.GONE);

                }
            }


        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }

    }

    /**
     * Builds one page per URL in the list. It is an inner class so that it can call the activity's
     * startActivity. The root of R.layout.item must be a RelativeLayout, because isViewFromObject
     * and destroyItem cast the page to that type.
     */
    class ViewPagerAdapter extends PagerAdapter {

        Context context;
        int position = 3;
        LayoutInflater inflater;
        ArrayList<String> photo_array;


        public ViewPagerAdapter(Order_Details_Activity mainActivity, ArrayList<String> photo_array) {

            this.context = mainActivity;
            this.photo_array = photo_array;

        }

        @Override
        public int getCount() {
            // An empty list gives a pager with no pages.
            return photo_array.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key object for each page is the page view itself, as instantiateItem returns it,
            // so this is an identity check.
            return view == ((RelativeLayout) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item, container, false);

            ImageView ima1 = view.findViewById(R.id.ima1);
            try {
                // Exceptions thrown while building the request are logged. A failed download shows
                // the error image instead.
                Picasso.get().load(photo_array.get(position)).placeholder(R.mipmap.placeholder).error(R.mipmap.error).into(ima1);
            } catch (Exception e) {
                Log.e("Exception", "" + e.toString());
            }

            // A tap opens the full-image screen with the whole list and the tapped index, which
            // that screen uses as its starting page.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Order_View_Full_Image_Activity.class);
                    intent.putStringArrayListExtra("photo_array", photo_array);
                    intent.putExtra("photo_position", position);
                    startActivity(intent);
                }
            });
            ((ViewPager) container).addView(view, 0);

            // The returned view serves as the page's key object for isViewFromObject and
            // destroyItem.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // remove a page
            ((ViewPager) container).removeView((RelativeLayout) object);
        }


    }


    // Updates the remaining-time display every second
    private void remaining_time_for_delevered() {
        // A Handler created here binds to the main thread's looper, so the runnable may update
        // views directly.
        handler_deliveryCountdown = new Handler();

        runnable_deliveryCountdown = new Runnable() {

            @Override
            public void run() {
                // The runnable reposts itself first, so the next tick is scheduled even if the
                // update below throws. It keeps ticking every second, even after the order is
                // late, until onDestroy removes it.
                handler_deliveryCountdown.postDelayed(this, 1000);


                Calendar calendar_current = Calendar.getInstance();

                long time_stamp_value_delivery = calendar_exp_delivery.getTimeInMillis();
                Log.e("time_stamp_value_delivery ", "" + time_stamp_value_delivery);

                long time_stamp_value_curent = calendar_current.getTimeInMillis();
                Log.e("time_stamp_value_current ", "" + time_stamp_value_curent);

                long difference = 0;
                boolean delay = false;
                // The difference is the absolute gap, and delay becomes true once the current time
                // passes the expected one. For example, with an expected time of 10,000 ms, a
                // current time of 4,000 gives 6,000 and no delay, while 12,000 gives 2,000 with a
                // delay.
                if (time_stamp_value_curent > time_stamp_value_delivery) {
                    delay = true;
                    difference = (time_stamp_value_curent - time_stamp_value_delivery);
                } else {
                    difference = (time_stamp_value_delivery - time_stamp_value_curent);

                }

                Log.e("difference ", "" + difference);
                Log.e("delay ", "" + delay);
                try {

                    // Once the order is late, the timer is cleared and the message turns red and
                    // underlined. The same tap listener is set again on every tick.
                    if (delay) {

                        txt_remaining_timer.setText("");
                        txt_remaining_timer.setTextColor(getResources().getColor(R.color.red_color));
                        txt_remaining_time.setPaintFlags(txt_remaining_time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        txt_remaining_time.setText(getResources().getString(R.string.please_call_RenreVo_more_details));
                        txt_remaining_time.setTextColor(getResources().getColor(R.color.red_color));
                        txt_remaining_time.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // ACTION_DIAL opens the dialer with the number filled in. It
                                    // does not place the call itself.
                                    Intent phone_intent = new Intent(Intent.ACTION_DIAL);
                                    phone_intent.setData(Uri.parse("tel:" + "+15550100000"));
                                    startActivity(phone_intent);
                                } catch (Exception e) {
                                    Log.e("txt_remaining_time ACTION_DIAL ", "" + e.toString());
                                }
                            }
                        });

                    } else {

                        // Milliseconds are cut down to whole seconds, so 6,500 ms becomes 6. The
                        // text colours are reset to black on every tick in case they were changed.
                        long diffInSeconds = difference / 1000L;
                        Log.e("diffInSeconds ", "" + diffInSeconds);

                        String leftTime_remaing_time = SIO_Constants.convertSecondsToHMmSs(diffInSeconds);

                        txt_remaining_timer.setText(leftTime_remaing_time);

                        txt_remaining_time.setText(getResources().getString(R.string.your_order_will_delivered));
                        txt_remaining_time.setTextColor(getResources().getColor(R.color.text_black_color));
                        txt_remaining_timer.setTextColor(getResources().getColor(R.color.text_black_color));

                    }
                } catch (Exception e) {
                    Log.e("Exception", "" + e.toString());
                }


            }
        };

        handler_deliveryCountdown.postDelayed(runnable_deliveryCountdown, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields stay null when the countdown never started, for staff or for delivered
        // orders, so there is nothing to remove in that case.
        if (handler_deliveryCountdown != null && runnable_deliveryCountdown != null) {
            handler_deliveryCountdown.removeCallbacks(runnable_deliveryCountdown);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The finish row is hidden only when the signature screen returns RESULT_OK with a
        // "result" of "completed", ignoring case. Any other outcome leaves the row as it is.
        if (requestCode == SIGN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        String Str_result = data.getStringExtra("result");
                        if (!TextUtils.isEmpty(Str_result)) {
                            if (Str_result.equalsIgnoreCase("completed")) {
                                ll_finish_order.setVisibility(View.GONE);
                            }

                        }

                    } catch (Exception ex) {

                    }

                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();

        } else if (v.getId() == R.id.txt_finish_order) {
            // Without a connection, an alert dialog is shown and the signature screen is not
            // opened.
            if (SIO_Constants.isConnectionAvailable(this)) {
                Intent client_sign = new Intent(getApplicationContext(), Client_Sign_Activity.class);
                client_sign.putExtra("Client_id", str_Client_id);
                client_sign.putExtra("Order_id", str_Order_id);
                client_sign.putExtra("Order_id", str_Order_id);
                client_sign.putExtra("Order_id", str_Order_id);


                startActivityForResult(client_sign, SIGN_REQUEST_CODE);


            } else {
                Constant_Data.showAlertDialogInterNet(this);


            }


        }else if (v.getId() == R.id.img_pdf_view) {

            Intent intent = new Intent(this, PDFViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("pdf_url", str_Photo_urls);
            bundle.putBoolean("is_reported", false);
            bundle.putString("client_number", str_client_mobile_number);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
