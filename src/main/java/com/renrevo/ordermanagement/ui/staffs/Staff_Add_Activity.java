/*
 * Lets an admin enter a staff member's name and ten-digit number, then either save changes to an
 * existing staff record or start phone verification for a new one. An intent carrying "is_update"
 * pre-fills the fields from extras and locks the number, while the header and save action switch
 * to update only when that extra equals "update_staff". In update mode, saving writes name and
 * number to the USER document and shows a confirmation dialog. Otherwise the number is sent for
 * verification, and the callbacks built in onCreate hand name, number, verification id and the
 * add-staff role to VerificationActivity. onClick opens the progress bar, and each result path
 * closes it.
 */
package com.renrevo.ordermanagement.ui.staffs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jeevandeshmukh.glidetoastlib.GlideToast;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.ui.login.VerificationActivity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Staff_Add_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate and passed to every verification request, so it exists before the save
     * button can be tapped.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * update_staff holds the raw "is_update" extra; staff_User_id is the Firestore document id of
     * the staff member being edited.
     */
    private String mVerificationId, update_staff = null, staff_User_id = null;
    private FirebaseFirestore firestore;
    private LinearLayout ll_add;
    private TextView txt_header, txt_add_title;
    private EditText input_staff_name, input_staff_mobile;

    private ImageView img_add, img_back;
    private DocumentReference mdocRef;
    /**
     * Duration argument passed to every GlideToast in this activity.
     */
    public static int LENGTHTOOLONG = 3000;
    private String staff_name = null, staff_mobile_no = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_staff);
        firestore = FirebaseFirestore.getInstance();
        txt_header = findViewById(R.id.txt_header);
        txt_add_title = findViewById(R.id.txt_add_title);
        ll_add = findViewById(R.id.ll_add);
        img_add = findViewById(R.id.img_add);
        img_back = findViewById(R.id.img_back);
        input_staff_name = findViewById(R.id.input_staff_name);
        input_staff_mobile = findViewById(R.id.input_staff_mobile);
        Intent intent = getIntent();
        update_staff = intent.getStringExtra("is_update");
        // Any non-null extra pre-fills and locks the fields, but only the value "update_staff",
        // checked below, makes saving update instead of add.
        if (update_staff != null) {
            staff_User_id = intent.getStringExtra("staff_id");
            staff_name = intent.getStringExtra("staff_name");
            staff_mobile_no = intent.getStringExtra("staff_number");
            input_staff_name.setText(staff_name);
            // Stored numbers carry the "+91" prefix, and removing it leaves the ten digits the
            // length check in onClick expects. The staff_number extra must be present here, since
            // replace is called on it directly.
            staff_mobile_no = staff_mobile_no.replace("+91", "");
            input_staff_mobile.setText(staff_mobile_no);
            // The number is locked while editing, so the update writes back the same number with
            // "+91" added again.
            input_staff_mobile.setEnabled(false);
        } else {
            input_staff_mobile.setEnabled(true);
        }
        try {
            if (update_staff != null && update_staff.equalsIgnoreCase("update_staff")) {
                txt_header.setText(getString(R.string.update_staff));
                txt_add_title.setText(getString(R.string.update_button));
            } else {
                txt_header.setText(getString(R.string.add_staff));
                txt_add_title.setText(getString(R.string.save_title));
            }
        } catch (Exception e) {

        }

        img_add.setVisibility(View.GONE);
        ll_add.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // onVerificationCompleted only logs, and a failure closes the progress bar with its reason;
        // the flow continues only through onCodeSent.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                Log.e("Completed:", "" + phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.e("onVerificationFailed", "" + e.getMessage());
                Constant_Data.Dismiss_Progress_bar();
                new GlideToast.makeToast(Staff_Add_Activity.this, e.getMessage(), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP, R.mipmap.ic_launcher, "#ffffff").show();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {

                } else if (e instanceof FirebaseTooManyRequestsException) {
                }
            }

            // Fields are read again here, trimmed as the checks saw them. The number gets "+91"
            // added again, and the activity finishes so back does not return to this form.
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                Log.e("onCodeSent:", "" + verificationId);
                // Kept in a field and passed on; VerificationActivity needs it together with the
                // code the user types to finish verification.
                mVerificationId = verificationId;
                Constant_Data.Dismiss_Progress_bar();
                String User_name = input_staff_name.getText().toString().trim();
                String User_phone_number = input_staff_mobile.getText().toString().trim();
                Intent intent = new Intent(Staff_Add_Activity.this, VerificationActivity.class);
                Bundle b = new Bundle();
                b.putString(SIO_Constants.KEY_PHONE, "+91" + User_phone_number);
                b.putString(SIO_Constants.KEY_NAME, User_name);
                b.putString(SIO_Constants.KEY_VerificationId, mVerificationId);
                // The add-staff role tells VerificationActivity that this verification creates a
                // staff member.
                b.putString(SIO_Constants.KEY_ROLE, SIO_Constants.KEY_ROLE_ADD_STAFF);
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add) {
            // Trimmed values are checked in order: name, then whether a number is present, then
            // its length, and only the first failure is shown.
            String User_name = input_staff_name.getText().toString().trim();
            String User_phone_number = input_staff_mobile.getText().toString().trim();
            if (User_name.trim().isEmpty()) {
                new GlideToast.makeToast(Staff_Add_Activity.this, getString(R.string.enter_name), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP, R.mipmap.ic_launcher, "#ffffff").show();
            } else if (TextUtils.isEmpty(User_phone_number)) {
                new GlideToast.makeToast(Staff_Add_Activity.this, getString(R.string.enter_mobile_number), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP, R.mipmap.ic_launcher, "#ffffff").show();
            } else {
                // Exactly ten characters after trimming pass; "+91" is added here, so a number
                // typed with its own "+91" is 13 long and is rejected.
                if (User_phone_number.length() == 10) {
                    if (SIO_Constants.isConnectionAvailable(Staff_Add_Activity.this)) {
                        // The progress bar opened here is closed by the success or failure path of
                        // whichever request follows.
                        Constant_Data.Custom_Progress_bar(Staff_Add_Activity.this);
                        if (update_staff != null && update_staff.equalsIgnoreCase("update_staff")) {
                            // Update mode writes to the document id from the intent rather than
                            // looking the staff member up by number.
                            Update_staff_data(staff_User_id, User_name, "+91" + User_phone_number);
                        } else {
                            Login_With_Phone_Number("+91" + User_phone_number);
                        }
                    } else {
                        Constant_Data.showAlertDialogInterNet(Staff_Add_Activity.this);
                    }
                } else {
                    new GlideToast.makeToast(Staff_Add_Activity.this, getString(R.string.valid_mobile_number_with), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP, R.mipmap.ic_launcher, "#ffffff").show();
                }
            }
        } else if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    private void Update_staff_data(String document_id, String user_name, String phone_number) {
        // update changes fields of an existing document; if the document does not exist, the call
        // ends in the failure listener.
        mdocRef = firestore.collection(Constant_Data.USER).document(document_id);
        Map<String, Object> update_stafs = new HashMap<>();
        update_stafs.put("user_name", user_name);
        update_stafs.put("user_phone_number", phone_number);
        mdocRef.update(update_stafs)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        try {
                            Constant_Data.Dismiss_Progress_bar();
                            // Shows the confirmation with the document id; the dialog's Done
                            // button, not this listener, closes the activity.
                            Created_AlertDialog(document_id);
                        } catch (Exception e) {

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failure closes the progress bar and shows the reason.
                Constant_Data.Dismiss_Progress_bar();
                new GlideToast.makeToast(Staff_Add_Activity.this, e.getMessage(), LENGTHTOOLONG, GlideToast.FAILTOAST, GlideToast.TOP, R.mipmap.ic_launcher, "#ffffff").show();
            }
        });
    }

    private void Created_AlertDialog(String staff_id) {
        AlertDialog.Builder alertD = new AlertDialog.Builder(Staff_Add_Activity.this);
        FrameLayout frameView = new FrameLayout(Staff_Add_Activity.this);
        alertD.setView(frameView);
        final AlertDialog alertDialog = alertD.create();
        LayoutInflater inflater = alertDialog.getLayoutInflater();
        // The popup layout is inflated into the frame set as the dialog's view, so its views are
        // found through dialogLayout.
        View dialogLayout = inflater.inflate(R.layout.created_popup, frameView);
        TextView txt_id = dialogLayout.findViewById(R.id.txt_id);
        TextView txt_order_id = dialogLayout.findViewById(R.id.txt_order_id);
        TextView txt_done = dialogLayout.findViewById(R.id.txt_done);
        TextView txt_order_completed = dialogLayout.findViewById(R.id.txt_order_completed);
        txt_order_completed.setText(getResources().getString(R.string.update_succ));
        txt_id.setText(getResources().getString(R.string.staff_id));
        // For a document id "abc", the dialog shows "Staff-abc".
        String order_id = "Staff-" + staff_id;
        txt_order_id.setText(order_id);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                // Closing the activity after the dialog returns the user to the screen that opened
                // the edit.
                finish();
            }
        });
        alertDialog.show();
        // Set after show; from then on the dialog closes only through Done, which also finishes
        // the activity.
        alertDialog.setCancelable(false);
    }

    private void Login_With_Phone_Number(String phone_with_number) {
        try {
            // Requests an SMS code for the number with a 60-second timeout; passing the activity
            // ties the callbacks to its lifecycle, and results arrive in mCallbacks.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phone_with_number, 60, TimeUnit.SECONDS, this, mCallbacks);
        } catch (Exception e) {

        }
    }
}
