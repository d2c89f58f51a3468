/*
 * Shows the splash layout for three seconds, then routes on the stored login state. A logged-in
 * user goes to the admin, staff or client home chosen by the saved role, and anyone else goes to
 * the login screen. The route is read from preferences once in onCreate and kept in fields that
 * the delayed task reads. A single Timer runs that task, and back press and destroy both cancel it
 * so no screen opens after the splash has gone.
 */
package com.renrevo.ordermanagement.ui.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.ui.clients.Client_Home_Activity;
import com.renrevo.ordermanagement.ui.login.LoginActivity;
import com.renrevo.ordermanagement.ui.main.MainActivity;
import com.renrevo.ordermanagement.ui.staffs.Staff_Home_Activity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.util.Timer;
import java.util.TimerTask;

public class Splash_Activity extends AppCompatActivity {
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Delay in milliseconds before the timer task navigates; 3000 gives three seconds.
     */
    private long SPLASH_DISPLAY_LENGTH = 3000L;
    private SharedPreferenceUtils shiv_pref;
    private String Str_Role = null;
    private boolean Is_Login_Flag = false;
    private String str_package_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API 26 gets the Oreo theme and skips the orientation lock; below 26 the screen is
        // also held in portrait, and above 26 it takes the plain transparent theme with no lock.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setTheme(R.style.Theme_Transparent_Oreos);
        } else {
            setTheme(R.style.Theme_Transparent);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The theme must be set before this call so the inflated layout uses it.
        setContentView(R.layout.activity_splash);
        shiv_pref = SharedPreferenceUtils.getInstance(Splash_Activity.this);
        // Both values are read here, before the timer is scheduled, so the task acts on the state
        // at launch, not on later changes.
        Is_Login_Flag = shiv_pref.getBoolean("is_login", false);
        Str_Role = shiv_pref.getString("KEY_ROLE", null);
        try {
            Bundle bundle = getIntent().getExtras();
        } catch (Exception e) {
            Log.e("bundle:", e.toString());
        }
        // Cancels any earlier timer held by this instance before a new one replaces the field.
        if (timer != null) {
            timer.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside the task ends the timer's thread once this run returns;
                // the task was scheduled once, so no other run is lost.
                if (timer != null) {
                    timer.cancel();
                }
                // With the flag set, the role is matched without regard to case; a null or
                // unmatched role starts no screen and does not finish the splash.
                if (Is_Login_Flag) {
                    if (Str_Role != null && Str_Role.equalsIgnoreCase(SIO_Constants.KEY_ROLE_ADMIN)) {
                        Intent i1 = new Intent(Splash_Activity.this, MainActivity.class);
                        startActivity(i1);
                        finish();
                    } else if (Str_Role != null && Str_Role.equalsIgnoreCase(SIO_Constants.KEY_ROLE_STAFF)) {
                        Intent i1 = new Intent(Splash_Activity.this, Staff_Home_Activity.class);
                        startActivity(i1);
                        finish();
                    } else if (Str_Role != null && Str_Role.equalsIgnoreCase(SIO_Constants.KEY_ROLE_CLIENT)) {
                        Intent i1 = new Intent(Splash_Activity.this, Client_Home_Activity.class);
                        startActivity(i1);
                        finish();
                    }
                } else {
                    // Not logged in: open login and finish so back does not return to the splash.
                    Intent i = new Intent(Splash_Activity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, SPLASH_DISPLAY_LENGTH);
    }

    private void get_token() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.e("getInstanceId failed", "" + task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        Log.e("token", "" + token);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the pending navigation so leaving by back does not open a home or login screen
        // when the delay ends.
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same guard for any other teardown, such as the system destroying the activity before the
        // three seconds pass.
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }
}
