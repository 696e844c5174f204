/*
 * Converts a JSON object, or an array of flat JSON objects, into a GeoJSON FeatureCollection
 * string with one Feature per object. jsonToGeoJson parses the text and picks one of the two
 * flattenToGeoJSON overloads by the top-level type. Both overloads turn each object into a Feature
 * through buildFeature and wrap the list with createGeoJson. buildFeature puts ordinary fields
 * into properties and parses a "the_geom" text value, with an optional "SRID=4326;" prefix, into a
 * Point, LineString or Polygon geometry.
 */
package com.zalmemex.kriti.wgsdi.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Util class to convert json to geojson.
 */

public class Json2GeoJSONUtil {

    public static void main(String[] args) throws Exception {
        new Json2GeoJSONUtil();
    }

    @SuppressWarnings("unchecked")
    public String jsonToGeoJson(String data) {
        String geoJson = null;
        JSONParser parser = new JSONParser();
        Object jsonObj = null;
        JSONObject jsonObject;
        JSONArray jsonArray;

        try {
            jsonObj = parser.parse(data);
            if (jsonObj.getClass() == JSONObject.class) {
                jsonObject = (JSONObject) jsonObj;
                geoJson = flattenToGeoJSON(jsonObject);
            } else if (jsonObj.getClass() == JSONArray.class) {
                jsonArray = (JSONArray) jsonObj;
                geoJson = flattenToGeoJSON(jsonArray);
            }
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return geoJson;
    }


    @SuppressWarnings("unchecked")
    private String flattenToGeoJSON(JSONObject json) {
        JSONObject data;
        JSONArray features = new JSONArray();

        data = buildFeature(json);
        features.add(data);
        return createGeoJson(features);
    }

    @SuppressWarnings("unchecked")
    private String flattenToGeoJSON(JSONArray jsonArray) {
        JSONObject data, json;
        JSONArray features = new JSONArray();

        for (int i = 0; i < jsonArray.size(); i++) {
            json = (JSONObject) jsonArray.get(i);
            data = buildFeature(json);
            features.add(data);
        }
        return createGeoJson(features);
    }


    @SuppressWarnings("unchecked")
    private String createGeoJson(JSONArray features) {
        JSONObject geoJsonObject = new JSONObject();
        geoJsonObject.put("type", "FeatureCollection");
        geoJsonObject.put("features", features);
        return geoJsonObject.toJSONString();
    }

    @SuppressWarnings("unchecked")
    private JSONObject buildFeature(JSONObject data) {
        JSONObject feature, geometry;
        feature = new JSONObject();
        JSONObject properties = new JSONObject();
        geometry = new JSONObject();

        for (Object field : data.keySet()) {
            String keyField = field.toString();
            if (data.get(keyField) instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data.get(keyField);

                for (Object key : jsonObject.keySet()) {
                    properties.put(key.toString(), jsonObject.get(key.toString()));
                }

            } else if (data.get(keyField) instanceof JSONArray) {
                properties.put(keyField, data.get(keyField));
            } else {
                if (keyField.equalsIgnoreCase("the_geom")) {
                    String geom = String.valueOf(data.get(keyField)).replace("SRID=4326;", "");

                    // "SRID=4326;POINT(78.4867 17.3850)" first loses its prefix, then its wrapper,
                    // leaving "78.4867 17.3850"; splitting on whitespace gives coordinates
                    // [78.4867, 17.3850]. A token that is not a number throws
                    // NumberFormatException, which is not caught.
                    if (geom.contains("POINT")) {
                        geom = geom.replace("POINT(", "");
                        geom = geom.replace(")", "");
                        String[] parts = geom.split("\\s+");
                        List<Double> coordinates = new ArrayList<>();
                        for (int j = 0; j < parts.length; j++) {
                            coordinates.add(Double.parseDouble(parts[j]));
                        }
                        geometry.put("type", "Point");
                        geometry.put("coordinates", coordinates);
                    } else if (geom.contains("LINE")) {
                        geom = geom.replace("LINESTRING(", "");
                        geom = geom.replace(")", "");
                        String[] lines = geom.split("\\s*,\\s*");
                        List<List<Double>> coordinates = new ArrayList<>();
                        for (int j = 0; j < lines.length; j++) {
                            String[] points = lines[j].split("\\s+");
                            List<Double> pointcoords = new ArrayList<>();
                            for (int k = 0; k < points.length; k++) {
                                Double coord = Double.parseDouble(points[k]);
                                pointcoords.add(coord);
                            }
                            coordinates.add(pointcoords);
                        }
                        geometry.put("type", "LineString");
                        geometry.put("coordinates", coordinates);
                    } else if (geom.contains("POLYGON")) {
                        geom = geom.replace("POLYGON((", "");
                        geom = geom.replace("))", "");
                        String[] polygons = geom.split("\\s*,\\s*");
                        List<List<List<Double>>> coordinates = new ArrayList<>();
                        List<List<Double>> pointcoords = new ArrayList<>();

                        for (int j = 0; j < polygons.length; j++) {
                            String[] points = polygons[j].split("\\s+");
                            List<Double> coords = new ArrayList<>();
                            for (int k = 0; k < points.length; k++) {
                                Double coord = Double.parseDouble(points[k]);
                                coords.add(coord);
                            }
                            pointcoords.add(coords);
                        }
                        coordinates.add(pointcoords);
                        geometry.put("type", "Polygon");
                        geometry.put("coordinates", coordinates);
                    }

                } else {
                    properties.put(field.toString(), data.get(field.toString()));
                }
            }
        }
        feature.put("type", "Feature");
        feature.put("geometry", geometry);
        feature.put("properties", properties);
        return feature;
    }
}
