/*
 * Tests the FormData screen, which renders a downloaded form's schema as fields: the widgets, the
 * mandatory field and photo checks, the record and log row saved locally, and photos taken across
 * a recreation or before a failed save. Static helpers open a form as Forms would, find widgets by
 * type, tap save and act as the camera; MapsTest reuses fields.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.zalmemex.kriti.wgsdi.Device;
import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.ui.fragments.FormsTest;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormDataTest {

    /**
     * Fixed GPS values make the record predictable: latitude 17.385 and longitude 78.4867 give
     * the_geom POINT(78.4867 17.385), longitude first, and accuracy 4f gives gps_accuracy "4.0";
     * user id 1 becomes updated_by "1".
     */
    @Before
    public void setUp() {
        Device.grantPermissions();
        UserBean.setUserID(1);
        GpsInfoBean.setLatitude(17.385);
        GpsInfoBean.setLongitude(78.4867);
        GpsInfoBean.setAccuracy(4f);
        GpsInfoBean.setAltitude(512);
        GpsInfoBean.setTime(System.currentTimeMillis());
        FormsTest.downloadForms();
    }

    /** FormData for the local form with this id, as Forms opens it. */
    public static FormData open(int formId) {
        return screen(formId).get();
    }

    /**
     * Passes the stored form's id, name and schema as extras, and setup() takes the activity
     * through create, start and resume; the form must already be stored, as downloadForms does, or
     * the cursor has no row and getString fails.
     */
    private static ActivityController<FormData> screen(int formId) {
        Cursor form = new DBHandler(Device.app()).getReadableDatabase()
                .rawQuery("SELECT * FROM form WHERE fid = ?", new String[] {String.valueOf(formId)});
        form.moveToFirst();
        Intent intent = new Intent(Device.app(), FormData.class)
                .putExtra("formId", formId)
                .putExtra("formName", form.getString(form.getColumnIndex("name")))
                .putExtra("formSchema", form.getString(form.getColumnIndex("schema")));
        return Robolectric.buildActivity(FormData.class, intent).setup();
    }

    /**
     * Collects views of the type depth-first in layout order; a view that matches is not searched
     * further, so matches nested inside a match are not returned.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> fields(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(fields(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static void save(FormData formData) {
        formData.findViewById(R.id.save_btn).performClick();
        // The click's work, such as toasts and finishing, is posted to the main looper, and idling
        // runs it before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the camera field and answers as the camera does: a photo at the path the app gave. */
    public static void takePhoto(FormData formData) throws Exception {
        // Returns RESULT_OK with no data intent, so the app has to find the photo at the output
        // path it gave the camera.
        shadowOf(formData).receiveResult(shoot(formData), Activity.RESULT_OK, null);
    }

    /** Taps the camera field and writes the photo where the app asked; returns the camera's intent. */
    private static Intent shoot(FormData formData) throws Exception {
        TableLayout table = formData.findViewById(R.id.tl);
        fields(table, ImageView.class).get(0).performClick();
        Intent camera = shadowOf(formData).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The path comes from the Uri the app put in EXTRA_OUTPUT; the camera drawable's bytes are
        // written there so that a real file exists when the result arrives.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (InputStream image = Device.app().getResources().openRawResource(R.drawable.camera)) {
            Files.write(photo.toPath(), image.readAllBytes());
        }
        return camera;
    }

    static int records() {
        return Device.localCount("SELECT * FROM form_data");
    }

    @Test
    public void rendersEveryFieldTypeAndSavesAFilledRecord() throws Exception {
        FormData formData = open(1);
        TableLayout table = formData.findViewById(R.id.tl);
        List<EditText> texts = fields(table, EditText.class);
        assertEquals(3, texts.size()); // site name, remarks, tree count; the hidden fields are not shown
        Spinner soil = fields(table, Spinner.class).get(0);
        assertEquals(3, soil.getAdapter().getCount());
        RadioGroup condition = fields(table, RadioGroup.class).get(0);
        assertEquals(3, condition.getChildCount());
        assertEquals(1, fields(table, ImageView.class).size());

        // With the mandatory site name empty, the save is refused: a toast names the field, no row
        // is written and the screen stays open.
        save(formData);
        assertTrue(ShadowToast.showedToast("Please Enter site_name"));
        assertEquals(0, records());
        assertFalse(formData.isFinishing());

        // Index 0 is the site name and index 2 the tree count; remarks, at index 1, stays empty.
        texts.get(0).setText("North ridge");
        texts.get(2).setText("12");
        // The third entry saves as soil_type loam, and radio child 1 saves as condition fair.
        soil.setSelection(2);
        ((RadioButton) condition.getChildAt(1)).setChecked(true);
        takePhoto(formData);
        // Lets the app finish handling the camera result before saving.
        shadowOf(Looper.getMainLooper()).idle();
        save(formData);

        assertEquals(1, records());
        Cursor row = new DBHandler(Device.app()).selectQuery("SELECT * FROM form_data");
        row.moveToFirst();
        assertEquals(1, row.getInt(row.getColumnIndex("fid")));
        assertEquals(1, row.getInt(row.getColumnIndex("uid")));
        assertFalse(row.getString(row.getColumnIndex("image")).isEmpty());
        JSONObject record = new JsonUtil().jsonStrToJsonObj(row.getString(row.getColumnIndex("query")));
        // json-simple reads whole numbers as Long, hence 1L.
        assertEquals(1L, record.get("form_id"));
        assertEquals("site_survey", record.get("form_name"));
        assertEquals("SRID=4326;POINT(78.4867 17.385)", record.get("the_geom"));
        assertEquals("1", record.get("updated_by"));
        assertTrue(record.get("date").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(record.get("photo").toString().contains("file:"));
        JSONObject data = (JSONObject) record.get("data_attributes");
        assertEquals("North ridge", data.get("site_name"));
        assertEquals("12", data.get("tree_count"));
        assertEquals("loam", data.get("soil_type"));
        assertEquals("fair", data.get("condition"));
        assertEquals("4.0", data.get("gps_accuracy"));
        assertEquals(1, Device.localCount("SELECT * FROM mobile_log WHERE log_insert_query LIKE '%Saved record for form site_survey%'"));
        // A successful save closes the screen, unlike the refused one above.
        assertTrue(formData.isFinishing());
    }

    @Test
    public void mandatoryPhotoMustBeTaken() {
        // Form 2 requires a photo; its second text field is filled, so the photo is what is
        // missing.
        FormData formData = open(2);
        fields(formData.findViewById(R.id.tl), EditText.class).get(1).setText("7");

        save(formData);

        assertEquals("Please take photo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, records());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsSaved() throws Exception {
        // Snapshots the threads first so that the thread FormData starts for its accuracy display
        // can be picked out: a new thread whose class name starts with FormData's.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<FormData> screen = screen(2);
        Thread accuracy = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getClass().getName().startsWith(FormData.class.getName()))
                .findFirst().get();
        // The first instance starts the camera and chooses the photo path.
        Intent camera = shoot(screen.get());

        // recreate destroys that instance and builds a new one, as a rotation does; the old thread
        // must end within 3 seconds, and the result goes to the new instance, which must still
        // know the path.
        FormData formData = screen.recreate().get();
        accuracy.join(3000);
        assertFalse(accuracy.isAlive()); // the first screen's accuracy display ended with it
        shadowOf(formData).receiveResult(camera, Activity.RESULT_OK, null);
        fields(formData.findViewById(R.id.tl), EditText.class).get(1).setText("7");
        save(formData);

        assertEquals(1, records());
        // The saved query names the IMG_ photo and the image column is filled, so the path
        // outlived the recreation.
        assertEquals(1, Device.localCount("SELECT * FROM form_data WHERE query LIKE '%IMG_%' AND image <> ''"));
    }

    @Test
    public void failedLocalSaveKeepsTheScreenOpen() throws Exception {
        FormData formData = open(2);
        fields(formData.findViewById(R.id.tl), EditText.class).get(1).setText("7");
        takePhoto(formData);
        // Dropping the table under the open screen makes the insert fail.
        new DBHandler(Device.app()).getWritableDatabase().execSQL("DROP TABLE form_data");

        save(formData);

        // The failure is shown in a toast and the screen stays open.
        assertEquals("Form Record not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(formData.isFinishing());
    }
}
