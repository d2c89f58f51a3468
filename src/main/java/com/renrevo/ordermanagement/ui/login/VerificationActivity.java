/*
 * Verifies the six-digit SMS code for a phone sign-in and sends the signed-in user to the home
 * screen for their role. onCreate reads the phone, verification id, resend token, name and role
 * from the launching intent, then wires six one-digit fields that advance focus as digits arrive;
 * the last digit joins all six into a code and signs in through Firebase Auth. If the passed role
 * equals the add-staff value, a new staff user document is written under the auth uid and the
 * screen closes. Otherwise the Firestore user collection is searched by phone with the deleted
 * flag "0", and the role read from the match decides the next step: saving the device token when
 * one was fetched, saving login flags to shared preferences and starting the home screen. A client
 * record whose user_id is empty first gets the auth uid written into it, and a resend reuses the
 * stored token while its callbacks replace the verification id.
 */
package com.renrevo.ordermanagement.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jeevandeshmukh.glidetoastlib.GlideToast;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.ui.clients.Client_Home_Activity;
import com.renrevo.ordermanagement.ui.main.MainActivity;
import com.renrevo.ordermanagement.ui.staffs.Staff_Home_Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.jeevandeshmukh.glidetoastlib.GlideToast.FAILTOAST;
import static com.jeevandeshmukh.glidetoastlib.GlideToast.SUCCESSTOAST;
import static com.jeevandeshmukh.glidetoastlib.GlideToast.TOP;
import static com.renrevo.ordermanagement.data.prefs.Constant_Data.Custom_Progress_bar;
import static com.renrevo.ordermanagement.data.prefs.Constant_Data.Dismiss_Progress_bar;
import static com.renrevo.ordermanagement.data.prefs.Constant_Data.IS_DELETED;
import static com.renrevo.ordermanagement.data.prefs.Constant_Data.USER;
import static com.renrevo.ordermanagement.data.prefs.Constant_Data.USER_PHONE_NUMBER;
import static com.renrevo.ordermanagement.data.prefs.Constant_Data.showAlertDialogInterNet;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_NAME;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_PHONE;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_ROLE;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_ROLE_ADD_STAFF;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_ROLE_ADMIN;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_ROLE_CLIENT;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_ROLE_STAFF;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_Token;
import static com.renrevo.ordermanagement.utils.SIO_Constants.KEY_VerificationId;
import static com.renrevo.ordermanagement.utils.SIO_Constants.isConnectionAvailable;

/**
 * Handles its own clicks: the resend label and the back arrow are both routed to onClick.
 */
public class VerificationActivity extends AppCompatActivity implements View.OnClickListener {
    private FirebaseAuth mAuth;
    /**
     * Display time passed to GlideToast for failure messages, including Firebase error text.
     */
    public static int LENGTHLONG = 5000;
    /**
     * Display time passed to GlideToast for the code-sent notice and the contact-admin notice.
     */
    public static int LENGTHTOOLONG = 3000;
    private FirebaseUser mFirebaseUser;
    private SharedPreferenceUtils shiv_pref;
    private FirebaseFirestore firestore;
    private DocumentReference mdocRef;
    private TextView txt_header, txt_resend_otp, txt_send_to_mobile;
    private ImageView img_back;
    /**
     * str_Role starts as the role passed in the intent and is later replaced by the user_type read
     * from Firestore; mVerificationId starts as the intent value and is replaced on each resend by
     * onCodeSent; User_UUId takes the Firebase Auth uid before each Firestore write.
     */
    private String str_phone = null, str_staff_name = null, str_Role = null, mVerificationId = null,
    User_UUId = null;
    /**
     * Comes from the intent as a Parcelable and is replaced in onCodeSent, so each resend passes
     * the token from the most recent send.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private EditText code_one, code_two, code_three,
            code_four, code_five, code_six;
    /**
     * Instance id token filled in asynchronously by get_token; while it is still empty, the login
     * paths skip the device_token write and save preferences straight away.
     */
    private String token = "";
    /**
     * Obtained from FirebaseAuth.getInstance() like mAuth; mAuth performs the sign-in and this
     * field supplies the uid afterwards.
     */
    private FirebaseAuth mFirebaseAuth;
    /**
     * Used only by resendVerificationCode; the first code was sent before this screen opened.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        txt_send_to_mobile = findViewById(R.id.txt_send_to_mobile);
        shiv_pref = SharedPreferenceUtils.getInstance(this);
        firestore = FirebaseFirestore.getInstance();
        mFirebaseAuth = FirebaseAuth.getInstance();
        // With no extras, phone, id, token, name and role all stay null and the prompt text keeps
        // its layout value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            str_phone = bundle.getString(KEY_PHONE);
            mVerificationId = bundle.getString(KEY_VerificationId);
            mResendToken = bundle.getParcelable(KEY_Token);
            str_staff_name = bundle.getString(KEY_NAME);
            str_Role = bundle.getString(KEY_ROLE);
            // The string resource is formatted with the phone number so the prompt names the
            // number the code went to.
            String str = getResources().getString(R.string.please_type_the_verification, str_phone);
            txt_send_to_mobile.setText(str);
            Log.e("str", str_phone + ":" + str_staff_name + ":" + mVerificationId + ":" + str_Role);
        }
        img_back = findViewById(R.id.img_back);
        txt_header = findViewById(R.id.txt_header);
        txt_resend_otp = findViewById(R.id.txt_resend_otp);
        txt_header.setVisibility(View.GONE);
        txt_resend_otp.setOnClickListener(this);
        img_back.setOnClickListener(this);
        //+OTP
        code_one = findViewById(R.id.code_one);
        code_two = findViewById(R.id.code_two);
        code_three = findViewById(R.id.code_three);
        code_four = findViewById(R.id.code_four);
        code_five = findViewById(R.id.code_five);
        code_six = findViewById(R.id.code_six);
        //FirebaseAuth
        mAuth = FirebaseAuth.getInstance();
        // The token fetch starts here, ahead of any sign-in, so it has time to finish before the
        // user lookup reads token.
        get_token();
        // One-slot gate shared by all six watchers, holding at most one character. Each edit first
        // empties it in beforeTextChanged; onTextChanged refills it only when the field now holds
        // one character. Typing 7 into code_one leaves sb as "7" and moves focus to code_two.
        // Deleting that 7 empties sb without refilling it, so afterTextChanged keeps focus on
        // code_one.
        final StringBuilder sb = new StringBuilder();
        code_one.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing before every edit lets this field's onTextChanged see an empty gate,
                // even when a digit from the previous field is still stored.
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both sides are evaluated, and the move forward happens only when this field
                // holds exactly one character after the change.
                if (sb.length() == 0 & code_one.length() == 1) {
                    sb.append(s);
                    code_one.clearFocus();
                    code_two.requestFocus();
                    code_two.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty gate here means the edit removed the digit, so focus stays on this
                // field for re-entry.
                if (sb.length() == 0) {
                    code_one.requestFocus();
                }
            }
        });
        code_two.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same step as code_one: one digit moves focus on to code_three.
                if (sb.length() == 0 & code_two.length() == 1) {
                    sb.append(s);
                    code_two.clearFocus();
                    code_three.requestFocus();
                    code_three.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a deletion the cursor stays in code_two.
                if (sb.length() == 0) {
                    code_two.requestFocus();
                }
            }
        });
        code_three.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One digit in code_three moves focus to code_four.
                if (sb.length() == 0 & code_three.length() == 1) {
                    sb.append(s);
                    code_three.clearFocus();
                    code_four.requestFocus();
                    code_four.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a deletion the cursor stays in code_three.
                if (sb.length() == 0) {
                    code_three.requestFocus();
                }
            }
        });
        code_four.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One digit in code_four moves focus to code_five.
                if (sb.length() == 0 & code_four.length() == 1) {
                    sb.append(s);
                    code_four.clearFocus();
                    code_five.requestFocus();
                    code_five.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a deletion the cursor stays in code_four.
                if (sb.length() == 0) {
                    code_four.requestFocus();
                }
            }
        });
        code_five.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One digit in code_five moves focus to code_six.
                if (sb.length() == 0 & code_five.length() == 1) {
                    sb.append(s);
                    code_five.clearFocus();
                    code_six.requestFocus();
                    code_six.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a deletion the cursor stays in code_five.
                if (sb.length() == 0) {
                    code_five.requestFocus();
                }
            }
        });
        code_six.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A digit in the last field starts verification instead of moving focus; it reads
                // all six fields, so an empty earlier field yields a code shorter than six
                // characters.
                if (sb.length() == 0 & code_six.length() == 1) {
                    sb.append(s);
                    code_five.clearFocus();
                    code_six.setCursorVisible(true);
                    // Hiding the keyboard uses the currently focused view's window token, so it
                    // runs while focus is still inside the form.
                    hideSoftKeyboard();
                    // Without a connection the digits stay in place and only the network dialog
                    // appears, so the user must edit the last digit again to retry.
                    if (isConnectionAvailable(VerificationActivity.this)) {
                        // The progress bar started here is dismissed in
                        // signInWithPhoneAuthCredential on either outcome.
                        Custom_Progress_bar(VerificationActivity.this);
                        Do_Login();
                    } else {
                        showAlertDialogInterNet(VerificationActivity.this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 0) {
                }
            }
        });
        // Callbacks for the resend request made from onClick; the progress bar shown there is
        // dismissed on failure or when the code is sent.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // An automatically verified credential is only logged; sign-in still waits for the
                // six digits to be typed.
                Log.e("Completed:", "" + credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.e("onVerificationFailed", "" + e.getMessage());
                // Shows Firebase's own error text and dismisses the progress bar shown by the
                // resend click.
                new GlideToast.makeToast(VerificationActivity.this, e.getMessage(), LENGTHLONG, FAILTOAST, GlideToast.CENTER,
                        R.mipmap.ic_launcher, "#ffffff").show();
                Dismiss_Progress_bar();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                } else if (e instanceof FirebaseTooManyRequestsException) {
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                Log.e("onCodeSent:", "" + verificationId);
                // The resent code belongs to this id, and a further resend needs this token.
                mVerificationId = verificationId;
                mResendToken = token;
                Dismiss_Progress_bar();
                new GlideToast.makeToast(VerificationActivity.this, getString(R.string.otp_succss), LENGTHTOOLONG, SUCCESSTOAST, GlideToast.CENTER,
                        R.mipmap.ic_launcher, "#ffffff").show();
            }
        };
    }

    /**
     * Requests the instance id token asynchronously and stores it in token; on failure the error
     * is logged and token keeps its previous value, which is "" unless a fetch already succeeded.
     */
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
                        token = task.getResult().getToken();
                    }
                });
    }

    /**
     * Concatenates the six fields in order, for example 1,2,3,4,5,6 into "123456", and checks it
     * against the current verification id, which a resend may have replaced.
     */
    private void Do_Login() {
        String str_code = code_one.getText().toString()
                + code_two.getText().toString()
                + code_three.getText().toString()
                + code_four.getText().toString()
                + code_five.getText().toString()
                + code_six.getText().toString();
        verifyPhoneNumberWithCode(mVerificationId, str_code);
    }

    /**
     * With nothing focused there is no window token to hide the keyboard from, so the call is
     * skipped.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // A resend targets the number passed in the intent and uses the latest force-resend token;
        // the progress bar is dismissed by mCallbacks.
        if (view.getId() == R.id.txt_resend_otp) {
            if (isConnectionAvailable(VerificationActivity.this)) {
                Custom_Progress_bar(VerificationActivity.this);
                resendVerificationCode(str_phone, mResendToken);
            } else {
                showAlertDialogInterNet(VerificationActivity.this);
            }
        } else if (view.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    /**
     * Builds a credential from the verification id and the typed code; the check against the code
     * happens during sign-in, not here.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * The listener is registered with this activity as its scope, so it is detached if the
     * activity stops before the task completes.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.e("signInWithCredential:", "success");
                            // Dismissed here because each follow-up method shows its own progress
                            // bar before its Firestore call.
                            Dismiss_Progress_bar();
                            FirebaseUser user = task.getResult().getUser();
                            // An add-staff role passed in the intent bypasses the user lookup: the
                            // verified phone is written as a new staff record using the name from
                            // the intent.
                            if (str_Role != null && str_Role.equalsIgnoreCase(KEY_ROLE_ADD_STAFF)) {
                                if (isConnectionAvailable(VerificationActivity.this)) {
                                    Add_Staff(str_staff_name, str_phone);
                                } else {
                                    showAlertDialogInterNet(VerificationActivity.this);
                                }

                            } else {
                                if (isConnectionAvailable(VerificationActivity.this)) {
                                    // Every other case, including a null role, is resolved by
                                    // looking the phone up in Firestore.
                                    check_user_exits_or_not(user);
                                } else {
                                    showAlertDialogInterNet(VerificationActivity.this);
                                }

                            }
                        } else {
                            Log.e("signInWith:failure", "" + task.getException());
                            // On a wrong or expired code the message is shown and all six fields
                            // are cleared. Each setText("") runs that field's watcher, which
                            // empties the gate, and focus is then placed back on code_one for a
                            // fresh entry.
                            new GlideToast.makeToast(VerificationActivity.this, task.getException().getMessage(), LENGTHLONG, FAILTOAST, GlideToast.CENTER,
                                    R.mipmap.ic_launcher, "#ffffff").show();
                            code_one.setText("");
                            code_two.setText("");
                            code_three.setText("");
                            code_four.setText("");
                            code_five.setText("");
                            code_six.setText("");
                            code_six.clearFocus();
                            code_one.requestFocus();
                            code_one.setCursorVisible(true);
                            Dismiss_Progress_bar();
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            }
                        }
                    }
                });
    }

    /**
     * Looks up non-deleted user records by the phone from the intent and handles each match by its
     * user_type field. Admin and staff records are keyed by their user_id field; client records
     * are keyed by their docref_id field.
     */
    private void check_user_exits_or_not(final FirebaseUser firebaseUser) {
        Log.e("check_user_exits_or_not", " check_user_exits_or_not " + str_phone);
        User_UUId = mFirebaseAuth.getUid();
        Custom_Progress_bar(VerificationActivity.this);
        firestore.collection(USER)
            .whereEqualTo(USER_PHONE_NUMBER, str_phone)
                .whereEqualTo(IS_DELETED, "0").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Only for logging; getResult throws on a failed task, so the exception is
                        // swallowed and the real failure is handled by the else branch below.
                        try {
                            Log.e("task_success", task.isSuccessful() + " => size " + task.getResult().size());
                        } catch (Exception e) {

                        }
                        if (task.isSuccessful()) {
                            // No active record for this phone means the account is not registered;
                            // the contact-admin notice is shown and the screen stays open.
                            if (task.getResult().size() == 0) {
                                new GlideToast.makeToast(VerificationActivity.this, getString(R.string.contact_to_admin), LENGTHTOOLONG, FAILTOAST, TOP,
                                            R.mipmap.ic_launcher, "#ffffff").show();
                             } else {
                                // Each matching document is handled in turn with the same steps,
                                // so several matches run several token writes or navigations.
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("task_success", document.getId() + " => " + document.getData().get("user_id") + " ==> " + document.getData().get("user_name"));
                                    // Overwrites the intent role, so Add_User_device_token and
                                    // Update_Client receive the role stored in Firestore.
                                    str_Role = document.getData().get("user_type").toString();
                                    String docref_id = document.getData().get("user_id").toString();
                                    if (str_Role.equalsIgnoreCase(KEY_ROLE_ADMIN)) {
                                        // With a token, Add_User_device_token writes it first and
                                        // then saves the preferences and navigates; without one,
                                        // both happen here at once.
                                        if (!token.equalsIgnoreCase("")) {
                                            Add_User_device_token(docref_id, token, firebaseUser, str_Role);
                                        } else {
                                            // For an admin, USER_docref_id holds the record's
                                            // user_id field, which also names the document that
                                            // Add_User_device_token updates.
                                            shiv_pref.putString("USER_docref_id", docref_id);
                                            shiv_pref.putBoolean("is_login", true);
                                            shiv_pref.putString("KEY_ROLE", KEY_ROLE_ADMIN);
                                            Intent intent = new Intent(VerificationActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }

                                    }else if (str_Role.equalsIgnoreCase(KEY_ROLE_STAFF)) {
                                        if (!token.equalsIgnoreCase("")) {
                                            Add_User_device_token(docref_id, token, firebaseUser, str_Role);
                                        } else {
                                            shiv_pref.putString("USER_docref_id", docref_id);
                                            shiv_pref.putBoolean("is_login", true);
                                            shiv_pref.putString("USER_NAME", firebaseUser.getDisplayName());
                                            shiv_pref.putString("KEY_ROLE", KEY_ROLE_STAFF);
                                            Intent intent = new Intent(VerificationActivity.this, Staff_Home_Activity.class);
                                            startActivity(intent);
                                            finish();
                                        }

                                    }else if(str_Role!=null && str_Role.equalsIgnoreCase(KEY_ROLE_CLIENT)){
                                        // Client records are addressed by their docref_id field
                                        // rather than user_id, so this value is used as the
                                        // document id and the saved USER_docref_id.
                                        String str_docref = document.getData().get("docref_id").toString();
                                        // An empty user_id marks a client record not yet linked to
                                        // an auth account, so the uid is written in before the
                                        // token step and login.
                                        if (TextUtils.isEmpty(docref_id)) {
                                            //+User Id
                                            Update_Client(str_docref, firebaseUser,str_phone);
                                        } else {
                                            if (!token.equalsIgnoreCase("")) {
                                                Add_User_device_token(str_docref, token, firebaseUser, str_Role);
                                            } else {
                                                shiv_pref.putString("USER_docref_id", str_docref);
                                                shiv_pref.putBoolean("is_login", true);
                                                shiv_pref.putString("KEY_ROLE", KEY_ROLE_CLIENT);
                                                Intent intent = new Intent(VerificationActivity.this, Client_Home_Activity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs right after the loop; token writes started inside it show their
                            // own progress bar, which they dismiss when they complete.
                            Dismiss_Progress_bar();
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Dismiss_Progress_bar();
                            new GlideToast.makeToast(VerificationActivity.this, task.getException().getMessage(), LENGTHLONG, FAILTOAST, GlideToast.CENTER,
                                    R.mipmap.ic_launcher, "#ffffff").show();
                        }
                    }
                });
    }

    /**
     * Sends a new code to phoneNumber with a 60-second timeout, bound to this activity, with
     * results delivered to mCallbacks and token forcing the resend.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token);
    }

    /**
     * Links a client record to the signed-in account. It finds records by phone with no
     * deleted-flag filter, writes the auth uid into user_id of the document named by each one's
     * docref_id field, and then continues with the token step or login. The docref_id parameter
     * from the caller, not the one read here, is what the token write and preferences use.
     */
    private void Update_Client(final String docref_id, final FirebaseUser firebaseUser, String str_phone) {
        Log.e("Update_Client", " Update_Client "+str_phone);
        Log.e("Update_Client", " docref_id "+docref_id);
        try {
            User_UUId = mFirebaseAuth.getUid();
            Custom_Progress_bar(VerificationActivity.this);
            // Only user_phone_number is matched here, so a record whose deleted flag is set still
            // receives the uid.
            firestore.collection(USER).whereEqualTo("user_phone_number", str_phone).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            try {
                                Log.e("task_success", task.isSuccessful() + " => size " + task.getResult().size());
                            } catch (Exception e) {

                            }
                            if (task.isSuccessful()) {
                                // No record for the phone shows the contact-admin notice and
                                // leaves the user on this screen.
                                if (task.getResult().size() == 0) {
                                    new GlideToast.makeToast(VerificationActivity.this, getString(R.string.contact_to_admin), LENGTHTOOLONG, FAILTOAST, TOP,
                                            R.mipmap.ic_launcher, "#ffffff").show();                                } else {
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        String str_user_id = document.getData().get("docref_id").toString();
                                        mdocRef = firestore.collection(USER).document(str_user_id);
                                        Map<String, Object> updated_user = new HashMap<>();
                                        updated_user.put("user_id", User_UUId);
                                        // update changes only user_id and keeps the other fields
                                        // of the client record.
                                        mdocRef.update(updated_user)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // Errors thrown while saving preferences or starting
                                                        // the activity are swallowed, so the user stays on
                                                        // this screen with no message.
                                                        try {
                                                            Dismiss_Progress_bar();
                                                            // Same choice as in the lookup: a fetched token is
                                                            // written before login; with an empty token the
                                                            // client is logged in directly.
                                                            if (!token.equalsIgnoreCase("")) {
                                                                Add_User_device_token(docref_id, token, firebaseUser, str_Role);
                                                            } else {
                                                                shiv_pref.putString("USER_docref_id", docref_id);
                                                                shiv_pref.putBoolean("is_login", true);
                                                                shiv_pref.putString("USER_NAME", firebaseUser.getDisplayName());
                                                                shiv_pref.putString("KEY_ROLE", KEY_ROLE_CLIENT);
                                                                Intent intent = new Intent(VerificationActivity.this, Client_Home_Activity.class);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                         // A failed update shows its error, and the client is
                                                         // neither logged in nor moved to a home screen.
                                                         Dismiss_Progress_bar();
                                                         new GlideToast.makeToast(VerificationActivity.this, e.getMessage(), LENGTHLONG, FAILTOAST, GlideToast.CENTER,
                                                                 R.mipmap.ic_launcher, "#ffffff").show();
                                                    }
                                                });
                                    }
                                }
                                // Runs before the per-document updates finish; their success and
                                // failure listeners dismiss the progress bar again when they
                                // complete.
                                Dismiss_Progress_bar();
                            } else {
                                Log.e("task_fail", "Error getting documents.", task.getException());
                                Dismiss_Progress_bar();
                                new GlideToast.makeToast(VerificationActivity.this, task.getException().getMessage(), LENGTHLONG, FAILTOAST, GlideToast.CENTER,
                                        R.mipmap.ic_launcher, "#ffffff").show();
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }
    }

    /**
     * Creates a staff record keyed by the uid of the account that just verified the phone. set
     * replaces any document already at that id. On success the screen just closes, with no
     * preferences saved and no home screen started.
     */
    private void Add_Staff(String user_name, String user_phone) {
        try {
            Log.e("Add_Staff", " Add_Staff");
                 // The uid comes from the current Firebase Auth user, which the sign-in just
                 // completed has set.
                 User_UUId = mFirebaseAuth.getUid();
            Custom_Progress_bar(VerificationActivity.this);
            mdocRef = firestore.collection(USER).document(User_UUId);
            Map<String, Object> user = new HashMap<>();
            user.put("user_id", User_UUId);
            user.put("user_name", user_name);
            user.put("user_phone_number", user_phone);
            user.put("user_type", KEY_ROLE_STAFF);
            // Stored as the string "0", the same value the login lookup filters on.
            user.put("is_deleted", "0");
            mdocRef.set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    try {
                        Dismiss_Progress_bar();
                        // finish returns to the screen that launched this one.
                        finish();
                    } catch (Exception e) {

                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                             // On failure the screen stays open with the error shown, while the
                             // phone is already signed in.
                             Dismiss_Progress_bar();
                             new GlideToast.makeToast(VerificationActivity.this, e.getMessage(), LENGTHLONG, FAILTOAST, GlideToast.CENTER,
                                     R.mipmap.ic_launcher, "#ffffff").show();
                        }
                    });
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }
    }

    /**
     * Writes the device token into the user document named by user_id, then saves login
     * preferences and opens the home screen for role. update succeeds only if that document
     * already exists, and on failure the user stays here with the error shown.
     */
    private void Add_User_device_token(final String user_id, final String final_token, final FirebaseUser firebaseUser, final String role) {
        Log.e("Add_User_device_token", " Add_User_device_token");
        try {
            User_UUId = mFirebaseAuth.getUid();
            Custom_Progress_bar(VerificationActivity.this);
            // user_id is the caller's document key: the user_id field for admin and staff, and the
            // docref_id field for clients.
            mdocRef = firestore.collection(USER).document(user_id);
            Map<String, Object> user_token = new HashMap<>();
            // Only device_token is changed, so the rest of the record stays as it was.
            user_token.put("device_token", final_token);
            mdocRef.update(user_token).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    try {
                        Dismiss_Progress_bar();
                        // A null role, or one matching none of the three, dismisses the progress
                        // bar and navigates nowhere.
                        if (role!=null && role.equalsIgnoreCase(KEY_ROLE_ADMIN)) {
                            // The same preference keys are written as on the no-token path, so
                            // later screens see the same values whichever path the login took.
                            shiv_pref.putString("USER_docref_id", user_id);
                            shiv_pref.putBoolean("is_login", true);
                            shiv_pref.putString("KEY_ROLE", KEY_ROLE_ADMIN);
                            Intent intent = new Intent(VerificationActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }else if (role!=null && role.equalsIgnoreCase(KEY_ROLE_STAFF)) {
                            shiv_pref.putString("USER_docref_id", user_id);
                            shiv_pref.putBoolean("is_login", true);
                            // Staff and client logins also save the auth account's display name
                            // under USER_NAME, while admin logins save no name.
                            shiv_pref.putString("USER_NAME", firebaseUser.getDisplayName());
                            shiv_pref.putString("KEY_ROLE", KEY_ROLE_STAFF);
                            Intent intent = new Intent(VerificationActivity.this, Staff_Home_Activity.class);
                            startActivity(intent);
                            finish();
                        } else if (role!=null && role.equalsIgnoreCase(KEY_ROLE_CLIENT)) {
                            shiv_pref.putString("USER_docref_id", user_id);
                            shiv_pref.putBoolean("is_login", true);
                            shiv_pref.putString("USER_NAME", firebaseUser.getDisplayName());
                            shiv_pref.putString("KEY_ROLE", KEY_ROLE_CLIENT);
                            Intent intent = new Intent(VerificationActivity.this, Client_Home_Activity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Dismiss_Progress_bar();
                            new GlideToast.makeToast(VerificationActivity.this, e.getMessage(), LENGTHLONG, FAILTOAST, GlideToast.CENTER,
                                    R.mipmap.ic_launcher, "#ffffff").show();
                        }
                    });
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }

    }
}
