/*
 * Lets the user pick a client from a searchable list and hands that client's firm name, document
 * ID, mobile and joined address back to the calling screen with result code 125, then closes. Each
 * time the screen resumes it clears the search box and, when a connection is available, loads the
 * list. It downloads the non-deleted client documents from Firestore when the GET_DATA flag is set
 * or no cached JSON exists, and otherwise rebuilds the list from that cached JSON in shared
 * preferences. Either way the list is sorted by firm name and given to the inner adapter, and the
 * search watcher filters that same full list. A successful download also refreshes the cache and
 * attaches a snapshot listener that only logs changes.
 */
package com.renrevo.ordermanagement.ui.clients;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Client_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.annotation.Nullable;

public class Select_Client_List_Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back;
    private TextView txt_header;
    private TextView no_data;

    private RecyclerView lst_client;
    private FirebaseFirestore firestore;
    /**
     * Full sorted client list from the last load. Filtering reads it but never changes it; the
     * adapter gets filtered copies.
     */
    private ArrayList<Client_Data> client_ArrayList;
    private Client_List_Adapter client_list_adapter;
    private SharedPreferenceUtils shiv_pref;
    private String str_client_object;
    private Gson gson;
    /**
     * Gson needs the full generic type ArrayList<Client_Data>, kept through a TypeToken subclass,
     * so that cached JSON is rebuilt as Client_Data objects and not as generic maps.
     */
    private Type type_client;
    private String User_UUId = null;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Read once in onCreate, so a later change to the stored flag only takes effect when the
     * activity is created again. While it is true, every resume downloads again even if a cache
     * exists.
     */
    private boolean is_Get_Data;
    private EditText input_client_search;
    /**
     * The snapshot listener of the last download. The next download replaces it, and onDestroy
     * removes it.
     */
    private ListenerRegistration history_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_client_list_activity);
        gson = new Gson();
        // The anonymous subclass keeps the generic argument at runtime, which a plain class
        // literal would lose through erasure.
        type_client = new TypeToken<ArrayList<Client_Data>>() {
        }.getType();
        shiv_pref = SharedPreferenceUtils.getInstance(Select_Client_List_Activity.this);
        // cached client list and the flag that forces a fresh download
        str_client_object = shiv_pref.getString("CLIENT_LIST_DATA", null);
        is_Get_Data = shiv_pref.getBoolean("GET_DATA");
        Log.e("Client_List_Activity is_Get_Data  ", "" + is_Get_Data);

        firestore = FirebaseFirestore.getInstance();

        mFirebaseAuth = FirebaseAuth.getInstance();
        // The UID is only logged in this class and is null when no user is signed in, so the
        // emptiness check guards the log call.
        if (mFirebaseAuth != null) {
            User_UUId = mFirebaseAuth.getUid();
            if (!TextUtils.isEmpty(User_UUId)) {
                Log.e("str_getUid ", User_UUId);
            }
        }

        input_client_search = findViewById(R.id.input_client_search);
        no_data = findViewById(R.id.no_data);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);
        lst_client = findViewById(R.id.lst_client);

        txt_header.setText(getString(R.string.select_clients));

        img_back.setOnClickListener(this);

        lst_client.addItemDecoration(new DividerItemDecoration(Select_Client_List_Activity.this, LinearLayoutManager.VERTICAL));
        lst_client.setLayoutManager(new LinearLayoutManager(Select_Client_List_Activity.this));

        input_client_search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the programmatic setText("") in onResume, so
                // clearing the box restores the full list.
                filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

    }

    /**
     * Keeps clients whose firm name or mobile contains the text, ignoring case because both sides
     * are lowercased. For example, "98" keeps a client with mobile "9812..." once, even if the
     * firm name also matches, because of the else-if. An empty text matches every client, since
     * every string contains "". Nothing happens while the list is null or empty, so the adapter is
     * never touched before it exists. Any exception, such as a null firm name or mobile, is
     * swallowed and leaves the shown list unchanged.
     */
    private void filter(String text) {

        try {
            //new array list that will hold the filtered data
            ArrayList<Client_Data> filterdNames = new ArrayList<>();
            //looping through existing elements
            if (client_ArrayList != null) {
                if (client_ArrayList.size() > 0) {
                    for (Client_Data s : client_ArrayList) {
                        //if the existing elements contains the search input
                        if (s.getClient_firm_name().toLowerCase().contains(text.toLowerCase())) {
                            //adding the element to filtered list
                            filterdNames.add(s);
                        } else if (s.getClient_mobile().toLowerCase().contains(text.toLowerCase())) {
                            //adding the element to filtered list
                            filterdNames.add(s);
                        }
                    }
                    client_list_adapter.updateData(filterdNames);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the search first resets any earlier filter on the existing list before the
        // reload replaces it.
        input_client_search.setText("");
        //call to history
        if (SIO_Constants.isConnectionAvailable(Select_Client_List_Activity.this)) {
            // get history
            get_cloud_Client_history();
        } else {
            // When offline, neither the cache nor the download path runs, so the list keeps
            // whatever it showed before.
            Constant_Data.showAlertDialogInterNet(Select_Client_List_Activity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops snapshot callbacks once the activity is gone; the listener is registered without
        // an activity scope.
        if (history_listener != null) {
            history_listener.remove();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
        }
    }

    private void get_cloud_Client_history() {
        // Download when forced by the flag or when there is nothing cached. With the flag false
        // and a non-empty cached string, the cache branch below is used instead.
        if (is_Get_Data == true || TextUtils.isEmpty(str_client_object)) {
            Constant_Data.Custom_Progress_bar(Select_Client_List_Activity.this);

            // Only documents whose deleted field equals the string "0" are returned. Firestore
            // does not treat a numeric 0 as equal to "0".
            firestore.collection(Constant_Data.CLIENT)
                    .whereEqualTo(Constant_Data.IS_DELETED, "0")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                client_ArrayList = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("task_success", document.getId() + " => " + document.getData().get("user_id") + " ==> " + document.getData().get("user_name"));
                                    // Each document is expected to hold every field read below. A
                                    // missing field gives null and toString would throw inside
                                    // this callback. Note that the document's user_id goes into
                                    // Client_ID.
                                    Client_Data dta = new Client_Data();
                                    dta.setClient_Doc_ID(document.getId());
                                    dta.setClient_ID(document.getData().get("user_id").toString());
                                    dta.setClient_firm_name(document.getData().get("client_firm_name").toString());
                                    dta.setClient_name(document.getData().get("client_name").toString());
                                    dta.setClient_add_one(document.getData().get("client_add_one").toString());
                                    dta.setClient_add_two(document.getData().get("client_add_two").toString());
                                    dta.setClient_area(document.getData().get("client_area").toString());
                                    dta.setClient_city(document.getData().get("client_city").toString());
                                    dta.setClient_state(document.getData().get("client_state").toString());
                                    dta.setClient_pincode(document.getData().get("client_pincode").toString());
                                    dta.setClient_email(document.getData().get("client_email").toString());
                                    dta.setClient_phone(document.getData().get("client_phone").toString());
                                    dta.setClient_mobile(document.getData().get("client_mobile").toString());
                                    client_ArrayList.add(dta);
                                }
                                // Starts the logging listener on each successful download,
                                // replacing any earlier one.
                                check_history_changes_Listener();
                                // Case-insensitive order by firm name, so "alpha" sorts before
                                // "Beta".
                                Collections.sort(client_ArrayList, new Comparator<Client_Data>() {
                                    @Override
                                    public int compare(Client_Data s1, Client_Data s2) {
                                        return s1.getClient_firm_name().compareToIgnoreCase(s2.getClient_firm_name());
                                    }
                                });
                                Log.e("client_ArrayList.size ", " " + client_ArrayList.size());
                                //set value to recycler view
                                if (client_ArrayList.size() > 0) {
                                    //save data object to preference
                                    str_client_object = gson.toJson(client_ArrayList, type_client);
                                    shiv_pref.putString("CLIENT_LIST_DATA", str_client_object);


                                    lst_client.setVisibility(View.VISIBLE);
                                    no_data.setVisibility(View.GONE);
                                    // The adapter starts with a reference to the full list itself.
                                    // Later filter calls only swap the adapter's reference, so
                                    // client_ArrayList stays complete.
                                    client_list_adapter = new Client_List_Adapter(client_ArrayList, Select_Client_List_Activity.this);
                                    lst_client.setAdapter(client_list_adapter);
                                    client_list_adapter.updateData(client_ArrayList);

                                } else {
                                    lst_client.setVisibility(View.GONE);
                                    no_data.setVisibility(View.VISIBLE);
                                }
                                // The progress dialog is dismissed on both success and failure so
                                // it never stays on screen.
                                Constant_Data.Dismiss_Progress_bar();
                            } else {
                                Log.e("task_fail", "Error getting documents.", task.getException());
                                Constant_Data.Dismiss_Progress_bar();
                            }
                        }
                    });
        } else {
            //set value to recycler view from the cached list
            str_client_object = shiv_pref.getString("CLIENT_LIST_DATA", null);
            if (str_client_object != null) {

                client_ArrayList = new ArrayList<Client_Data>();
                // Gson builds a fresh list from the JSON, replacing the empty list created on the
                // line above.
                client_ArrayList = gson.fromJson(str_client_object, type_client);

            }
            Log.e("client_ArrayList.size ", " " + client_ArrayList.size());
            // Sorting again keeps the order the same as the download path, whatever order the
            // cache was written in.
            Collections.sort(client_ArrayList, new Comparator<Client_Data>() {
                @Override
                public int compare(Client_Data s1, Client_Data s2) {
                    return s1.getClient_firm_name().compareToIgnoreCase(s2.getClient_firm_name());
                }
            });
            //set value to recycler view
            if (client_ArrayList.size() > 0) {
                lst_client.setVisibility(View.VISIBLE);
                no_data.setVisibility(View.GONE);
                client_list_adapter = new Client_List_Adapter(client_ArrayList, Select_Client_List_Activity.this);
                lst_client.setAdapter(client_list_adapter);
                client_list_adapter.updateData(client_ArrayList);

            } else {
                lst_client.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Watches the whole client collection, including deleted ones, and only logs changes. The
     * first snapshot reports every document as ADDED, which is ignored, and nothing here changes
     * the shown list. Each successful download replaces the listener.
     */
    private void check_history_changes_Listener() {
        // Removing the old registration first keeps at most one listener active across repeated
        // downloads.
        if (history_listener != null) {
            history_listener.remove();
        }
        history_listener = firestore.collection(Constant_Data.CLIENT)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // A failed listen delivers a null snapshot with the exception in e, so it
                        // falls through here and nothing is logged.
                        if (snapshots != null && !snapshots.isEmpty()) {
                            if (!snapshots.getDocumentChanges().isEmpty()) {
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
                    }
                });
    }

    /**
     * Binds each client's mobile and firm name to a row. Tapping a row returns that client to the
     * caller from whatever list is currently shown, full or filtered.
     */
    public class Client_List_Adapter extends RecyclerView.Adapter<Client_List_Adapter.NewsViewHolder> {

        ArrayList<Client_Data> client_dataArrayList_adpt;
        Context context;
        int prevPos = -1;

        public Client_List_Adapter(ArrayList<Client_Data> client_dataArrayList_adpt, Context context) {
            this.client_dataArrayList_adpt = client_dataArrayList_adpt;
            this.context = context;
        }

        /**
         * Replaces the whole backing list and redraws every row. The filter and the loaders call
         * this with either the full or a filtered list.
         */
        public void updateData(ArrayList<Client_Data> client_dataArrayList_adpt) {
            this.client_dataArrayList_adpt = client_dataArrayList_adpt;
            notifyDataSetChanged();
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates from the activity context passed in, so rows get the activity's theme.
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.row_client_list_item, viewGroup, false);
            return new NewsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder viewHolder, int i) {
            try {
                Client_Data dta = this.client_dataArrayList_adpt.get(i);

                // set each item to its position
                viewHolder.itemView.setTag("" + i);

                // String concatenation shows "null" rather than failing when a value is null.
                viewHolder.txt_client_mobile.setText("" + dta.getClient_mobile());
                viewHolder.txt_client_name.setText("" + dta.getClient_firm_name());

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The index refers to the adapter's current list. For example, after
                            // filtering to two rows, tapping the second gives tag "1", which
                            // selects the second filtered client, not the second client overall.
                            int pos = Integer.parseInt(view.getTag().toString());

                            //get client details and return them to the caller
                            String str_client_name = client_dataArrayList_adpt.get(pos).getClient_firm_name();
                            String str_client_doc_id = client_dataArrayList_adpt.get(pos).getClient_Doc_ID();
                            String str_client_no = client_dataArrayList_adpt.get(pos).getClient_mobile();

                            String str_address_details;
                            // The address parts are joined with commas and the pincode follows a
                            // space. For example, "Lane 1", "Block B", "North", "Springfield",
                            // "State", "100001" become "Lane 1,Block B,North,Springfield,State
                            // 100001". An empty part leaves two commas next to each other.
                            str_address_details = client_dataArrayList_adpt.get(pos).getClient_add_one()
                                    + "," + client_dataArrayList_adpt.get(pos).getClient_add_two()
                                    + "," + client_dataArrayList_adpt.get(pos).getClient_area()
                                    + "," + client_dataArrayList_adpt.get(pos).getClient_city()
                                    + "," + client_dataArrayList_adpt.get(pos).getClient_state()
                                    + " " + client_dataArrayList_adpt.get(pos).getClient_pincode();

                            Intent intent = new Intent();
                            intent.putExtra("client_name", str_client_name);
                            intent.putExtra("client_doc_id", str_client_doc_id);
                            intent.putExtra("client_no", str_client_no);
                            intent.putExtra("client_address", str_address_details);
                            // The caller must check for result code 125, not RESULT_OK, to read
                            // these extras. finish() then returns control to it.
                            setResult(125, intent);
                            finish();

                        } catch (Exception ex) {

                        }

                    }
                });

            } catch (Exception e) {
                Log.e("onBindViewHolder", "" + e.toString());
            }
            prevPos = i;
        }

        @Override
        public int getItemCount() {
            // Counts the list most recently given to the constructor or updateData, so it matches
            // the filtered view.
            return client_dataArrayList_adpt.size();
        }

        /**
         * Holds the row's two text views so that rebinding does not search the view tree again.
         */
        class NewsViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView txt_client_mobile;
            TextView txt_client_name;

            public NewsViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                txt_client_mobile = itemView.findViewById(R.id.txt_client_number);
                txt_client_name = itemView.findViewById(R.id.txt_client_name);
            }
        }
    }

}
