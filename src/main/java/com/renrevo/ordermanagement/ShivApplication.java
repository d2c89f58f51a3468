/*
 * Sets up Firebase when the process starts and keeps a static reference to itself for code that
 * has no Context. It also creates one Volley queue on the first request and reuses it for every
 * later request.
 */
package com.renrevo.ordermanagement;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;

/**
 * The app's Application: starts Firebase and holds the one Volley request queue.
 */
public class ShivApplication extends Application {

    private static ShivApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FirebaseApp.initializeApp(this);
    }

    /**
     * Returns null if called before onCreate has run, because mInstance is only set there.
     */
    public static synchronized ShivApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built from the application context, so it never holds on to an activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }
}
