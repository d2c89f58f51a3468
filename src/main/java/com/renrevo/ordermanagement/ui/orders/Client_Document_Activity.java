/*
 * Lists a client's stored documents from Firestore and returns the one the user taps to the
 * calling activity. onCreate reads client_id from the intent extras and, when present, queries
 * documents whose file_timestamp is after a point three days back. If that finds none, a second
 * query in descending order fetches the documents before that point. Both paths build
 * Client_Document_Data rows, order them by timestamp text descending and set a new
 * Client_Docu_Adapter. A tap on a row sets result code 130 with the file URL and name, then
 * finishes.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.Client_Document_Data;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class Client_Document_Activity extends AppCompatActivity implements View.OnClickListener {

    private FirebaseFirestore firestore;
    private FirebaseAuth mFirebaseAuth;
    /**
     * User_UUId is only assigned from FirebaseAuth.getUid; the queries filter by client_id alone.
     */
    private String User_UUId = null, client_id = null;
    private ImageView img_back;
    private RecyclerView recyle_view;
    private ArrayList<Client_Document_Data> client_doc_list;
    private TextView txt_header, no_data;
    private Client_Docu_Adapter client_docu_adapter;
    /**
     * calendar is moved back three days in place by get_Client_document_history, while
     * calendar_current stays at the time onCreate ran.
     */
    private Calendar calendar;
    private Calendar calendar_current;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_document_activity);


        firestore = FirebaseFirestore.getInstance();
        mFirebaseAuth = FirebaseAuth.getInstance();

        no_data = findViewById(R.id.no_data);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);

        recyle_view = findViewById(R.id.recyle_view);


        txt_header.setText(getString(R.string.select_document));
        img_back.setOnClickListener(this);

        calendar_current = Calendar.getInstance();
        calendar = Calendar.getInstance();
        recyle_view.addItemDecoration(new DividerItemDecoration(Client_Document_Activity.this, DividerItemDecoration.VERTICAL));

        recyle_view.setLayoutManager(new LinearLayoutManager(this));


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            client_id = bundle.getString("client_id");
        }

        // Without a client_id no query runs, no adapter is set and the list stays empty.
        if (client_id != null)
            get_Client_document_history(client_id);

    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    private void get_Client_document_history(final String client_id) {

        // Converted to seconds, the unit the adapter also assumes when it multiplies
        // file_timestamp by 1000; for example 1700000000000 ms becomes 1700000000.
        long current_timestamp = calendar_current.getTimeInMillis() / 1000;
        // Shifts the calendar field itself, so a second call would start from six days back.
        calendar.add(Calendar.DATE, -3);
        final long timestamp_thirty = calendar.getTimeInMillis() / 1000;

        Log.e("current_timestamp", "" + current_timestamp);
        Log.e("timestamp_thirty", "" + timestamp_thirty);

        User_UUId = mFirebaseAuth.getUid();


        // Dismissed in each completed branch; when the first query returns nothing,
        // get_data_documnet's listener dismisses it instead.
        Constant_Data.Custom_Progress_bar(Client_Document_Activity.this);


        // Ascending order with startAfter keeps only documents whose file_timestamp is greater
        // than the cutoff, the newer ones.
        firestore.collection(Constant_Data.Client_Document)
                .whereEqualTo(Constant_Data.Client_ID, client_id)
                .orderBy("file_timestamp")
                .startAfter(timestamp_thirty)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            int result_size = task.getResult().size();
                            Log.e("task.getResult().size ", "" + result_size);

                            if (result_size <= 0) {
                                // Nothing in the last days: load the older documents instead
                                get_data_documnet(client_id, timestamp_thirty);
                            } else {

                                client_doc_list = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("task_success", document.getId() + " => " + document.getData().get("client_id"));

                                    Client_Document_Data client_document_data = new Client_Document_Data();
                                    // client_id, file_url and file_name use toString, so a
                                    // document missing one of them throws NullPointerException
                                    // inside this listener. file_date and file_timestamp use
                                    // String.valueOf, which yields the text "null" instead.
                                    client_document_data.setClient_id(document.getData().get("client_id").toString());
                                    client_document_data.setFile_date(String.valueOf(document.getData().get("file_date")));
                                    client_document_data.setFile_timestamp(String.valueOf(document.getData().get("file_timestamp")));
                                    client_document_data.setFile_url(document.getData().get("file_url").toString());
                                    client_document_data.setFile_name(document.getData().get("file_name").toString());

                                    client_doc_list.add(client_document_data);
                                }

                                // Compares the timestamps as text, rhs against lhs, giving
                                // descending order; for equal-length values such as "1700000500"
                                // and "1700000100", the first sorts ahead.
                                Collections.sort(client_doc_list, new Comparator<Client_Document_Data>() {

                                    @Override
                                    public int compare(Client_Document_Data lhs, Client_Document_Data rhs) {

                                        String file_timestamp_lhs = lhs.getFile_timestamp();
                                        String file_timestamp_rhs = rhs.getFile_timestamp();
                                        return file_timestamp_rhs.compareToIgnoreCase(file_timestamp_lhs);

                                    }
                                });

                                Constant_Data.Dismiss_Progress_bar();

                                Log.e("client_doc_list", "" + client_doc_list.size());
                                // A new adapter is built on each load; updateData is not used
                                // here.
                                client_docu_adapter = new Client_Docu_Adapter(client_doc_list, Client_Document_Activity.this);
                                recyle_view.setAdapter(client_docu_adapter);

                            }
                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            Toast.makeText(Client_Document_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * Called only when the first query returned nothing, with the same client and cutoff.
     */
    private void get_data_documnet(String client_id, long timestamp_thirty) {

        firestore.collection(Constant_Data.Client_Document)
                .whereEqualTo(Constant_Data.Client_ID, client_id)
                .orderBy("file_timestamp", Query.Direction.DESCENDING)
                .startAfter(timestamp_thirty)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // An empty result here still sets an adapter over an empty list, so
                            // the RecyclerView shows no rows.
                            client_doc_list = new ArrayList<>();

                            Log.e("task.getResult().size ", "" + task.getResult().size());
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.e("task_success", document.getId() + " => " + document.getData().get("client_id"));

                                Client_Document_Data client_document_data = new Client_Document_Data();
                                client_document_data.setClient_id(document.getData().get("client_id").toString());
                                client_document_data.setFile_date(String.valueOf(document.getData().get("file_date")));
                                client_document_data.setFile_timestamp(String.valueOf(document.getData().get("file_timestamp")));
                                client_document_data.setFile_url(document.getData().get("file_url").toString());
                                client_document_data.setFile_name(document.getData().get("file_name").toString());

                                client_doc_list.add(client_document_data);
                            }

                            // The server already returns these descending; this re-sorts them by
                            // the text values, as in the first query.
                            Collections.sort(client_doc_list, new Comparator<Client_Document_Data>() {

                                @Override
                                public int compare(Client_Document_Data lhs, Client_Document_Data rhs) {

                                    String file_timestamp_lhs = lhs.getFile_timestamp();
                                    String file_timestamp_rhs = rhs.getFile_timestamp();
                                    return file_timestamp_rhs.compareToIgnoreCase(file_timestamp_lhs);

                                }
                            });

                            Constant_Data.Dismiss_Progress_bar();

                            Log.e("client_doc_list", "" + client_doc_list.size());
                            client_docu_adapter = new Client_Docu_Adapter(client_doc_list, Client_Document_Activity.this);
                            recyle_view.setAdapter(client_docu_adapter);

                        } else {
                            Log.e("task_fail", "Error getting documents.", task.getException());
                            Constant_Data.Dismiss_Progress_bar();
                            Toast.makeText(Client_Document_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * Shows each document's name and formatted time, and finishes the activity with the tapped
     * document as the result. The list passed in is kept as given, not copied.
     */
    public class Client_Docu_Adapter extends RecyclerView.Adapter<Client_Docu_Adapter.NewsViewHolder> {
        ArrayList<Client_Document_Data> client_doc_list;
        Context context;
        int prevPos = -1;

        public Client_Docu_Adapter(ArrayList<Client_Document_Data> client_doc_list, Context context) {
            this.client_doc_list = client_doc_list;
            this.context = context;
        }

        /**
         * Replaces the list and redraws every row.
         */
        public void updateData(ArrayList<Client_Document_Data> client_doc_list) {
            this.client_doc_list = client_doc_list;
            notifyDataSetChanged();
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View item = LayoutInflater.from(context).inflate(R.layout.row_client_document_item, parent, false);
            return new NewsViewHolder(item);

        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, final int position) {
            try {

                Client_Document_Data client_document_data = client_doc_list.get(position);

                // The position is stored as a string tag so the click listener reads it back from
                // the view instead of capturing it at bind time.
                holder.itemView.setTag(position + "");

                holder.txt_file_name.setText("" + client_document_data.getFile_name());

                String file_timestamp = client_document_data.getFile_timestamp();
                // Multiplying the seconds value by 1000 gives the milliseconds the formatter
                // receives, e.g. "1700000000" becomes 1700000000000. A non-numeric value such as
                // "null" throws NumberFormatException, caught below, leaving this row's date text
                // and click listener as they were.
                holder.txt_create_date_time.setText("" + SIO_Constants.getDate_Time_Documents(Long.parseLong(file_timestamp) * 1000));


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Parsing the tag back gives the row's index into client_doc_list.
                            int tag_position = Integer.parseInt(v.getTag().toString());

                            String file_url = client_doc_list.get(tag_position).getFile_url();
                            String file_name = client_doc_list.get(tag_position).getFile_name();

                            // Return the picked document to the caller
                            Intent intent = new Intent();
                            intent.putExtra("file_url", file_url);
                            intent.putExtra("file_name", file_name);
                            // The caller receives result code 130 with the extras file_url and
                            // file_name.
                            setResult(130, intent);
                            finish();

                        } catch (Exception e) {

                        }
                    }
                });


            } catch (Exception e) {
                Log.e("onBindViewHolder", "" + e.toString());
            }
            prevPos = position;
        }

        @Override
        public int getItemCount() {
            // Never null once an adapter exists, because both loaders build a new list before
            // creating one.
            return client_doc_list.size();
        }

        class NewsViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            /**
             * Looked up once per holder and reused when rows are recycled.
             */
            TextView txt_file_name, txt_create_date_time;

            public NewsViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                txt_file_name = itemView.findViewById(R.id.txt_file_name);
                txt_create_date_time = itemView.findViewById(R.id.txt_create_date_time);
            }
        }

    }
}
