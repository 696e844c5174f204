/*
 * Turns the server's list of forms for a user into ContentValues rows for local storage.
 * FormQueryHandler fetches the response, and JsonUtil splits it into a status flag and a message.
 * On success, each element of the message's JSON array is handed to FormDAO.saveFormInfo. On
 * failure, an encrypted error is logged instead.
 */
package com.zalmemex.kriti.wgsdi.controllers;

import android.content.ContentValues;
import android.content.Context;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.daos.FormDAO;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.queryHandler.FormQueryHandler;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FormController {

    private static final Logger LOGGER = AccessLogger.getLogger(FormController.class.getName());
    private static FormQueryHandler formQueryHandler = new FormQueryHandler();
    private static JsonUtil jsonUtil = new JsonUtil();
    private static FormDAO formDAO = new FormDAO();
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();

    /**
     * Returns one ContentValues per form on success and a zero-length array on failure, never
     * null; a response listing three forms gives an array of three.
     */
    public ContentValues[] getUserForms(UserBean userBean, Context context) {
        ContentValues[] contentValues = new ContentValues[0];
        String result = formQueryHandler.getUserForms(userBean, context);
        // Index 0 of the parsed list is read as the status text and index 1 as the message, and
        // Boolean.valueOf gives true only for the text "true" in any letter case.
        List<String> statusObj = jsonUtil.jsonParser(result, context);
        boolean status = Boolean.valueOf(statusObj.get(0));
        String message = statusObj.get(1);
        if (status) {
            JSONArray formsArray = (JSONArray) jsonUtil.jsonStrParser(message);
            contentValues = new ContentValues[formsArray.size()];
            for (int i = 0; i < formsArray.size(); i++) {
                JSONObject objectArray = (JSONObject) formsArray.get(i);
                // json-simple parses JSON integers as Long, hence the cast through long; every
                // element needs id, name, schema and description, since a missing key makes the
                // unboxing or toString throw.
                int fid = (int) (long) objectArray.get("id");
                String name = objectArray.get("name").toString();
                String schema = objectArray.get("schema").toString();
                String description = objectArray.get("description").toString();
                // Only builds the values; the owner and a form_status of 1 come from the static
                // UserBean, not from the userBean argument.
                contentValues[i] = formDAO.saveFormInfo(fid, name, schema, description, UserBean.getUserID(), 1);
            }
        } else {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed by user " + UserBean.getUserName() + " of organization " + UserBean.getOrganizationName() + " from device " + UserBean.getImeiNum() + " .Response is: " + result));
        }

        return contentValues;
    }

}
