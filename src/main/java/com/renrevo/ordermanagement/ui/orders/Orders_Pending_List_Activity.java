/*
 * Shows the Firestore orders whose is_delivered and is_deleted are both "0" in a searchable list,
 * and opens a detail screen for a tapped order. Each onResume clears the search box and, when a
 * connection is available, runs a one-time query, maps each document into Order_Data, sorts the
 * results by creation timestamp and hands them to the inner adapter. The activity's
 * orders_dataArrayList keeps the full result, while the search box builds a new filtered list for
 * the adapter, which holds only the list it currently shows. The adapter colours a row red once
 * its order passes a deadline derived from delivery_time. Each fetch also registers a snapshot
 * listener on the same query.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import javax.annotation.Nullable;

/**
 * Implements the click listener itself so that the back arrow in the header is handled in onClick.
 */
public class Orders_Pending_List_Activity extends AppCompatActivity implements View.OnClickListener {

    private TextView no_data;
    private RecyclerView lst_orders;
    private TextView txt_header;
    private SharedPreferenceUtils shiv_pref;
    private ImageView img_back;
    private EditText input_search;
    private FirebaseFirestore firestore;
    private ArrayList<Order_Data> orders_dataArrayList;
    private Orders_List_Adapter orders_list_adapter;
    /**
     * Passed as the is_delivered value to both the fetch query and the snapshot listener query, so
     * both select documents whose is_delivered is the string "0".
     */
    private String order_status = "0";
    /**
     * Hours after an order's creation at which its row turns red. onCreate loads it from
     * preferences, falling back to the default constant, and then subtracts two, so a stored 24
     * becomes 22.
     */
    private int delivery_time;
    /**
     * The snapshot listener of the last fetch. The next fetch replaces it, and onDestroy removes it.
     */
    private ListenerRegistration history_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_pending_list);
        firestore = FirebaseFirestore.getInstance();
        shiv_pref = SharedPreferenceUtils.getInstance(Orders_Pending_List_Activity.this);
        delivery_time = shiv_pref.getInt("delivery_default_time", SIO_Constants.HOURS_FOR_DELVERY_DEFAULT);
        Log.e("delivery_time default before ", "" + delivery_time);
        // orders are flagged as overdue two hours before the configured delivery time
        delivery_time = delivery_time - 2;
        Log.e("delivery_time after ", "" + delivery_time);
        no_data = findViewById(R.id.no_data);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);
        input_search = findViewById(R.id.input_search);
        lst_orders = findViewById(R.id.lst_orders);
        txt_header.setText(getString(R.string.orders_title));
        img_back.setOnClickListener(this);
        lst_orders.addItemDecoration(new DividerItemDecoration(Orders_Pending_List_Activity.this, DividerItemDecoration.VERTICAL));
        lst_orders.setLayoutManager(new LinearLayoutManager(Orders_Pending_List_Activity.this));
        // Every edit of the search text, including the clear in onResume, runs filter again with
        // the whole current text.
        input_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });
    }

    /**
     * Builds a new list of the orders whose client name or mobile number contains the text,
     * ignoring case, and gives that list to the adapter. The full list in orders_dataArrayList is
     * left as it is, so clearing the box brings back every order. An empty text matches every item
     * because contains("") is always true. If nothing has been fetched, nothing is passed and the
     * adapter keeps what it shows. For example, "SH" matches the client name "Marsh" through its
     * lowercase "sh".
     */
    private void filter(String text) {
        try {
            ArrayList<Order_Data> filteredList_order = new ArrayList<>();
            if (orders_dataArrayList != null && orders_dataArrayList.size() > 0) {
                for (Order_Data item : orders_dataArrayList) {
                    if (item.getClient_name().toLowerCase().contains(text.toLowerCase())) {
                        filteredList_order.add(item);
                    } else if (item.getClient_mobile_number().toLowerCase().contains(text.toLowerCase())) {
                        filteredList_order.add(item);
                    }
                }
                // A non-empty orders_dataArrayList is only set by a fetch that also created the
                // adapter in the same call, so the adapter exists whenever this line runs.
                orders_list_adapter.updateData(filteredList_order);
            }
        } catch (Exception ex) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the box fires filter(""), which resets the adapter to the whole previous list
        // before the new fetch replaces it.
        input_search.setText("");
        if (SIO_Constants.isConnectionAvailable(Orders_Pending_List_Activity.this)) {
            // The list is fetched again on every resume, so coming back from the detail screen
            // reloads it.
            get_cloud_Client_history(order_status);
        } else {
            Constant_Data.showAlertDialogInterNet(Orders_Pending_List_Activity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (history_listener != null) {
            history_listener.remove();
        }
    }

    @Override
    public void onClick(View view) {
        // In onCreate only the back arrow is registered with this listener.
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
        }
    }

    //get the order list for the given delivery status
    private void get_cloud_Client_history(String order_status) {
        Log.e("get_cloud_Client_history  order_status ", " " + order_status);
        // The progress dialog opened here is dismissed once the result or the error has been
        // shown.
        Constant_Data.Custom_Progress_bar(Orders_Pending_List_Activity.this);
        // Firestore equality filters also match on type, so these string "0" values do not match
        // documents that store the flags as numbers.
        firestore.collection(Constant_Data.ORDER)
                .whereEqualTo("is_delivered", order_status)
                .whereEqualTo("is_deleted", "0")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Each successful fetch starts a fresh list, so earlier results are
                            // replaced rather than appended to.
                            orders_dataArrayList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.e("task_success", document.getId() + " => " + document.getData().get("user_id") + " ==> " + document.getData().get("user_name"));
                                Order_Data orders_data = new Order_Data();
                                orders_data.setOrder_id(document.getId());
                                // Most fields are read with toString. created_timestamp is kept as
                                // text, and the adapter later parses it as seconds since the
                                // epoch.
                                orders_data.setClient_id(document.getData().get("client_id").toString());
                                orders_data.setClient_name(document.getData().get("client_name").toString());
                                orders_data.setClient_mobile_number(document.getData().get("client_mobile_number").toString());
                                orders_data.setClient_address(document.getData().get("client_address").toString());
                                orders_data.setOreder_created_date(document.getData().get("created_timestamp").toString());
                                orders_data.setOrder_description(document.getData().get("order_description").toString());
                                orders_data.setOrder_status(document.getData().get("order_status").toString());
                                orders_data.setWith_sample(document.getData().get("with_sample").toString());
                                // String.valueOf turns a missing is_delivered or photo_urls value
                                // into the text "null".
                                orders_data.setIs_delivered(String.valueOf(document.getData().get("is_delivered")));
                                orders_data.setPhoto_urls(String.valueOf(document.getData().get("photo_urls")));
                                orders_data.setClient_sign("" + document.getData().get("received_by_sign").toString());
                                orders_data.setDelevered_timestamp("" + document.getData().get("delevered_timestamp").toString());
                                orders_data.setDelevered_date("" + document.getData().get("delevered_date").toString());
                                orders_data.setDelevered_by_name("" + document.getData().get("delevered_by_name").toString());
                                orders_dataArrayList.add(orders_data);
                            }
                            // Each successful fetch replaces the snapshot listener. That listener
                            // only logs changes and never updates the list shown here.
                            check_history_changes_Listener();
                            Log.e("get_cloud_Client_history  orders_dataArrayList ", " " + orders_dataArrayList.size());
                            // Sorts by the creation timestamp as text, ignoring case. For digit
                            // strings of the same length this puts the oldest first, for example
                            // "1500000000" before "1600000000".
                            Collections.sort(orders_dataArrayList, new Comparator<Order_Data>() {
                                @Override
                                public int compare(Order_Data order_data, Order_Data order_data2) {
                                    return order_data.getOreder_created_date().compareToIgnoreCase(order_data2.getOreder_created_date());
                                }
                            });
                            if (orders_dataArrayList.size() > 0) {
                                lst_orders.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);
                                // A new adapter is created on each non-empty fetch. It holds the
                                // same list object as orders_dataArrayList until a filter swaps in
                                // a different list.
                                orders_list_adapter = new Orders_List_Adapter(orders_dataArrayList, Orders_Pending_List_Activity.this);
                                lst_orders.setAdapter(orders_list_adapter);
                                orders_list_adapter.updateData(orders_dataArrayList);
                            } else {
                                // When no orders match, any earlier adapter stays attached but
                                // hidden, and filter skips it because the full list is now empty.
                                lst_orders.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                            Constant_Data.Dismiss_Progress_bar();
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            // Shows the message of the failed query. The list and the empty-state
                            // views keep whatever state they already had.
                            Toast.makeText(Orders_Pending_List_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Removes any earlier registration first, so at most one listener is live. The new listener
     * watches the same query as the fetch and reads the order_status field rather than the fetch's
     * parameter.
     */
    private void check_history_changes_Listener() {
        if (history_listener != null) {
            history_listener.remove();
        }
        history_listener = firestore.collection(Constant_Data.ORDER).whereEqualTo("is_delivered", order_status)
                .whereEqualTo("is_deleted", "0")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // A null snapshots value comes with an error. Both that case and an empty
                        // result are ignored.
                        if (snapshots != null && !snapshots.isEmpty()) {
                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                if (dc.getType() == DocumentChange.Type.ADDED) {
                                }
                            }
                            // The first snapshot delivers every matching document as ADDED, so it
                            // produces no log lines. Only later modifications and removals are
                            // logged.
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
     * Shows whichever list it was last given, by its constructor, updateData or its own filter. It
     * reads delivery_time, resources and startActivity from the enclosing activity, which is why
     * it is an inner class and not a static one.
     */
    public class Orders_List_Adapter extends RecyclerView.Adapter<Orders_List_Adapter.NewsViewHolder> implements Filterable
    {
        private Context context;
        private ArrayList<Order_Data> orders_dataArrayList_adpt;
        /**
         * Holds the last result of getFilter's filtering. That result is drawn from the activity's
         * full list, not from the list the adapter currently shows.
         */
        private ArrayList<Order_Data> orders_dataArrayList_adpt_Filtered;
        private int prevPos = -1;

        public Orders_List_Adapter(ArrayList<Order_Data> orders_dataArrayList_adpt, Context context) {
            this.orders_dataArrayList_adpt = orders_dataArrayList_adpt;
            this.context = context;
        }

        /**
         * Replaces the list reference without copying it and redraws every row. Later changes to
         * the passed list therefore appear on the next bind.
         */
        public void updateData(ArrayList<Order_Data> list_filter) {
            this.orders_dataArrayList_adpt = list_filter;
            notifyDataSetChanged();
        }

        class NewsViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView txt_client_address;
            TextView txt_client_name;
            TextView txt_create_date_time;
            TextView txt_desc;
            TextView txt_create_date_time_lable;
            TextView txt_desc_lable;

            public NewsViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                txt_client_address = itemView.findViewById(R.id.txt_client_address);
                txt_client_name = itemView.findViewById(R.id.txt_client_name);
                txt_create_date_time = itemView.findViewById(R.id.txt_create_date_time);
                txt_desc = itemView.findViewById(R.id.txt_desc);
                txt_create_date_time_lable = itemView.findViewById(R.id.txt_create_date_time_lable);
                txt_desc_lable = itemView.findViewById(R.id.txt_desc_lable);
            }
        }

        @NonNull
        @Override
        public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates with attachToRoot false, because the RecyclerView adds the row itself.
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_order_list_item, viewGroup, false);
            return new NewsViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
            try {
                Order_Data data = orders_dataArrayList_adpt.get(position);
                // Stores the position as a string tag so the click handler can find this row's
                // order. The tag is set again each time a recycled holder is bound.
                holder.itemView.setTag("" + position);
                String time_stamp_old = data.getOreder_created_date();
                String time_stamp_old_client_discription = data.getOrder_description();
                if (TextUtils.isEmpty(time_stamp_old_client_discription)) {
                    holder.txt_desc.setText("");
                } else {
                    holder.txt_desc.setText(time_stamp_old_client_discription);
                }
                if (TextUtils.isEmpty(time_stamp_old)) {
                    holder.txt_create_date_time.setText("");
                } else {
                    // created_timestamp must be all digits. If parsing fails, control jumps to the
                    // catch at the end, which logs the error, and the colouring and click handler
                    // for this row are not set.
                    holder.txt_create_date_time.setText("" + SIO_Constants.getOrder_Created_Date_time(Long.parseLong(time_stamp_old)));
                }
                holder.txt_client_name.setText("" + data.getClient_name());
                String time_stamp_client_address_old = data.getClient_address();
                if (TextUtils.isEmpty(time_stamp_client_address_old)) {
                    time_stamp_client_address_old = "";
                } else {
                    // Collapses doubled commas, so "12,,Main Road" becomes "12,Main Road". A run
                    // of three commas becomes two, because replaceAll does not rescan its own
                    // output.
                    time_stamp_client_address_old = time_stamp_client_address_old.replaceAll(",,", ",");
                }
                holder.txt_client_address.setText(time_stamp_client_address_old);
                // The stored timestamp is in seconds, and multiplying by 1000 gives the
                // milliseconds that Calendar expects.
                long time_stamp_value = Long.parseLong(time_stamp_old) * 1000;
                Log.e("order_craeted_date ", "" + time_stamp_old);
                Log.e("time_stamp_value ", "" + time_stamp_value);
                Calendar cal_old = Calendar.getInstance();
                Calendar cal_present = Calendar.getInstance();
                Calendar cal_old_deliver = Calendar.getInstance();
                cal_old.setTimeInMillis(time_stamp_value);
                cal_old_deliver.setTimeInMillis(time_stamp_value);
                // Adds delivery_time hours to the creation time. For example, with a stored 24 the
                // value is 22, so an order created at 1,000,000 seconds (1,000,000,000 ms) gets a
                // deadline of 1,000,000,000 + 79,200,000 = 1,079,200,000 ms, and the row turns red
                // once the current time passes that.
                cal_old_deliver.add(Calendar.HOUR_OF_DAY, delivery_time);
                long time_stamp_value_delevery = cal_old_deliver.getTimeInMillis();
                Log.e("time_stamp_value_delivery ", "" + time_stamp_value_delevery);
                long time_stamp_value_pre = cal_present.getTimeInMillis();
                Log.e("time_stamp_value_current ", "" + time_stamp_value_pre);
                // overdue orders are shown in red
                if (time_stamp_value_pre > time_stamp_value_delevery) {
                    holder.txt_create_date_time_lable.setTextColor(getResources().getColor(R.color.red_color));
                    holder.txt_desc_lable.setTextColor(getResources().getColor(R.color.red_color));
                    holder.txt_client_address.setTextColor(getResources().getColor(R.color.red_color));
                    holder.txt_client_name.setTextColor(getResources().getColor(R.color.red_color));
                    holder.txt_create_date_time.setTextColor(getResources().getColor(R.color.red_color));
                    holder.txt_desc.setTextColor(getResources().getColor(R.color.red_color));

                } else {
                    // Colours are reset explicitly for orders that are not overdue, because a
                    // recycled holder would otherwise keep the red from an earlier overdue order.
                    holder.txt_create_date_time_lable.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_desc_lable.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_client_address.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_client_name.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_create_date_time.setTextColor(getResources().getColor(R.color.bg_main_color));
                    holder.txt_desc.setTextColor(getResources().getColor(R.color.bg_main_color));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Reads the order at the tagged position from the adapter's current
                            // list, so after filtering the filtered list's entry is opened.
                            int position_onclick = Integer.parseInt(view.getTag().toString());
                            String client_sign = orders_dataArrayList_adpt.get(position_onclick).getClient_sign();
                            String order_create_time_stamp = orders_dataArrayList_adpt.get(position_onclick).getOreder_created_date();
                            String client_id = orders_dataArrayList_adpt.get(position_onclick).getClient_id();
                            String order_deli_time_stamp = orders_dataArrayList_adpt.get(position_onclick).getDelevered_timestamp();
                            String Order_id = orders_dataArrayList_adpt.get(position_onclick).getOrder_id();
                            String client_discription = orders_dataArrayList_adpt.get(position_onclick).getClient_name();
                            String client_mobile_number = orders_dataArrayList_adpt.get(position_onclick).getClient_mobile_number();
                            String with_sample = orders_dataArrayList_adpt.get(position_onclick).getWith_sample();
                            String photo_urls = orders_dataArrayList_adpt.get(position_onclick).getPhoto_urls();
                            String client_address = orders_dataArrayList_adpt.get(position_onclick).getClient_address();
                            String delevered_by_name = orders_dataArrayList_adpt.get(position_onclick).getDelevered_by_name();
                            String client_decsription = orders_dataArrayList_adpt.get(position_onclick).getOrder_description();
                            String order_status = orders_dataArrayList_adpt.get(position_onclick).getOrder_status();
                            String is_delivered = orders_dataArrayList_adpt.get(position_onclick).getIs_delivered();
                            // The client_name extra carries the client's name, while
                            // client_discription carries the order description. Every value is
                            // passed as a string, exactly as it was read from the Firestore
                            // document.
                            Intent intent = new Intent(getApplicationContext(), Order_Details_Activity.class);
                            Bundle pack = new Bundle();
                            pack.putString("client_name", client_discription);
                            pack.putString("order_craeted_date", order_create_time_stamp);
                            pack.putString("order_delivered_date", order_deli_time_stamp);
                            pack.putString("received_by_sign", client_sign);
                            pack.putString("client_mobile_number", client_mobile_number);
                            pack.putString("with_sample", with_sample);
                            pack.putString("photo_urls", photo_urls);
                            pack.putString("client_address", client_address);
                            pack.putString("Order_id", Order_id);
                            pack.putString("Client_id", client_id);
                            pack.putString("order_status", order_status);
                            pack.putString("is_delivered", is_delivered);
                            pack.putString("client_discription", client_decsription);
                            pack.putString("delevered_by_name", delevered_by_name);
                            intent.putExtras(pack);
                            startActivity(intent);
                        } catch (Exception ex) {

                        }


                    }
                });


            } catch (Exception ex) {
                Log.e("onBindViewHolder", "" + ex.toString());
            }
            prevPos = position;
        }

        @Override
        public int getItemCount() {
            // Counts the list currently shown, which may be a filtered subset.
            return orders_dataArrayList_adpt.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Matches only on client name, ignoring case, unlike the activity's filter,
                    // which also checks mobile numbers. An empty query yields the activity's full
                    // list object itself, not a copy.
                    String charString = charSequence.toString();
                    if (charString.isEmpty()) {
                        orders_dataArrayList_adpt_Filtered = orders_dataArrayList;
                    } else {
                        ArrayList<Order_Data> filteredList = new ArrayList<>();
                        for (Order_Data bookingCursorAdapter : orders_dataArrayList) {
                            if (bookingCursorAdapter.getClient_name().toLowerCase().contains(charString.toLowerCase()) || bookingCursorAdapter.getClient_name().contains(charSequence)) {
                                filteredList.add(bookingCursorAdapter);
                            }
                        }
                        orders_dataArrayList_adpt_Filtered = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = orders_dataArrayList_adpt_Filtered;
                    return filterResults;
                }
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Runs on the main thread once filtering finishes. It swaps in the result list
                    // and redraws every row.
                    orders_dataArrayList_adpt = (ArrayList<Order_Data>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }
}
