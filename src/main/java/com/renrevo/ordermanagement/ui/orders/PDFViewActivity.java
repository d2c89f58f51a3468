/*
 * Shows a PDF named by a URL from the launching intent. onCreate derives a file name from the URL,
 * picks a local folder, and then either shows an existing copy or starts DownloadFile, which
 * writes the bytes on a background thread behind a progress dialog and shows the file when it
 * finishes. On Android above 5.1 without both storage permissions, onCreate only asks for them,
 * and onRequestPermissionsResult repeats the folder and download steps once both are granted. The
 * share button sends the local file to WhatsApp for the client number from the intent. The fields
 * set in onCreate carry this state between those callbacks.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.data.prefs.Constant_Data;
import com.renrevo.ordermanagement.utils.SIO_Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PDFViewActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView txt_header;
    private ImageView img_back, img_share;
    private PdfViewerView pdfViewer;
    private File file;
    private boolean is_reported;
    /**
     * str_pdf_url and str_client_number come from intent extras; pdf_file_name is the derived name
     * without the .pdf extension, and stays empty if the extras are missing or parsing fails.
     */
    private String str_pdf_url = null,pdf_file_name="",str_client_number="";

    /**
     * Running byte count written by DownloadFile, reset at the start of each download.
     */
    private int total = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfview_activity);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);
        img_share = findViewById(R.id.img_share);
        img_share.setVisibility(View.VISIBLE);

        img_back.setOnClickListener(this);
        img_share.setOnClickListener(this);

        pdfViewer = findViewById(R.id.pdfViewer);

        txt_header.setText(getResources().getString(R.string.view_full_image));

        // Expected extras are "is_reported", "pdf_url" and "client_number".
        final Bundle b = getIntent().getExtras();
        if (b != null)
        {
            try{
                is_reported = b.getBoolean("is_reported");
                str_pdf_url = b.getString("pdf_url");
                str_client_number = b.getString("client_number");

                if (is_reported)
                {
                    // For a report, the name is the text of the URL from its last slash up to its
                    // last dot, so the extension is dropped.
                    pdf_file_name = str_pdf_url.substring(str_pdf_url.lastIndexOf("/"),str_pdf_url.lastIndexOf("."));
                    Log.e("pdf_file_name ",""+pdf_file_name);
                }
                else
                {
                    String str_full_file_path = str_pdf_url.substring(0,str_pdf_url.indexOf("?"));
                    Log.e("str_full_file_path ",""+str_full_file_path);
                    // Otherwise the query is cut off at "?" first, and the name runs from after
                    // the last encoded slash "%2F" to the last dot, with "%20" turned back into
                    // spaces; for example ".../o/orders%2Finvoice%2012.pdf?alt=media" gives
                    // "invoice 12".
                    pdf_file_name = str_full_file_path.substring(str_full_file_path.lastIndexOf("%2F")+3,str_full_file_path.lastIndexOf(".")).replace("%20", " ");
                    Log.e("pdf_file_name ",""+pdf_file_name);
                }
            }
            catch(Exception ex)
            {
                // A URL without "?" in the second case makes indexOf return -1 and substring
                // throw, which lands here and leaves pdf_file_name empty.
                Log.e("Exception ",""+ex.toString());
            }
        }

        // Runtime storage permission exists only from API 23, so older devices go straight to the
        // file. When permission is missing the flow stops here and resumes in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Constant_Data.hasPermissions(PDFViewActivity.this, Constant_Data.Storage_requiredPermissions)) {
            record_storege_permission();
        }
        else {
            try {
                if (is_reported)
                {
                    // Reports live in the app-named folder at the root of external storage; mkdirs
                    // also creates any missing parent folders.
                    final File folder = Environment.getExternalStorageDirectory();
                    final File newFolder = new File(folder.getAbsolutePath(), getResources().getString(R.string.app_folder_name));
                    newFolder.mkdirs();
                    file = new File(newFolder, pdf_file_name+".pdf");
                }
                else
                {
                    // Other PDFs go under the app's external cache directory, in a subfolder with
                    // the same app folder name.
                    final File folder = new File(PDFViewActivity.this.getExternalCacheDir().getAbsolutePath());
                    final File newFolder = new File(folder, getResources().getString(R.string.app_folder_name));
                    if (!newFolder.exists()) {
                        newFolder.mkdir();
                    }
                    file = new File(newFolder, pdf_file_name+".pdf");
                }

                // A copy left by an earlier visit is shown without any network access.
                if(file.exists())
                {
                    Log.e("length", "" + file.length());
                    pdfViewer.setPdf(file);
                }
                else
                {
                    if(SIO_Constants.isConnectionAvailable(this)) {
                        // The empty file is created before the task starts; DownloadFile then
                        // writes into it and deletes it again if the download fails.
                        file.createNewFile();
                        DownloadFile downloadFile = new DownloadFile(file, str_pdf_url, str_pdf_url);
                        downloadFile.execute();
                    }
                    else{
                        // When offline with no local copy, only an alert is shown and the viewer
                        // stays empty.
                        Constant_Data.showAlertDialogInterNet(PDFViewActivity.this);
                    }
                }

            } catch (final IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.img_back)
        {
            finish();
        }
        else if(v.getId() == R.id.img_share)
        {
            // Before permission is granted, file is still null, so openWhatsApp throws on it and
            // logs the exception instead of sharing.
            openWhatsApp(file,str_client_number);
        }
    }

    private void openWhatsApp(File PDF_file,String str_client_number) {
        try {
            PackageManager pm = getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("application/pdf");
            String toNumber = str_client_number.replace("+", "") + "@s.whatsapp.net";
            sendIntent.putExtra("jid", toNumber);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + PDF_file.getAbsolutePath()));
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setPackage("com.whatsapp");
            // If the target app is not installed, no activity resolves and the method returns
            // without any message.
            if (sendIntent.resolveActivity(pm) == null) {
                return;
            } else {
                startActivity(sendIntent);
            }
        } catch (final Exception ex) {
            Log.e("Exception",""+ex.toString());
        }
    }
    /*___________________CODE FOR ASK STORAGE PERMISSION__________________________*/

    private void record_storege_permission() {
        // Collects the storage permissions not yet held and requests them with
        // REQUEST_CODE_ASK_Storage_PERMISSIONS; the answer comes back in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Constant_Data.hasPermissions(PDFViewActivity.this, Constant_Data.Storage_requiredPermissions)) {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE,this))
                permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE,this))
                permissionsNeeded.add("READ_EXTERNAL_STORAGE");


            // Nothing is requested when permissionsList is empty, which means both permissions are
            // already held.
            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    // Need Rationale
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            Constant_Data.REQUEST_CODE_ASK_Storage_PERMISSIONS);
                    return;
                }
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        Constant_Data.REQUEST_CODE_ASK_Storage_PERMISSIONS);
                return;
            }
        }
    }

    /**
     * Handles the storage request by merging the granted results over defaults, then running the
     * same open-or-download steps as onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case Constant_Data.REQUEST_CODE_ASK_Storage_PERMISSIONS:
                // Both permissions start as granted, so one left out of the request because it was
                // already held still counts as granted; for example, if only READ was requested
                // and granted, WRITE keeps its default and the check passes.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // If either permission was denied nothing happens, and the screen stays empty
                // until it is opened again.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    try {

                        // The same folders as onCreate: a report lies in the app folder in
                        // external storage, a downloaded PDF under the external cache directory.
                        final File folder = is_reported ? Environment.getExternalStorageDirectory() : new File(PDFViewActivity.this.getExternalCacheDir().getAbsolutePath());
                        final File newFolder = new File(folder, getResources().getString(R.string.app_folder_name));
                        newFolder.mkdir();
                        file = new File(newFolder, pdf_file_name+".pdf");

                        if(file.exists())
                        {
                            pdfViewer.setPdf(file);
                        }
                        else
                        {
                            if(SIO_Constants.isConnectionAvailable(this)) {
                                file.createNewFile();
                                DownloadFile downloadFile = new DownloadFile(file, str_pdf_url, str_pdf_url);
                                downloadFile.execute();
                            }
                            else{
                                Constant_Data.showAlertDialogInterNet(PDFViewActivity.this);
                            }
                        }
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;

            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Adds the permission to permissionsList when it is not granted, and returns false only in
     * that case when the system says no rationale is needed; a granted permission, or one that
     * needs a rationale, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return false;
        }
        return true;
    }


    /**
     * Downloads fileURL into the given file on a background thread, with a non-cancelable
     * horizontal progress dialog shown from onPreExecute until onPostExecute.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        /**
         * Holds the target file itself, not a folder.
         */
        private File directory;
        private String fileURL;
        private String pdfname;
        private ProgressDialog mProgressDialog;

        public DownloadFile(File f, String fileURL, String fname) {
            this.directory = f;
            this.fileURL = fileURL;
            this.pdfname = fname;
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                URL pdfurl = new URL(fileURL);
                // The connection is wrapped by Firebase Performance Monitoring so the request is
                // measured; the wrapper still returns an HttpURLConnection.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(pdfurl.openConnection());
                connection.connect();

                input = connection.getInputStream();
                output = new FileOutputStream(directory);

                // getContentLength returns -1 when the server sends no length; then total is never
                // below it, no progress is published, and the bar stays at zero.
                int total_size = connection.getContentLength();

                Log.e("PDF", "Total size: " + total_size);


                // Copies in 1 KB chunks, adding each read count to total before writing it.
                byte data[] = new byte[1024];
                int count = 0;
                total = 0;
                while ((count = input.read(data)) != -1) {
                    total = total + count;
                    output.write(data, 0, count);
                    Log.e("total", "" + total);
                    // Progress stops being published once total reaches the reported size; the
                    // dialog is dismissed in onPostExecute either way.
                    if (total < total_size) {
                        // Progress is a whole percentage, for example 5000 of 20000 bytes gives
                        // 25. The product is taken as a long, so large files do not overflow.
                        final int perc = (int) (total * 100L / total_size);
                        if (perc >= 0) {
                            publishProgress(perc);
                        } else {
                            publishProgress(100);
                        }
                    }
                }
                output.close();
            } catch (Exception ex) {
                Log.e("Exception", "" + ex.toString());
                // A failed download leaves no file behind, so the next open downloads again.
                directory.delete();
            } finally {
                try {
                    // Closes the streams here as well, so they are released even when an exception
                    // skipped the close inside the try.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ex) {
                    Log.e("Exception", "" + ex.toString());
                }
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PDFViewActivity.this);
            // With setCancelable(false), the dialog stays up until the download ends, so the user
            // cannot use the screen meanwhile.
            mProgressDialog.setMessage("Downloading file..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the whole percentage from doInBackground, from 0 to 100.
            mProgressDialog.setProgress(values[0]);
            Log.e("progress", "" + values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Runs on the main thread, so dismissing the dialog and calling pdfViewer here is
                // allowed.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Show the file this task downloaded into
                File file = directory;
                try {
                    // A failed download has deleted the file, so nothing is shown then.
                    if (file.exists()) {
                        pdfViewer.setPdf(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {

            }
        }
    }
}
