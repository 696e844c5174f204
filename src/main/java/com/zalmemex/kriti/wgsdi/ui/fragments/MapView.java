/*
 * Lists the user's forms. Tapping one loads that form's stored records, converts them to GeoJSON
 * and opens the map screen. onCreateView reads the forms through FormDAO, then either fills the
 * list and installs the click handler or calls noFormDisplay. The selected form name and the
 * GeoJSON reach later screens through static setters on FormBean and FormDataBean, not through
 * intent extras. The map opens only when gpsInfoBean reports an accuracy above zero; otherwise a
 * toast asks the user to wait.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.FormBean;
import com.zalmemex.kriti.wgsdi.beans.FormDataBean;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;
import com.zalmemex.kriti.wgsdi.daos.FormDAO;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.maps.MapActivity;
import com.zalmemex.kriti.wgsdi.utils.Json2GeoJSONUtil;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;

public class MapView extends Fragment{
    private static final Logger LOGGER = AccessLogger.getLogger(MapView.class.getName());
    GpsInfoBean gpsInfoBean;
    JsonUtil jsonUtil = new JsonUtil();
    FormDAO formDAO = new FormDAO();
    private Json2GeoJSONUtil geoJSONUtil = new Json2GeoJSONUtil();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Map view");
        View view = inflater.inflate(R.layout.fragment_map_view, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_item_mv);
        DBHandler dbHandler = new DBHandler(getContext());
        List<FormBean> formBeanArrayList = formDAO.getUserForms(dbHandler, getContext());
        // A null result and an empty list both go to noFormDisplay.
        if(formBeanArrayList !=null && !formBeanArrayList.isEmpty()) {
            showForms(listView, formBeanArrayList);
            onFormSelection(listView, formBeanArrayList);
        }
        else
            noFormDisplay(view);

        return view;
    }

    private void showForms(ListView listView, final List<FormBean> formBeanArrayList){
        // simple_list_item_2 supplies the text1 and text2 views. The adapter's default text1
        // content is overwritten in getView.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, formBeanArrayList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                TextView text1 =  itemView.findViewById(android.R.id.text1);
                TextView text2 =  itemView.findViewById(android.R.id.text2);
                String formName = formBeanArrayList.get(position).getFormName();
                // Upper-cases only the first letter, which needs a non-empty name: "site_survey"
                // becomes "Site_survey".
                formName = formName.substring(0, 1).toUpperCase() + formName.substring(1);
                text1.setText(formName);
                text1.setTypeface(null, Typeface.BOLD);
                // Underscores become spaces, so the list shows "Site survey".
                text1.setText(formName.replace('_', ' '));
                text2.setText(formBeanArrayList.get(position).getFormDescription());
                text2.setTextColor(Color.GRAY);
                return itemView;
            }
        };
        listView.setAdapter(arrayAdapter);

    }
    private void noFormDisplay(View view){
    }
    private void onFormSelection(ListView listView, final List<FormBean> formBeanArrayList){
        final List<String> userSelectedForms = new ArrayList<>();
        final DBHandler dbHandler = new DBHandler(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONArray formDataArray = new JSONArray();
                // Records the chosen form name in a static field before the data is loaded, so it
                // is set on both the map and the toast paths.
                FormBean.setFormNames(formBeanArrayList.get(i).getFormName());
                // Escape single quotes so the form name stays a plain SQL string literal
                String escapedFormName = formBeanArrayList.get(i).getFormName().replace("'", "''");
                // The subquery matches on the name, so rows of every form with that name are
                // collected.
                Cursor c = dbHandler.selectQuery("SELECT query FROM form_data WHERE fid IN (SELECT fid FROM form WHERE name = '"+escapedFormName+"');");
                while (c.moveToNext()) {
                    // Each row's query column is parsed into one JSON object and added in cursor
                    // order.
                    formDataArray.add(jsonUtil.jsonStrToJsonObj(c.getString(c.getColumnIndex("query"))));
                }
                // The cursor is closed before the GPS check, so it is released on both paths.
                c.close();

                // An accuracy of 0 or below is taken to mean there is no usable fix yet.
                if(gpsInfoBean.getAccuracy() > 0) {
                    Intent intent = new Intent(getContext(), MapActivity.class);
                    // The array is serialised to a string for the converter, and the resulting
                    // GeoJSON is stored statically for MapActivity to read.
                    FormDataBean.setGeoJson(geoJSONUtil.jsonToGeoJson(formDataArray.toJSONString()));
                    startActivity(intent);
                }else{
                    Toast.makeText(getContext(), "Please Switch on GPS/ Wait for GPS to"
                            + "stabilize", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
