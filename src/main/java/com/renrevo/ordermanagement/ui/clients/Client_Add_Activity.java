/*
 * Adds a new client record to Firestore or edits an existing one from a single form. onCreate
 * reads the optional client_update and client_object extras. client_object is a JSON list whose
 * first Client_Data fills the form and supplies the document id, and client_update switches the
 * labels and locks the mobile field. On save, onClick validates the fields and then either updates
 * that document directly, or checks for a client with the same prefixed mobile; if there is none,
 * it writes the client and then a matching client-role user document. A shared progress bar wraps
 * each network step, and the screen finishes after the last successful write.
 */
package com.renrevo.ordermanagement.ui.clients;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeevandeshmukh.glidetoastlib.GlideToast;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Client_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Client_Add_Activity extends AppCompatActivity implements View.OnClickListener {

    //**FIREBASE FIRESTORE**//
    private FirebaseFirestore firestore;
    /**
     * Reused for whichever document the latest write targets: the existing client on update, the
     * new client on add, then the new user document.
     */
    private DocumentReference mdocRef;

    //**FIREBASE AUTHENTICATION**//
    private FirebaseAuth mFirebaseAuth;

    /**
     * Filled from the signed-in user's uid just before a new client is written, and stored as that
     * client's user_id.
     */
    private String User_UUId=null;

    //**TEXTVIEW**//
    private TextView txt_header,txt_add_title;

    //**EDITTEXT**//
    private EditText input_company_name,input_client_name,input_add_1,input_add_2,input_area,input_zipcode,input_city,input_state,
            input_client_mobile,input_client_email,input_client_phone;

    //**LINEARLAYOUT**//
    private LinearLayout ll_add;

    //**IMAGEVIEW**//
    private ImageView img_add,img_back;

    /**
     * client_document_id is set only by set_update_client_data, so update mode needs the
     * client_object extra as well; is_client_update must equal client_update, ignoring case, to
     * select update mode.
     */
    private String client_document_id=null,is_client_update=null,str_client_object=null;
    private ArrayList<Client_Data> client_dataArrayList;
    /**
     * Passed as the duration argument of every GlideToast shown on this screen.
     */
    public static int LENGTHTOOLONG = 3000;
    private boolean is_exits=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);

        //**FIREBASE DECLARATION**//
        firestore = FirebaseFirestore.getInstance();
        //**FIREBASE AUTHENTICATION DECLARATION**//
        mFirebaseAuth =FirebaseAuth.getInstance();

        ///**TEXTVIEW DECLARATION**//
        txt_header=findViewById(R.id.txt_header);
        txt_add_title=findViewById(R.id.txt_add_title);

        ///**LINEARLAYOUT DECLARATION**//
        ll_add=findViewById(R.id.ll_add);

        ///**IMAGEVIEW DECLARATION**//
        img_add=findViewById(R.id.img_add);
        img_back=findViewById(R.id.img_back);

        ///**EDITTEXT DECLARATION**//
        input_company_name=findViewById(R.id.input_company_name);
        input_client_name=findViewById(R.id.input_client_name);
        input_add_1=findViewById(R.id.input_add_1);
        input_add_2=findViewById(R.id.input_add_2);
        input_area=findViewById(R.id.input_area);
        input_zipcode=findViewById(R.id.input_zipcode);
        input_city=findViewById(R.id.input_city);
        input_state=findViewById(R.id.input_state);
        input_client_mobile=findViewById(R.id.input_client_mobile);
        input_client_email=findViewById(R.id.input_client_email);
        input_client_phone=findViewById(R.id.input_client_phone);

        // Both extras are optional; with no extras the screen stays in add mode with empty fields.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            is_client_update = bundle.getString("client_update");
            str_client_object = bundle.getString("client_object");
        }
        // The TypeToken makes Gson build a list of Client_Data rather than generic maps; only
        // element 0 is used afterwards.
        if(str_client_object!=null){
            Gson gsonn = new Gson();
            client_dataArrayList = new ArrayList<>();
            Type type = new TypeToken<ArrayList<Client_Data>>() {}.getType();
            client_dataArrayList=gsonn.fromJson(str_client_object, type);
            set_update_client_data();
        }
        // The mode depends only on the client_update extra, not on whether client_object was
        // supplied.
        if (is_client_update!=null && is_client_update.equalsIgnoreCase("client_update")){
            txt_header.setText(getString(R.string.update_client));
            txt_add_title.setText(getString(R.string.update_button));

            // The mobile cannot be edited in update mode. The duplicate check that keys on it runs
            // only when adding, and Update_Client_data writes the field's value back.
            input_client_mobile.setEnabled(false);
        }else {
            txt_header.setText(getString(R.string.add_client));
            txt_add_title.setText(getString(R.string.save_title));

            input_client_mobile.setEnabled(true);

        }
        // The add icon is hidden in both modes; saving goes through clicks on the ll_add layout
        // instead.
        img_add.setVisibility(View.GONE);

        ll_add.setOnClickListener(this);
        img_back.setOnClickListener(this);


    }

    /**
     * Copies the first parsed client into the form and keeps its document id for
     * Update_Client_data. The company name is shown uppercased, the same way onClick saves it.
     */
    private void set_update_client_data() {

        client_document_id=client_dataArrayList.get(0).getClient_Doc_ID();
        input_company_name.setText(client_dataArrayList.get(0).getClient_firm_name().toUpperCase());
        input_client_name.setText(client_dataArrayList.get(0).getClient_name());
        input_add_1.setText(client_dataArrayList.get(0).getClient_add_one());
        input_add_2.setText(client_dataArrayList.get(0).getClient_add_two());
        input_area.setText(client_dataArrayList.get(0).getClient_area());
        input_zipcode.setText(client_dataArrayList.get(0).getClient_pincode());
        input_city.setText(client_dataArrayList.get(0).getClient_city());
        input_state.setText(client_dataArrayList.get(0).getClient_state());

        // Stored numbers carry the +91 prefix, and stripping it leaves the 10 characters the
        // validator expects, e.g. +919876543210 becomes 9876543210. replace removes every
        // occurrence, not only a leading one.
        String client_mobile=client_dataArrayList.get(0).getClient_mobile().replace("+91","");

        input_client_mobile.setText(client_mobile);
        input_client_email.setText(client_dataArrayList.get(0).getClient_email());
        input_client_phone.setText(client_dataArrayList.get(0).getClient_phone());



    }

    @Override
    public void onClick(View v) {
        // Validation stops at the first failing rule: empty company name, then empty mobile, then
        // a mobile that is not exactly 10 characters after trimming. Only a form that passes all
        // three reaches the save.
        if(v.getId()==R.id.ll_add){
            String str_company_name = input_company_name.getText().toString().trim().toUpperCase();
            String str_client_name = input_client_name.getText().toString().trim();
            String str_add_1 = input_add_1.getText().toString().trim();
            String str_add_2 = input_add_2.getText().toString().trim();
            String str_area = input_area.getText().toString().trim();
            String str_pincode = input_zipcode.getText().toString().trim();
            String str_city = input_city.getText().toString().trim();
            String str_state = input_state.getText().toString().trim();
            String str_client_mobile = input_client_mobile.getText().toString().trim();
            String str_client_email = input_client_email.getText().toString().trim();
            String str_client_phone = input_client_phone.getText().toString().trim();
            if(str_company_name.toString().trim().length()==0){
                new GlideToast.makeToast(Client_Add_Activity.this,getString(R.string.enter_compny_name),LENGTHTOOLONG,GlideToast.FAILTOAST,GlideToast.TOP,R.mipmap.ic_launcher,"#ffffff").show();
            }else if(str_client_mobile.trim().length()==0){
                new GlideToast.makeToast(Client_Add_Activity.this,getString(R.string.enter_mobile_number_),LENGTHTOOLONG,GlideToast.FAILTOAST,GlideToast.TOP,R.mipmap.ic_launcher,"#ffffff").show();
            }
            else if(str_client_mobile.length()!=10){
                new GlideToast.makeToast(Client_Add_Activity.this,getString(R.string.valid_mobile_number_with),LENGTHTOOLONG,GlideToast.FAILTOAST,GlideToast.TOP,R.mipmap.ic_launcher,"#ffffff").show();
            }
            else {


                try {
                    // Without a connection only the internet alert is shown, and no progress bar
                    // is opened.
                    if (SIO_Constants.isConnectionAvailable(this)) {
                        // Opened here for both paths; each later success or failure callback
                        // dismisses it, and Add_Client and add_client_as_user open it again before
                        // their own writes.
                        Constant_Data.Custom_Progress_bar(this);
                        if (is_client_update!=null && is_client_update.equalsIgnoreCase("client_update")){
                            Update_Client_data(str_company_name.toString(),str_client_name,str_add_1,str_add_2,str_area,str_pincode,str_city,str_state,str_client_mobile,str_client_email,str_client_phone);
                        }else {
                            // New clients go through a duplicate check by mobile before anything
                            // is written.
                            Check_client_exits_or_not(str_company_name.toString(),str_client_name,str_add_1,str_add_2,str_area,str_pincode,str_city,str_state,str_client_mobile,str_client_email,str_client_phone);

                        }
                    }else {
                        Constant_Data.showAlertDialogInterNet(Client_Add_Activity.this);
                    }
                }catch (Exception e){
                }

            }



        }else if(v.getId()==R.id.img_back){
            onBackPressed();
        }

    }

    /**
     * Overwrites only the listed fields of the existing client document; Firestore's update fails
     * if the document no longer exists. user_id and the deleted flag are left as they are. The
     * mobile gets the same +91 prefix used on add, so stored numbers stay comparable with the
     * duplicate query.
     */
    private void Update_Client_data(String company_name, String client_name, String add_one, String add_two, String area, String pincode, String city, String state, String client_mobile, String client_email, String client_phone) {
        // Requires client_document_id, which set_update_client_data fills from the client_object
        // extra.
        mdocRef=firestore.collection(Constant_Data.CLIENT).document(client_document_id);

        Map<String, Object> sendmap = new HashMap<>();
        sendmap.put("client_firm_name",company_name);
        sendmap.put("client_name",client_name);
        sendmap.put("client_add_one",add_one);
        sendmap.put("client_add_two",add_two);
        sendmap.put("client_area",area);
        sendmap.put("client_city",city);
        sendmap.put("client_state",state);
        sendmap.put("client_pincode",pincode);
        sendmap.put("client_email",client_email);
        sendmap.put("client_phone",client_phone);
        sendmap.put("client_mobile","+91"+client_mobile);

        mdocRef.update(sendmap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    Constant_Data.Dismiss_Progress_bar();
                    // Passes the client's document id, which the confirmation popup displays.
                    Created_AlertDialog(client_document_id);

                } catch (Exception e) {
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Constant_Data.Dismiss_Progress_bar();
                new GlideToast.makeToast(Client_Add_Activity.this,e.getMessage(),LENGTHTOOLONG,GlideToast.FAILTOAST,GlideToast.TOP,R.mipmap.ic_launcher,"#ffffff").show();

            }
        });



    }

    /**
     * Shows the update confirmation using the created_popup layout, whose views carry order-style
     * ids; the given id is displayed after a fixed text prefix.
     */
    private  void Created_AlertDialog(String order_id){

        AlertDialog.Builder mBulider;
        FrameLayout container;
        mBulider = new AlertDialog.Builder(Client_Add_Activity.this);
        container = new FrameLayout(this);

        mBulider.setView(container);
        final AlertDialog alertDialog = mBulider.create();

        // Inflating into the container that was set as the dialog's view places the popup content
        // inside the dialog.
        View view = alertDialog.getLayoutInflater().inflate(R.layout.created_popup, container);

        TextView txt_id,txt_order_id,txt_done,txt_order_completed;

        txt_id=view.findViewById(R.id.txt_id);
        txt_order_id=view.findViewById(R.id.txt_order_id);
        txt_order_completed=view.findViewById(R.id.txt_order_completed);
        txt_done=view.findViewById(R.id.txt_done);

        txt_order_completed.setText(getResources().getString(R.string.update_succ));
        txt_id.setText(getResources().getString(R.string.client_id));
        txt_order_id.setText("Shiv-"+order_id);


        // Done is the only way out: it closes the dialog and finishes the activity, returning to
        // the previous screen.
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                finish();
            }
        });

        alertDialog.show();
        // Makes back presses and outside taps unable to dismiss the dialog, leaving Done as the
        // only exit.
        alertDialog.setCancelable(false);

    }

    /**
     * Writes a new client document with a Firestore-generated id, owned by the signed-in user and
     * marked not deleted with IS_DELETED set to "0". On success it chains to add_client_as_user
     * with the same company name and prefixed mobile; on failure it shows the error and stops
     * there.
     */
    private void Add_Client(String str_company_name, String str_client_name, String str_add_1, String str_add_2, String str_area, String str_pincode, String str_city, String str_state, String str_client_mobile, String str_client_email, String str_client_phone) {

        try {
            //**GET LOGIN USER ID**//
            User_UUId = mFirebaseAuth.getUid();
            Constant_Data.Custom_Progress_bar(this);

            // document() with no argument only builds a reference with a new random id; nothing is
            // stored until set is called.
            mdocRef=firestore.collection(Constant_Data.CLIENT).document();

            Map<String, Object> sendmap = new HashMap<>();
            sendmap.put("user_id",User_UUId);
            sendmap.put("client_firm_name",str_company_name);
            sendmap.put("client_name",str_client_name);
            sendmap.put("client_add_one",str_add_1);
            sendmap.put("client_add_two",str_add_2);
            sendmap.put("client_area",str_area);
            sendmap.put("client_city",str_city);
            sendmap.put("client_state",str_state);
            sendmap.put("client_pincode",str_pincode);
            sendmap.put("client_email",str_client_email);
            sendmap.put("client_phone",str_client_phone);
            sendmap.put("client_mobile","+91"+str_client_mobile);
            sendmap.put(Constant_Data.IS_DELETED,"0");

            mdocRef.set(sendmap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void documentReference) {
                    try {
                        Constant_Data.Dismiss_Progress_bar();
                        // The prefix is added again because the parameter holds only the 10
                        // entered characters.
                        add_client_as_user(str_company_name,"+91"+str_client_mobile);
                    } catch (Exception e) {
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    Constant_Data.Dismiss_Progress_bar();
                    new GlideToast.makeToast(Client_Add_Activity.this,e.getMessage(),LENGTHTOOLONG,GlideToast.FAILTOAST,GlideToast.TOP,R.mipmap.ic_launcher,"#ffffff").show();

                }
            });

        } catch (Exception e) {
            Constant_Data.Dismiss_Progress_bar();
            Log.e("Exception", "" + e.toString());
        }


    }

    /**
     * Creates a user document that represents the new client as a user with the client role. The
     * generated id is stored inside the document as docref_id, and user_id is left as an empty
     * string. The activity finishes only after this write succeeds; if it fails, the client
     * document written earlier stays in place.
     */
    private void add_client_as_user(String str_company_name, String str_mobile) {

        try {

            Constant_Data.Custom_Progress_bar(this);

            mdocRef = firestore.collection(Constant_Data.USER).document();

            // A new reference's id is available at once, so it can be embedded in the document
            // before the write.
            String store_docref_id = mdocRef.getId();

            Map<String, Object> sendmap = new HashMap<>();
            sendmap.put("user_id","");
            sendmap.put("user_name",str_company_name);
            sendmap.put("user_phone_number",str_mobile);
            sendmap.put("user_type",SIO_Constants.KEY_ROLE_CLIENT);
            sendmap.put("is_deleted","0");
            sendmap.put("docref_id",store_docref_id);

            mdocRef.set(sendmap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    try {
                        Constant_Data.Dismiss_Progress_bar();
                        finish();
                        Log.e("onSuccess","onSuccess ");
                    } catch (Exception e) {
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("onFailure Exception",""+e.toString());
                    Constant_Data.Dismiss_Progress_bar();
                    new GlideToast.makeToast(Client_Add_Activity.this,e.getMessage(),LENGTHTOOLONG,GlideToast.FAILTOAST,GlideToast.TOP,R.mipmap.ic_launcher,"#ffffff").show();
                }
            });

        } catch (Exception e) {
            Log.e("Exception",""+e.toString());
        }
    }

    /**
     * Looks up clients whose mobile field equals the +91-prefixed number, the same form that
     * Add_Client stores, so a repeated number is found. The query has no IS_DELETED filter, so
     * clients marked as deleted also count as existing. Only an empty result goes on to
     * Add_Client; any match shows the exists toast and closes the progress bar.
     */
    private void Check_client_exits_or_not(String str_company_name, String str_client_name, String str_add_1, String str_add_2, String str_area, String str_pincode, String str_city, String str_state, String str_client_mobile, String str_client_email, String str_client_phone) {

        Log.e("Check_client str_client_mobile ",""+ str_client_mobile);

        String str_full_mobile="+91"+str_client_mobile;

        Log.e("Check_client str_full_mobile ",""+ str_full_mobile);

        firestore.collection(Constant_Data.CLIENT).whereEqualTo(Constant_Data.Client_Mobile,str_full_mobile)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Zero matches means the number is free; one or more matches blocks
                            // the add.
                            if (task.getResult().size() == 0) {
                                Add_Client(str_company_name,str_client_name,str_add_1, str_add_2,str_area,str_pincode,str_city,str_state,str_client_mobile,str_client_email,str_client_phone );
                            } else {
                                new GlideToast.makeToast(Client_Add_Activity.this,getString(R.string.client_exits),LENGTHTOOLONG,GlideToast.FAILTOAST,GlideToast.TOP,R.mipmap.ic_launcher,"#ffffff").show();

                                Constant_Data.Dismiss_Progress_bar();

                            }
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            new GlideToast.makeToast(Client_Add_Activity.this,task.getException().getMessage(),LENGTHTOOLONG,GlideToast.FAILTOAST,GlideToast.TOP,R.mipmap.ic_launcher,"#ffffff").show();
                        }
                    }
                });
    }
}
