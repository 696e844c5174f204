package com.zalmemex.kriti.wgsdi.utils;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.beans.WSRequestBean;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Builds the JSON bodies of the web service requests and reads their answers.
 */
public class JsonUtil {

    /**
     * Reads a web service answer {"status": .., "message": ..} as [status, message]. An answer that
     * is not such JSON, such as "Failed: To connect", gives ["false", the answer].
     */
    public List<String> jsonParser(String response, Context context) {
        List<String> result = new ArrayList<>();
        Object parsed = jsonStrParser(response);
        if (parsed instanceof JSONObject && ((JSONObject) parsed).containsKey("status")) {
            JSONObject answer = (JSONObject) parsed;
            result.add(String.valueOf(answer.get("status")));
            result.add(String.valueOf(answer.get("message")));
        } else {
            result.add("false");
            result.add(response);
        }
        return result;
    }

    /**
     * Parses JSON text into a JSONObject, JSONArray or value; null when it is not JSON.
     */
    public Object jsonStrParser(String json) {
        try {
            return new JSONParser().parse(json);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    public JSONObject jsonStrToJsonObj(String json) {
        return (JSONObject) jsonStrParser(json);
    }

    @SuppressWarnings("unchecked")
    public JSONObject createWSJSON(WSRequestBean wsRequestBean) {
        JSONObject json = new JSONObject();
        json.put("query", wsRequestBean.getQuery());
        json.put("imageDataString", wsRequestBean.getImageDataString());
        json.put("isEncrypted", wsRequestBean.isEncrypted());
        json.put("requestedAddress", wsRequestBean.getRequestedAddress());
        json.put("dbId", wsRequestBean.getDbId());
        return json;
    }

    @SuppressWarnings("unchecked")
    public String createWSJSON(String query, boolean isEncrypted, String requestedAddress) {
        JSONObject json = new JSONObject();
        json.put("query", query);
        json.put("isEncrypted", isEncrypted);
        json.put("requestedAddress", requestedAddress);
        return json.toJSONString();
    }

    @SuppressWarnings("unchecked")
    public String createWSJSON(String query, String imageDataString, boolean isEncrypted, String dbId) {
        JSONObject json = new JSONObject();
        json.put("query", query);
        json.put("imageDataString", imageDataString);
        json.put("isEncrypted", isEncrypted);
        json.put("dbId", dbId);
        return json.toJSONString();
    }
}
