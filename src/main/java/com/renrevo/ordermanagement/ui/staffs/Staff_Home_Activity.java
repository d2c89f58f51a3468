/*
 * Staff home screen that opens the pending-orders list when a connection is available and shows
 * the no-internet dialog otherwise. If no user name is cached in preferences, it queries the USER
 * collection for the signed-in user's document not marked deleted and stores its user_name under
 * "USER_NAME". Once a name is stored, later launches skip the query.
 */
package com.renrevo.ordermanagement.ui.staffs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.ui.orders.Orders_Pending_List_Activity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

public class Staff_Home_Activity extends AppCompatActivity implements View.OnClickListener {
    private TextView txt_pending_orders;
    private SharedPreferenceUtils shiv_pref;
    private FirebaseFirestore firestore;
    private FirebaseAuth mFirebaseAuth;
    private String User_UUId = null, str_user_name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_home);
        shiv_pref = SharedPreferenceUtils.getInstance(Staff_Home_Activity.this);
        // A cached name means the lookup has already succeeded once, so only a null name triggers
        // get_User_Data.
        str_user_name = shiv_pref.getString("USER_NAME", null);
        firestore = FirebaseFirestore.getInstance();
        mFirebaseAuth = FirebaseAuth.getInstance();
        txt_pending_orders = findViewById(R.id.txt_pending_orders);
        txt_pending_orders.setOnClickListener(this);
        if (str_user_name == null) {
            get_User_Data();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_pending_orders) {
            if (SIO_Constants.isConnectionAvailable(this)) {
                // Connectivity is checked at tap time, and the list screen opens only when the
                // check passes.
                startActivity(new Intent(this, Orders_Pending_List_Activity.class));
            } else {
                Constant_Data.showAlertDialogInterNet(Staff_Home_Activity.this);
            }
        }
    }

    private void get_User_Data() {
        // Firebase id of the current sign-in; the query matches it against the stored user id
        // field.
        User_UUId = mFirebaseAuth.getUid();
        firestore.collection(Constant_Data.USER)
                .whereEqualTo(Constant_Data.USER_ID, User_UUId)
                .whereEqualTo(Constant_Data.IS_DELETED, "0")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            // Zero matches leave the name uncached, so the query runs again on the
                            // next launch; with several matches, the last one's name is kept.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                String User_id = document.getData().get("user_id").toString();
                                // toString on the field requires each matched document to have
                                // user_name set.
                                String User_name = document.getData().get("user_name").toString();
                                shiv_pref.putString("USER_NAME", User_name);
                            }
                        } else {
                            // A failed query only logs; the name stays uncached, and the next
                            // onCreate tries again.
                            Log.e("task_fail", "Error getting documents.", task.getException());
                        }
                    }
                });
    }
}
