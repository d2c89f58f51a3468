/*
 * Starts phone-number sign-in. A tap on the add row checks the typed number, shows a progress bar
 * and asks PhoneAuthProvider to send a code. The callbacks built in onCreate receive the outcome.
 * When a code is sent, the number, verification id, resend token and admin role go to
 * VerificationActivity and this screen finishes. The callbacks field must be set in onCreate
 * before any click, since Login_With_Phone_Number passes it on.
 */
package com.renrevo.ordermanagement.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText input_mobile;
    private ImageView img_add;
    private LinearLayout ll_add;
    private TextView txt_add_title;
    /**
     * Built once in onCreate; the same instance is given to every verifyPhoneNumber call, so its
     * methods answer whichever request is in flight.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ll_add = findViewById(R.id.ll_add);
        txt_add_title = findViewById(R.id.txt_add_title);
        img_add = findViewById(R.id.img_add);
        input_mobile = findViewById(R.id.input_mobile);

        // The shared add-row layout serves as the login button, so its icon is hidden and its
        // title replaced.
        img_add.setVisibility(View.GONE);

        txt_add_title.setText(getString(R.string.login_title));

        ll_add.setOnClickListener(this);


        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {

                // Only logs the credential; no screen change happens on this path, only onCodeSent
                // opens the next screen.
                Log.e("Completed:", "" + credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {

                Log.e("onVerificationFailed", "" + e.getMessage());
                // The progress bar opened on click is closed, and the reason shown.
                Constant_Data.Dismiss_Progress_bar();
                Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }
            }


            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

                Log.e("onCodeSent:", "" + verificationId);

                // The token is Parcelable, which is what lets it travel in the intent bundle below
                // for a later resend.
                mVerificationId = verificationId;
                mResendToken = token;

                Constant_Data.Dismiss_Progress_bar();
                // The number is read from the field again at this point rather than kept from the
                // click.
                String str_mobile = input_mobile.getText().toString();

                Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                Bundle bundle = new Bundle();
                // The same "+91" prefix as in onClick is added, so input 1234567890 reaches the
                // next screen as +911234567890.
                bundle.putString(SIO_Constants.KEY_PHONE, "+91" + str_mobile);
                bundle.putString(SIO_Constants.KEY_VerificationId, mVerificationId);
                bundle.putParcelable(SIO_Constants.KEY_Token, mResendToken);
                bundle.putString(SIO_Constants.KEY_ROLE,SIO_Constants.KEY_ROLE_ADMIN);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so going back from
                // verification does not return here.
                finish();
            }
        };
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ll_add) {
            String str_mobile = input_mobile.getText().toString();

            // Only the length is checked: exactly ten characters go on, while anything else,
            // including empty input, shows the toast.
            if (str_mobile.length() == 10) {

                if (SIO_Constants.isConnectionAvailable(LoginActivity.this)) {
                    // The progress bar shown here is dismissed by onVerificationFailed or
                    // onCodeSent.
                    Constant_Data.Custom_Progress_bar(LoginActivity.this);
                    Login_With_Phone_Number("+91" + str_mobile);
                } else {
                    Constant_Data.showAlertDialogInterNet(LoginActivity.this);
                }
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.valid_mobile_number_with), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void Login_With_Phone_Number(String mobile) {
        try {
            // Requests the code with a 60-second auto-retrieval timeout; passing this activity
            // ties the callbacks to its lifecycle.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mobile,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    LoginActivity.this,               // Activity (for callback binding)
                    mCallbacks);
        } catch (Exception ignored) {
        }
    }


}
