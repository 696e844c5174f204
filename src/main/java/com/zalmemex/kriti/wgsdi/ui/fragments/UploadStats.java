/*
 * Shows how many offline forms and records exist, uploads records not yet sent plus mobile access
 * logs to a server, and exports stored records as CSV files on external storage. onCreateView
 * wires it together, and initializations must run first because the count, upload and list code
 * all use localDBHandler and progressDialog. On upload, each pending row's stored JSON goes
 * through parseJson, which writes the shared fields formName, formId, image and isPhotoAvailable
 * that the loop reads straight after. Uploads run on background threads, and a row counts as done
 * once its upload_status is set to 1, which the counts and the list adapter read back.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.FormBean;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.daos.FormDAO;
import com.zalmemex.kriti.wgsdi.daos.LogsDAO;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.queryHandler.FormQueryHandler;
import com.zalmemex.kriti.wgsdi.queryHandler.LogsQueryHandler;
import com.zalmemex.kriti.wgsdi.utils.Base64;
import com.zalmemex.kriti.wgsdi.utils.JsonCsvUtils;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.NetworkUtil;
import com.opencsv.CSVWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */

public class UploadStats extends Fragment {

    /* Class Variables */
    private FormBean formBean;
    /**
     * Every message this class hands to LOGGER is first passed through cryptoUtil.encrypt, so log
     * files hold encrypted text rather than the raw error or user details.
     */
    private static final Logger LOGGER = AccessLogger.getLogger(UploadStats.class.getName());

    /* Instance Variables */
    public DBHandler localDBHandler;
    /**
     * Shared between the click handler and the upload thread: its max is set to the pending row
     * count and each processed row adds one.
     */
    ProgressDialog progressDialog;
    HashMap<Object, Object> hashMap = new HashMap<>();
    /**
     * parseJson writes formName, formId, image and query for the row being uploaded; image is
     * reassigned only when a row has a real photo path, so the loop reads it only when
     * isPhotoAvailable is true.
     */
    String formName, formId, image, query;
    UserBean userBean;
    /**
     * Reset to false at the start of every parseJson call, then set from the photo entries, so it
     * reflects the last photo element seen in the current row.
     */
    boolean isPhotoAvailable;

    /* Objects */
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    /**
     * Static helpers, shared by every instance of this fragment.
     */
    private static FormDAO formDAO = new FormDAO();
    private static LogsDAO logsDAO = new LogsDAO();
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    private JsonCsvUtils jsonCsvUtils = new JsonCsvUtils();
    NetworkUtil networkUtil = new NetworkUtil();
    LogsQueryHandler logsQueryHandler = new LogsQueryHandler();
    JsonUtil jsonUtil = new JsonUtil();
    FormQueryHandler formQueryHandler = new FormQueryHandler();


    public UploadStats() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upload_stats, container, false);
        getActivity().setTitle("Uploads");

        // Must run before the calls below, since they query through localDBHandler and the upload
        // handler uses progressDialog.
        initializations();
        formAndRecordCount(view);
        onUploadClick(view);
        // Only the list setup is guarded; if it throws, the error is logged and the rest of the
        // view is still returned.
        try
        {
            formStats(view);
        } catch (Exception e)
        {
            LOGGER.error(cryptoUtil.encrypt("Exception: " + e.getMessage()));
        }

        // For downloading the JSON to CSV
        ImageButton downloadArchive = view.findViewById(R.id.ib_download_csv);
        // The export button calls exportFormsToCSV, not downloadAsCSV or downloadAsCSVFromJSON.
        downloadArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportFormsToCSV(v);
            }
        });

        return view;
    }

    /* Initialize instance variables */
    private void initializations()
    {
        localDBHandler = new DBHandler(getActivity());

        // One dialog per created view; showUploadProgress later switches it to a horizontal bar
        // with a max before showing it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("Please wait");
    }

    /* Fetches and displays Form and record count */
    private void formAndRecordCount(View rootView)
    {
        // Counts come from cursor.getCount() on a full SELECT; the forms table is counted for
        // every user, while the data table below is filtered by the current user's uid.
        Cursor cursor = localDBHandler.selectQuery("SELECT * FROM "
                + propertyKeyUtil.getPropFormOfflineTab(getContext()));
        Button btnForm = rootView.findViewById(R.id.tv_btn_form);
        // With 3 forms the button reads "\n3\n\nForms", so the number sits on its own line above
        // the label.
        btnForm.setText("\n" + cursor.getCount() + "\n" + "\n" + "Forms");
        cursor.close();
        btnForm.setTextSize(12);

        cursor = localDBHandler.selectQuery("SELECT * FROM "
                + propertyKeyUtil.getPropFormDataOfflineTab(getContext()) + " where uid = " + UserBean.getUserID());
        Button btnRecords = rootView.findViewById(R.id.tv_btn_records);
        btnRecords.setText("\n" + cursor.getCount() + "\n" + "\n" + "Records");
        cursor.close();
        btnRecords.setTextSize(12);

        // The label treats flag 1 as done and flag 0 as remaining; e.g. 5 uploaded and 2 pending
        // gives "Done : 5" and "Remaining : 2".
        cursor = formDAO.getRecords(localDBHandler, 1, getContext());
        Cursor remainingCursor = formDAO.getRecords(localDBHandler, 0, getContext());
        TextView textView = rootView.findViewById(R.id.tv_heading);
        textView.setText("\n  Upload Stats:\t\t Done          : " + cursor.getCount() +
                "\n\t\t\t\t\t\t\t\t\t Remaining : " + remainingCursor.getCount() + "\n");
        cursor.close();
        remainingCursor.close();
        textView.setTextSize(12);
    }

    /* Upload the forms and log tables to server */
    private void onUploadClick( final View rootView)
    {
        ImageButton ibUpload = rootView.findViewById(R.id.ib_upload);
        ibUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {


                // Check for internet availability
                if (networkUtil.isNetworkAvailable(getActivity())) {

                    // The log cursor is opened on the UI thread and handed to its own thread,
                    // which closes it after the upload; this thread and the form upload thread
                    // below run independently, with no order between them.
                    final Cursor uploadLogsCursor = logsDAO.getMALData(localDBHandler, 0, getContext());

                    // Upload MAL logs to server
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                uploadMobileAccessLogs(uploadLogsCursor, getContext());
                                uploadLogsCursor.close();
                            }
                            catch (Exception e)
                            {
                                LOGGER.error(cryptoUtil.encrypt("UPLOADING MAL Failed due to " + e.getMessage()));
                            }
                        }
                    }).start();

                    // Same flag-0 query as the "Remaining" count, so the rows uploaded here are
                    // exactly the ones reported as remaining.
                    final Cursor uploadDataCursor = formDAO.getRecords(localDBHandler, 0, getContext());

                    // Upload forms to server only when there are forms to be uploaded
                    if (uploadDataCursor.getCount() == 0) {
                        try {
                            Snackbar.make(view, "No uploads", Snackbar.LENGTH_LONG).show();
                        } catch (Exception e) {
                            LOGGER.error(cryptoUtil.encrypt("Exception due to " + e.getMessage()));
                        }
                    } else {

                        // Show Upload Progress Bar
                        showUploadProgress();
                        // The max equals the number of pending rows, and every row, whatever its
                        // outcome, adds one, so 4 rows reach 4 only when the loop finishes.
                        progressDialog.setMax(uploadDataCursor.getCount());

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (uploadDataCursor.moveToFirst()) {
                                        do {

                                            // Get required data from the upload Data cursor
                                            int dataId = uploadDataCursor.getInt(uploadDataCursor.getColumnIndex("id"));
                                            // rawQuery holds the row's JSON; parseJson turns it
                                            // into an INSERT string and sets isPhotoAvailable and
                                            // image, so it must run before the branch below.
                                            String rawQuery = uploadDataCursor.getString(uploadDataCursor.getColumnIndex("query"));

                                            // Parse Raw Query
                                            query = parseJson(jsonUtil.jsonStrToJsonObj(rawQuery));

                                            System.out.println(query + isPhotoAvailable);
                                            // Check if Photo is Available in the Raw Query
                                            if (isPhotoAvailable) {
                                                System.out.println("Photo available:" + query);
                                                // This overload sends the Base64 image along with
                                                // the query, whose photo value is the "?"
                                                // placeholder that parseJson wrote.
                                                String response = formQueryHandler.uploadFormData(image, query, getContext());

                                                System.out.println("query->" + query);
                                                Log.v("query->>", query);
                                                // Element 0 of the parsed response is read as a
                                                // boolean (anything other than "true", ignoring
                                                // case, becomes false) and element 1 as the status
                                                // text.
                                                List<String> output = jsonUtil.jsonParser(response, getContext());

                                                boolean isValidData = Boolean.valueOf(output.get(0));
                                                String status = output.get(1);

                                                if (isValidData) {
                                                    // If Success, then update upload_status column to 1
                                                    if (status.equals("Success")) {
                                                        // Only an exact "Success" marks the row uploaded;
                                                        // any other outcome leaves it pending, so the next
                                                        // upload click sends it again.
                                                        localDBHandler.updateQuery("UPDATE "
                                                                + propertyKeyUtil.getPropFormDataOfflineTab(getContext())
                                                                + " SET upload_status = 1 WHERE id = " + dataId);
                                                    } else if (response.contains("Failed")) {
                                                        Snackbar.make(view, "Failed to Upload", Snackbar.LENGTH_SHORT).show();
                                                        LOGGER.error(cryptoUtil.encrypt("FAILURE: Failed due to response: " + response));
                                                    }
                                                } else {
                                                    LOGGER.error(cryptoUtil.encrypt("Failed due to " + response));
                                                    Snackbar.make(view, "Failed to upload data ", Snackbar.LENGTH_LONG).show();
                                                }
                                                // Increment the Progress
                                                progressDialog.incrementProgressBy(1);
                                            } else {

                                                // Without a photo, only the query is sent; the
                                                // response handling below matches the photo branch.
                                                String response = formQueryHandler.uploadFormData(query, getContext());

                                                List<String> output = jsonUtil.jsonParser(response, getContext());

                                                boolean isValidData = Boolean.valueOf(output.get(0));
                                                String status = output.get(1);

                                                if (isValidData) {
                                                    // If Success, then update upload_status column to 1
                                                    if (status.equals("Success")) {
                                                        localDBHandler.updateQuery("UPDATE "
                                                                + propertyKeyUtil.getPropFormDataOfflineTab(getContext())
                                                                + " SET upload_status = 1 WHERE id = " + dataId);
                                                    } else if (response.contains("Failed")) {
                                                        Snackbar.make(view, "Failed to Upload", Snackbar.LENGTH_SHORT).show();
                                                        LOGGER.error(cryptoUtil.encrypt("FAILURE: Failed due to response: " + response));
                                                    }
                                                } else {
                                                    LOGGER.error(cryptoUtil.encrypt("Failed due to " + response));
                                                    Snackbar.make(view, "Failed to upload data ", Snackbar.LENGTH_LONG).show();
                                                }
                                                // Increment the Progress
                                                progressDialog.incrementProgressBy(1);
                                            }
                                        } while (uploadDataCursor.moveToNext());
                                    }

                                } catch (Exception e) {
                                    // An exception here ends the loop; rows already marked
                                    // uploaded keep upload_status 1, and the rest stay pending.
                                    LOGGER.error(cryptoUtil.encrypt("Failure: Upload failed due to Exception: " + e.getMessage()));
                                }

                                if (progressDialog != null) {
                                    try {
                                        // Recounts pending rows after the loop: zero shows the
                                        // success message, and the finally block dismisses the
                                        // dialog in every case, even when rows remain.
                                        Cursor waiting = formDAO.getRecords(localDBHandler, 0, getContext());
                                        int waitingCount = waiting.getCount();
                                        waiting.close();
                                        if (waitingCount == 0) {
                                            Snackbar.make(view, "Uploads Successful", Snackbar.LENGTH_LONG).show();
                                            LOGGER.info(cryptoUtil.encrypt("Success: Uploads successful by user: "
                                                    + UserBean.getUserName() + " of organization " + UserBean.getOrganizationName()
                                                    + " from device" + UserBean.getImeiNum()));
                                            progressDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to SnackBar Exception: " + e.getMessage()));
                                    } finally {
                                        progressDialog.dismiss();
                                    }
                                }
                                // Closed only after the loop, because the thread iterates this
                                // cursor after the click handler has returned.
                                uploadDataCursor.close();
                            }

                        }).start();

                    }
                } else {
                    try {
                        Snackbar.make(view, "Please connect to internet", Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                        LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to exception " + e.getMessage()));
                    }
                    // Logs the device IMEI so a failed attempt caused by no connectivity can be
                    // traced to a device.
                    LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to no internet connectivity on device: " + UserBean.getImeiNum()));
                }
            }

        });
    }

    /* Parse the given JSON and create a query string as per the required format */
    private String parseJson(JSONObject jsonObject)
    {
        // Builds parallel column and value lists in one pass over keySet, so each value stays
        // aligned with its column. form_name and form_id name the target table and are not
        // inserted as columns.
        String columns = "";
        String values = "";
        isPhotoAvailable = false;
        for (Object o : jsonObject.keySet()) {
            if (o.equals("form_name")) {
                formName = jsonObject.get("form_name").toString();
                continue;
            }
            if (o.equals("form_id")) {
                formId = jsonObject.get("form_id").toString();
                continue;
            }
            // data_attributes is flattened, so each of its keys becomes a column of the main
            // insert.
            if (o.equals("data_attributes")) {
                JSONObject val = (JSONObject) jsonObject.get(o);
                for (Object s : val.keySet()) {
                    columns += s + ", ";
                    values += sqlLiteral(val.get(s)) + ", ";
                }
            } else if (o.equals("photo")) {
                // The photo key adds one column; each array element then adds a value, either the
                // quoted path text when it is "null" or a "?" placeholder whose image is
                // Base64-encoded.
                columns += o + ", ";

                JSONArray jsonArray = (JSONArray) jsonObject.get(o);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject j = (JSONObject) jsonArray.get(i);
                    if (j.get("path").toString().equalsIgnoreCase("null")) {
                        isPhotoAvailable = false;
                        values += sqlLiteral(j.get("path")) + ", ";

                    } else {
                        isPhotoAvailable = true;
                        values += "?, ";
                        image = getImageFromPath(j.get("path").toString());
                    }
                }
            } else {
                columns += o + ", ";
                values += sqlLiteral(jsonObject.get(o)) + ", ";
            }
        }
        // Removes the trailing ", ": the pattern only matches a final ", " followed by no comma,
        // so "a, b, " becomes "a, b" and an empty string is left as it is.
        columns = columns.replaceAll(", ([^,]*)$", "$1");
        values = values.replaceAll(", ([^,]*)$", "$1");

        // E.g. form_id 7, form_name survey and data_attributes {a: x} give INSERT INTO "7_survey"
        // (fid,a) VALUES (DEFAULT,'x');
        return "INSERT INTO \"" + formId + "_" + formName + "\" (fid," + columns + ") VALUES (DEFAULT," + values + ");";
    }

    /* Quote a value as an SQL string literal, doubling its single quotes so it can't end the literal */
    private static String sqlLiteral(Object value) {
        // O'Brien becomes 'O''Brien'; a null value becomes 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /* Convert an imagePath to an image and then Return image String in Base64 encoding */
    private String getImageFromPath(String imgPath) {

        Bitmap initImage = BitmapFactory.decodeFile(imgPath.replace("file://", ""));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the highest JPEG quality; the bytes are then Base64-encoded for
        // sending as text.
        initImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageArr = baos.toByteArray();
        return Base64.encodeBytes(imageArr);
    }

    /* Upload Mobile Access Logs to Server */
    private void uploadMobileAccessLogs(Cursor cursor, Context context) {

        // Each log row holds a ready-made insert query; only an exact "Success" sets
        // log_upload_status to 1 for that id, so other rows are sent again on the next upload.
        if (cursor.moveToFirst()) {
            do {
                String query = cursor.getString(cursor.getColumnIndex("log_insert_query"));
                String response = logsQueryHandler.insertAccessLogToServer(query, context);
                List<String> responseMessage = jsonUtil.jsonParser(response, getContext());
                boolean isValidData = Boolean.valueOf(responseMessage.get(0));
                String status = responseMessage.get(1);
                if (isValidData) {
                    if (status.equals("Success")) {
                        localDBHandler.updateQuery("UPDATE " + propertyKeyUtil.getPropMobLogTab(getContext()) + " SET log_upload_status = 1 WHERE id = "
                                + cursor.getInt(cursor.getColumnIndex("id")) + ";");
                    } else if (response.contains("Failed")) {
                        LOGGER.error(cryptoUtil.encrypt("Failed due to " + response));
                    }
                } else {
                    LOGGER.error(cryptoUtil.encrypt("Failed on device " + UserBean.getImeiNum() + " due to " + response));
                }

            } while (cursor.moveToNext());
        }
    }

    /* Show the upload progress dialog */
    private void showUploadProgress() {
        // Non-cancelable, with progress reset to 0, so a second upload starts the bar from empty
        // instead of the previous total.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Upload in Progress");
        progressDialog.setProgress(0);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.onBackPressed();
        // The horizontal style is what makes the max and increments set by the upload loop appear
        // as a bar.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    /* Displays the list View of all available forms */
    private void formStats( View rootView) {
        // Get Adapter
        ListView listView = rootView.findViewById(R.id.lv_upload_stat);
        // Asks the parent not to intercept touches so the list can scroll inside a scrolling
        // parent; returning false still lets the list handle the event.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Set Adapter
        listView.setAdapter(new CustomAdapter());
    }

    /* An Adapter Class to map the items of db on listView */
    class CustomAdapter extends BaseAdapter {

        /**
         * Queries the database on every call, so the row count follows the forms table as it is at
         * that moment.
         */
        @Override
        public int getCount() {

            Cursor cursor = localDBHandler.selectQuery("SELECT * FROM " + propertyKeyUtil.getPropFormOfflineTab(getContext()));
            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        @SuppressLint("RestrictedApi")
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Show Form Names and 'n' records uploaded out of m
            View myView = getLayoutInflater(null).inflate(R.layout.forms_custom_adapter, null);
            TextView tv_form_name = myView.findViewById(R.id.tv_form_name);
            String formName = "";
            int fid = 0;
            // Position i indexes this list, so getUserForms must return at least as many entries
            // as getCount reports, or get(i) throws.
            List<FormBean> formBeans = formDAO.getUserForms(localDBHandler, getContext());
            formName = formBeans.get(i).getFormName();
            // Capitalize the Form Name
            formName = formName.substring(0, 1).toUpperCase() + formName.substring(1);
            // Fetch Form Id
            fid = formBeans.get(i).getFormId();
            // Set Form Name with appending space for "_" letter
            tv_form_name.setText(formName.replace('_', ' '));
            tv_form_name.setTextSize(14);
            tv_form_name.setTypeface(null, Typeface.BOLD);
            tv_form_name.setTextColor(Color.BLACK);

            // Fetch n - The number of records uploaded for the given form id
            TextView tv_rec_data = myView.findViewById(R.id.tv_rec_data);
            // Both counts use the current user's uid and this form's fid, giving e.g. "Records
            // Uploaded: 2 out of 5".
            Cursor cursor = localDBHandler.selectQuery("SELECT * FROM " + propertyKeyUtil.getPropFormDataOfflineTab(getContext())
                    + " WHERE upload_status = 1 AND fid = "
                    + fid + " AND uid = " + UserBean.getUserID());

            // Fetching m - the total number of records for the given form id
            Cursor totalCursor = localDBHandler.selectQuery("SELECT * FROM " + propertyKeyUtil.getPropFormDataOfflineTab(getContext())
                    + " where uid = " + UserBean.getUserID() + " AND fid = " + fid);

            // Displaying n out of m for the given form id
            tv_rec_data.setText("Records Uploaded: " + cursor.getCount() + " out of " + totalCursor.getCount() + "\n");
            cursor.close();
            totalCursor.close();
            tv_rec_data.setTextColor(Color.BLACK);

            return myView;
        }

    }

    /* Download all the form records into a CSV file */
    public void downloadAsCSV(View v) {

        // Writes every row of the data table, for all users, into one file named after the
        // organisation, in a directory of the same name on external storage.
        DBHandler dbHandler = new DBHandler(v.getContext());

        // Dynamically generating path to save CSV  file
        File exportDir = new File(Environment.getExternalStorageDirectory() + "/" + propertyKeyUtil.getOrgName(getContext()) + "/", "");

        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // Create a File with path and filename as parameters
        File file = new File(exportDir, propertyKeyUtil.getOrgName(getContext()) + ".csv");

        try {

            // Creating file
            file.createNewFile();
            // Parameterized Constructor to designate into which file the CSV is to be written
            CSVWriter csvWriter = new CSVWriter(new FileWriter(file));
            // Get all the columns of forms_data
            SQLiteDatabase sqLiteDatabase = dbHandler.getReadableDatabase();
            Cursor csvCursor = sqLiteDatabase.rawQuery("SELECT * FROM " + propertyKeyUtil.getPropFormDataOfflineTab(getContext()), null);
            String header[] = {"id", "form_id", "form_name", "upload_status", "Latitude", "Longitude", "img_path"};
            csvWriter.writeNext(header);
            while (csvCursor.moveToNext()) {

                String query = csvCursor.getString(csvCursor.getColumnIndex("query"));
                //for each row get the point values
                Pattern pattern = Pattern.compile("POINT(.*?)$$");
                Matcher matcher = pattern.matcher(query);

                while (matcher.find()) {
                    String point = matcher.group(1).split(",")[0];
                    point = point.substring(1);
                    point = point.substring(0, point.length() - 3);
                    String[] latilongi = point.split(" ");
                    String formName = getFormName(csvCursor.getInt(csvCursor.getColumnIndex("fid")));
                    formName = formName.substring(0, 1).toUpperCase() + formName.substring(1).replace("_", " ");

                    String imageName = csvCursor.getString(csvCursor.getColumnIndex("image"));

                    // Keeps the image text before the first ".jpg:" split and puts ".jpg" back
                    // after the fixed prefix.
                    String text[] = imageName.split(".jpg:");
                    String[] row = {csvCursor.getString(csvCursor.getColumnIndex("id")), csvCursor.getString(csvCursor.getColumnIndex("fid")), formName,
                            csvCursor.getString(csvCursor.getColumnIndex("upload_status")),latilongi[1],latilongi[0],"[Please replace this:/]"+text[0]+".jpg"};

                    csvWriter.writeNext(row);

                }

            }

            csvWriter.close();
            csvCursor.close();
            Snackbar.make(v, "CSV file downloaded to " + exportDir, Snackbar.LENGTH_LONG).show();

        } catch (Exception sqlEx)

        {
            // Any failure, including a missing column or a query with no point, is logged here and
            // no success message is shown.
            Log.e("MainActivity", sqlEx.getMessage(), sqlEx);

        }
    }

    /**
     * If several rows match, the last name wins; if none match, null is returned, which makes the
     * caller's substring throw.
     */
    private String getFormName(int id) {
        String name = null;
        Cursor cursor = localDBHandler.selectQuery("SELECT name FROM " +
                propertyKeyUtil.getPropFormOfflineTab(getContext()) + " WHERE fid = " + id);
        if (cursor.moveToFirst()) {
            do {
                name = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        return name;
    }

    private void downloadAsCSVFromJSON() {

        try {
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/" + propertyKeyUtil.getOrgName(getContext()) + "/", "");

            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            Cursor cursorFID = localDBHandler.selectQuery("SELECT distinct fid FROM " +
                    propertyKeyUtil.getPropFormDataOfflineTab(getContext()));

            // The loop runs once for each row in the distinct-fid cursor.
            int[] idList = new int[cursorFID.getCount()];

            cursorFID.moveToFirst();
            for (int i = 0; i < cursorFID.getCount(); i++) {

                JSONArray jsonArray = new JSONArray();

                idList[i] = cursorFID.getInt(cursorFID.getColumnIndex("fid"));

                Cursor cursorFormNames = localDBHandler.selectQuery("SELECT name FROM " +
                        propertyKeyUtil.getPropFormOfflineTab(getContext()) + " WHERE fid = " + idList[i]);

                while (cursorFormNames.moveToNext()) {

                    File file = new File(exportDir, cursorFormNames.getString(cursorFormNames.getColumnIndex("name")) + ".csv");
                    file.createNewFile();


                    Cursor cursorJSON = localDBHandler.selectQuery("SELECT query FROM " +
                            propertyKeyUtil.getPropFormDataOfflineTab(getContext()) + " WHERE fid = " + idList[i]);

                    // Each JSON row is added to the array, and the whole array is converted and
                    // saved after every addition, so the last save for a file holds all rows read
                    // for that fid.
                    while (cursorJSON.moveToNext()) {

                        // Form Csv as [jsonObj(temp) jsonObj1(temp), jsonObj2(temp), ...]
                        String temp = cursorJSON.getString(cursorJSON.getColumnIndex("query"));
                        jsonArray.add(jsonUtil.jsonStrToJsonObj(temp));

                        String csv = jsonCsvUtils.jsonToCsv(jsonArray.toJSONString());
                        jsonCsvUtils.saveToCsv(csv, file.toString());
                    }


                    cursorJSON.close();
                }


            }

        } catch (Exception e) {
        }
    }

    private void exportFormsToCSV(View v) {

        List<Integer> idList = new ArrayList<>();
        try {

            // Exports go under a csv_files directory inside the organisation's directory on
            // external storage.
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/" + propertyKeyUtil.getOrgName(getContext()) + "/csv_files/", "");

            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            Cursor cursorFID = localDBHandler.selectQuery("SELECT distinct fid FROM " +
                    propertyKeyUtil.getPropFormDataOfflineTab(getContext()));

            while (cursorFID.moveToNext()) {
                // idList collects every fid seen so far, so the loop below reprocesses all earlier
                // fids for each new form-name file.
                idList.add(cursorFID.getInt(cursorFID.getColumnIndex("fid")));

                Cursor cursorFormNames = localDBHandler.selectQuery("SELECT name FROM " +
                        propertyKeyUtil.getPropFormOfflineTab(getContext()) + " WHERE fid = " + cursorFID.getInt(cursorFID.getColumnIndex("fid")));

                while (cursorFormNames.moveToNext()) {
                    File file = new File(exportDir, cursorFormNames.getString(cursorFormNames.getColumnIndex("name")) + ".csv");
                    file.createNewFile();


                    // For each collected fid, a fresh array is built and saved to the current file
                    // after every row; a Snackbar is shown per row, and an exception anywhere ends
                    // the export without notice.
                    for (int a : idList) {
                        JSONArray jsonArray = new JSONArray();
                        Cursor cursorJSON = localDBHandler.selectQuery("SELECT query FROM " +
                                propertyKeyUtil.getPropFormDataOfflineTab(getContext()) + " WHERE fid = " + a);

                        while (cursorJSON.moveToNext()) {
                            String temp = cursorJSON.getString(cursorJSON.getColumnIndex("query"));
                            jsonArray.add(jsonUtil.jsonStrToJsonObj(temp));
                            String csv = jsonCsvUtils.jsonToCsv(jsonArray.toJSONString());
                            jsonCsvUtils.saveToCsv(csv, file.toString());
                            Snackbar.make(v, "CSV file downloaded to " + exportDir, Snackbar.LENGTH_LONG).show();

                        }
                    }

                }
            }
        } catch (Exception e) {
        }
    }
}
