/*
 * Shows the staff users in a list, read either from a JSON copy cached in shared preferences or
 * from a Firestore query for non-deleted staff, and lets the user open an add or edit screen or
 * soft-delete a row. onResume calls get_cloud_Staff_history, which picks the source, sorts by
 * name, binds a new inner adapter and, after a Firestore fetch, rewrites the cache and registers a
 * snapshot listener. The adapter holds the same ArrayList instance as the activity, so a row index
 * from the adapter is also an index into staff_dataArrayList. A long press goes through Delete_row
 * to Update_staff_data, which marks the document deleted and removes the row from the list and the
 * cache only after Firestore confirms.
 */
package com.renrevo.ordermanagement.ui.staffs;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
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
import com.renrevo.ordermanagement.data.Staff_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.data.prefs.SharedPreferenceUtils;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Also acts as the click listener for the add row and the back arrow, which onClick tells apart by
 * view id.
 */
public class Staff_List_Activity extends AppCompatActivity implements View.OnClickListener  {

    //type
    private Type type_staff;

    private LinearLayout ll_add;
    private TextView txt_add_title;
    private TextView txt_header;
    private ImageView img_back;
    private TextView no_data;
    private RecyclerView lst_staff;

    //firestore initialization
    private FirebaseFirestore firestore;
    /**
     * Set to the target document on each Update_staff_data call; no other method reads it.
     */
    private DocumentReference mdocRef;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Null when no user is signed in; it is only logged in onCreate.
     */
    private String User_UUId = null;

    private SharedPreferenceUtils shiv_pref;
    /**
     * Read once in onCreate from "GET_DATA", so the choice between cache and Firestore stays fixed
     * for this activity instance.
     */
    private boolean is_Get_Data;
    /**
     * Captured in onCreate and re-read from preferences in the cache branch, because a deletion
     * rewrites the stored JSON after onCreate ran.
     */
    private String str_staff_object;
    /**
     * The snapshot listener of the last fetch. The next fetch replaces it, and onDestroy removes it.
     */
    private ListenerRegistration history_listener;

    private Gson gson;


    /**
     * Replaced by each load; the current adapter holds this same instance, which is why removing
     * from it here changes what the adapter shows.
     */
    private ArrayList<Staff_Data> staff_dataArrayList;
    /**
     * A new adapter is built on every load instead of reusing this one.
     */
    private Staff_List_Adapter staff_list_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);

        gson = new Gson();

        //type initialized
        type_staff = new TypeToken<ArrayList<Staff_Data>>() {}.getType();

        //firebase auth initialized
        firestore = FirebaseFirestore.getInstance();
        mFirebaseAuth = FirebaseAuth.getInstance();

        if (mFirebaseAuth != null) {
            // getUid gives null when nobody is signed in, so the log below runs only for a
            // signed-in user.
            User_UUId = mFirebaseAuth.getUid();
            if(!TextUtils.isEmpty(User_UUId)){
                Log.e("str_getUid ",User_UUId);
            }
        }

        shiv_pref =  SharedPreferenceUtils.getInstance(this);
        // Both preference values are read here, before any view work, because onResume uses them
        // on the first load.
        is_Get_Data = shiv_pref.getBoolean("GET_DATA");
        str_staff_object=shiv_pref.getString("STAFF_LIST_DATA");

        Log.e("Client_List_Activity is_Get_Data  ",is_Get_Data+"");


        no_data=findViewById(R.id.no_data);
        txt_header=findViewById(R.id.txt_header);
        img_back=findViewById(R.id.img_back);
        txt_add_title=findViewById(R.id.txt_add_title);

        ll_add=findViewById(R.id.ll_add);
        lst_staff=findViewById(R.id.lst_staff);

        txt_header.setText(getString(R.string.staffs_title));
        txt_add_title.setText(getString(R.string.add_new_staff));

        ll_add.setOnClickListener(this);
        img_back.setOnClickListener(this);

        // Only the divider and layout manager are set here; the adapter is attached once data has
        // been loaded.
        lst_staff.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        lst_staff.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ll_add ) {
            // Opens the add screen with no extras, unlike a row tap, which passes "is_update" and
            // the staff fields for editing.
            startActivity(new Intent(Staff_List_Activity.this,Staff_Add_Activity.class));
        }else if(view.getId() == R.id.img_back){
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the activity comes to the foreground, including on return from the add or
        // edit screen, so the list is reloaded then. Without a connection only the dialog is
        // shown, and the cache is not read either.
        if(SIO_Constants.isConnectionAvailable(this)) {
            get_cloud_Staff_history();
        }else{
            Constant_Data.showAlertDialogInterNet(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener exists only after at least one successful Firestore fetch, hence the null
        // check.
        if (history_listener != null) {
            history_listener.remove();
        }
    }

    /**
     * pos is the adapter position parsed from the row's tag; the positive button starts the delete
     * and the negative button just lets the dialog dismiss.
     */
    private void Delete_row(final int pos) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.dialog_delete_dialog));
        alertDialog.setMessage(getString(R.string.delete_sigle_data_staff));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.spm_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{

                    // The progress bar shown here is dismissed in both the success and failure
                    // callbacks of Update_staff_data.
                    Constant_Data.Custom_Progress_bar(Staff_List_Activity.this);
                    // The list value passed is the staff user_id, which is also the Firestore
                    // document id under the USER collection.
                    Update_staff_data(staff_dataArrayList.get(pos).getUser_id(),pos);

                }catch (Exception e){
                    Log.e("deleting",""+e.toString());
                }
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.spm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Soft delete: is_deleted is set to the string "1", while the fetch query and snapshot
     * listener match the string "0", so the record drops out of later fetches and the listener
     * sees it as REMOVED. The value must stay a string to match that filter.
     */
    private void Update_staff_data(String client_id, final int pos) {
        mdocRef = firestore.collection(Constant_Data.USER).document(client_id);
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("is_deleted", "1");

        // Firestore update fails when the document does not exist, which leads to the failure
        // toast and leaves the list as is.
        mdocRef.update(userMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        try {
                            Constant_Data.Dismiss_Progress_bar();
                            // pos is the index captured when the dialog opened. The local list,
                            // adapter and cached JSON drop that row only after Firestore confirms
                            // the update.
                            staff_dataArrayList.remove(pos);
                            // Rewriting the cache keeps the deleted row from coming back on the
                            // next load in cache mode.
                            shiv_pref.putString("STAFF_LIST_DATA", gson.toJson(staff_dataArrayList, type_staff));
                            staff_list_adapter.notifyDataSetChanged();

                            // With the last row gone, only the empty-state text is made visible
                            // here; the list view is not hidden.
                            if (staff_dataArrayList.size() < 1) {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Constant_Data.Dismiss_Progress_bar();
                        // Shows the Firestore error text; the list, adapter and cache are not
                        // changed.
                        Toast.makeText(Staff_List_Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Hard delete that removes the whole document; on success it updates the list and adapter but,
     * unlike Update_staff_data, leaves the cached JSON as it was.
     */
    private void Delete_from_firestore(String client_id, final int pos) {

        firestore.collection(Constant_Data.USER).document(client_id)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        try {
                            Constant_Data.Dismiss_Progress_bar();
                            staff_dataArrayList.remove(pos);
                            staff_list_adapter.notifyDataSetChanged();

                            if (staff_dataArrayList.size() < 1) {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }

                        Log.e("onSuccess deleting", "onSuccess");
                    }

                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Constant_Data.Dismiss_Progress_bar();
                Log.e("onFailure deleting", "onFailure");
            }
        });
    }

    /**
     * Chooses the data source: cached JSON when GET_DATA is false and a cached string was found at
     * onCreate, otherwise a one-shot Firestore query. Both paths sort by name and bind a fresh
     * adapter, or show the empty-state text.
     */
    private void get_cloud_Staff_history() {

        // For example GET_DATA false with a stored list goes to the cache; GET_DATA true, or no
        // stored string, goes to Firestore.
        if (!is_Get_Data && !TextUtils.isEmpty(str_staff_object)) {

            // Read again so a deletion made after onCreate is reflected; if it is null the
            // previous list is kept.
            str_staff_object = shiv_pref.getString("STAFF_LIST_DATA", null);
            if (str_staff_object != null) {
                staff_dataArrayList = new ArrayList<>();
                staff_dataArrayList = gson.fromJson(str_staff_object, type_staff);
            }

            Log.e("staff_dataArrayList.size "," "+staff_dataArrayList.size());


            // Case-insensitive name order, e.g. "bob", "Alice", "carl" become "Alice", "bob",
            // "carl". Sorting before binding keeps row positions equal to list indices.
            Collections.sort(staff_dataArrayList, new Comparator<Staff_Data>() {
                @Override
                public int compare(Staff_Data timeline1, Staff_Data timeline2) {

                    return timeline1.getUser_name().compareToIgnoreCase(timeline2.getUser_name());

                }

            });

            if (staff_dataArrayList.size() > 0) {
                no_data.setVisibility(View.GONE);
                lst_staff.setVisibility(View.VISIBLE);

                // updateData is handed the same list the constructor got, so it only triggers
                // another full redraw.
                staff_list_adapter = new Staff_List_Adapter(staff_dataArrayList, this);
                lst_staff.setAdapter(staff_list_adapter);
                staff_list_adapter.updateData(staff_dataArrayList);
            } else {
                lst_staff.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
            }

        } else {
            // Dismissed in both the success and failure branches of the completion listener.
            Constant_Data.Custom_Progress_bar(this);

            // Two equality filters: user type equal to the staff role and is_deleted equal to "0".
            firestore.collection(Constant_Data.USER)
                    .whereEqualTo(Constant_Data.USER_TYPE, SIO_Constants.KEY_ROLE_STAFF)
                    .whereEqualTo(Constant_Data.IS_DELETED, "0")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {

                                staff_dataArrayList = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("task_success", document.getId() + " => " +
                                            document.getData().get("user_id") + " ==> " +
                                            document.getData().get("user_name")
                                    );

                                    Staff_Data timeline_data = new Staff_Data();
                                    // Each field is turned into text with toString, so a number
                                    // stored in Firestore shows as its string form.
                                    timeline_data.setUser_id(document.getData().get("user_id").toString());
                                    timeline_data.setUser_name(document.getData().get("user_name").toString());
                                    timeline_data.setUser_phone_number(document.getData().get("user_phone_number").toString());
                                    timeline_data.setUser_type(document.getData().get("user_type").toString());

                                    staff_dataArrayList.add(timeline_data);

                                }

                                /**
                                 * History events listener
                                 */
                                check_history_changes_Listener();

                                // Same case-insensitive name order as the cache path, applied
                                // after the listener is registered but before binding.
                                Collections.sort(staff_dataArrayList, new Comparator<Staff_Data>() {
                                    @Override
                                    public int compare(Staff_Data timeline1, Staff_Data timeline2) {

                                        return timeline1.getUser_name().compareToIgnoreCase(timeline2.getUser_name());

                                    }

                                });

                                Log.e("staff_dataArrayList.size "," "+staff_dataArrayList.size());


                                // The cache is only written when at least one staff was found;
                                // with zero results the earlier cached JSON stays in preferences.
                                if (staff_dataArrayList.size() > 0) {
                                    str_staff_object = gson.toJson(staff_dataArrayList, type_staff);
                                    shiv_pref.putString(
                                            "STAFF_LIST_DATA",
                                            str_staff_object
                                    );
                                    no_data.setVisibility(View.GONE);
                                    lst_staff.setVisibility(View.VISIBLE);

                                    staff_list_adapter = new Staff_List_Adapter(staff_dataArrayList, Staff_List_Activity.this);
                                    lst_staff.setAdapter(staff_list_adapter);
                                    staff_list_adapter.updateData(staff_dataArrayList);
                                } else {
                                    lst_staff.setVisibility(View.GONE);
                                    no_data.setVisibility(View.VISIBLE);
                                }

                                // Dismissed after the adapter is bound so the progress bar covers
                                // the whole rebuild.
                                Constant_Data.Dismiss_Progress_bar();

                            } else {
                                Log.e("task_fail", "Error getting documents.", task.getException());
                                Constant_Data.Dismiss_Progress_bar();
                                // Shows the exception text from the failed task; the previous list
                                // and adapter stay on screen.
                                Toast.makeText(Staff_List_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * An inner class, so its row listeners can call the activity's startActivity and Delete_row.
     * Its own staff_dataArrayList field hides the activity field of the same name.
     */
    public class Staff_List_Adapter extends RecyclerView.Adapter<Staff_List_Adapter.NewsViewHolder> {
        ArrayList<Staff_Data> staff_dataArrayList;
        /**
         * Set to the last bound position at the end of each bind.
         */
        int prevPos = -1;
        Context context;

        public Staff_List_Adapter(ArrayList<Staff_Data> staff_dataArrayList, Context context) {

            this.staff_dataArrayList = staff_dataArrayList;
            this.context = context;
        }

        /**
         * Swaps the list reference and redraws every row, since no finer change notice is sent.
         */
        public void updateData(ArrayList<Staff_Data> staff_dataArrayList) {
            this.staff_dataArrayList = staff_dataArrayList;
            notifyDataSetChanged();
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching lets the row take the parent's
            // layout parameters while RecyclerView adds the view itself.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listItem = layoutInflater.inflate(R.layout.row_staff_list_item, parent, false);
            return new NewsViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, final int position) {

            try {
                Staff_Data staff_data = staff_dataArrayList.get(position);
                // The position is stored as a string tag and parsed back by the long-press
                // handler; since every bind sets it again, a recycled view always carries its
                // current row's position.
                holder.itemView.setTag(position + "");

                holder.txt_staff_name.setText(staff_data.getUser_name() + "");
                holder.txt_staff_number.setText(staff_data.getUser_phone_number() + "");

                /**
                 * Open the edit page for this row
                 */
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "is_update" set to "update_staff" marks edit mode, and the id, name and
                        // phone prefill the form; position is the one captured when this row was
                        // bound.
                        Intent gto_staffAddPage = new Intent(Staff_List_Activity.this, Staff_Add_Activity.class);
                        gto_staffAddPage.putExtra("is_update", "update_staff");
                        gto_staffAddPage.putExtra("staff_id", staff_dataArrayList.get(position).getUser_id());
                        gto_staffAddPage.putExtra("staff_name", staff_dataArrayList.get(position).getUser_name());
                        gto_staffAddPage.putExtra("staff_number", staff_dataArrayList.get(position).getUser_phone_number());

                        startActivity(gto_staffAddPage);
                    }
                });

                // Returning true consumes the long press, so the tap listener does not also open
                // the edit screen.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            // A tag that cannot be parsed is swallowed by the catch below and no
                            // dialog opens.
                            int pos = Integer.parseInt(v.getTag().toString());
                            Delete_row(pos);
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });

            } catch (Exception e) {
                // A failing bind is only logged, leaving that row with whatever the recycled view
                // showed before.
                Log.e("onBindViewHolder", "" + e.toString());
            }

            prevPos = position;
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, which is the same instance as the activity's after
            // each load.
            return staff_dataArrayList.size();
        }

        /**
         * Holds the two text views so each bind avoids searching the row layout again.
         */
        class NewsViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            TextView txt_staff_name,txt_staff_number;

            public NewsViewHolder(View itemView) {
                super(itemView);
                this.itemView=itemView;
                txt_staff_name = itemView.findViewById(R.id.txt_staff_name);
                txt_staff_number = itemView.findViewById(R.id.txt_staff_number);
            }
        }
    }
    /**
     * Keeps one live snapshot listener with the same filters as the fetch; the old registration is
     * removed first, since every successful fetch, one per resume, calls this. The listener only
     * logs changes and never updates the list, adapter or cache.
     */
    private void check_history_changes_Listener() {

        CollectionReference citiesRef = firestore.collection(Constant_Data.USER);

        // Without this removal each resume would add another listener and repeat every log line.
        if (history_listener != null) {
            history_listener.remove();
        }
        history_listener = citiesRef
                .whereEqualTo(Constant_Data.USER_TYPE, SIO_Constants.KEY_ROLE_STAFF)
                .whereEqualTo(Constant_Data.IS_DELETED, "0")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // On the first event every matching document comes as ADDED, which this
                        // loop matches without doing anything.
                        if (snapshots != null && !snapshots.isEmpty())

                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                switch (dc.getType()) {
                                    case ADDED:
                                        break;
                                }
                            }

                        // An empty snapshot is skipped, so when the last staff is marked deleted
                        // the result set is empty and that removal is not logged.
                        if (snapshots != null && !snapshots.isEmpty())

                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                switch (dc.getType()) {
                                    case MODIFIED:
                                        // Logs a changed staff document that still matches both
                                        // filters.
                                        Log.e("Modified Data: ", "" + dc.getDocument().getData());
                                        break;
                                    case REMOVED:
                                        // Logs a document that left the query, for example after
                                        // Update_staff_data set is_deleted to "1" or the document
                                        // was deleted.
                                        Log.e("Removed Data: ", "" + dc.getDocument().getData());
                                        break;
                                }
                            }

                    }
                });
    }
}
