/*
 * Tests the upload statistics fragment on the home screen. Setup reuses FormDataTest to save one
 * local record for each of two forms: one with a quoted text value, one with a number and a photo.
 * It then resets the server. The tests check the displayed counts and an upload that sends records
 * and pending access logs. They also cover the no-network case, which sends nothing, and the CSV
 * export, which writes one file per form.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalmemex.kriti.wgsdi.Device;
import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.ServerDb;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.ui.activities.FormData;
import com.zalmemex.kriti.wgsdi.ui.activities.FormDataTest;
import com.zalmemex.kriti.wgsdi.ui.activities.HomeScreen;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadStatsTest {

    /** A field value with a quote and a dollar quote, both of which the server's SQL must keep as text. */
    private static final String SITE_NAME = "North ridge's $$ well";
    /**
     * A log query with only device_id; the upload test expects this row, unlike the others, to
     * remain pending locally.
     */
    private static final String REFUSED_LOG = "INSERT INTO mobile_log (device_id) VALUES ('phone')";

    private HomeScreen home;

    @Before
    public void setUp() throws Exception {
        // FormDataTest's own setup runs first so its open and save helpers work here; the server
        // is reset afterwards.
        new FormDataTest().setUp();
        ServerDb.reset();
        // UserBean is given the same IMEI that Device uses for server rows.
        UserBean.setImeiNum(Device.IMEI);

        // Form 1 gets SITE_NAME in its first text field and its first radio option checked. Form 2
        // gets "7" in its second text field plus a photo. Saving both gives the two local rows
        // asserted below.
        FormData site = FormDataTest.open(1);
        FormDataTest.fields(site.findViewById(R.id.tl), EditText.class).get(0).setText(SITE_NAME);
        FormDataTest.fields(site.findViewById(R.id.tl), RadioButton.class).get(0).setChecked(true);
        FormDataTest.save(site);
        FormData water = FormDataTest.open(2);
        FormDataTest.fields(water.findViewById(R.id.tl), EditText.class).get(1).setText("7");
        FormDataTest.takePhoto(water);
        FormDataTest.save(water);
        assertEquals(2, Device.localCount("SELECT * FROM form_data"));

        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    private View uploads() {
        shadowOf(home).clickMenuItem(R.id.nav_uploads);
        return Device.shown(home).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the window shows this text, as a snackbar does. */
    private boolean showing(String message) {
        // Every TextView under the window's decor view is searched, because a snackbar is not
        // inside the fragment's own view.
        List<TextView> shown = FormDataTest.fields(home.getWindow().getDecorView(), TextView.class);
        return shown.stream().anyMatch(view -> message.equals(view.getText().toString()));
    }

    private static String recordsLine(View root, int form) {
        ListView list = root.findViewById(R.id.lv_upload_stat);
        // Builds the list row at the given position and reads its records line.
        return text(list.getAdapter().getView(form, null, list), R.id.tv_rec_data);
    }

    @Test
    public void showsFormAndRecordCounts() {
        View stats = uploads();

        // Two forms with one saved record each and nothing uploaded: 2 forms, 2 records, and row 0
        // reads 0 out of 1.
        assertEquals("\n2\n\nForms", ((Button) stats.findViewById(R.id.tv_btn_form)).getText().toString());
        assertEquals("\n2\n\nRecords", ((Button) stats.findViewById(R.id.tv_btn_records)).getText().toString());
        assertTrue(text(stats, R.id.tv_heading).contains("Done          : 0"));
        assertTrue(text(stats, R.id.tv_heading).contains("Remaining : 2"));
        assertEquals("Records Uploaded: 0 out of 1\n", recordsLine(stats, 0));
    }

    @Test
    public void uploadsRecordsAndAccessLogs() throws Exception {
        // a log the server refuses, pending after logs it takes
        new DBHandler(Device.app()).getWritableDatabase()
                .execSQL("INSERT INTO mobile_log (log_insert_query) VALUES (?)", new Object[] {REFUSED_LOG});
        uploads().findViewById(R.id.ib_upload).performClick();

        // The loop idles the main looper and sleeps 100 ms per round for up to 20 s, until no
        // record is pending, at most one log is pending and the success snackbar shows.
        long end = System.currentTimeMillis() + 20000;
        while ((Device.localCount("SELECT * FROM form_data WHERE upload_status = 0") > 0
                || Device.localCount("SELECT * FROM mobile_log WHERE log_upload_status = 0") > 1
                || !showing("Uploads Successful")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        assertTrue(showing("Uploads Successful"));
        assertEquals(SITE_NAME, ServerDb.value("SELECT site_name FROM \"1_site_survey\""));
        assertEquals("7", ServerDb.value("SELECT depth FROM \"2_water_point\""));
        // More than four bytes in the photo column shows image data reached the server, not only a
        // path.
        assertTrue(Integer.parseInt(ServerDb.value("SELECT octet_length(photo) FROM \"2_water_point\"")) > 4);
        // The server log gains one row of type records for each of the two uploaded records.
        assertEquals("2", ServerDb.value("SELECT count(*) FROM mobile_log WHERE type = 'records'"));
        // The refused log is the single row still pending locally.
        assertEquals(1, Device.localCount("SELECT * FROM mobile_log WHERE log_upload_status = 0 AND log_insert_query = ?", REFUSED_LOG));
        View stats = uploads();
        // Reopening the screen rebuilds the counts from the local database, where both records now
        // count as done.
        assertTrue(text(stats, R.id.tv_heading).contains("Done          : 2"));
        assertEquals("Records Uploaded: 1 out of 1\n", recordsLine(stats, 1));
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        View stats = uploads();
        // The network goes off after the screen is shown, so only the upload click runs without
        // it.
        Device.networkOff();

        stats.findViewById(R.id.ib_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(showing("Please connect to internet"));
        // The server log stays empty and both local records are still pending.
        assertEquals("0", ServerDb.value("SELECT count(*) FROM mobile_log"));
        assertEquals(2, Device.localCount("SELECT * FROM form_data WHERE upload_status = 0"));
    }

    @Test
    public void exportsOneCsvPerForm() throws Exception {
        uploads().findViewById(R.id.ib_download_csv).performClick();

        // CSV files are written under kriti/csv_files on external storage, each named after the
        // form's name without the numeric table prefix.
        File folder = new File(Environment.getExternalStorageDirectory(), "kriti/csv_files");
        List<String> site = Files.readAllLines(new File(folder, "site_survey.csv").toPath());
        List<String> water = Files.readAllLines(new File(folder, "water_point.csv").toPath());
        // Each file holds a header line and one data line. The header includes form_name, and the
        // water_point row's path points under kriti/images.
        assertEquals(2, site.size());
        assertTrue(site.get(0).contains("site_name") && site.get(0).contains("form_name"));
        assertTrue(site.get(1).contains("North ridge") && site.get(1).contains("site_survey"));
        assertEquals(2, water.size());
        assertTrue(water.get(0).contains("depth") && water.get(0).contains("path"));
        assertTrue(water.get(1).contains("/kriti/images/IMG_"));
    }
}
