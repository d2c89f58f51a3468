/*
 * Home screen that opens the client, staff and order lists and, on each launch, keeps a few
 * preference values current. It compares a stored date with today's to record whether this is the
 * first launch of the day, and stores the current time. On API 23 and above it asks for storage
 * permissions not yet granted. After onCreate, a posted task fetches Remote Config and stores the
 * delivery default time as an int preference, falling back to
 * SIO_Constants.HOURS_FOR_DELVERY_DEFAULT when the value is empty or not a number.
 */
package com.renrevo.ordermanagement.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.ui.clients.Client_List_Activity;
import com.renrevo.ordermanagement.ui.orders.Orders_List_Activity;
import com.renrevo.ordermanagement.ui.staffs.Staff_List_Activity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txt_clients_title, txt_staffs_title, txt_orders_title;
    /**
     * Shared by onCreate and the Remote Config callback; displayWelcomeMessage writes through it,
     * so it must be assigned before the fetch completes.
     */
    private SharedPreferenceUtils shiv_pref;
    private boolean is_Get_Data;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Even with a zero delay the task waits for the main looper, so it runs after onCreate
        // returns and shiv_pref below is already assigned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                set_up_FirebaseRemoteConfig();
            }
        }, 0);

        txt_clients_title = findViewById(R.id.txt_clients_title);
        txt_staffs_title = findViewById(R.id.txt_staffs_title);
        txt_orders_title = findViewById(R.id.txt_orders_title);

        txt_clients_title.setOnClickListener(this);
        txt_staffs_title.setOnClickListener(this);
        txt_orders_title.setOnClickListener(this);

        shiv_pref = SharedPreferenceUtils.getInstance(MainActivity.this);
        String str_current_date = shiv_pref.getString("CURRENT_DATE");

        // Read before the update below, so this holds the flag written by the previous launch, not
        // today's.
        is_Get_Data = shiv_pref.getBoolean("GET_DATA");

        Calendar calendar_current = Calendar.getInstance();
        long time_stamp = calendar_current.getTimeInMillis();

        String str_current_date_today = SIO_Constants.yyyy_MM_dd.format(calendar_current.getTime());

        Log.e(" str_current_date_today ", "" + str_current_date_today);

        // A stored date equal to today's means a later launch today, so GET_DATA becomes false. An
        // empty stored date or a different day stores today's date and sets GET_DATA true.
        if (!TextUtils.isEmpty(str_current_date) && str_current_date.equalsIgnoreCase(str_current_date_today)) {
            Log.e("else str_current_date ", "" + str_current_date);
            shiv_pref.putBoolean("GET_DATA", false);
        } else {

            if (!TextUtils.isEmpty(str_current_date)) {
                Log.e("if str_current_date ", "" + str_current_date);
            }

            shiv_pref.putString("CURRENT_DATE", str_current_date_today);
            shiv_pref.putBoolean("GET_DATA", true);
        }

        // Milliseconds since the epoch, saved as text.
        shiv_pref.putString("KEY_Curr_Timestamp", String.valueOf(time_stamp));

        // Runtime permissions start at API 23, the first level above LOLLIPOP_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Constant_Data.hasPermissions(MainActivity.this, Constant_Data.Storage_requiredPermissions)) {
                // Marshmallow+
                record_storege_permission();
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.txt_clients_title) {
            startActivity(new Intent(MainActivity.this, Client_List_Activity.class));
        } else if (v.getId() == R.id.txt_staffs_title) {
            startActivity(new Intent(MainActivity.this, Staff_List_Activity.class));
        } else if (v.getId() == R.id.txt_orders_title) {
            startActivity(new Intent(MainActivity.this, Orders_List_Activity.class));
        }
    }

    /**
     * Asks for both storage permissions in one dialog, listing only those not yet held. The result
     * arrives in onRequestPermissionsResult with code REQUEST_CODE_ASK_Storage_PERMISSIONS.
     */
    private void record_storege_permission() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Constant_Data.hasPermissions(MainActivity.this, Constant_Data.Storage_requiredPermissions)) {

                List<String> permissionsNeeded = new ArrayList<String>();

                final List<String> permissionsList = new ArrayList<String>();
                // addPermission appends the permission to permissionsList when it is not granted.
                // It returns false when it is missing and no rationale should be shown, which adds
                // the name to permissionsNeeded.
                if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE, MainActivity.this))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

                if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE, MainActivity.this))
                    permissionsNeeded.add("READ_EXTERNAL_STORAGE");

                // Nothing is requested when both permissions are already granted; otherwise
                // exactly the missing ones in permissionsList are requested.
                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                Constant_Data.REQUEST_CODE_ASK_Storage_PERMISSIONS);
                        return;
                    }
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            Constant_Data.REQUEST_CODE_ASK_Storage_PERMISSIONS);
                    return;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == Constant_Data.REQUEST_CODE_ASK_Storage_PERMISSIONS) {

            // Both start as granted so that a permission left out of the request because it was
            // already held does not count as denied. For example, if only READ was requested and
            // refused, WRITE stays granted and READ becomes denied.
            Map<String, Integer> perms1 = new HashMap<String, Integer>();
            // initial
            perms1.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms1.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // Entries from the dialog overwrite the defaults; permissions and grantResults are
            // paired by index.
            for (int i = 0; i < permissions.length; i++)
                perms1.put(permissions[i], grantResults[i]);

            boolean is_WRITE_EXTERNAL_STORAGE = perms1.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean is_READ_EXTERNAL_STORAGE = perms1.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (is_WRITE_EXTERNAL_STORAGE && is_READ_EXTERNAL_STORAGE) {

            } else {
                // Permission Denied
            }

        } else {
            // Other request codes are passed to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean addPermission(List<String> permissionsList, String permission, Activity activity) {

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return false;
        }
        // Returns true when the permission is already granted, or when it is missing but a
        // rationale should be shown.
        return true;
    }

    /**
     * Fetch the Remote Config values, activate them and store the delivery default time.
     */
    private void set_up_FirebaseRemoteConfig() {
        try {

            // Get Remote Config instance.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // With developer mode off, the 3600-second branch below is not taken, and values
            // cached less than 43200 seconds ago are reused instead of refetched.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);

            // Set default Remote Config parameter values.
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

            // cacheExpiration is the number of seconds to avoid refetching
            long cacheExpiration = 43200; // 12 hours in seconds

            // If developer mode is enabled fetch more often
            if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 3600;
            }

            // Bound to this activity, so the listener is removed if the activity stops before the
            // fetch finishes.
            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // After config data is successfully fetched, it must be activated before newly fetched
                                // values are returned.
                                mFirebaseRemoteConfig.activateFetched();
                            }
                            // Runs whether or not the fetch succeeded; after a failure getString
                            // returns the previously activated value or the XML default.
                            displayWelcomeMessage();
                        }
                    });

        } catch (Exception e) {
            Log.e("set_up_FirebaseRemoteConfig ", "" + e.toString());
        }

    }

    private void displayWelcomeMessage() {

        try {
            int delivery_default_time;

            // An empty string falls back to the constant, a numeric string is parsed, and anything
            // else throws and is caught below.
            String str_delivery_default_time = mFirebaseRemoteConfig.getString("delivery_default_time");

            if (TextUtils.isEmpty(str_delivery_default_time)) {
                str_delivery_default_time = String.valueOf(SIO_Constants.HOURS_FOR_DELVERY_DEFAULT);
            }
            Log.e("str_delivery_default_time", "" + str_delivery_default_time);

            // Example: "48" is stored as 48, while "2.5" or "abc" throw NumberFormatException and
            // the catch stores HOURS_FOR_DELVERY_DEFAULT instead.
            delivery_default_time = Integer.parseInt(str_delivery_default_time);
            shiv_pref.putInt("delivery_default_time", delivery_default_time);

            Log.e("delivery_default_time", "" + delivery_default_time);
        } catch (Exception e) {
            // Any failure inside the try still leaves the preference set, here to the default.
            shiv_pref.putInt("delivery_default_time", SIO_Constants.HOURS_FOR_DELVERY_DEFAULT);
            Log.e("displayWelcomeMessage ", "" + e.toString());
        }

    }


}
