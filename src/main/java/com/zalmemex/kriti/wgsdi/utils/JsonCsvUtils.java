/*
 * Converts a JSON object, or an array of JSON objects, into CSV text, and writes text to a file.
 * jsonToCsv parses the input and flattens each top-level object into one insertion-ordered map
 * through the recursive flattenToMap overloads, with flattenToPhotos handling a "photos" array.
 * jsonListToCSV then builds a header from the union of all keys and writes one row per map. Keys
 * of nested values are not prefixed, so a nested field shares a column with any field of the same
 * name in that record.
 */
package com.zalmemex.kriti.wgsdi.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonCsvUtils {

    /**
     * Converts a sample object and a sample two-element array with jsonToCsv and saves each result
     * with saveToCsv.
     */
    public static void main(String[] args) {
        JsonCsvUtils jsonCsvUtils = new JsonCsvUtils();
        String jsonObject = "{\n" +
                "  \"date\": \"2018-05-01 17:27:30.0000000\",\n" +
                "  \"gps_accuracy\": 20.0,\n" +
                "  \"data_attributes\": {\n" +
                "    \"whatsapp\": \"\",\n" +
                "    \"facebook\": \"yes\"\n" +
                "  },\n" +
                "  \"form_id\": 232,\n" +
                "  \"updated_by\": \"16\",\n" +
                "  \"gps_altitude\": 0.0,\n" +
                "  \"form_name\": \"no_photo_location\",\n" +
                "  \"photos\": [\n" +
                "    {\n" +
                "      \"path\": \"file:\\/\\/\\/storage\\/emulated\\/0\\/sampleapp\\/images\\/IMG_20180501_172730.jpg\"\n" +
                "    }, {\"path\":\"file://storage/emulated/0/sampleapp/images/IMG_20180502_132730.jpg\"} ],\n" +
                "  \"the_geom\": \"SRID=4326;POINT(78.4867 17.3850)\"\n" +
                "}";

        String jsonArray = "[{\n" +
                "  \"date\": \"2018-05-01 17:27:30.0000000\",\n" +
                "  \"gps_accuracy\": 20.0,\n" +
                "  \"data_attributes\": {\n" +
                "    \"whatsapp\": \"\",\n" +
                "    \"facebook\": \"yes\"\n" +
                "  },\n" +
                "  \"form_id\": 232,\n" +
                "  \"updated_by\": \"16\",\n" +
                "  \"gps_altitude\": 0.0,\n" +
                "  \"form_name\": \"no_photo_location\",\n" +
                "  \"photos\": [\n" +
                "    {\n" +
                "      \"path\": \"file:\\/\\/\\/storage\\/emulated\\/0\\/sampleapp\\/images\\/IMG_20180501_172730.jpg\"\n" +
                "    }, {\"path\":\"file://storage/emulated/0/sampleapp/images/IMG_20180501_172730.jpg\"} ],\n" +
                "  \"the_geom\": \"SRID=4326;POINT(78.4867 17.3850)\"\n" +
                "}, {\n" +
                "  \"date\": \"2018-05-02 17:27:30.0000000\",\n" +
                "  \"gps_accuracy\": 22.0,\n" +
                "  \"data_attributes\": {\n" +
                "    \"whatsapp\": \"\",\n" +
                "    \"facebook\": \"yes\"\n" +
                "  },\n" +
                "  \"form_id\": 231,\n" +
                "  \"updated_by\": \"15\",\n" +
                "  \"gps_altitude\": 0.0,\n" +
                "  \"form_name\": \"no_photo_location\",\n" +
                "  \"photos\": [\n" +
                "    {\n" +
                "      \"path\": \"file:\\/\\/\\/storage\\/emulated\\/0\\/sampleapp\\/images\\/IMG_20180502_172730.jpg\"\n" +
                "    }, {\"path\":\"file://storage/emulated/0/sampleapp/images/IMG_20180502_132730.jpg\"}  ],\n" +
                "  \"the_geom\": \"SRID=4326;POINT(77.9048 17.3364)\"\n" +
                "}]";

        String csvFromObject = jsonCsvUtils.jsonToCsv(jsonObject);

        String csvFromArray = jsonCsvUtils.jsonToCsv(jsonArray);

        jsonCsvUtils.saveToCsv(csvFromObject, "/home/user/Desktop/json.csv");
        jsonCsvUtils.saveToCsv(csvFromArray, "/home/user/Desktop/jsonarray.csv");
    }

    /**
     * Malformed JSON returns null. A scalar top level leaves jsonList empty, so the result is only
     * a newline, because the header line is empty.
     */
    public String jsonToCsv(String data) {
        String csv = null;
        JSONParser parser = new JSONParser();
        Object jsonObj;
        JSONObject jsonObject;
        JSONArray jsonArray;

        try {
            jsonObj = parser.parse(data);

            List<Map<String, Object>> jsonList = new ArrayList<>();


            if (jsonObj.getClass() == JSONObject.class) {
                jsonObject = (JSONObject) jsonObj;
                jsonList = parseJsonObject(jsonObject);
            } else {
                if (jsonObj.getClass() == JSONArray.class) {
                    jsonArray = (JSONArray) jsonObj;
                    jsonList = parseJsonArray(jsonArray);
                }
            }
            csv = jsonListToCSV(jsonList);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }
        return csv;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> parseJsonObject(JSONObject json){
        List<Map<String, Object>> jsonList = new ArrayList<>();
        Map<String, Object> jsonData = new LinkedHashMap<>();
        flattenToMap(json, jsonData, "");
        jsonList.add(jsonData);
        return jsonList;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> parseJsonArray(JSONArray jsonArray) {

        JSONObject obj;
        List<Map<String, Object>> jsonList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            obj = (JSONObject) jsonArray.get(i);
            Map<String, Object> jsonData = new LinkedHashMap<>();
            flattenToMap(obj, jsonData, "");
            jsonList.add(jsonData);
        }
        return jsonList;
    }

    @SuppressWarnings("unchecked")
    private void flattenToPhotos(JSONArray photoArray, Map<String, Object> data, String key) {
        String temp = "";
        JSONObject path = null;

        for (int i = 0; i < photoArray.size(); i++) {
            path = (JSONObject) photoArray.get(i);
            temp += path.get("path").toString() + ", ";
        }
        data.put(key, '"' + temp.replaceAll(", ([^,]*)$", "$1") + '"');
    }


    @SuppressWarnings("unchecked")
    private void flattenToMap(JSONObject json, Map<String,Object> data, String parent){

        for(Object field : json.keySet()) {
                String keyField = field.toString();
                if (json.get(keyField) instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) json.get(field.toString());
                    flattenToMap(jsonObject, data, keyField);
                } else if (json.get(keyField) instanceof JSONArray) {

                    JSONArray tempArray = (JSONArray) json.get(keyField);
                    if (keyField.equalsIgnoreCase("photos")) {
                        flattenToPhotos(tempArray, data, keyField);
                    } else if (tempArray.size() < 1) {
                        continue;
                    } else {
                        flattenToMap(tempArray, data, keyField);
                    }
                } else {
                    Object temp = json.get(keyField);
                    if (temp == null || temp.equals("null")) {
                        continue;
                    }
                    // The prefix is removed, so "SRID=4326;POINT(78.4867 17.3850)" is stored as
                    // "POINT(78.4867 17.3850)". The put below stores the same stripped value
                    // again, and a LINESTRING value that contains commas gets quoted at that
                    // point.
                    if (keyField.contains("the_geom")) {
                        String geofield = temp.toString();
                        temp = geofield.replace("SRID=4326;", "");
                        data.put(field.toString(), temp);
                    }

                    // Scalars reached under a parent whose name contains "photos" (a
                    // case-sensitive check) are stored under the parent name, so each one
                    // overwrites the one before and the last value wins.
                    if (parent.contains("photos")) {
                        data.put(parent, temp);
                    } else {
                        // Strings that contain a comma are wrapped in double quotes so they stay
                        // in one CSV column.
                        if (temp.getClass() == String.class && temp.toString().contains(",")) {
                            temp = '"' + temp.toString() + '"';
                        }
                        data.put(keyField, temp);
                    }
                }
        }

    }


    @SuppressWarnings("unchecked")
    private void flattenToMap(JSONArray array, Map<String,Object> data, String parent){
        int tempLength = array.size();

        for(int i=0; i<tempLength; i++)
        {

            if(array.get(i) instanceof JSONArray){
                JSONArray jsonArray = (JSONArray) array.get(i);
                if(jsonArray.size()<1)
                    continue;
                flattenToMap(jsonArray, data, parent+i);
            }

            else{
                if(array.get(i) instanceof JSONObject){
                    JSONObject tempObject = (JSONObject) array.get(i);
                    flattenToMap(tempObject, data, parent);

                }else{
                    Object temp = array.get(i);
                    if(temp==null )
                        continue;
                    data.put(parent, temp);
                }
            }
        }
    }


    /**
     * Headers are the union of all row keys in first-seen order, and a missing cell becomes empty.
     * Rows {a:1,b:2} and {b:3,c:4} give "a,b,c\n1,2,\n,3,4\n". Values are written with toString
     * and are quoted only where flattenToMap already added quotes.
     */
    private String jsonListToCSV(List<Map<String, Object>> dataSet) {
        Set<String> headers = new LinkedHashSet<>();

        for (Map<String, Object> rows : dataSet) {
            headers.addAll(rows.keySet());
        }

        StringBuilder csvData = new StringBuilder(StringUtils.join(headers.toArray(), ",") + "\n");

        for (Map<String, Object> map : dataSet) {
            List<String> fields = new ArrayList<String>();
            for (String header : headers) {
                fields.add(map.get(header) == null ? "" : map.get(header).toString());
            }
            csvData.append(StringUtils.join(fields.toArray(), ",") + "\n");
        }
        return csvData.toString();
    }

    /**
     * Replaces any existing content of the file. An IOException is printed and not rethrown, so
     * the caller cannot tell whether the file was written.
     */
    public void saveToCsv(String data, String fileName) {
        FileWriter fw;
        BufferedWriter bw;
        try{
            fw = new FileWriter(fileName);
            bw = new BufferedWriter(fw);
            bw.write(data);
            bw.flush();
            bw.close();
        } catch (IOException e){
            e.printStackTrace();
        }

    }
}
