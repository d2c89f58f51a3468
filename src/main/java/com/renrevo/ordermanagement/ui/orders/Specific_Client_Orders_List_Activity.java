/*
 * Shows one client's orders from the Firestore order collection in a list, switching between
 * undelivered and delivered orders with a segmented control. onCreate reads the client id and name
 * from the launching intent and loads undelivered orders. Each later tab change, when a connection
 * is available, runs the matching one-shot query, which rebuilds orders_ArrayList and a new
 * adapter over that same list, then re-registers a snapshot listener on the client's orders. The
 * inner adapter binds rows, opens a details screen on tap and, on long press, asks to delete; a
 * confirmed delete marks the order's is_deleted field and then drops the row from the shared list.
 * The progress bar is shown before each query or update and dismissed in their success and failure
 * callbacks.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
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
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Order_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Keeps the loaded orders, the current adapter and the live listener as fields, so the query
 * callbacks, the delete dialog and the inner adapter all act on the same state.
 */
public class Specific_Client_Orders_List_Activity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView lst_orders;
    private Specific_Orders_List_Adapter orders_list_adapter;
    private ImageView img_back;
    private TextView no_data, txt_header;
    private FirebaseFirestore firestore;
    private DocumentReference mdocRef;
    /**
     * Replaced by a new list on every successful fetch. The adapter made in that fetch holds this
     * same list object, so removing an item here in Order_Update_data also removes the row the
     * adapter shows.
     */
    private ArrayList<Order_Data> orders_ArrayList;
    private SegmentedGroup radiogender_history;
    private EditText input_sp_search;
    private RadioButton ll_pending, ll_completed;
    /**
     * The client id is the equality filter in every query and in the snapshot listener; it stays
     * null if the launching intent has no client_id extra.
     */
    private String str_client_id = null, str_client_name = null;
    /**
     * Compared as a string with each order's is_delivered field: "0" selects undelivered orders
     * and "1" delivered ones. It changes only when a tab is picked while a connection is
     * available.
     */
    private String order_status = "0";
    /**
     * The snapshot listener of the last fetch. The next fetch replaces it, and onDestroy removes it.
     */
    private ListenerRegistration history_listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_orders_list);
        firestore = FirebaseFirestore.getInstance();
        no_data = findViewById(R.id.no_data);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);
        lst_orders = findViewById(R.id.lst_sp_orders);
        img_back.setOnClickListener(this);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            str_client_id = mIntent.getStringExtra("client_id");
            str_client_name = mIntent.getStringExtra("client_name");
            txt_header.setText(str_client_name);
        }

        lst_orders.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        lst_orders.setLayoutManager(new LinearLayoutManager(this));

        radiogender_history = findViewById(R.id.radiogender_history);
        ll_pending = findViewById(R.id.ll_pending);
        ll_completed = findViewById(R.id.ll_completed);
        // A tab change reloads from Firestore rather than filtering the loaded list, because the
        // two tabs use different queries, sort keys and limits.
        radiogender_history.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                // A RadioGroup reports -1 when its selection is cleared, so that case does
                // nothing, and so does an id with no matching view.
                if (null != radioButton && checkedId > -1) {
                    if (checkedId == R.id.ll_pending) {
                        // Without a connection the alert is shown and order_status keeps its
                        // previous value, so the rows on screen still come from the previous
                        // query.
                        if (SIO_Constants.isConnectionAvailable(Specific_Client_Orders_List_Activity.this)) {
                            order_status = "0";
                            get_cloud_Client_history_pending(order_status);
                        } else {
                            Constant_Data.showAlertDialogInterNet(Specific_Client_Orders_List_Activity.this);
                        }
                        Log.e("ll_pending", "ll_pending");

                    } else if (checkedId == R.id.ll_completed) {
                        if (SIO_Constants.isConnectionAvailable(Specific_Client_Orders_List_Activity.this)) {
                            order_status = "1";
                            get_cloud_Client_history_completed(order_status);
                        } else {
                            Constant_Data.showAlertDialogInterNet(Specific_Client_Orders_List_Activity.this);
                        }
                        Log.e("ll_completed", "ll_completed");
                    }
                }
            }
        });

        // The first load uses the initial order_status of "0", so the screen opens on undelivered
        // orders.
        if (SIO_Constants.isConnectionAvailable(this)) {
            get_cloud_Client_history_pending(order_status);
        } else {
            Constant_Data.showAlertDialogInterNet(this);
        }

    }

    private void filter(String strngVal) {
        try {
            ArrayList<Order_Data> temp = new ArrayList();
            if (orders_ArrayList != null && orders_ArrayList.size() > 0) {
                for (Order_Data d : orders_ArrayList) {
                    if (d.getClient_name().toLowerCase().contains(strngVal.toLowerCase())) {
                        temp.add(d);
                    } else if (d.getClient_mobile_number().toLowerCase().contains(strngVal.toLowerCase())) {
                        temp.add(d);
                    }
                }
                orders_list_adapter.updateData(temp);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registration stops Firestore from delivering snapshots to a destroyed
        // activity. history_listener stays null only if no fetch ever succeeded.
        if (history_listener != null) {
            history_listener.remove();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_add) {
            Intent mIntent = new Intent(this, Order_Add_Activity.class);
            startActivity(mIntent);
        } else if (view.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    /**
     * Loads this client's delivered orders, newest first, and replaces the adapter. A failure is
     * shown as a message.
     */
    private void get_cloud_Client_history_completed(final String order_status) {


        // Shown before the query; each branch of the completion callback dismisses it.
        Constant_Data.Custom_Progress_bar(Specific_Client_Orders_List_Activity.this);
        Log.e("get_cloud_Client_history_completed order_status", " " + order_status);
        // The equality filters cover the client, the delivery flag and the string "0" for
        // is_deleted, so orders soft-deleted by Order_Update_data are left out. orderBy with
        // limit(50) keeps only the first 50 in descending delevered_timestamp order.
        firestore.collection(Constant_Data.ORDER)
                .whereEqualTo("client_id", str_client_id)
                .whereEqualTo("is_delivered", order_status)
                .whereEqualTo("is_deleted", "0")
                .orderBy("delevered_timestamp", Query.Direction.DESCENDING)
                .limit(50)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // A fresh list per fetch, so rows from the other tab never mix in.
                            orders_ArrayList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.e("task_success", document.getId() + " => " + document.getData().get("user_id") + " ==> " + document.getData().get("user_name"));
                                Order_Data user_data = new Order_Data();
                                user_data.setOrder_id(document.getId());
                                // Each field is read with toString(), so every document must
                                // contain all of these fields. A missing one makes the call throw
                                // instead of yielding an empty value.
                                user_data.setClient_id(document.getData().get("client_id").toString());
                                user_data.setClient_name(document.getData().get("client_name").toString());
                                user_data.setClient_mobile_number(document.getData().get("client_mobile_number").toString());
                                user_data.setClient_address(document.getData().get("client_address").toString());
                                user_data.setOreder_created_date(document.getData().get("created_timestamp").toString());
                                user_data.setOrder_description(document.getData().get("order_description").toString());
                                user_data.setOrder_status(document.getData().get("order_status").toString());
                                user_data.setWith_sample(document.getData().get("with_sample").toString());
                                user_data.setIs_delivered(document.getData().get("is_delivered").toString());
                                // photo_urls goes through String.valueOf, so a missing field
                                // becomes the text "null" rather than throwing.
                                user_data.setPhoto_urls(String.valueOf(document.getData().get("photo_urls")));
                                user_data.setClient_sign("" + document.getData().get("received_by_sign").toString());
                                user_data.setDelevered_timestamp("" + document.getData().get("delevered_timestamp").toString());
                                user_data.setDelevered_date("" + document.getData().get("delevered_date").toString());
                                // The stored name may be the text "null" in any letter case, and
                                // that is shown as empty. For example, "NULL" becomes "", while
                                // any other value is kept as read.
                                String get_delivered_by_name = document.getData().get("delevered_by_name").toString();
                                if (get_delivered_by_name.equalsIgnoreCase("null")) {
                                    user_data.setDelevered_by_name("");
                                } else {
                                    user_data.setDelevered_by_name(get_delivered_by_name);
                                }
                                orders_ArrayList.add(user_data);
                            }
                            // Each successful fetch replaces the snapshot listener on the
                            // client's orders.
                            check_history_changes_Listener();
                            // Sorts again on the device by the delivered timestamp strings,
                            // largest first. compareToIgnoreCase compares character by character,
                            // so "1700000000500" comes before "1700000000100". Values with the
                            // same digit count therefore come out in descending numeric order.
                            Collections.sort(orders_ArrayList, new Comparator<Order_Data>() {
                                @Override
                                public int compare(Order_Data first, Order_Data second) {
                                    String firstName = first.getDelevered_timestamp();
                                    String lastName = second.getDelevered_timestamp();
                                    return lastName.compareToIgnoreCase(firstName);
                                }
                            });

                            Log.e("orders_ArrayList.size ", " " + orders_ArrayList.size());
                            // A new adapter is built for each fetch over orders_ArrayList itself.
                            // The updateData call then sets the same list again and triggers a
                            // full redraw.
                            if (orders_ArrayList.size() > 0) {
                                lst_orders.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);
                                orders_list_adapter = new Specific_Orders_List_Adapter(orders_ArrayList, Specific_Client_Orders_List_Activity.this);
                                lst_orders.setAdapter(orders_list_adapter);
                                orders_list_adapter.updateData(orders_ArrayList);
                            } else {
                                lst_orders.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                            Constant_Data.Dismiss_Progress_bar();
                        } else {
                            // The failure branch also dismisses the progress bar, then shows the
                            // exception message as a toast. The list on screen is left unchanged.
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            Toast.makeText(Specific_Client_Orders_List_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Loads this client's undelivered orders with no limit, oldest first, and replaces the
     * adapter. A failure is shown as a message.
     */
    private void get_cloud_Client_history_pending(final String order_status) {

        Constant_Data.Custom_Progress_bar(Specific_Client_Orders_List_Activity.this);
        Log.e("get_cloud_Client_history_pending order_status", " " + order_status);
        // Uses the same filters as the delivered query but has no orderBy or limit. Every
        // undelivered order of the client is fetched, and the order of rows is set only by the
        // sort below.
        firestore.collection(Constant_Data.ORDER)
                .whereEqualTo("client_id", str_client_id)
                .whereEqualTo("is_delivered", order_status)
                .whereEqualTo("is_deleted", "0")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            orders_ArrayList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.e("task_success", document.getId() + " => " + document.getData().get("user_id") + " ==> " + document.getData().get("user_name"));
                                Order_Data user_data = new Order_Data();
                                user_data.setOrder_id(document.getId());
                                user_data.setClient_id(document.getData().get("client_id").toString());
                                user_data.setClient_name(document.getData().get("client_name").toString());
                                user_data.setClient_mobile_number(document.getData().get("client_mobile_number").toString());
                                user_data.setClient_address(document.getData().get("client_address").toString());
                                user_data.setOreder_created_date(document.getData().get("created_timestamp").toString());
                                user_data.setOrder_description(document.getData().get("order_description").toString());
                                user_data.setOrder_status(document.getData().get("order_status").toString());
                                user_data.setWith_sample(document.getData().get("with_sample").toString());
                                user_data.setIs_delivered(document.getData().get("is_delivered").toString());
                                user_data.setPhoto_urls(String.valueOf(document.getData().get("photo_urls")));
                                user_data.setClient_sign("" + document.getData().get("received_by_sign").toString());

                                user_data.setDelevered_timestamp("" + document.getData().get("delevered_timestamp").toString());
                                user_data.setDelevered_date("" + document.getData().get("delevered_date").toString());
                                String get_delivered_by_name = document.getData().get("delevered_by_name").toString();
                                if (get_delivered_by_name.equalsIgnoreCase("null")) {
                                    user_data.setDelevered_by_name("");
                                } else {
                                    user_data.setDelevered_by_name(get_delivered_by_name);
                                }
                                orders_ArrayList.add(user_data);
                            }
                            // The listener is re-registered after this fetch too, so only the
                            // registration from the latest successful fetch stays live.
                            check_history_changes_Listener();
                            // Oldest first: created timestamps are compared as strings in
                            // ascending order, so "1690000000000" comes before "1700000000000".
                            // This matches numeric order only when both values have the same
                            // number of digits.
                            Collections.sort(orders_ArrayList, new Comparator<Order_Data>() {
                                @Override
                                public int compare(Order_Data first, Order_Data second) {
                                    return first.getOreder_created_date().compareToIgnoreCase(second.getOreder_created_date());
                                }
                            });
                            Log.e("orders_ArrayList.size ", " " + orders_ArrayList.size());
                            if (orders_ArrayList.size() > 0) {
                                lst_orders.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);
                                // Same adapter setup as the delivered query: the adapter and this
                                // activity share orders_ArrayList, which is what lets deletes by
                                // position work.
                                orders_list_adapter = new Specific_Orders_List_Adapter(orders_ArrayList, Specific_Client_Orders_List_Activity.this);
                                lst_orders.setAdapter(orders_list_adapter);
                                orders_list_adapter.updateData(orders_ArrayList);
                            } else {
                                lst_orders.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                            Constant_Data.Dismiss_Progress_bar();
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            Toast.makeText(Specific_Client_Orders_List_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Keeps a single snapshot listener by removing the previous registration before adding a new
     * one. Without that removal, each fetch would leave another live listener. The query covers
     * all of the client's non-deleted orders in both delivery states, not just the current tab.
     * When a snapshot arrives, modified and removed documents are logged, added ones are passed
     * over, and neither the list nor the adapter is touched.
     */
    private void check_history_changes_Listener() {

        if (history_listener != null) {
            history_listener.remove();
        }
        history_listener = firestore.collection(Constant_Data.ORDER)
                .whereEqualTo("client_id", str_client_id)
                .whereEqualTo("is_deleted", "0")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // A null snapshot, which Firestore passes along with an error, or an empty
                        // one is ignored.
                        if (snapshots != null && !snapshots.isEmpty()) {
                            for (DocumentChange documentChange : snapshots.getDocumentChanges()) {
                                if (((documentChange.getType()) == DocumentChange.Type.ADDED)) {
                                }
                            }
                            for (DocumentChange documentChange : snapshots.getDocumentChanges()) {


                                switch (documentChange.getType()) {
                                    case ADDED:
                                        break;
                                    case MODIFIED:
                                        Log.e("Modified Data: ", "" + documentChange.getDocument().getData());
                                        break;
                                    case REMOVED:
                                        Log.e("Removed Data: ", "" + documentChange.getDocument().getData());
                                        break;
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Asks before deleting the order at an adapter position. The position is captured when the
     * dialog is built and is used only if the delete button is pressed; the neutral button just
     * closes the dialog.
     */
    private void Delete_row(int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(Specific_Client_Orders_List_Activity.this).create();
        alertDialog.setTitle(getString(R.string.dialog_order_edit_dialog));
        alertDialog.setMessage(getString(R.string.order_delete_edit_sigle_data_));

        final int pos = position;
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.spm_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Constant_Data.Custom_Progress_bar(Specific_Client_Orders_List_Activity.this);
                    // The id is looked up in orders_ArrayList, the same list object the adapter
                    // was built over, so the tapped position refers to the same order here.
                    String doc_id = orders_ArrayList.get(pos).getOrder_id();
                    Order_Update_data(doc_id, pos);
                } catch (Exception e) {
                    Log.e("deleting", "" + e.toString());
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.spm_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }


    /**
     * Deletes softly: only is_deleted is set to the string "1", and the document stays in
     * Firestore. Both fetches and the listener require is_deleted "0", so the order does not come
     * back on a later load.
     */
    private void Order_Update_data(final String doc_id, final int position) {
        mdocRef = firestore.collection(Constant_Data.ORDER).document(doc_id);
        Map<String, Object> updateData = new HashMap<>();
        updateData.put("is_deleted", "1");
        mdocRef.update(updateData).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    Constant_Data.Dismiss_Progress_bar();
                    // Removing from orders_ArrayList also removes the row from the adapter,
                    // because the adapter holds the same list object. notifyDataSetChanged then
                    // rebinds every row, which also rewrites the position tags the click handlers
                    // read, so later taps map to the shifted items.
                    orders_ArrayList.remove(position);
                    orders_list_adapter.notifyDataSetChanged();
                    // Toggles the empty state after the removal. For example, deleting the only
                    // remaining order leaves size 0, so the list is hidden and no_data is shown.
                    if (orders_ArrayList.size() < 1) {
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
            public void onFailure(@NonNull Exception e) {
                // On failure the row stays in the list; only the progress bar is dismissed and the
                // error message is shown.
                Constant_Data.Dismiss_Progress_bar();
                Toast.makeText(Specific_Client_Orders_List_Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Declared as an inner, non-static class so its click handlers can call the activity's
     * Delete_row, startActivity and getApplicationContext.
     */
    public class Specific_Orders_List_Adapter extends RecyclerView.Adapter<Specific_Orders_List_Adapter.NewsViewHolder> {

        ArrayList<Order_Data> orders_dataArrayList_adpt;
        Context context;
        int prevPos = -1;

        public Specific_Orders_List_Adapter(ArrayList<Order_Data> orders_dataArrayList_adpt, Context context) {
            this.orders_dataArrayList_adpt = orders_dataArrayList_adpt;
            this.context = context;
        }

        /**
         * Replaces the list reference rather than copying it, then redraws all rows. The caller
         * keeps sharing the list it passes in.
         */
        public void updateData(ArrayList<Order_Data> updatelist) {
            this.orders_dataArrayList_adpt = updatelist;
            notifyDataSetChanged();
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // while leaving it to the RecyclerView to attach the view.
            View view = inflater.inflate(R.layout.row_order_list_item, parent, false);
            return new NewsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, final int position) {
            try {
                Order_Data order_data = orders_dataArrayList_adpt.get(position);
                // The position is stored as a string tag on the row view, and both click handlers
                // parse it back. It is rewritten on every bind because rows are recycled for other
                // positions.
                holder.itemView.setTag("" + position);
                String create_date = order_data.getOreder_created_date();
                String order_description = order_data.getOrder_description();
                String order_status = order_data.getOrder_status();
                String is_delivered = order_data.getIs_delivered();
                // Each text is set, to "" when the value is empty, so a recycled row never keeps
                // text from the order it showed before.
                if (TextUtils.isEmpty(order_description)) {
                    holder.txt_desc.setText("");
                } else {
                    holder.txt_desc.setText(order_description);
                }
                if (TextUtils.isEmpty(create_date)) {
                    holder.txt_create_date_time.setText("");
                } else {
                    // Timestamps are stored as text and parsed with Long.parseLong before
                    // formatting. A non-numeric value throws, and the outer catch logs it, leaving
                    // the rest of the row unbound.
                    holder.txt_create_date_time.setText("" + SIO_Constants.getOrder_Created_Date_time(Long.parseLong(create_date)));
                }

                holder.txt_client_name.setText("" + order_data.getClient_name());
                String address = order_data.getClient_address();
                if (!TextUtils.isEmpty(address)) {
                    // replaceAll makes one left-to-right pass over the address. For example,
                    // "A,,B" becomes "A,B", but ",,," becomes ",,".
                    address = address.replaceAll(",,", ",");
                } else {
                    address = "";
                }

                holder.txt_client_address.setText(address);
                // The delivered block is shown only when is_delivered is "1" and is hidden
                // otherwise, so a recycled row from a delivered order does not keep showing it. A
                // null is_delivered makes this call throw into the outer catch.
                if (is_delivered.equalsIgnoreCase("1")) {
                    String delivered_date_time = order_data.getDelevered_timestamp();
                    String delivered_by_name = order_data.getDelevered_by_name();
                    holder.ll_delevered_data.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(delivered_date_time)) {
                        holder.txt_delevered_date_time.setText("");
                    } else {
                        holder.txt_delevered_date_time.setText("" + SIO_Constants.getOrder_Created_Date_time(Long.parseLong(delivered_date_time)));
                    }

                    if (TextUtils.isEmpty(delivered_by_name)) {
                        holder.txt_delevered_by_name.setText("");
                    } else {
                        holder.txt_delevered_by_name.setText(delivered_by_name);
                    }


                } else {
                    holder.ll_delevered_data.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View maViewClicked) {

                        try {
                            // Reads the order at the tagged position from the adapter's list and
                            // passes its fields to Order_Details_Activity as string extras. The
                            // key names are what that screen receives, spellings such as
                            // order_craeted_date and client_discription included. The
                            // order_delivered_date key carries the delivered timestamp, not the
                            // delevered_date value.
                            int pos = Integer.parseInt(maViewClicked.getTag().toString());
                            String client_name = "", client_mobile_number = "", with_sample = "";
                            String client_address = "", client_discription = "", order_status = "";
                            String order_craeted_date = "", order_delivered_date = "", is_delivered = "";
                            String photo_urls = "", received_by_sign = "", delevered_by_name = "";

                            received_by_sign = orders_dataArrayList_adpt.get(pos).getClient_sign();
                            order_delivered_date = orders_dataArrayList_adpt.get(pos).getDelevered_timestamp();
                            order_craeted_date = orders_dataArrayList_adpt.get(pos).getOreder_created_date();
                            client_name = orders_dataArrayList_adpt.get(pos).getClient_name();
                            client_mobile_number = orders_dataArrayList_adpt.get(pos).getClient_mobile_number();
                            with_sample = orders_dataArrayList_adpt.get(pos).getWith_sample();
                            photo_urls = orders_dataArrayList_adpt.get(pos).getPhoto_urls();
                            client_address = orders_dataArrayList_adpt.get(pos).getClient_address();
                            client_discription = orders_dataArrayList_adpt.get(pos).getOrder_description();
                            order_status = orders_dataArrayList_adpt.get(pos).getOrder_status();
                            is_delivered = orders_dataArrayList_adpt.get(pos).getIs_delivered();
                            delevered_by_name = orders_dataArrayList_adpt.get(pos).getDelevered_by_name();

                            Intent intent = new Intent(getApplicationContext(), Order_Details_Activity.class);
                            Bundle bundle = new Bundle();

                            bundle.putString("client_name", client_name);

                            bundle.putString("order_craeted_date", order_craeted_date);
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

                            intent.putExtras(bundle);
                            startActivity(intent);

                        } catch (Exception e) {
                        }
                    }
                });
                // Returning true consumes the long press, so the row's click listener does not
                // also open the details screen.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            int pos = Integer.parseInt(view.getTag().toString());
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
            // Counts the list last given to the adapter, which both fetches set to a non-null
            // list.
            return orders_dataArrayList_adpt.size();
        }

        /**
         * Looks up each row's views once when the holder is created, so binding only sets text and
         * visibility.
         */
        class NewsViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView txt_client_address, txt_client_name, txt_create_date_time, txt_desc, txt_delevered_date_time, txt_delevered_by_name;
            LinearLayout ll_delevered_data;

            public NewsViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                txt_client_address = itemView.findViewById(R.id.txt_client_address);
                txt_client_name = itemView.findViewById(R.id.txt_client_name);
                txt_create_date_time = itemView.findViewById(R.id.txt_create_date_time);
                txt_desc = itemView.findViewById(R.id.txt_desc);
                txt_delevered_date_time = itemView.findViewById(R.id.txt_delevered_date_time);
                txt_delevered_by_name = itemView.findViewById(R.id.txt_delevered_by_name);
                ll_delevered_data = itemView.findViewById(R.id.ll_delevered_data);
            }
        }
    }


}
