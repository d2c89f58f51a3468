/*
 * Lists orders from Firestore under two tabs: pending orders (is_delivered "0") loaded without a
 * date, and completed orders (is_delivered "1") loaded for the day chosen in a date picker. Both
 * tabs exclude orders whose is_deleted is not "0". Each load runs a one-time query, turns every
 * document into an Order_Data, orders the list and sets a fresh Orders_List_Adapter. It then
 * registers a snapshot listener on the same filters, which replaces the previous one and is
 * removed in onDestroy. The fields delivered_status, orders_dataArrayList and orders_list_adapter
 * are shared by the loaders, the row handlers and the delete path, and the adapter holds the same
 * list object as the activity. A tap on a row opens the order details; a long press asks for
 * confirmation and then marks the order deleted before dropping it from the list.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Order_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The activity is also the click listener for the add, date and back views, so onClick branches on
 * the view id rather than each view having its own handler.
 */
public class Orders_List_Activity extends AppCompatActivity
        implements View.OnClickListener {


    private TextView txt_selected_date, no_data, txt_header, txt_add_title;
    /**
     * Built in onCreate and handed to every DatePickerDialog opened from ll_date; the chosen day
     * comes back through it.
     */
    private DatePickerDialog.OnDateSetListener date;
    /**
     * Holds the day used by the completed tab. It starts at the current time, only the date picker
     * changes it, and it seeds both the label and each new picker.
     */
    private Calendar myCalendar;
    private LinearLayout ll_date;

    private RecyclerView lst_orders;
    /**
     * The list currently on screen. Each load replaces it with a new list and passes that same
     * instance to a new adapter, so a removal made here is seen by the adapter without any copy.
     */
    private ArrayList<Order_Data> orders_dataArrayList;
    private Orders_List_Adapter orders_list_adapter;
    private FirebaseFirestore firestore;
    /**
     * Reassigned on every delete to the document being marked; nothing else reads it.
     */
    private DocumentReference mdocRef;
    private ImageView img_back;

    private SegmentedGroup radiogender_history;
    /**
     * The is_delivered value of the tab in view, kept as text: "0" for pending and "1" for
     * completed. It starts at "0", so onResume loads pending orders until the completed tab is
     * picked.
     */
    private String delivered_status = "0";
    private RadioButton ll_pending, ll_completed;
    /**
     * Hours after creation at which a pending row turns red. It is set once in onCreate, as one
     * less than the stored preference.
     */
    private int delivery_time;
    private SharedPreferenceUtils shiv_pref;
    private LinearLayout ll_add;
    /**
     * The snapshot listener of the last load. The next load replaces it, and onDestroy removes it.
     */
    private ListenerRegistration history_listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_list);

        firestore = FirebaseFirestore.getInstance();
        myCalendar = Calendar.getInstance();

        shiv_pref = SharedPreferenceUtils.getInstance(this);
        // Falls back to SIO_Constants.HOURS_FOR_DELVERY_DEFAULT when nothing is stored under
        // delivery_default_time.
        int delivery_default_time = shiv_pref.getInt("delivery_default_time",
                SIO_Constants.HOURS_FOR_DELVERY_DEFAULT);

        Log.e("delivery_time default before ", "" + delivery_default_time);

        // With a stored value of 24, delivery_time becomes 23, so a pending order created at 10:00
        // is drawn in red from just after 09:00 the next day.
        delivery_time = delivery_default_time - 1;

        Log.e("delivery_time after ", "" + delivery_time);

        ll_date = findViewById(R.id.ll_date);
        txt_selected_date = findViewById(R.id.txt_selected_date);
        no_data = findViewById(R.id.no_data);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);

        txt_add_title = findViewById(R.id.txt_add_title);
        ll_add = findViewById(R.id.ll_add);

        lst_orders = findViewById(R.id.lst_orders);
        txt_header.setText(getString(R.string.orders_title));
        txt_add_title.setText(getString(R.string.add_new_order));
        ll_add.setOnClickListener(this);
        img_back.setOnClickListener(this);

        ll_date.setOnClickListener(this);
        // The divider and layout manager are set once here; the adapter itself is replaced on
        // every load.
        lst_orders.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        lst_orders.setLayoutManager(new LinearLayoutManager(this));

        radiogender_history = findViewById(R.id.radiogender_history);
        ll_pending = findViewById(R.id.ll_pending);
        ll_completed = findViewById(R.id.ll_completed);


        // Switching tabs sets delivered_status and reloads at once when online. The pending tab
        // queries without a date, while the completed tab filters by the date in the label.
        radiogender_history.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton radioButton =group.findViewById(checkedId);
                // Skips the -1 that RadioGroup reports when its selection is cleared, and any id
                // that finds no button in the group.
                if (radioButton != null && checkedId > -1) {
                    if (checkedId == R.id.ll_pending) {
                        // The date row is hidden because the pending query has no date filter.
                        ll_date.setVisibility(View.GONE);
                        // The status follows the tab even offline, so a later onResume or date
                        // pick loads the tab shown.
                        delivered_status = "0";
                        if (SIO_Constants.isConnectionAvailable(Orders_List_Activity.this)) {
                            get_cloud_Client_history_without_date(delivered_status);
                        } else {
                            Constant_Data.showAlertDialogInterNet(Orders_List_Activity.this);
                        }
                        Log.e("ll_pending","ll_pending");

                    } else if (checkedId == R.id.ll_completed) {
                        // Shows the date row and reuses the day already in the label, so switching
                        // back to this tab brings up the last picked day rather than today.
                        ll_date.setVisibility(View.VISIBLE);
                        delivered_status = "1";
                        if (SIO_Constants.isConnectionAvailable(Orders_List_Activity.this)) {
                            String date_txt = txt_selected_date.getText().toString();
                            get_cloud_Client_history(date_txt, delivered_status);
                        } else {
                            Constant_Data.showAlertDialogInterNet(Orders_List_Activity.this);
                        }
                        Log.e("ll_completed","ll_completed");

                    }

                }
            }
        });

        // Fills the label with today before any tab can read it, since the completed query uses
        // that text as its date value.
        updateLabel();

        // Copies the picked day into myCalendar, rewrites the label and reloads with the current
        // tab status.
        date = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Must run before the label is read on the next line, or the query would still use
                // the previous day.
                updateLabel();

                 String date_txt = txt_selected_date.getText().toString();
                 get_cloud_Client_history(date_txt, delivered_status);

            }
        };

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (SIO_Constants.isConnectionAvailable(Orders_List_Activity.this)) {
            if(!ll_completed.isChecked()) {
                get_cloud_Client_history_without_date(delivered_status);
            }
        } else {
            Constant_Data.showAlertDialogInterNet(Orders_List_Activity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registration stops Firestore from calling back into an activity that has
        // finished.
        if (history_listener != null) {
            history_listener.remove();
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.ll_add) {
            if (SIO_Constants.isConnectionAvailable(Orders_List_Activity.this)) {
                Intent order_add_Intent = new Intent(Orders_List_Activity.this, Order_Add_Activity.class);
                startActivity(order_add_Intent);
            } else {
                Constant_Data.showAlertDialogInterNet(Orders_List_Activity.this);
            }
        } else if (view.getId() == R.id.ll_date) {
            // The picker opens on the day myCalendar last held, and the result arrives through the
            // date listener set in onCreate.
            new DatePickerDialog(this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (view.getId() == R.id.img_back) {
            onBackPressed();

        }
    }

    /**
     * Writes myCalendar's day into txt_selected_date as dd-MM-yyyy; day 5 of month 3 gives
     * "05-03-" followed by the four-digit year. Locale.US keeps the format independent of the
     * device locale. The text is used as an exact equality filter on delevered_date, so stored
     * values must match this format character for character.
     */
    private void updateLabel() {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        txt_selected_date.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * Loads the orders whose delevered_date equals str_date and whose is_delivered equals
     * delivered_status, leaving out soft-deleted ones. It rebuilds the list and adapter on
     * success, or shows the error message on failure.
     */
    private void get_cloud_Client_history(String str_date, String delivered_status) {
        Log.e("get_cloud_Client_history  delivered_status ", " " + delivered_status);


        // The progress bar is dismissed in both branches of the completion callback.
        Constant_Data.Custom_Progress_bar(Orders_List_Activity.this);

        // All three filters are equality tests on strings, so matching documents must store
        // is_delivered and is_deleted as text such as "1" and "0", not as numbers.
        firestore.collection(Constant_Data.ORDER).whereEqualTo("delevered_date", str_date)
                .whereEqualTo("is_delivered", delivered_status)
                .whereEqualTo("is_deleted", "0").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            // A new list for each load, so the previous adapter keeps its old list
                            // and none of these rows.
                            orders_dataArrayList = new ArrayList<>();

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.e("task_success", document.getId() + " => " + document.getData().get("user_id")
                                        + " ==> " + document.getData().get("user_name"));


                                Order_Data order_data = new Order_Data();
                                order_data.setOrder_id(document.getId());
                                // Each field read with toString must be present in the document. A
                                // missing one makes get return null, and toString then throws
                                // inside this callback.
                                order_data.setClient_id(document.getData().get("client_id").toString());
                                order_data.setClient_name(document.getData().get("client_name").toString());
                                order_data.setClient_mobile_number(document.getData().get("client_mobile_number").toString());
                                order_data.setClient_address(document.getData().get("client_address").toString());
                                order_data.setOrder_description(document.getData().get("order_description").toString());
                                order_data.setOrder_status(document.getData().get("order_status").toString());
                                order_data.setOreder_created_date(document.getData().get("created_timestamp").toString());
                                order_data.setWith_sample(document.getData().get("with_sample").toString());
                                order_data.setIs_delivered(document.getData().get("is_delivered").toString());
                                // String.valueOf turns a missing photo_urls into the text "null"
                                // instead of throwing.
                                order_data.setPhoto_urls(String.valueOf(document.getData().get("photo_urls")));
                                order_data.setClient_sign(document.getData().get("received_by_sign").toString());
                                // The empty-string prefix turns a missing name into "null". The
                                // following fields call toString first, so they still need the
                                // field to be present.
                                order_data.setDelevered_by_name("" + document.getData().get("delevered_by_name"));
                                order_data.setDelevered_by_id("" + document.getData().get("delevered_by_id").toString());
                                order_data.setDelevered_timestamp("" + document.getData().get("delevered_timestamp").toString());
                                order_data.setDelevered_date("" + document.getData().get("delevered_date").toString());


                                orders_dataArrayList.add(order_data);
                            }
                            // Registered only after a successful load, with the same date and
                            // status as this query; it replaces any earlier listener.
                            check_history_changes_Listener(str_date);

                            // Reverses the order in which the query returned the documents. No
                            // timestamp sort is applied on this dated path.
                            Collections.reverse(orders_dataArrayList);
                            Log.e("get_cloud_Client_history  orders_dataArrayList.size ", " " + orders_dataArrayList.size());

                            if (orders_dataArrayList.size() > 0) {
                                lst_orders.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);

                                // A new adapter for each load. updateData then hands it the same
                                // list and notifies once more.
                                orders_list_adapter = new Orders_List_Adapter(orders_dataArrayList, Orders_List_Activity.this);
                                lst_orders.setAdapter(orders_list_adapter);
                                orders_list_adapter.updateData(orders_dataArrayList);

                            } else {
                                // An empty result hides the list and shows the no_data text in its
                                // place.
                                lst_orders.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);

                            }
                            Constant_Data.Dismiss_Progress_bar();
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            // The exception's own message is shown to the user as a short toast.
                            Toast.makeText(Orders_List_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Loads every non-deleted order with the given is_delivered value and no date filter, then
     * sorts it by creation time and shows it as the dated load does.
     */
    private void get_cloud_Client_history_without_date(String delivered_status) {
        Log.e("get_cloud_Client_history_without_date  delivered_status ", " " + delivered_status);

        Constant_Data.Custom_Progress_bar(Orders_List_Activity.this);

        firestore.collection(Constant_Data.ORDER)
                .whereEqualTo("is_delivered", delivered_status)
                .whereEqualTo("is_deleted", "0").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            orders_dataArrayList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Order_Data order_data = new Order_Data();
                                order_data.setOrder_id(document.getId());
                                order_data.setClient_id(document.getData().get("client_id").toString());
                                order_data.setClient_name(document.getData().get("client_name").toString());
                                order_data.setClient_mobile_number(document.getData().get("client_mobile_number").toString());
                                order_data.setClient_address(document.getData().get("client_address").toString());
                                order_data.setOrder_description(document.getData().get("order_description").toString());
                                order_data.setOrder_status(document.getData().get("order_status").toString());
                                order_data.setOreder_created_date(document.getData().get("created_timestamp").toString());
                                order_data.setWith_sample(document.getData().get("with_sample").toString());
                                // Unlike the dated load, a missing is_delivered becomes the text
                                // "null" here instead of throwing.
                                order_data.setIs_delivered(String.valueOf(document.getData().get("is_delivered")));
                                order_data.setPhoto_urls(String.valueOf(document.getData().get("photo_urls")));
                                order_data.setClient_sign(document.getData().get("received_by_sign").toString());
                                order_data.setDelevered_by_name(document.getData().get("delevered_by_name").toString());
                                order_data.setDelevered_by_id(document.getData().get("delevered_by_id").toString());
                                order_data.setDelevered_timestamp(document.getData().get("delevered_timestamp").toString());
                                order_data.setDelevered_date(document.getData().get("delevered_date").toString());

                                orders_dataArrayList.add(order_data);
                            }

                            // Registered before the sort. The listener's filters come from the
                            // delivered_status field, which the callers pass in as this method's
                            // argument.
                            check_history_changes_Listener_without_date();
                            Log.e("get_cloud_Client_history_without_date  delivered_status ", " " + orders_dataArrayList.size());

                            // Newest orders first
                            Collections.sort(orders_dataArrayList, new Comparator<Order_Data>() {
                                @Override
                                public int compare(Order_Data lhs, Order_Data rhs) {
                                    String created_Date = lhs.getOreder_created_date();
                                    return rhs.getOreder_created_date().compareToIgnoreCase(created_Date);
                                }
                            });

                            if (orders_dataArrayList.size() > 0) {
                                lst_orders.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);

                                orders_list_adapter = new Orders_List_Adapter(orders_dataArrayList, Orders_List_Activity.this);
                                lst_orders.setAdapter(orders_list_adapter);
                                orders_list_adapter.updateData(orders_dataArrayList);

                            } else {
                                lst_orders.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);

                            }
                            Constant_Data.Dismiss_Progress_bar();
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            Toast.makeText(Orders_List_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Replaces the current snapshot listener with one on the dateless filters. delivered_status is
     * read when the listener is registered, so a later tab change does not alter it. The callback
     * only logs modified and removed documents and does not touch orders_dataArrayList or the
     * adapter, so the screen changes only on the next load.
     */
    private void check_history_changes_Listener_without_date() {

        // Removing first keeps one live listener across repeated loads and tab switches.
        if (history_listener != null) {
            history_listener.remove();
        }
        history_listener = firestore.collection(Constant_Data.ORDER)
                .whereEqualTo("is_delivered", delivered_status)
                .whereEqualTo("is_deleted", "0")
                .addSnapshotListener(new EventListener<QuerySnapshot>()
                {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // Firestore passes a null snapshot when it reports an error through e, and
                        // an empty snapshot has no changes to log.
                        if (snapshots != null && !snapshots.isEmpty())
                        {
                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                switch (dc.getType())
                                {
                                    case ADDED:
                                        break;
                                }
                            }
                            // On the first callback every matching document arrives as ADDED,
                            // which is ignored. Later edits arrive as MODIFIED, and a document
                            // that stops matching, for example when is_deleted becomes "1",
                            // arrives as REMOVED.
                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                switch (dc.getType())
                                {
                                    case ADDED:
                                        break;
                                    case MODIFIED:
                                        Log.e("Modified Data: ", "" + dc.getDocument().getData());
                                        break;
                                    case REMOVED:
                                        Log.e("Removed Data: ", "" + dc.getDocument().getData());
                                        break;
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Same as the dateless listener, with an extra delevered_date filter bound to the date passed
     * in. It also replaces whichever listener was registered last.
     */
    private void check_history_changes_Listener(String date) {

        if (history_listener != null) {
            history_listener.remove();
        }
        history_listener = firestore.collection(Constant_Data.ORDER).whereEqualTo("delevered_date", date)
                .whereEqualTo("is_delivered", delivered_status)
                .whereEqualTo("is_deleted", "0")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // Snapshots are null on error and empty when no order matches that day;
                        // both cases are skipped.
                        if (snapshots != null && !snapshots.isEmpty()) {
                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                switch (dc.getType())
                                {
                                    case ADDED:
                                        break;
                                }
                            }
                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                switch (dc.getType()) {
                                    case ADDED:
                                        break;
                                    case MODIFIED:
                                        Log.e("Modified Data: ", "" + dc.getDocument().getData());
                                        break;
                                    case REMOVED:
                                        Log.e("Removed Data: ", "" + dc.getDocument().getData());

                                        break;
                                }
                            }
                        }
                    }

                });
    }




    /**
     * Asks for confirmation before soft-deleting the order at pos in the current list. Only the
     * positive button starts the update, and it shows the progress bar that Order_Update_data
     * dismisses.
     */
    private void Delete_row(final int pos) {

        AlertDialog alertDialog = new AlertDialog.Builder(Orders_List_Activity.this).create();
        alertDialog.setTitle(getString(R.string.dialog_order_edit_dialog));
        alertDialog.setMessage(getString(R.string.order_delete_edit_sigle_data_));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.spm_delete),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try {
                            Constant_Data.Custom_Progress_bar(Orders_List_Activity.this);
                            // pos indexes the activity's list, which is also the adapter's list,
                            // so it names the order shown in the long-pressed row.
                            String order_id = orders_dataArrayList.get(pos).getOrder_id();

                            Order_Update_data(order_id,pos);

                        } catch (Exception e) {
                            Log.e("deleting", "" + e.toString());
                        }
                        return;
                    }
                });
        // The neutral button only closes the dialog; AlertDialog dismisses itself after any of its
        // buttons is pressed.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,getString(R.string.spm_cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        alertDialog.show();

    }



    /**
     * Sets is_deleted to "1" on the order's document. On success it drops row pos locally, and on
     * failure it shows the error message.
     */
    private void Order_Update_data(final String order_id, final int pos)
    {
        // Soft delete: mark the order as deleted
        mdocRef = firestore.collection(Constant_Data.ORDER).document(order_id);

        // Only is_deleted changes. Both loads filter on is_deleted "0", so the order is left out
        // of every later load.
        Map<String, Object> data = new HashMap<>();
        data.put("is_deleted", "1");

        mdocRef.update(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {


                try {

                    Constant_Data.Dismiss_Progress_bar();
                    // Removes by index, so pos must still point at the same order. After
                    // notifyDataSetChanged every row rebinds and gets a new position tag.
                    orders_dataArrayList.remove(pos);
                    // orders_list_adapter is the adapter from the latest load, and it shares this
                    // list, so the removed row disappears from it.
                    orders_list_adapter.notifyDataSetChanged();

                    // Deleting the last row switches to the no_data view, just as an empty load
                    // does.
                    if (orders_dataArrayList.size() < 1) {
                        lst_orders.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        lst_orders.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);

                    }


                } catch (Exception e) {

                }


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                // The progress bar opened in Delete_row is closed here too, so a failed update
                // does not leave it on screen.
                Constant_Data.Dismiss_Progress_bar();
                Toast.makeText(Orders_List_Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Binds Order_Data items to rows of row_order_list_item. It keeps the list by reference and
     * reads the activity's delivery_time and resources, which is why it is an inner class.
     */
    public class Orders_List_Adapter extends RecyclerView.Adapter<Orders_List_Adapter.NewsViewHolder> {

        ArrayList<Order_Data> orders_dataArrayList;
        Context context;

        int prevPos = -1;


        public Orders_List_Adapter(ArrayList<Order_Data> orders_dataArrayList, Context context) {
            this.orders_dataArrayList = orders_dataArrayList;
            this.context = context;
        }

        /**
         * Replaces the list reference and redraws every row. The loads pass in the list the
         * adapter already holds.
         */
        public void updateData(ArrayList<Order_Data> orders_dataArrayList) {
            this.orders_dataArrayList = orders_dataArrayList;
            notifyDataSetChanged();
        }

        @Override
        public NewsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            // The inflater comes from the context given to the constructor, which is this
            // activity.
            final LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            final View view = layoutInflater.inflate(R.layout.row_order_list_item, parent, false);

            return new NewsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, final int position) {
            try {
                Order_Data order_data = orders_dataArrayList.get(position);
                String get_order_create_ttime_stap = order_data.getOreder_created_date();
                String get_order_status = order_data.getOrder_status();

                String delivered_status = order_data.getIs_delivered();

                Log.e("position ", "" + position);
                Log.e("getOreder_created_date ", "" + get_order_create_ttime_stap);
                // Long.parseLong throws on an empty or non-numeric created_timestamp, and the
                // outer catch then ends binding for this row.
                Log.e("getOreder_created_date ", "" + SIO_Constants.getOrder_Created_Date_time(Long.parseLong(get_order_create_ttime_stap)));

                // The tag records this bind's position, and the click handlers read it back to
                // find the row's order.
                holder.itemView.setTag("" + position);

                String str_description = order_data.getOrder_description();
                if (TextUtils.isEmpty(str_description))
                {
                    holder.txt_desc.setText("");
                }
                else
                {
                    holder.txt_desc.setText(str_description);
                }


                if (TextUtils.isEmpty(get_order_create_ttime_stap))
                {
                    holder.txt_desc.setText("");
                }
                else
                {
                    holder.txt_create_date_time.setText("" + SIO_Constants
                            .getOrder_Created_Date_time(Long.parseLong(get_order_create_ttime_stap)));
                }

                // Uses the order's own is_delivered, not the activity's tab field; a null value
                // throws and is caught by the outer catch.
                if (delivered_status.equalsIgnoreCase("1")){

                    String delevered_timestamp = order_data.getDelevered_timestamp();
                    String delevered_by_name = order_data.getDelevered_by_name();

                    holder.ll_delevered_data.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(delevered_timestamp))
                    {
                        holder.txt_delevered_date_time.setText("");
                    }
                    else
                    {
                        holder.txt_delevered_date_time.setText("" + SIO_Constants
                                .getOrder_Created_Date_time(Long.parseLong(delevered_timestamp)));
                    }

                    if (TextUtils.isEmpty(delevered_by_name))
                    {
                        holder.txt_delevered_by_name.setText("");
                    }
                    else
                    {
                        holder.txt_delevered_by_name.setText(delevered_by_name);
                    }


                    // Colours are set on every branch because row views are recycled; a reused red
                    // row would otherwise keep red text for an order that is delivered or on time.
                    holder.txt_create_date_time_lable.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_desc_lable.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_client_address.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_client_name.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_create_date_time.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_desc.setTextColor(getResources().getColor(R.color.bg_main_color));
                }
                else{
                    holder.ll_delevered_data.setVisibility(View.GONE);

                    // created_timestamp is treated as seconds here, so 1700000000 becomes
                    // 1700000000000 milliseconds.
                    long order_craeted_date = Long.parseLong(get_order_create_ttime_stap) * 1000L;

                    Log.e("order_craeted_date ", "" + get_order_create_ttime_stap);
                    Log.e("time_stamp_value ", "" + order_craeted_date);

                    Calendar c1 = Calendar.getInstance();
                    // c keeps the current time and is compared with the deadline below.
                    Calendar c = Calendar.getInstance();

                    Calendar c2 = Calendar.getInstance();

                    c1.setTimeInMillis(order_craeted_date);
                    c2.setTimeInMillis(order_craeted_date);
                    // Adds delivery_time hours; Calendar carries the result past midnight into the
                    // next day when needed.
                    c2.add(Calendar.HOUR_OF_DAY, delivery_time);

                    // Pending orders past the delivery window are shown in red
                    long time_stamp_value_delivery = c2.getTimeInMillis();
                    Log.e("time_stamp_value_delivery ", "" + time_stamp_value_delivery);
                    long time_stamp_value_current = c.getTimeInMillis();
                    Log.e("time_stamp_value_current ", "" + time_stamp_value_current);
                    // Red only once the current time is strictly past creation plus delivery_time
                    // hours; at the exact deadline the row keeps the main colour.
                    if (time_stamp_value_current > time_stamp_value_delivery) {
                        holder.txt_create_date_time_lable.setTextColor(getResources().getColor(R.color.red_color));
                        holder.txt_desc_lable.setTextColor(getResources().getColor(R.color.red_color));
                        holder.txt_client_address.setTextColor(getResources().getColor(R.color.red_color));
                        holder.txt_client_name.setTextColor(getResources().getColor(R.color.red_color));
                        holder.txt_create_date_time.setTextColor(getResources().getColor(R.color.red_color));
                        holder.txt_desc.setTextColor(getResources().getColor(R.color.red_color));
                    } else {
                        holder.txt_create_date_time_lable.setTextColor(getResources().getColor(R.color.bg_main_color));
                        holder.txt_desc_lable.setTextColor(getResources().getColor(R.color.bg_main_color));
                        holder.txt_client_address.setTextColor(getResources().getColor(R.color.bg_main_color));
                        holder.txt_client_name.setTextColor(getResources().getColor(R.color.bg_main_color));
                        holder.txt_create_date_time.setTextColor(getResources().getColor(R.color.bg_main_color));
                        holder.txt_desc.setTextColor(getResources().getColor(R.color.bg_main_color));
                    }
                }




                // The empty-string prefix shows the text "null" when the client name is null.
                holder.txt_client_name.setText("" + order_data.getClient_name());
                String client_address = order_data.getClient_address();

                String c_address = "";
                if (TextUtils.isEmpty(client_address)) {

                } else {
                    // replaceAll takes a regex and replaces pairs from left to right, so "A,,B"
                    // becomes "A,B", but ",,," becomes ",," because the pairs do not overlap.
                    c_address = client_address.replaceAll(",,", ",");

                }

                holder.txt_client_address.setText(c_address);


                // Passes the tapped order's fields as strings to Order_Details_Activity.
                // Exceptions are swallowed, so a failure simply opens nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Reads the position from the tag rather than the captured position,
                            // so the handler always follows this view's latest bind.
                            int pos = Integer.parseInt(v.getTag().toString());

                            String delevered_by_name =
                                    orders_dataArrayList.get(pos).getDelevered_by_name();

                            String received_by_sign =  orders_dataArrayList.get(pos).
                                    getClient_sign();

                            String client_name = orders_dataArrayList.get(pos).getClient_name();
                            String order_craeted_date = orders_dataArrayList.get(pos).getOreder_created_date();

                            String order_delivered_date = orders_dataArrayList.get(pos).getDelevered_timestamp();
                            String client_mobile_number = orders_dataArrayList.get(pos).getClient_mobile_number();
                            String with_sample = orders_dataArrayList.get(pos).getWith_sample();
                            String photo_urls = orders_dataArrayList.get(pos).getPhoto_urls();
                            String client_address = orders_dataArrayList.get(pos).getClient_address();
                            String client_discription = orders_dataArrayList.get(pos).getOrder_description();

                            String order_status = orders_dataArrayList.get(pos).getOrder_status();
                            String is_delivered = orders_dataArrayList.get(pos).getIs_delivered();


                            Intent i = new Intent(getApplicationContext(), Order_Details_Activity.class);

                            Bundle bundle = new Bundle();

                            bundle.putString("client_name", client_name);
                            bundle.putString("order_craeted_date", order_craeted_date);
                            // The order_delivered_date key carries the delivered timestamp, not
                            // the delevered_date text.
                            bundle.putString("order_delivered_date", order_delivered_date);
                            bundle.putString("client_mobile_number", client_mobile_number);
                            bundle.putString("with_sample", with_sample);
                            bundle.putString("photo_urls", photo_urls);
                            bundle.putString("client_address", client_address);
                            bundle.putString("client_discription", client_discription);
                            bundle.putString("order_status", order_status);
                            bundle.putString("is_delivered", is_delivered);
                            bundle.putString("delevered_by_name", delevered_by_name);
                            bundle.putString("received_by_sign", received_by_sign);

                            i.putExtras(bundle);
                            startActivity(i);
                        } catch (Exception e) {

                        }

                    }
                });


                // Returning true consumes the long press, so the tap handler does not also open
                // the details screen.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            int pos = Integer.parseInt(v.getTag().toString());
                            Delete_row(pos);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                });


            } catch (Exception e) {
                Log.e("onBindViewHolder", "" + e.toString());
            }
            prevPos = position;

        }

        @Override
        public int getItemCount() {
            // The list is never null here because each load builds it before the adapter is
            // created.
            return orders_dataArrayList.size();
        }

        /**
         * Looks up each row view once, when the holder is created; onBindViewHolder then only
         * fills and colours them.
         */
        class NewsViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView txt_create_date_time_lable,txt_desc_lable,txt_client_address,txt_client_name,
                    txt_create_date_time,txt_desc,
                    txt_delevered_date_time,txt_delevered_by_name;

            LinearLayout ll_delevered_data,ll_order_item;


            public NewsViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                txt_create_date_time_lable = itemView.findViewById(R.id.txt_create_date_time_lable);
                txt_desc_lable = itemView.findViewById(R.id.txt_desc_lable);
                txt_client_address = itemView.findViewById(R.id.txt_client_address);
                txt_client_name = itemView.findViewById(R.id.txt_client_name);
                txt_create_date_time = itemView.findViewById(R.id.txt_create_date_time);

                txt_desc = itemView.findViewById(R.id.txt_desc);
                txt_delevered_date_time = itemView.findViewById(R.id.txt_delevered_date_time);
                txt_delevered_by_name = itemView.findViewById(R.id.txt_delevered_by_name);
                ll_delevered_data = itemView.findViewById(R.id.ll_delevered_data);
                ll_order_item = itemView.findViewById(R.id.ll_order_item);

            }
        }
    }

}
