package com.renrevo.ordermanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part shared by the tests: the manifest's Picasso provider, preferences bound to this test's
 * app, and helpers to drive the main looper and read the Firestore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ShivApplication app;
    protected SharedPreferenceUtils prefs;
    protected FirebaseFirestore db;

    @Before
    public void setUpHost() {
        app = (ShivApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renrevo.ordermanagement.com.squareup.picasso");
        prefs = new SharedPreferenceUtils(app);
        db = FirebaseFirestore.getInstance();
        ShadowLog.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The stored fields of one document, or null.
     */
    protected Map<String, Object> doc(String collection, String id) {
        for (QueryDocumentSnapshot document : db.collection(collection).get().getResult()) {
            if (document.getId().equals(id)) {
                return document.getData();
            }
        }
        return null;
    }

    protected int count(String collection) {
        return db.collection(collection).get().getResult().size();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String startedClass(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The code the Auth stand-in logged for this number.
     */
    protected static String sentCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            if (item.msg.startsWith("Verification code for " + phone + ": ")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }

    protected static AlertDialog latestAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    protected static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    protected static void log(String message) {
        Log.i("AppTest", message);
    }
}
