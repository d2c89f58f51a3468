package com.renrevo.ordermanagement.ui.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.ui.clients.Client_Home_Activity;
import com.renrevo.ordermanagement.ui.main.MainActivity;
import com.renrevo.ordermanagement.ui.orders.Orders_List_Activity;
import com.renrevo.ordermanagement.ui.staffs.Staff_Home_Activity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM messages and shows them as notifications whose tap target depends on the message
 * type and the stored user role. It also writes each new device token to the user's document.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private SharedPreferenceUtils shiv_pref;
    private String str_role;
    private FirebaseFirestore firestore;
    private DocumentReference mdocRef;
    private FirebaseAuth mFirebaseAuth;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // There are two types of messages data messages and notification messages. Data messages are handled
        // here in onMessageReceived whether the app is in the foreground or background. Data messages are the type
        // traditionally used with GCM. Notification messages are only received here in onMessageReceived when the app
        // is in the foreground. When the app is in the background an automatically generatedPushNotification is displayed.
        // When the user taps on the PushNotification they are returned to the app. Messages containing both PushNotification
        // and data payloads are treated as PushNotification messages. The Firebase console always sends
        // PushNotification messages. For more see: https://firebase.google.com/docs/cloud-messaging/concept-options
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // The "extra" entry carries a JSON object with the type and a nested notification (title, body).
        try {
            // The notification is built only from the "extra" data entry. If that entry, or any of
            // type, notification, title or body, is missing, a JSONException is thrown and nothing
            // is shown.
            Map<String, String> map_data = remoteMessage.getData();
            Log.e("map_data", "" + map_data.toString());
            String extra = String.valueOf(map_data.get("extra"));
            if (extra != null) {
                JSONObject jsonObjectextra = new JSONObject(extra);
                String str_type = jsonObjectextra.getString("type");
                // getString returns the nested value as text, so "notification" may be either a
                // nested object or a JSON string. Either form is parsed again below.
                String str_notification = jsonObjectextra.getString("notification");
                JSONObject jsonObjectnotification = new JSONObject(str_notification);
                String str_title = jsonObjectnotification.getString("title");
                String str_body = jsonObjectnotification.getString("body");
                Log.e("str_title", "" + str_title);
                Log.e("str_body", "" + str_body);
                Log.e("str_type", "" + str_type);
                sendNotification(str_body, str_title, str_type);
            }
        } catch (JSONException json_exp) {
            json_exp.printStackTrace();
            Log.e(TAG, "Message data payload JSONException: " + json_exp.toString());
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e(TAG, "Message data payload Exception: " + exp.toString());
        }

        // Check if message contains data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        Log.e("Refreshed token: ", "" + token);

        // Store the new token on the user's document so the server can reach this device.
        shiv_pref = SharedPreferenceUtils.getInstance(MyFirebaseMessagingService.this);
        // The stored role decides which id names the user's document. The default is an empty
        // string when no role is saved.
        str_role = shiv_pref.getString("KEY_ROLE", "");
        Add_Staff_device_token(str_role, token);

    }

    /**
     * Clients use the document id saved in preferences; other roles use the Firebase Auth uid.
     * When no user is signed in, getUid returns null, and document(null) throws into the catch
     * below. update() touches only device_token and fails if the document does not exist; that
     * failure is ignored.
     */
    private void Add_Staff_device_token(String str_role, String str_token) {
        String User_UUId = "";
        try {
            firestore = FirebaseFirestore.getInstance();
            mFirebaseAuth = FirebaseAuth.getInstance();
            if (str_role.equals(SIO_Constants.KEY_ROLE_CLIENT)) {
                User_UUId = shiv_pref.getString("USER_docref_id", "");
            } else {
                User_UUId = mFirebaseAuth.getUid();
            }

            Log.e("Refreshed User_UUId: ", "" + User_UUId);
            mdocRef = firestore.collection(Constant_Data.USER).document(User_UUId);
            Map<String, Object> itemmap = new HashMap<>();
            itemmap.put("device_token", str_token);
            mdocRef.update(itemmap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    //  successfully written!

                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        } catch (Exception exp) {
            Log.e("Exception", "" + exp.toString());
        }
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Not implemented; does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a PushNotification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String title, String order_type) {
        // MainActivity stays the target for unknown types, and for "Add Order" when the role is
        // neither client nor staff.
        Intent intent = new Intent(this, MainActivity.class);
        shiv_pref = SharedPreferenceUtils.getInstance(MyFirebaseMessagingService.this);
        str_role = shiv_pref.getString("KEY_ROLE", "");
        if (TextUtils.isEmpty(order_type)) {
            intent = new Intent(this, MainActivity.class);
        } else if (order_type.equalsIgnoreCase("Add Order")) {
            if (str_role.equals(SIO_Constants.KEY_ROLE_CLIENT)) {
                intent = new Intent(this, Client_Home_Activity.class);
            } else if (str_role.equals(SIO_Constants.KEY_ROLE_STAFF)) {
                intent = new Intent(this, Staff_Home_Activity.class);
            }
        } else if (order_type.equalsIgnoreCase("Delivery Delay")) {
            intent = new Intent(this, Orders_List_Activity.class);
        }
        // If the target activity is already in the task, the activities above it are finished
        // rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The app name doubles as the channel id. The builder and the channel created below must
        // use the same id for the notification to appear on Oreo and later.
        String channelId = getString(R.string.app_name);
        Uri PushNotification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder PushNotification_builder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.app_icon_fore_ground)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(PushNotification_sound)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves its importance unchanged, so editing
            // IMPORTANCE_DEFAULT here does not affect devices where the channel was already
            // created.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one, so only the latest
        // is visible.
        notificationManager.notify(0 /* ID of notification */, PushNotification_builder.build());
    }
}
