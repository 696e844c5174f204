package com.zalmemex.kriti.wgsdi.controllers;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.queryHandler.UserQueryHandler;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * <h1>UserController </h1>
 * The UserController java Class is used for user information and send it
 * for further processing.
 */
public class UserController {
    private static Logger LOGGER = AccessLogger.getLogger(UserController.class.getName());

    private static UserQueryHandler userQueryHandler = new UserQueryHandler();

    private static JsonUtil jsonUtil = new JsonUtil();

    private static CryptoUtil cryptoUtil = new CryptoUtil();

    /**
     * This function checks if the email selected by user is already present
     * The function returns count
     *
     * @param email   User email
     * @param context of the calling class
     * @return count of email
     */
    public int getEmailCount(String email, Context context) {

        int count = 0;
        String result = userQueryHandler.checkUser(email, context);
        List<String> resultObj = jsonUtil.jsonParser(result, context);
        Boolean status = Boolean.parseBoolean(resultObj.get(0));
        String msg = resultObj.get(1);
        if (status) {
            JSONArray countArray = (JSONArray) jsonUtil.jsonStrParser(msg);
            for (int i = 0; i < countArray.size(); i++) {
                JSONObject objectArray = (JSONObject) countArray.get(i);
                count = (int) (long) objectArray.get("count");
            }
        } else {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Status Failed due to " + msg));
        }
        return count;
    }

    /**
     * This function checks if the email selected by user is already present with organization
     * The function returns count
     *
     * @param email   User email
     * @param context of the calling class
     * @return count of email
     */
    public int getEmailAndOrgCount(String email, Context context) {

        int count = 0;
        String result = userQueryHandler.checkUserAndOrg(email, context);
        List<String> resultObj = jsonUtil.jsonParser(result, context);
        Boolean status = Boolean.parseBoolean(resultObj.get(0));
        String msg = resultObj.get(1);
        if (status) {
            JSONArray countArray = (JSONArray) jsonUtil.jsonStrParser(msg);
            for (int i = 0; i < countArray.size(); i++) {
                JSONObject objectArray = (JSONObject) countArray.get(i);
                count = (int) (long) objectArray.get("count");
            }
        } else {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Status Failed due to " + msg));
        }
        return count;
    }

    /**
     * This function registers the user and stores the returned user ID
     *
     * @param firstName User first name
     * @param lastName  User last name
     * @param userName  User email
     * @param context   of the calling class
     * @return user ID, or 0 on failure
     */
    public int regAndGetUserID(String firstName, String lastName, String userName, Context context) {
        int userID = 0;
        String result = userQueryHandler.regUser(firstName, lastName, userName, context);
        List<String> list = jsonUtil.jsonParser(result, context);
        Boolean status = Boolean.valueOf(list.get(0));
        String msg = list.get(1);
        if (status) {
            JSONObject jsonObject = jsonUtil.jsonStrToJsonObj(msg);
            userID = Integer.parseInt(jsonObject.get("user_id").toString());
            UserBean.setUserID(userID);
        } else {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to response" + msg));
        }
        return userID;
    }

    /**
     * This function gets the user ID for the given user name
     *
     * @param userName User name
     * @param context  of the calling class
     * @return userId
     */
    public int getUserID(String userName, Context context) {
        int userID = 0;
        String result = userQueryHandler.getUserID(userName, context);
        List<String> statusObj = jsonUtil.jsonParser(result, context);
        boolean status = Boolean.valueOf(statusObj.get(0));
        String message = statusObj.get(1);
        if (status) {
            JSONArray formsArray = (JSONArray) jsonUtil.jsonStrParser(message);
            for (int i = 0; i < formsArray.size(); i++) {
                JSONObject objectArray = (JSONObject) formsArray.get(i);
                userID = (int) (long) objectArray.get("user_id");
            }
        } else {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to response" + message));
        }
        return userID;
    }

}
