/*
 * Builds a data-entry screen at runtime from the JSON schema array passed in the launching Intent,
 * then turns what the user enters into a saved record. initialization reads the Intent extras, and
 * displayFormData adds one label and editor per schema field to the TableLayout. Those views go
 * into the tv and et arrays at the field's schema index, so the save handler can walk the same
 * schema again and read et[j] for field j. A camera ImageView fills imageString through
 * onActivityResult, and the save click checks required fields before handing the record to
 * FormDAO. A background thread refreshes the GPS accuracy label every second while the screen is
 * alive.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.FormDataBean;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.daos.FormDAO;
import com.zalmemex.kriti.wgsdi.daos.LogsDAO;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.BackUpUtil;
import com.zalmemex.kriti.wgsdi.utils.Base64;
import com.zalmemex.kriti.wgsdi.utils.DateUtil;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;
import com.zalmemex.kriti.wgsdi.utils.WordUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;
import com.opencsv.CSVWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*
 * This class is responsible for rendering the View for Fill Collect form Data Page.
 *
 */

public class FormData extends AppCompatActivity {

    /**
     * Last folder of the photo path, placed under external storage and the organisation name that
     * PropertyKeyUtil returns.
     */
    private static final String IMAGE_DIRECTORY_NAME = "images";
    private static final Logger LOGGER = AccessLogger.getLogger(FormData.class.getName());
    /**
     * These helpers are static, so every instance of this screen shares them; they hold no
     * per-form state here.
     */
    private static final PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static LogsDAO logsDAO = new LogsDAO();
    private static JsonUtil jsonUtil = new JsonUtil();
    private static DateUtil dateUtil = new DateUtil();
    private static BackUpUtil backUpUtil = new BackUpUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    /**
     * Passed to getOutputMediaFile to choose the "IMG_" name with a .jpg extension; 3 chooses a
     * .mp4 video name and any other value gets no file.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * One editor per schema field, indexed by the field's position in the schema array; types that
     * show a spinner, radio group or nothing at all still hold a hidden EditText here that carries
     * the value to save.
     */
    EditText[] et;
    /**
     * Labels, indexed the same way as et.
     */
    TextView[] tv;
    /**
     * Camera button for a "bytea" field, created by captureImage; onActivityResult replaces its
     * icon with a thumbnail of the photo.
     */
    private ImageView imageView;
    int formId;
    String formName;
    /**
     * JSON array text describing the fields; it is parsed again on every save click rather than
     * kept as parsed objects.
     */
    String formSchema;
    private DBHandler localDBHandler;
    /**
     * Current user's id, shown as the hidden value of a required "updated_by" field and passed to
     * FormDAO.saveFormData.
     */
    int uid;
    /**
     * Filesystem path of the photo file the camera was told to write; it is set when the camera
     * button is pressed, before any photo exists.
     */
    String imagePath;
    /**
     * Request code sent with the camera Intent and matched in onActivityResult to recognise its
     * result.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private Uri fileUri; // file url to store image/video
    /**
     * Carries the photo path across recreation through onSaveInstanceState and onCreate, and
     * collects one empty assigned value for most visible fields.
     */
    FormDataBean formDataBean = new FormDataBean();
    /**
     * Base64 of the scaled JPEG from the last successful capture; an empty string means no photo
     * yet, which is what the required-photo check tests.
     */
    String imageString ="";
    FormDAO formDAO = new FormDAO();
    /**
     * Record metadata sent to FormDAO.saveFormData: form id and name, photo paths, timestamp,
     * user, geometry and, under "data_attributes", the typed values. It is a field, so keys
     * written by an earlier failed click stay until overwritten.
     */
    private JSONObject metaAttrJson = new JSONObject();
    /**
     * Set as soon as the camera button is tapped, even if the capture is later cancelled; optional
     * photo fields use it to decide whether to record fileUri.
     */
    private boolean photoClicked = false;

    /**
     * Picks the target file for a capture: <external storage>/<org name>/images/IMG_<time>.jpg for
     * MEDIA_TYPE_IMAGE, VID_<time>.mp4 for 3. It returns null when the folder cannot be made or
     * the type is unknown.
     */
    @Nullable
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory()
                        + "/"
                        + propertyKeyUtil.getOrgName(getApplicationContext())
                        + "/"
                        + IMAGE_DIRECTORY_NAME
        );

        // The folder is created on first use, along with any missing parent folders; an existing
        // folder is reused as is.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                LOGGER.error(
                        cryptoUtil.encrypt("Failure: "
                                + "Failed by user "
                                + UserBean.getUserName()
                                + " of organization "
                                + UserBean.getOrganizationName()
                                + " from device "
                                + UserBean.getImeiNum()
                                + " to create image directory: "
                                + IMAGE_DIRECTORY_NAME
                                + " directory"
                        )
                );
                // Creation failure is logged through cryptoUtil.encrypt and no file is offered.
                return null;
            }
        }

        // The name uses the last GPS fix time, not the device clock, formatted with the file-name
        // date format, so two captures with the same fix time get the same file name.
        String timeStamp = dateUtil.longToString(GpsInfoBean.getTime(),
                propertyKeyUtil.getDateFormatFileNames(
                        getApplicationContext()
                )
        );
        File mediaFile;
        // For example, type 1 with a formatted time "T" gives ".../images/IMG_T.jpg".
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() +
                    File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == 3) {
            mediaFile = new File(mediaStorageDir.getPath() +
                    File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setContentView(R.layout.activity_form_data);
        // Must run before setTitle, because formName is read from the Intent here; it also builds
        // the fields and wires the save button.
        initialization();
        // Saved values are applied after initialization so they are not overwritten by a freshly
        // built screen; imageString is not saved, and it is rebuilt only if the camera result
        // arrives again.
        if (savedInstanceState != null) {
            // the camera app may have outlived this screen: its photo's path comes back here
            formDataBean.setImagePath(savedInstanceState.getString("imagePath"));
            fileUri = savedInstanceState.getParcelable("fileUri");
            photoClicked = savedInstanceState.getBoolean("photoClicked");
        }
        // Title comes from formName with underscores turned into spaces, e.g. "tree_survey"
        // becomes "Tree survey" if capitalizeString capitalises the first letter.
        setTitle(WordUtil.capitalizeString(formName.replace("_", " ")));
        // Started last, once the layout holding tv_accuracy is in place.
        displayAccuracy();
    }

    /*
     * exportDB(): Method to write the column names of the offline form data table to a CSV file
     */
    private void exportDB() {
        // The returned path is not kept; the database is opened through a new DBHandler below.
        getDatabasePath("kriti.db");
        DBHandler dbHelper = new DBHandler(getApplicationContext());
        // An empty child name puts kriti.csv directly in the external storage root.
        File exportDir = new File(Environment.getExternalStorageDirectory(), "");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File file = new File(exportDir, "kriti.csv");
        try {
            file.createNewFile();
            // createNewFile leaves an existing file in place, and FileWriter then truncates it, so
            // each export replaces the previous one.
            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tableName = propertyKeyUtil.getPropFormDataOfflineTab(getApplicationContext());
            String message = "";
            String query = "SELECT * FROM " + tableName;
            message += String.format("Table %s:\n", query);
            Cursor curCSV = db.rawQuery(query, null);
            // The header row is the table's column names, written even when the table has no rows.
            csvWrite.writeNext(curCSV.getColumnNames());
            // For each row, the loop appends "name: value" lines to message for every column
            // except "image", with a blank line between rows; only the header goes to the CSV.
            if (curCSV.moveToFirst()) {
                String[] columnNames = curCSV.getColumnNames();
                do {
                    for (String name : columnNames)
                        if (!name.equals("image")) {
                            message += String.format("%s: %s\n", name, curCSV.getString(curCSV.getColumnIndex(name)));

                        }
                    message += "\n";
                } while (curCSV.moveToNext());
            }
            // Writer and cursor are closed only on success; any exception skips both and is logged
            // under the "KritiActivity" tag.
            csvWrite.close();
            curCSV.close();
        } catch(Exception sqlEx) {
            Log.e("KritiActivity", sqlEx.getMessage(), sqlEx);
        }
    }

    /**
     * Starts a thread that, once a second, shows the latest GPS accuracy in tv_accuracy with a
     * colour for its range. The thread stops when it is interrupted or the activity is destroyed.
     */
    private void displayAccuracy() {
        final TextView setAccuracyTv = (TextView) findViewById(R.id.tv_accuracy);
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    // The check runs before each one-second sleep, so after destruction at most
                    // one more update may be posted.
                    while (!isInterrupted() && !FormData.this.isDestroyed()) {
                        Thread.sleep(1000);
                        // Views may only be changed on the UI thread, so the update is posted
                        // there instead of made from this thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ranges overlap at their edges and the first match wins: 10.0
                                // shows green, 15 magenta, 20.0 magenta, 25 red, and anything
                                // below 1, such as 0 before a fix, shows "Please wait".
                                if (GpsInfoBean.getAccuracy() >= 1.0 && GpsInfoBean.getAccuracy() <= 10) {
                                    setAccuracyTv.setText(
                                            "GPS ACCURACY = " + GpsInfoBean.getAccuracy() + " m");
                                    setAccuracyTv.setTextColor(Color.parseColor("#349853"));
                                    setAccuracyTv.clearAnimation();
                                } else if (GpsInfoBean.getAccuracy() >= 10 && GpsInfoBean
                                        .getAccuracy() <= 20) {
                                    setAccuracyTv.setText(
                                            "GPS ACCURACY = " + GpsInfoBean.getAccuracy() + " m");
                                    setAccuracyTv.setTextColor(0xffff00ff);
                                } else if (GpsInfoBean.getAccuracy() >= 20) {
                                    setAccuracyTv.setText(
                                            "GPS ACCURACY = " + GpsInfoBean.getAccuracy() + " m");
                                    setAccuracyTv.setTextColor(Color.RED);
                                } else {
                                    setAccuracyTv.setText(
                                            "Please wait");
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the loop; it is logged through cryptoUtil.encrypt and also
                    // stored as an offline log row under "records".
                    LOGGER.error(cryptoUtil.encrypt("Failure: Failure: " +
                            "Failed by user "
                            + UserBean.getUserName()
                            + " of organization "
                            + UserBean.getOrganizationName()
                            + " from device "
                            + UserBean.getImeiNum()
                            + " ."
                            + "Error due to "
                            + e.getMessage()));
                    logsDAO.saveLogsOffline(localDBHandler, UserBean.getUserID(),
                            "records",
                            "ERROR: " + e.getMessage(), dateUtil.getCurrentDate(
                                    propertyKeyUtil.getDateFormatServer(getApplicationContext())),
                            UserBean.getDeviceID(), 0,
                            getApplicationContext());
                }
            }
        };
        // The thread is not kept in a field, so nothing here interrupts it; it exits through the
        // isDestroyed check.
        t.start();
    }


    /*
     * initialization(): Method to initialize variables
     */
    private void initialization() {

        try {
            // getSupportActionBar can return null when the theme has no action bar; that case is
            // logged and the screen carries on without an up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            LOGGER.error(
                    cryptoUtil.encrypt("Home button"));
        }
        localDBHandler = new DBHandler(FormData.this);
        uid = UserBean.getUserID();
        // A missing formId becomes 0; formName and formSchema become null when absent.
        formId = getIntent().getIntExtra("formId", 0);
        formName = getIntent().getStringExtra("formName");
        formSchema = getIntent().getStringExtra("formSchema");
        // A plain substring test on the raw schema text, so the marker anywhere in it, even inside
        // a value, counts as a nested form.
        boolean hasSubForms = formSchema.contains("sub-form-details");
        try {
            if (hasSubForms) {
                Toast.makeText(getApplicationContext(), "Nested Forms not yet supported", Toast
                        .LENGTH_LONG).show();
            } else {
                // Views must exist before saveFormData, since the click handler reads et. For a
                // nested form neither runs, so the save button does nothing. Any exception in
                // either call is swallowed, and one thrown while building views also skips wiring
                // the save button.
                displayFormData();
                saveFormData();
            }
        } catch (Exception e) {

        }
    }

    /*
     * displayFormData(): Method to display Form schema
     */

    private void displayFormData() {
        // The schema must parse to a JSON array of field objects, each holding type, name,
        // mandatory flag and a values array under keys that PropertyKeyUtil provides.
        JSONArray schemaArray = (JSONArray) jsonUtil.jsonStrParser(formSchema);
        // Sized to the whole schema so a field's schema index can be used directly as its slot.
        tv = new TextView[schemaArray.size()];
        et = new EditText[schemaArray.size()];
        TableLayout layout = ((TableLayout) FormData.this.findViewById(R.id.tl));
        layout.setShrinkAllColumns(true);
        // index of the field's views, its place in the schema; checkbox fields get no views
        int j = 0;
        // j and i advance together for every type listed in the switch, so for those types et[j]
        // belongs to schema entry j.
        for (int i = 0; i < schemaArray.size(); i++) {
            JSONObject temp = (JSONObject) schemaArray.get(i);
            String type = temp.get(
                    propertyKeyUtil.getPropSchemaType(getApplicationContext())
            ).toString();
            String schemaName = temp.get(
                    propertyKeyUtil.getPropSchemaName(getApplicationContext())
            )
                    .toString();
            // The mandatory flag is read as text, so only a value whose text is "true" in any
            // letter case counts as required.
            boolean isMandatory = Boolean.parseBoolean(
                    temp.get(
                            propertyKeyUtil.getPropSchemaMand(getApplicationContext())).toString());
            // Every field must have a values array, even if empty; choices is filled only for
            // dropdown and radiogroup fields.
            JSONArray choicesTemp = (JSONArray) temp.get(
                    propertyKeyUtil.getPropSchemaValues(getApplicationContext()));
            String[] choices = new String[choicesTemp.size()];
            // Label for required fields: the capitalised raw name, underscores kept, followed by a
            // red "*". For "age" the builder holds "Age*", and the red span covers only offsets 3
            // to 4, the asterisk.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String redString = WordUtil.capitalizeString(schemaName);
            builder.append(redString);
            int redSpannableLength = builder.length();
            String red = "*";
            builder.append(red);
            int spannableRed = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), redSpannableLength, spannableRed,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A type not listed here adds no views and leaves j unchanged.
            switch (type) {
                case "text":
                    if (isMandatory) {
                        // Required GPS accuracy and altitude fields are never added to the layout;
                        // their hidden editors hold the reading taken when the screen was built.
                        if (schemaName.equals("gps_accuracy")) {
                            tv[j] = new TextView(FormData.this);
                            schemaName = schemaName.replace("_", " ");
                            tv[j].setText(schemaName);
                            tv[j].setTextColor(Color.BLACK);
                            et[j] = new EditText(this);
                            et[j].setText(GpsInfoBean.getAccuracy() + "");
                            et[j].setVisibility(View.INVISIBLE);
                        } else if (schemaName.equals("gps_altitude")) {
                            tv[j] = new TextView(FormData.this);
                            schemaName = schemaName.replace("_", " ");
                            tv[j].setText(schemaName);
                            tv[j].setTextColor(Color.BLACK);
                            et[j] = new EditText(this);
                            et[j].setText(GpsInfoBean.getAltitude() + "");
                            et[j].setVisibility(View.INVISIBLE);
                        } else {
                            // A required plain text field: bold red-starred label, then a
                            // single-line editor capped at 50 characters, each in its own row.
                            tv[j] = new TextView(FormData.this);
                            tv[j].setTypeface(null, Typeface.BOLD);
                            tv[j].setText(builder);
                            tv[j].setTextColor(Color.BLACK);
                            et[j] = new EditText(this);
                            et[j].setFilters(new InputFilter[]{
                                    new InputFilter.LengthFilter(50)
                            });
                            et[j].setSingleLine(true);
                            // One empty entry is added per visible text-like field; hidden GPS
                            // fields add none.
                            formDataBean.addAssignedValues("");
                            TableRow tr = new TableRow(this);
                            tr.setWeightSum(1);
                            tr.addView(tv[j]);
                            layout.addView(tr);

                            TableRow tr1 = new TableRow(this);

                            tr1.addView(et[j]);
                            layout.addView(tr1);
                        }
                    } else {
                        // An optional text field uses the name with underscores turned to spaces,
                        // and has the same 50-character single-line editor.
                        tv[j] = new TextView(FormData.this);
                        schemaName = schemaName.replace("_", " ");
                        tv[j].setText(WordUtil.capitalizeString(schemaName));
                        tv[j].setTypeface(null, Typeface.BOLD);
                        tv[j].setTextColor(Color.BLACK);
                        et[j] = new EditText(this);
                        et[j].setSingleLine(true);
                        et[j].setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(50)
                        });
                        formDataBean.addAssignedValues("");
                        TableRow tr = new TableRow(this);
                        tr.addView(tv[j]);
                        tr.setWeightSum(1);
                        layout.addView(tr);
                        TableRow tr1 = new TableRow(this);
                        tr1.addView(et[j]);
                        layout.addView(tr1);
                    }
                    j++;
                    break;
                case "large text":
                    tv[j] = new TextView(FormData.this);
                    schemaName = schemaName.replace("_", " ");
                    tv[j].setText(WordUtil.capitalizeString(schemaName));
                    tv[j].setTextColor(Color.BLACK);
                    tv[j].setTypeface(null, Typeface.BOLD);
                    et[j] = new EditText(this);
                    // "large text" allows 140 characters and, with no setSingleLine, may wrap over
                    // several lines.
                    et[j].setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(140)
                    });
                    formDataBean.addAssignedValues("");
                    TableRow tr = new TableRow(this);

                    tr.addView(tv[j]);
                    layout.addView(tr);
                    TableRow tr1 = new TableRow(this);
                    tr1.addView(et[j]);
                    layout.addView(tr1);
                    // The plain label is set first and then replaced by the starred one when the
                    // field is required.
                    if (isMandatory) {
                        tv[j].setText(builder);
                    }
                    j++;
                    break;
                case "number":
                    // A required "updated_by" number field is never shown; its hidden editor holds
                    // the current user id.
                    if (isMandatory && schemaName.equals("updated_by")) {
                        tv[j] = new TextView(FormData.this);
                        schemaName = schemaName.replace("_", " ");
                        tv[j].setText(schemaName);
                        tv[j].setTextColor(Color.BLACK);
                        et[j] = new EditText(this);
                        et[j].setText(uid + "");
                        et[j].setVisibility(View.INVISIBLE);
                    } else {
                        tv[j] = new TextView(FormData.this);
                        schemaName = schemaName.replace("_", " ");
                        tv[j].setText(WordUtil.capitalizeString(schemaName));
                        tv[j].setTextColor(Color.BLACK);
                        tv[j].setTypeface(null, Typeface.BOLD);
                        et[j] = new EditText(this);
                        // Accepts digits and a decimal point, up to 20 characters; a sign is not
                        // enabled by these flags.
                        et[j].setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                                .TYPE_NUMBER_FLAG_DECIMAL);
                        et[j].setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(20)
                        });
                        TableRow tr2 = new TableRow(this);

                        tr2.addView(tv[j]);

                        layout.addView(tr2);
                        formDataBean.addAssignedValues("");
                        TableRow tr3 = new TableRow(this);

                        tr3.addView(et[j]);
                        layout.addView(tr3);
                        if (isMandatory) {
                            tv[j].setText(builder);
                        }
                    }
                    j++;
                    break;
                // A photo field has a label and a camera button but no et entry; the save handler
                // reads imageString, imagePath and fileUri for it instead.
                case "bytea":
                    tv[j] = new TextView(FormData.this);
                    tv[j].setText(WordUtil.capitalizeString(schemaName));
                    tv[j].setTextColor(Color.BLACK);
                    TableRow trImg = new TableRow(this);
                    if (isMandatory) {
                        tv[j].setText(builder);
                    }
                    trImg.addView(tv[j]);
                    // Creates a new ImageView and stores it in the imageView field, so with
                    // several photo fields only the last one is updated by onActivityResult.
                    captureImage();
                    TableRow tr4 = new TableRow(this);
                    tr4.addView(imageView);
                    layout.addView(trImg);
                    layout.addView(tr4);
                    formDataBean.addAssignedValues("");
                    j++;
                    break;
                // Geometry is not shown; the editor holds an EWKT point built from the fix when
                // the screen was built, but saving recomputes it from the current fix.
                case "geometry":
                    tv[j] = new TextView(FormData.this);
                    tv[j].setText(schemaName);
                    et[j] = new EditText(this);

                    // For longitude 77.5 and latitude 12.9 this gives "SRID=4326;POINT(77.5
                    // 12.9)", longitude first.
                    et[j].setText("SRID=4326;POINT(" + GpsInfoBean.getLongitude()
                            + " " + GpsInfoBean.getLatitude() + ")");
                    formDataBean.addAssignedValues("");
                    j++;
                    break;
                // Hidden timestamp taken from the GPS fix time in the server date format; this
                // text is what gets saved.
                case "timestamp without time zone":
                    tv[j] = new TextView(FormData.this);
                    tv[j].setText(schemaName);
                    et[j] = new EditText(this);
                    et[j].setText(dateUtil.longToString(GpsInfoBean.getTime(),
                            propertyKeyUtil.getDateFormatServer(getApplicationContext())));
                    formDataBean.addAssignedValues("");
                    j++;
                    break;
                case "dropdown":
                    tv[j] = new TextView(FormData.this);
                    schemaName = schemaName.replace("_", " ");
                    tv[j].setText(WordUtil.capitalizeString(schemaName));
                    tv[j].setTextColor(Color.BLACK);
                    tv[j].setTypeface(null, Typeface.BOLD);
                    // This editor is never added to the layout; it only stores the chosen option
                    // for the save handler.
                    et[j] = new EditText(FormData.this);
                    Spinner spinner = new Spinner(FormData.this);
                    TableRow tr6 = new TableRow(this);
                    tr6.addView(tv[j]);
                    layout.addView(tr6);

                    // Option labels are copied in schema order; an empty values array gives an
                    // empty spinner.
                    for (int idx = 0; idx < choicesTemp.size(); idx++) {
                        choices[idx] = choicesTemp.get(idx).toString();
                    }

                    ArrayAdapter spinnerAdapter = new ArrayAdapter(getBaseContext(),
                            android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item,
                            choices);
                    spinner.setAdapter(spinnerAdapter);
                    // A final copy of j, because the listener runs later, after j has moved on.
                    final int idText = j;
                    spinner.setOnItemSelectedListener(new AdapterView
                            .OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                                   long arg3) {
                            // The selected option's text replaces the hidden editor's text on each
                            // selection.
                            String sp = arg0.getSelectedItem().toString();
                            et[idText].setText(sp);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                    TableRow tr5 = new TableRow(this);
                    tr5.addView(spinner);
                    layout.addView(tr5);

                    if (isMandatory) {
                        tv[j].setText(builder);
                    }
                    tv[j].setTypeface(null, Typeface.BOLD);
                    tv[j].setTextColor(Color.BLACK);
                    j++;
                    break;


                case "radiogroup":
                    tv[j] = new TextView(FormData.this);
                    schemaName = schemaName.replace("_", " ");
                    tv[j].setText(WordUtil.capitalizeString(schemaName));
                    tv[j].setTextColor(Color.BLACK);
                    tv[j].setTypeface(null, Typeface.BOLD);
                    // As for dropdowns, an unshown editor stores the checked option's text for the
                    // save handler.
                    et[j] = new EditText(FormData.this);


                    TableRow tr7 = new TableRow(this);
                    tr7.addView(tv[j]);
                    layout.addView(tr7);

                    RadioGroup rg = new RadioGroup(this); //create the RadioGroup
                    rg.setOrientation(RadioGroup.VERTICAL);
                    // One radio button per option, in schema order; none is checked at the start,
                    // so the hidden editor stays empty until the user picks one.
                    for (int idx = 0; idx < choicesTemp.size(); idx++) {
                        RadioButton rbn = new RadioButton(this);
                        choices[idx] = choicesTemp.get(idx).toString();
                        rbn.setText(choices[idx]);
                        rbn.setTextColor(Color.BLACK);
                        rg.addView(rbn);

                    }
                    final int idTextR = j;
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // The checked id is looked up inside the group to get the button's
                            // label.
                            final RadioButton radioButton = (RadioButton) group.findViewById(
                                    checkedId);
                            et[idTextR].setText(radioButton.getText().toString());

                        }
                    });

                    TableRow tr8 = new TableRow(this);
                    tr8.addView(rg);
                    layout.addView(tr8);
                    if (isMandatory) {
                        tv[j].setText(builder);
                    }
                    tv[j].setTextColor(Color.BLACK);
                    tv[j].setTypeface(null, Typeface.BOLD);
                    j++;
                    break;

                // Increments j without making views so later fields keep their schema index; tv[j]
                // and et[j] stay null for this slot.
                case "checkboxes":
                    j++;
                    break;
            }
        }

        // An invisible TextView is added as the final row of the table.
        TextView spacer = new TextView(FormData.this);
        spacer.setVisibility(View.INVISIBLE);
        layout.addView(spacer);
    }


    /*
     * saveFormData(): Save the filled data in the Form in DB/Local Storage
     */
    private void saveFormData() {
        // Wires the save button. Each click walks the schema, counts missing required values in i,
        // and builds three things at once: a comma-separated column list, a matching value list
        // for the insert query, and the obj and metaAttrJson JSON. Nothing is stored unless every
        // required value is present.
        final Button but = (Button) findViewById(R.id.save_btn);
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Typed field values, later put under "data_attributes" in metaAttrJson.
                JSONObject obj = new JSONObject();
                try {

                    // Parsed again so j here is the same schema index used when et was filled.
                    JSONArray schemaArray = (JSONArray) jsonUtil.jsonStrParser(formSchema);
                    String col = "";
                    String val = "";
                    metaAttrJson.put("form_id", formId);
                    metaAttrJson.put("form_name", formName);
                    // Count of missing required values, each of which also shows its own toast.
                    int i = 0;
                    for (int j = 0; j < schemaArray.size(); j++) {
                        JSONObject temp = (JSONObject) schemaArray.get(j);
                        boolean isRequired =
                                Boolean.parseBoolean(temp.get(
                                        propertyKeyUtil.getPropSchemaMand(getApplicationContext())
                                )
                                        .toString());
                        String schemaName =
                                temp
                                        .get(
                                                propertyKeyUtil.getPropSchemaName(
                                                        getApplicationContext()
                                                )
                                        )
                                        .toString();
                        String type = temp.get(
                                propertyKeyUtil.getPropSchemaType(
                                        getApplicationContext()
                                )
                        )
                                .toString();
                        // checkbox fields show no editor, so they have no value to save
                        if (type.equals("checkboxes")) {
                            continue;
                        }

                        // Every non-checkbox field adds its name to the column list, whether or
                        // not the branch below adds a value.
                        col += schemaName + ",";

                        if (isRequired) {
                            if (type.equals("bytea")) {

                                // A required photo is judged by imageString, which only a
                                // successful capture fills; a tap on the camera followed by a
                                // cancel still counts as missing.
                                if (imageString.equals("")) {
                                    System.out.println("No Image");
                                    Toast.makeText(getApplicationContext(),
                                            "Please take photo", Toast.LENGTH_LONG).show();
                                    i++;

                                } else {
                                    // The photo's value is a "?" placeholder in the query list;
                                    // its path goes into metaAttrJson["photo"].
                                    val = val + "?" + ",";

                                    JSONArray photoArray = new JSONArray();
                                    JSONObject imageElements = new JSONObject();
                                    System.out.println(imageString);
                                    System.out.println("FilePath:" + imagePath);
                                    imageElements.put("path", imagePath);
                                    photoArray.add(imageElements);
                                    metaAttrJson.put("photo", photoArray);

                                }
                            } else if (type.equals("timestamp without time zone")) {
                                // Required timestamps go only into metaAttrJson, from the hidden
                                // editor, and add nothing to the value list.
                                System.out.println("timestamp:" + et[j].getText().toString());
                                metaAttrJson.put(schemaName, et[j].getText().toString());

                            } else if (schemaName.equals("updated_by")) {
                                // Tested by name before geometry and emptiness, so any field named
                                // "updated_by" is stored in metaAttrJson whatever its type.
                                System.out.println("updated_By:" + et[j].getText().toString());
                                metaAttrJson.put(schemaName, et[j].getText().toString());

                            } else if (type.equals("geometry")) {
                                System.out.println("SRID=4326;POINT(" + GpsInfoBean.getLongitude() + " "
                                        + GpsInfoBean.getLatitude() + ")");
                                // Uses the fix current at save time, not the text built when the
                                // screen was shown.
                                metaAttrJson.put(schemaName, "SRID=4326;POINT(" +
                                        GpsInfoBean.getLongitude() + " " + GpsInfoBean.getLatitude()
                                        + ")");

                            } else if (et[j].getText().toString().equals("")
                                    || et[j].getText().toString().equals(null)) {

                                // One toast per empty required field; saving continues through the
                                // loop so every missing field is reported.
                                Toast.makeText(getApplicationContext(),
                                        "Please Enter " + schemaName, Toast
                                                .LENGTH_SHORT).show();
                                i++;

                            } else {
                                System.out.println("Values:" + et[j].getText().toString());
                                // Text values are wrapped in "$$" markers, e.g. "oak" becomes
                                // "$$oak$$,"; the JSON key is lowercased with spaces turned into
                                // underscores.
                                val = val + "$$" + et[j].getText().toString() + "$$" + ",";
                                obj.put(schemaName.toLowerCase().replace(" ", "_"), et[j].getText
                                        ().toString());
                            }
                        } else {
                            // An optional photo field always writes metaAttrJson["photo"], adding
                            // a "?" value only when the camera was tapped.
                            if (type.equals("bytea")) {
                                JSONArray photoArray = new JSONArray();
                                JSONObject imageElements = new JSONObject();
                                if (photoClicked) {
                                    val = val + "?" + ",";

                                    imageElements.put("path", fileUri
                                                    .toString());
                                    photoArray.add(imageElements);
                                    metaAttrJson.put("photo", photoArray);
                                } else {
                                    // With no tap, the path is the string "null" and no value is
                                    // added for the column.
                                    imageElements.put("path", "null");
                                    photoArray.add(imageElements);
                                    metaAttrJson.put("photo", photoArray);
                                }
                            } else if (type.equals("timestamp without time zone")) {
                                metaAttrJson.put(schemaName, et[j].getText().toString());

                            } else if (schemaName.equals("updated_by")) {
                                metaAttrJson.put(schemaName, et[j].getText().toString());

                            } else if (type.equals("geometry")) {

                                metaAttrJson.put(schemaName, "SRID=4326;POINT(" +
                                        GpsInfoBean.getLongitude() + " " + GpsInfoBean.getLatitude
                                        () + ")");

                            } else if (type.equals("number")) {

                                // A filled optional number is added without "$$" quoting, and its
                                // key keeps its case, with only spaces replaced.
                                if (!et[j].getText().toString().equals("") && !et[j].getText()
                                        .toString().equals(null)) {
                                    val = val + et[j].getText().toString() + ",";
                                    obj.put(schemaName.replace(" ", "_"), et[j].getText().toString
                                            ());
                                } else {
                                    // An empty optional number is saved as 0, and here the key is
                                    // lowercased.
                                    val = val + "0" + ",";
                                    obj.put(schemaName.toLowerCase().replace(" ", "_"), "0");
                                }

                            } else {
                                // Other optional fields, including dropdowns and radio groups, are
                                // quoted with "$$" even when empty, e.g. "$$$$," for no entry.
                                val = val + "$$" + et[j].getText().toString() + "$$" + ",";
                                obj.put(schemaName.replace(" ", "_"), et[j].getText().toString());
                            }
                        }
                    }
                    System.out.println("i:" + i);
                    // With any required value missing nothing is stored, and the screen stays open
                    // with the toasts shown.
                    if (i <= 0) {
                        // Drops the trailing comma from each list: "name,age," becomes "name,age"
                        // and "$$oak$$,42," becomes "$$oak$$,42".
                        col = col.substring(0, col.length() - 1);
                        val = val.substring(0, val.length() - 1);
                        // The table is named from id and name, e.g. form 7 "tree_survey" gives
                        // "7_tree_survey".
                        String table_name = formId + "_" + formName;

                        //Generating insert Query
                        formDAO.saveFormDataAsQuery(table_name, col, val);

                        metaAttrJson.put("data_attributes", obj);
                        DBHandler db = new DBHandler(getApplicationContext());
                        // The JSON metadata and the Base64 photo are stored with the form id, a 0
                        // flag and the user id; a return of -1 means the insert failed.
                        long id = formDAO.saveFormData(db, metaAttrJson.toJSONString(), imageString,
                                formId, 0, uid, getApplicationContext());
                        if (id != -1) {
                            // Success is logged as plain text, while failures in this handler go
                            // through cryptoUtil.encrypt.
                            LOGGER.info("Success: Saved form data/record of form '"
                                    + formName
                                    + "' by user "
                                    + UserBean.getUserName()
                                    + " of organization "
                                    + UserBean.getOrganizationName()
                                    + " from device " + UserBean.getImeiNum()
                            );

                            logsDAO.saveLogsOffline(localDBHandler, UserBean.getUserID(),
                                    "records",
                                    "INFO: Saved record for form " + formName + " to local DB " +
                                            "successful.", dateUtil.getCurrentDate(
                                            propertyKeyUtil.getDateFormatServer(
                                                    getApplicationContext())),
                                    UserBean.getDeviceID(),
                                    0,
                                    getApplicationContext());
                            // On success finish() is called here and again below, after the "Form
                            // Record saved" toast.
                            finish();
                        } else {
                            LOGGER.error(cryptoUtil.encrypt(
                                    "Saving Form Data to Local DB Failed by device"
                                            + UserBean.getImeiNum()
                            ));
                            // the screen stays open with the entered data
                            Toast.makeText(FormData.this.getApplicationContext(), "Form Record not saved",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Toast.makeText(FormData.this.getApplicationContext(), "Form Record saved",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    // Any exception in the click, including a failed parse or a missing key in the
                    // schema, is only logged; no toast is shown and the form stays open.
                    LOGGER.error(cryptoUtil.encrypt("Failure: "
                            + "Failed by user "
                            + UserBean.getUserName()
                            + " of organization "
                            + UserBean.getOrganizationName()
                            + " from device "
                            + UserBean.getImeiNum()
                            + " .Error: "
                            + e.getMessage()));

                }
            }
        });
    }

    /**
     * Builds the camera button. Tapping it picks an output file, remembers its path in imagePath,
     * formDataBean and fileUri, and opens the camera app, which is asked to write the full-size
     * photo to that file.
     */
    private void captureImage() {
        imageView = new ImageView(FormData.this);
        imageView.setImageResource(R.drawable.camera);
        imageView.setPadding(35, 15, 35, 15);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the camera opens, so it stays true even if the capture is cancelled.
                photoClicked = true;
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name comes from the current GPS fix time; see getOutputMediaFile.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                imagePath = fileUri.getPath();
                // Copied into formDataBean so onSaveInstanceState can keep it if this activity is
                // recreated while the camera is open.
                formDataBean.setImagePath(imagePath);
                // start the image capture Intent
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        fileUri);
                // The result comes back to onActivityResult under request code 100.
                startActivityForResult(cameraIntent,
                        CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        });

    }

    /**
     * Keeps the pending photo path, file Uri and tap flag across recreation; onCreate restores
     * them under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", formDataBean.getImagePath());
        outState.putParcelable("fileUri", fileUri);
        outState.putBoolean("photoClicked", photoClicked);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow simply closes the screen without saving.
        finish();
        return true;
    }

    /**
     * Handles the camera result. On success it reads the photo from the remembered path, scales it
     * to a fixed 600x480 whatever its shape, and stores it as Base64 JPEG in imageString. It then
     * shows a 200x300 thumbnail on the camera button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                imageView.setVisibility(View.VISIBLE);
                // The path comes from formDataBean because, after recreation, only that restored
                // value is known.
                imagePath = formDataBean.getImagePath();
                formDataBean.setImagePath(imagePath);
                Bitmap image = BitmapFactory.decodeFile(imagePath);
                // Scaling to 600x480 ignores the source aspect ratio, so a portrait photo is
                // stretched to landscape proportions.
                Bitmap bitmapScaled = Bitmap.createScaledBitmap(image, 600, 480, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps the most detail and produces the largest data for this size.
                bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 100,
                        stream);
                byte[] byte_arr = stream.toByteArray();
                // This string is what the required-photo check tests and what is passed to
                // FormDAO.saveFormData.
                imageString = Base64.encodeBytes(byte_arr);

                Bitmap thumbnail = Bitmap.createScaledBitmap(bitmapScaled, 200, 300, true);

                imageView.setImageBitmap(thumbnail);
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
                // Results other than OK or cancel get a toast and a log entry; a cancel only shows
                // a toast and leaves photoClicked set.
                LOGGER.error(
                        cryptoUtil.encrypt("INFO: Unable to"
                                + " capture image"
                        ));
            }
        }
    }

    /*
     * previewCaptureImage(): Display the captured image
     */
    private void previewCaptureImage(Bundle bn) {
        // Same scaling and encoding as onActivityResult, but it takes the small bitmap under the
        // "data" extra of a result bundle instead of reading the saved file.
        try {
            imageView.setVisibility(View.VISIBLE);
            imagePath = formDataBean.getImagePath();
            // A missing bundle or "data" entry, or a failure inside the try, raises
            // NullPointerException, which is logged and leaves imageString unchanged.
            Bitmap capturedBitmap = (Bitmap) bn.get("data");
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(capturedBitmap, 600, 480, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            imageString =
                    Base64.encodeBytes(byte_arr);
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmapScaled, 200, 300, true);

            imageView.setImageBitmap(thumbnail);
        } catch (NullPointerException e) {
            LOGGER.error(
                    cryptoUtil.encrypt("Failure: "
                            + "Failed by user "
                            + UserBean.getUserName()
                            + " of organization "
                            + UserBean.getOrganizationName()
                            + " from device "
                            + UserBean.getImeiNum()
                            + " .Error is "
                            + e.getMessage()
                    )
            );
            System.out.println(e.getMessage());
        }

    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * An empty override without a super call, so the back button does nothing; the screen closes
     * only through the up arrow or a successful save.
     */
    @Override
    public void onBackPressed() {

    }
}
