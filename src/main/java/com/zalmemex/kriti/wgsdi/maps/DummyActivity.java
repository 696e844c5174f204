/*
 * Activity with no lasting screen that turns the saved submissions of one form into GeoJSON.
 * onCreate reads the form_name extra, and geoJSON4SelectedForm collects each stored query value as
 * a JSON object and converts the array. The result is left in FormDataBean for
 * CordovaInterface.formNameFromJS before the activity finishes.
 */
package com.zalmemex.kriti.wgsdi.maps;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.FormDataBean;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.utils.Json2GeoJSONUtil;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;

import org.json.simple.JSONArray;

public class DummyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);

        String geoJson = geoJSON4SelectedForm(getIntent().getStringExtra("form_name"));

        FormDataBean.setGeoJson(geoJson);
        finish();

    }

    public String geoJSON4SelectedForm(String formName){
        Json2GeoJSONUtil json2GeoJSONUtil = new Json2GeoJSONUtil();
        JSONArray jsonArray = new JSONArray();
        JsonUtil jsonUtil = new JsonUtil();
        try {
            DBHandler db = new DBHandler(DummyActivity.this);
            // escape single quotes so the form name stays a literal
            String escapedName = formName == null ? null : formName.replace("'", "''");
            // After the escape a name such as Site's becomes Site''s; a null name is concatenated
            // as the text null.
            String qry = "SELECT query FROM form_data WHERE fid IN (SELECT fid FROM form WHERE name = '"+escapedName+"');";
            Cursor cursor = db.selectQuery(qry);
            while (cursor.moveToNext()) {
                jsonArray.add(jsonUtil.jsonStrToJsonObj(cursor.getString(cursor.getColumnIndex("query"))));

            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("error->", String.valueOf(e.getMessage()));
        }

        // Runs even after a failure, converting whatever rows were read; a form with no rows
        // yields GeoJSON built from the empty array [].
        return json2GeoJSONUtil.jsonToGeoJson(jsonArray.toJSONString());
    }


}
