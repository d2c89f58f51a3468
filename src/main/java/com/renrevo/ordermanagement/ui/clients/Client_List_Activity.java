/*
 * Shows the client list from the Firestore client collection, keeps a JSON copy of it in shared
 * preferences, and lets the user search it, open a client's details or orders, and long-press a
 * row to soft-delete or edit it. Each resume clears the search box and calls
 * get_cloud_Client_history, which either queries Firestore or reads the cached JSON, sorts by firm
 * name, and builds a new adapter. The activity and the adapter share client_ArrayList: filter
 * hands the adapter a filtered copy, and a delete removes the row from the adapter's list, from
 * client_ArrayList and from the cache. filter and delete_Client_data use client_listAdapter, so
 * they need a load to have built it first.
 */
package com.renrevo.ordermanagement.ui.clients;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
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
import com.renrevo.ordermanagement.ui.orders.Specific_Client_Orders_List_Activity;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Client_List_Activity extends AppCompatActivity implements View.OnClickListener {

    private FirebaseFirestore firestore;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Reference reused by the Firestore writes in this class. Each write assigns it again before
     * using it, so it only ever points at the latest document touched.
     */
    private DocumentReference mdocRef;
    private String User_UUId = null;
    private RecyclerView lst_client;
    /**
     * Full, unfiltered client list. A load replaces it, filter reads it, and a delete removes from
     * it. Until the search narrows the view, the adapter holds this same list object.
     */
    private ArrayList<Client_Data> client_ArrayList = new ArrayList();

    private EditText input_client_search;
    private TextView no_data,txt_header,txt_add_title;

    private Client_ListAdapter client_listAdapter;

    private ImageView img_back;

    private LinearLayout ll_add;

    private SharedPreferenceUtils shiv_pref;

    private Gson gson;
    /**
     * Generic list type for Gson. Passing ArrayList.class alone would lose the Client_Data element
     * type, and the cached JSON would come back as maps instead of Client_Data objects.
     */
    private Type type_client;
    /**
     * Cached JSON of the client list. It is read from preferences in onCreate, written after each
     * non-empty Firestore load, and read again on the cache path.
     */
    private String str_client_object;
    /**
     * Preference flag read once in onCreate. When it is true, every resume queries Firestore
     * instead of using the cache.
     */
    private boolean is_Get_Data;
    /**
     * The snapshot listener of the last fetch. The next fetch replaces it, and onDestroy removes it.
     */
    private ListenerRegistration history_listener;
    /**
     * Single-element list holding the row being edited. It is serialized so Client_Add_Activity
     * receives a JSON array in the same shape as the cache.
     */
    private ArrayList<Client_Data> update_client_dataArrayList;

    private Map<String,String> latestUpdateTimestamp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_list);

        gson = new Gson();
        type_client = new TypeToken<ArrayList<Client_Data>>() {
        }.getType();

        // Get a Cloud Firestore instance
        firestore = FirebaseFirestore.getInstance();

        mFirebaseAuth = FirebaseAuth.getInstance();

        if(mFirebaseAuth != null){
            // getUid returns null when no user is signed in, so the id is logged only when it is
            // non-empty.
            User_UUId = mFirebaseAuth.getUid();
            if(!TextUtils.isEmpty(User_UUId)){
                Log.e("str_getUid ", User_UUId);
            }
        }

        shiv_pref = SharedPreferenceUtils.getInstance(this);
        // The cache and the refresh flag are read here, before the first onResume, which uses both
        // to pick between Firestore and the cache.
        str_client_object = shiv_pref.getString("CLIENT_LIST_DATA",null);
        is_Get_Data = shiv_pref.getBoolean("GET_DATA");
        Log.e("Client_List_Activity is_Get_Data  ", is_Get_Data+"");

        input_client_search = findViewById(R.id.input_client_search);
        no_data = findViewById(R.id.no_data);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);
        txt_add_title = findViewById(R.id.txt_add_title);
        ll_add = findViewById(R.id.ll_add);
        lst_client = findViewById(R.id.lst_client);

        lst_client.addItemDecoration(new DividerItemDecoration(Client_List_Activity.this, DividerItemDecoration.VERTICAL));

        lst_client.setLayoutManager(new LinearLayoutManager(this));

        txt_header.setText(getString(R.string.clients_title));
        txt_add_title.setText(getString(R.string.add_new_client));

        ll_add.setOnClickListener(this);
        img_back.setOnClickListener(this);

        // The search is re-applied after every edit of the box, including the clearing that
        // onResume does with setText("").
        input_client_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    /**
     * Keeps a client if its firm name or its mobile number contains the text, ignoring case. The
     * mobile is checked only when the firm name does not match, so no client is added twice. For
     * example, "ab" keeps a firm named "Abc Traders". An empty string is contained in every
     * string, so clearing the box gives back every client, as a new list rather than
     * client_ArrayList itself.
     */
    private void filter(String text) {
        try {
            ArrayList<Client_Data> filteredList = new ArrayList<>();
            // With no clients loaded, the adapter is left as it is.
            if ((client_ArrayList != null) && (client_ArrayList.size() > 0)) {

                for (Client_Data item : client_ArrayList) {
                    if (item.getClient_firm_name().toLowerCase().contains(text.toLowerCase())) {
                        filteredList.add(item);
                    } else {
                        if (item.getClient_mobile().toLowerCase().contains(text.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                }
                // The adapter now holds the filtered copy. Row positions, and so deletes and
                // edits, index this copy, not client_ArrayList.
                client_listAdapter.updateData(filteredList);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the search runs filter(""), which returns the full list before the reload
        // below.
        input_client_search.setText("");
        // When offline, only an alert is shown and the list keeps whatever it held before.
        if (SIO_Constants.isConnectionAvailable(this))
        {
            get_cloud_Client_history();
        } else
        {
            Constant_Data.showAlertDialogInterNet(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registration stops the snapshot callback from firing after the activity is
        // gone.
        if (history_listener != null) {
            history_listener.remove();
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ll_add){

            // Opens the add screen with no extras. The edit path in Delete_row opens the same
            // screen with the "client_update" and "client_object" extras.
            startActivity(new Intent(this,Client_Add_Activity.class));

        }else if(view.getId() == R.id.img_back){
            onBackPressed();
        }
    }

    /**
     * Builds a three-button dialog for the long-pressed row. pos indexes
     * client_dataArrayList_adpt, the list the adapter held when the row was pressed. The dialog
     * buttons dismiss it by default, so no handler calls dismiss.
     */
    private void Delete_row(int pos, ArrayList<Client_Data> client_dataArrayList_adpt){

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.dialog_delete_edit_dialog));
        alertDialog.setMessage(getString(R.string.delete_edit_sigle_data_));
        // The positive button shows the progress bar and soft-deletes the row's Firestore
        // document. delete_Client_data dismisses the bar on success or failure.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.spm_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            Constant_Data.Custom_Progress_bar(Client_List_Activity.this);
                            // The document id comes from the row. The position and list are passed
                            // along so the success handler can remove the same row locally.
                            delete_Client_data(client_dataArrayList_adpt.get(pos).getClient_Doc_ID(),pos,client_dataArrayList_adpt);
                        }catch (Exception e){
                            Log.e("deleting",e.toString()+"");
                        }
                    }
                });

        // The negative button is used for edit. It sends the row to the add screen instead of
        // changing anything here.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.edit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        update_client_dataArrayList = new ArrayList();
                        update_client_dataArrayList.add(client_dataArrayList_adpt.get(pos));

                        // The result is a JSON array with one client, e.g. [{...}].
                        String str_update_client_object = gson.toJson(update_client_dataArrayList);

                        Intent intent = new Intent(Client_List_Activity.this,Client_Add_Activity.class);
                        Bundle bundle = new Bundle();
                        // The key and value are the same string. They mark the launch as an update
                        // for Client_Add_Activity.
                        bundle.putString("client_update","client_update");
                        bundle.putString("client_object",str_update_client_object);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                });
        // Cancel only closes the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.spm_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }

    /**
     * The parameter named pos is the Firestore document id, and p is the row index in
     * client_dataArrayList_adpt. The document is flagged rather than removed, and local lists are
     * changed only after Firestore confirms the write.
     */
    private  void delete_Client_data(String pos, int p, ArrayList<Client_Data> client_dataArrayList_adpt){
        mdocRef = firestore.collection(Constant_Data.CLIENT).document(pos);

        // Soft delete: the client is only flagged as deleted
        Map<String, Object> data = new HashMap<>();
        // The flag is the string "1", while the load query matches the string "0", so the flagged
        // client drops out of the next Firestore load.
        data.put("is_deleted", "1");

        // update only changes the given field and fails if the document does not exist, which
        // leads to the failure toast below.
        mdocRef.update(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {

                try{
                    Constant_Data.Dismiss_Progress_bar();
                    // p must still index the same list the dialog was opened on. The shown row
                    // also leaves client_ArrayList, which later searches filter, and the cached
                    // JSON in preferences, which the next visit may load.
                    client_ArrayList.remove(client_dataArrayList_adpt.remove(p));
                    shiv_pref.putString("CLIENT_LIST_DATA", gson.toJson(client_ArrayList, type_client));
                    // The adapter already holds client_dataArrayList_adpt, so notifying it is
                    // enough to redraw without the removed row.
                    client_listAdapter.notifyDataSetChanged();
                    // The empty state follows the list shown. After a search, the last matching
                    // row can be deleted while other clients remain.
                    if (client_dataArrayList_adpt.size() < 1) {
                        lst_client.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        lst_client.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }

                }catch (Exception e){

                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The progress bar is dismissed on both outcomes. On failure the local lists and
                // the cache are not changed.
                Constant_Data.Dismiss_Progress_bar();
                Toast.makeText(Client_List_Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void Delete_from_firestore(String user_name, int pos){
        firestore.collection(Constant_Data.CLIENT).document(user_name)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        try{
                            Constant_Data.Dismiss_Progress_bar();
                            client_ArrayList.remove(pos);

                            client_listAdapter.updateData(client_ArrayList);
                            client_listAdapter.notifyDataSetChanged();

                            if(client_ArrayList.size() < 1){
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){

                        }



                        Log.e("onSuccess deleting", "onSuccess");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Constant_Data.Dismiss_Progress_bar();
                        Log.e("onFailure deleting", "onFailure");
                    }
                });
    }

    private void delete_client_as_user(int p, String user_id, String phone_number){
        try{
            Log.e("delete_client_as_user phone_number ",p+" "+ phone_number);

            if (firestore != null) {
                firestore.collection(Constant_Data.USER)
                        .whereEqualTo(Constant_Data.USER_TYPE, SIO_Constants.KEY_ROLE_CLIENT)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                Log.e("delete_client_as_user task.isSuccessful() ",p+" "+ task.isSuccessful());
                                if (task.isSuccessful()) {
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        Log.e("delete_client_as_user documentID ",p+" "+  document.getId());
                                        mdocRef = firestore.collection(Constant_Data.USER).document(document.getId());
                                        mdocRef.delete()
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        Log.e("delete_client_as_user ",p+" " +"DocumentSnapshot successfully deleted!");
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.e("delete_client_as_user ",p+" " + "Error deleting document", e);
                                                    }
                                                });
                                    }
                                } else {
                                    Log.e("task_fail", "Error getting documents.", task.getException());
                                }
                            }
                        });
            }
        }catch (Exception e){
            Log.e("Exception",p+ e.toString());
        }
    }

    private void add_client_as_user(int p, String user_name, String phone_number) {
        try {
            mdocRef = firestore.collection(Constant_Data.USER).document();
            String docref = mdocRef.getId();
            Map<String, Object> map = new HashMap<>();
            map.put("user_id", "");
            map.put("user_name", user_name);
            map.put("user_phone_number", phone_number);
            map.put("user_type", SIO_Constants.KEY_ROLE_CLIENT);

            map.put("is_deleted", "0");
            map.put("docref_id", docref);
            mdocRef.set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    try {
                        Log.e("onSuccess", "onSuccess "+p);
                    } catch (Exception exception) {

                    }
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("onFailure Exception ",p+ e.toString());
                        }
                    });
        } catch (Exception e) {
            Log.e("Exception",p+ e.toString());
        }
    }

    /**
     * Picks one of two sources. Either branch ends by sorting client_ArrayList by firm name,
     * creating a fresh adapter on it, and toggling between the list and the no-data view.
     */
    private void get_cloud_Client_history(){

        // Load from Firestore when a refresh is requested or nothing is cached
        if(is_Get_Data || (TextUtils.isEmpty(str_client_object))){

            // The progress bar is dismissed in both the success and the failure branch below.
            Constant_Data.Custom_Progress_bar(Client_List_Activity.this);
            // Only clients whose is_deleted field equals the string "0" are fetched, matching the
            // value delete_Client_data overwrites.
            firestore.collection(Constant_Data.CLIENT).whereEqualTo(Constant_Data.IS_DELETED, "0")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                // A new list replaces the old one, so a reload never keeps stale
                                // or duplicate rows.
                                client_ArrayList =new ArrayList();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("task_success", document.getId() + " => " + document.getData().get("user_id") + " ==> " + document.getData().get("user_name"));

                                    Client_Data client_data = new Client_Data();

                                    client_data.setClient_Doc_ID(document.getId());
                                    // Each field is read with toString, so every client document
                                    // must hold all of these keys.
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
                                    client_ArrayList.add(client_data);
                                }

                                // Registers the snapshot listener after each successful load,
                                // replacing the one from the previous load.
                                check_history_changes_Listener();

                                // Sorting ignores case, so "apex" comes before "Beta". It happens
                                // before caching, so the cache is stored in sorted order as well.
                                Collections.sort(client_ArrayList, new Comparator<Client_Data>() {
                                    @Override
                                    public int compare(Client_Data lhs, Client_Data rhs) {
                                        return lhs.getClient_firm_name().compareToIgnoreCase(rhs.getClient_firm_name());
                                    }
                                });

                                Log.e("client_ArrayList.size ", " "+client_ArrayList.size());
                                // The cache is written only when results exist. An empty result
                                // leaves the previously cached JSON in preferences.
                                if (client_ArrayList.size() > 0)
                                {
                                    str_client_object = gson.toJson(client_ArrayList, type_client);
                                    shiv_pref.putString("CLIENT_LIST_DATA",str_client_object);

                                    lst_client.setVisibility(View.VISIBLE);
                                    no_data.setVisibility(View.GONE);

                                    // A new adapter is made on every load. Its list is
                                    // client_ArrayList itself, so later removals from either one
                                    // are seen by both.
                                    client_listAdapter = new Client_ListAdapter(client_ArrayList, Client_List_Activity.this);
                                    lst_client.setAdapter(client_listAdapter);
                                    client_listAdapter.updateData(client_ArrayList);
                                }else {
                                    lst_client.setVisibility(View.GONE);
                                    no_data.setVisibility(View.VISIBLE);
                                }

                                Constant_Data.Dismiss_Progress_bar();
                            } else {
                                // On failure client_ArrayList and the adapter keep their earlier
                                // contents, and the error message is shown as a toast.
                                Log.e("task_fail", "Error getting documents.", task.getException());
                                Constant_Data.Dismiss_Progress_bar();
                                Toast.makeText(Client_List_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }else {

            // Reread from preferences, so a delete or load that rewrote the cache during this
            // visit is picked up.
            str_client_object = shiv_pref.getString("CLIENT_LIST_DATA",null);
            // With no cached JSON, client_ArrayList keeps its previous contents.
            if (str_client_object != null)
            {
                client_ArrayList = new ArrayList<>();
                client_ArrayList = gson.fromJson(str_client_object, type_client);
            }

            Log.e("client_ArrayList.size ", " "+client_ArrayList.size());
            // Sorted again because a cache written by delete_Client_data keeps whatever order the
            // list had at that moment.
            Collections.sort(client_ArrayList, new Comparator<Client_Data>() {
                @Override
                public int compare(Client_Data lhs, Client_Data rhs) {
                    return lhs.getClient_firm_name().compareToIgnoreCase(rhs.getClient_firm_name());
                }
            });

            // Same display rules as the Firestore branch, but nothing is written back to
            // preferences.
            if (client_ArrayList.size() > 0)
            {
                lst_client.setVisibility(View.VISIBLE);
                no_data.setVisibility(View.GONE);

                client_listAdapter = new Client_ListAdapter(client_ArrayList, Client_List_Activity.this);
                lst_client.setAdapter(client_listAdapter);
                client_listAdapter.updateData(client_ArrayList);
            }else {
                lst_client.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Watches the same query as the load, non-deleted clients, and only logs modified and removed
     * documents. It does not change client_ArrayList or the adapter.
     */
    private void check_history_changes_Listener(){
        // Removing the earlier registration first keeps at most one listener active across
        // repeated loads.
        if (history_listener != null) {
            history_listener.remove();
        }
        history_listener = firestore.collection(Constant_Data.CLIENT).whereEqualTo(Constant_Data.IS_DELETED, "0")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // Firestore passes a null snapshot when it reports an error, so both null
                        // and empty results skip the loop.
                        if (snapshots != null && !snapshots.isEmpty()) {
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
     * Adapter over whichever list it was last given: client_ArrayList after a load, or a filtered
     * copy after a search. Each row stores its position as a string tag and parses it back in the
     * click handlers to find its client.
     */
    public class Client_ListAdapter extends RecyclerView.Adapter<Client_ListAdapter.NewsViewHolder> {

        Context context;
        ArrayList<Client_Data> client_dataArrayList_adpt;
        int prevPos = -1;

        /**
         * Keeps the list reference as given, without copying it, which is what lets
         * delete_Client_data's removals show on the next notify.
         */
        public Client_ListAdapter(ArrayList<Client_Data> client_dataArrayList_adpt, Context context) {
            this.client_dataArrayList_adpt = client_dataArrayList_adpt;
            this.context = context;
        }

        /**
         * Swaps the list and redraws all rows. filter uses it to show search results, and the
         * loads use it right after construction.
         */
        public void updateData(ArrayList<Client_Data> client_dataArrayList_ada){
            this.client_dataArrayList_adpt = client_dataArrayList_ada;

            notifyDataSetChanged();
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = inflater.inflate(R.layout.row_client_list_item, viewGroup, false);
            return new NewsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {

            try {
                // position indexes the adapter's current list, which may be the filtered copy.
                Client_Data data = client_dataArrayList_adpt.get(position);
                // The tag is refreshed on every bind. After notifyDataSetChanged rebinds the rows,
                // each tag again matches its row's current index, e.g. the row below a deleted
                // index 2 becomes 2.
                holder.itemView.setTag (position+"");

                holder.txt_client_name.setSelected(true);
                holder.txt_area.setSelected(true);

                holder.txt_client_name.setText(data.getClient_firm_name()+"");
                holder.txt_client_number.setText(data.getClient_mobile()+"");

                holder.txt_area.setText((data.getClient_area())+","+ (data.getClient_city()));

                // The orders label has its own tag because its click handler reads the tag of the
                // view that was clicked, not the row's.
                holder.txt_orders_title.setTag(position+"");
                holder.txt_orders_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position comes from the tag set at bind time rather than from a
                        // captured variable.
                        int pos = Integer.parseInt(v.getTag().toString());
                        Intent intent = new Intent(getApplicationContext(), Specific_Client_Orders_List_Activity.class);
                        // The client's document id is passed as "client_id", the same value used
                        // for the Firestore delete.
                        intent.putExtra("client_id",client_dataArrayList_adpt.get(pos).getClient_Doc_ID());
                        intent.putExtra("client_name",client_dataArrayList_adpt.get(pos).getClient_firm_name());
                        startActivity(intent);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            int pos = Integer.parseInt(v.getTag().toString());
                            // Joins address line one, line two, area, city and state with ", ",
                            // then adds the pincode after a single space.
                            String address = client_dataArrayList_adpt.get(pos).getClient_add_one()+", "+
                                    client_dataArrayList_adpt.get(pos).getClient_add_two()+", "+
                                    client_dataArrayList_adpt.get(pos).getClient_area()+", "+
                                    client_dataArrayList_adpt.get(pos).getClient_city()+", "+
                                    client_dataArrayList_adpt.get(pos).getClient_state()+" "+
                                    client_dataArrayList_adpt.get(pos).getClient_pincode();

                            // The details screen receives the name fields, the mobile, phone and
                            // email, the document id as "client_id", and the joined address.
                            Intent intent = new Intent(getApplicationContext(), Client_Details_Activity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("client_name",client_dataArrayList_adpt.get(pos).getClient_name());
                            bundle.putString("client_firm_name",client_dataArrayList_adpt.get(pos).getClient_firm_name());
                            bundle.putString("client_mobile",client_dataArrayList_adpt.get(pos).getClient_mobile());
                            bundle.putString("client_phone",client_dataArrayList_adpt.get(pos).getClient_phone());
                            bundle.putString("client_email",client_dataArrayList_adpt.get(pos).getClient_email());
                            bundle.putString("client_id",client_dataArrayList_adpt.get(pos).getClient_Doc_ID());
                            bundle.putString("client_address",address);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }catch (Exception e){

                        }

                    }
                });

                // A long press opens the delete/edit dialog for this row, passing the list the
                // adapter holds at that moment.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try{
                            int pos = Integer.parseInt(v.getTag().toString());
                            Delete_row(pos,client_dataArrayList_adpt);
                        }catch (Exception e){

                        }

                        // Returning true consumes the long press, so the row's ordinary click does
                        // not also open the details screen.
                        return true;
                    }
                });
            }catch (Exception e){
                Log.e("onBindViewHolder",""+e.toString());
            }
            prevPos = position;
        }

        @Override
        public int getItemCount() {
            // The count follows the list last given by the constructor or updateData.
            return client_dataArrayList_adpt.size();
        }

        /**
         * Holds the row's four text views, found once when the view holder is created, so binding
         * a row does not search the layout again.
         */
        class NewsViewHolder extends RecyclerView.ViewHolder {

            TextView txt_client_name,txt_client_number,txt_orders_title,txt_area;
            View itemView;

            public NewsViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                txt_client_name = itemView.findViewById(R.id.txt_client_name);
                txt_client_number = itemView.findViewById(R.id.txt_client_number);
                txt_orders_title = itemView.findViewById(R.id.txt_orders_title);
                txt_area = itemView.findViewById(R.id.txt_area);
            }
        }
    }
}
