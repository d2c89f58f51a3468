/*
 * Home screen for a signed-in client user: it finds the Firestore client record behind the account
 * and opens that client's orders, profile or reports. Two chained queries run on creation: first
 * the non-deleted user documents whose user id equals the auth uid, then the non-deleted clients
 * whose mobile equals each user's phone number. The lookups are asynchronous, so client_data stays
 * null until the second one finishes. While it is null, the orders and profile buttons retry the
 * lookup and the reports button does nothing. The user's docref_id and name are cached in shared
 * preferences along the way.
 */
package com.renrevo.ordermanagement.ui.clients;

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
import com.renrevo.ordermanagement.data.Client_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.ui.orders.Specific_Client_Orders_List_Activity;
import com.renrevo.ordermanagement.ui.reports.Reoprt_Activity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

public class Client_Home_Activity extends AppCompatActivity implements View.OnClickListener {

    //**FIREBASE AUTHENTICATION**//
    private FirebaseAuth mFirebaseAuth;

    //**FIREBASE FIRESTORE**//
    private FirebaseFirestore firestore;

    /**
     * User_UUId is read once in onCreate and is the key for get_User_Data; str_user_name holds the
     * name cached by an earlier lookup, or null if none ran yet.
     */
    private String User_UUId=null,str_user_name=null;

    //**TEXTVIEW**//
    private TextView txt_profile,txt_reports,txt_orders;

    /**
     * Null until get_Client_Data finds a match; every button checks it before navigating.
     */
    private Client_Data client_data=null;

    private SharedPreferenceUtils shiv_pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_home);

        shiv_pref = SharedPreferenceUtils.getInstance(Client_Home_Activity.this);
        str_user_name=shiv_pref.getString("USER_NAME",null);

        //**FIREBASE DECLARATION**//
        firestore = FirebaseFirestore.getInstance();

        //**FIREBASE AUTHENTICATION DECLARATION**//
        mFirebaseAuth =FirebaseAuth.getInstance();
        User_UUId=mFirebaseAuth.getUid();

        // Without a connection no lookup runs here; a later tap on orders or profile starts it
        // once a connection is available.
        if (SIO_Constants.isConnectionAvailable(this)) {

            get_User_Data();

        }else {
            Constant_Data.showAlertDialogInterNet(Client_Home_Activity.this);
        }

        //**TEXTVIEW DECLARATION**//
        txt_profile=findViewById(R.id.txt_profile);
        txt_reports=findViewById(R.id.txt_reports);
        txt_orders=findViewById(R.id.txt_orders);

        txt_profile.setOnClickListener(this);
        txt_orders.setOnClickListener(this);
        txt_reports.setOnClickListener(this);


    }



    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.txt_orders){
            if (SIO_Constants.isConnectionAvailable(this)) {
                // If the lookup is unfinished or found nothing, a tap restarts it instead of
                // opening the list, so another tap is needed once the data arrives.
                if(client_data!=null){
                    Intent in = new Intent(Client_Home_Activity.this,Specific_Client_Orders_List_Activity.class);
                    in.putExtra("client_id", client_data.getClient_Doc_ID());
                    in.putExtra("client_name", client_data.getClient_firm_name());
                    startActivity(in);
                }else {
                    get_User_Data();
                }

            }else {
                Constant_Data.showAlertDialogInterNet(Client_Home_Activity.this);
            }
        }else if(v.getId()==R.id.txt_profile){
            if (SIO_Constants.isConnectionAvailable(this)) {
                if(client_data!=null){
                    // Joins the address parts with commas and puts the pincode after a space, e.g.
                    // A, B, Area, City, State 400001; empty parts still leave their comma.
                    String client_street_addesses=client_data.getClient_add_one()+", "+client_data.getClient_add_two()+", "+client_data.getClient_area()+", "+client_data.getClient_city()+", "+client_data.getClient_state()+" "+client_data.getClient_pincode();

                    // The details screen gets each field as a separate string extra, plus the
                    // joined address.
                    Intent in=new Intent(getApplicationContext(),Client_Details_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("client_name",client_data.getClient_name());
                    bundle.putString("client_firm_name",client_data.getClient_firm_name());
                    bundle.putString("client_mobile",client_data.getClient_mobile());
                    bundle.putString("client_phone",client_data.getClient_phone());
                    bundle.putString("client_email",client_data.getClient_email());
                    bundle.putString("client_id",client_data.getClient_Doc_ID());
                    bundle.putString("client_address",client_street_addesses);
                    in.putExtras(bundle);
                    startActivity(in);
                }else {
                    get_User_Data();
                }
            }else {
                Constant_Data.showAlertDialogInterNet(Client_Home_Activity.this);
            }
        }else if(v.getId()==R.id.txt_reports){
            if (SIO_Constants.isConnectionAvailable(this)) {
                // Unlike orders and profile, no retry is started here when client_data is null.
                if(client_data!=null) {
                    Intent intent = new Intent(getApplicationContext(), Reoprt_Activity.class);
                    intent.putExtra("client_id", client_data.getClient_Doc_ID());
                    intent.putExtra("client_name", client_data.getClient_firm_name());
                    startActivity(intent);
                }
            }else {
                Constant_Data.showAlertDialogInterNet(Client_Home_Activity.this);
            }
        }
    }

    /**
     * Each matching document replaces client_data, so with several matches the last one returned
     * wins. Every listed field must be present in the document, since each one is read with
     * toString.
     */
    private void get_Client_Data(String phone_number) {

        firestore.collection(Constant_Data.CLIENT).whereEqualTo(Constant_Data.Client_Mobile,phone_number).whereEqualTo(Constant_Data.IS_DELETED,"0")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {


                                client_data=new Client_Data();

                                client_data.setClient_Doc_ID(document.getId());
                                // The client's user_id, the uid of the user who created it, goes
                                // into Client_ID. The Firestore document id goes into
                                // Client_Doc_ID, and that is the id passed to the other screens.
                                client_data.setClient_ID(document.getData().get("user_id").toString());
                                client_data.setClient_firm_name(document.getData().get("client_firm_name").toString());
                                client_data.setClient_name(document.getData().get("client_name").toString());
                                client_data.setClient_add_one(document.getData().get("client_add_one").toString());
                                client_data.setClient_add_two(document.getData().get("client_add_two").toString());
                                client_data.setClient_area(document.getData().get("client_area").toString());
                                client_data.setClient_city(document.getData().get("client_city").toString());
                                client_data.setClient_state(document.getData().get("client_state").toString());
                                client_data.setClient_pincode(document.getData().get("client_pincode").toString());
                                client_data.setClient_email(document.getData().get("client_email").toString());
                                client_data.setClient_phone(document.getData().get("client_phone").toString());
                                client_data.setClient_mobile(document.getData().get("client_mobile").toString());



                            }
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                        }
                    }
                });
    }


    /**
     * Finds this account's user documents by uid. For each one it starts a client lookup by the
     * stored phone number, which must match the +91-prefixed form that Client_Add_Activity saves
     * for clients.
     */
    private void get_User_Data() {

        firestore.collection(Constant_Data.USER).whereEqualTo(Constant_Data.USER_ID, User_UUId)
                .whereEqualTo(Constant_Data.IS_DELETED,"0")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {

                                String phone_number=document.getData().get("user_phone_number").toString();
                                // Started before the preferences are written; each client query
                                // completes on its own, in no fixed order relative to the others.
                                get_Client_Data(phone_number);

                                String docref_id=document.getData().get("docref_id").toString();
                                document.getData().get("user_id").toString();
                                String user_name=document.getData().get("user_name").toString();

                                // With several matching user documents, the values of the last one
                                // processed remain in preferences.
                                shiv_pref.putString("USER_docref_id",docref_id);
                                shiv_pref.putString("USER_NAME",user_name);
                            }
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                        }
                    }
                });
    }
}
