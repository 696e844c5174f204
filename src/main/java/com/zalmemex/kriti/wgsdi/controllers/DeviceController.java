package com.zalmemex.kriti.wgsdi.controllers;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.queryHandler.DeviceQueryHandler;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * <h1>DeviceController </h1>
 * The DeviceController java Class is used for Device information and send it
 * for further processing.
 */
public class DeviceController {

    private static DeviceQueryHandler deviceQueryHandler = new DeviceQueryHandler();

    private static JsonUtil jsonUtil = new JsonUtil();

    private static Logger LOGGER = AccessLogger.getLogger(DeviceController.class.getName());

    private static CryptoUtil cryptoUtil = new CryptoUtil();

    /**
     * This function checks if the device for which user selected is already attained
     * The function returns count
     *
     * @param context of the calling class
     * @return count of device
     */
    public int getDeviceCount(Context context) {

        String result = deviceQueryHandler.checkDevice(UserBean.getImeiNum(), context);
        List<String> statusObj = jsonUtil.jsonParser(result, context);
        boolean status = Boolean.valueOf(statusObj.get(0));
        String message = statusObj.get(1);
        int count = 0;
        if (status) {
            JSONArray countArray = (JSONArray) jsonUtil.jsonStrParser(message);
            for (int i = 0; i < countArray.size(); i++) {
                JSONObject objectArray = (JSONObject) countArray.get(i);
                count = (int) (long) objectArray.get("count");
            }
        } else {
            LOGGER.error(
                    cryptoUtil.encrypt("Failure: Failed to get device count due to response " + result));
        }
        return count;
    }

    /**
     * This function checks the number of rows for a device using UID
     * The function returns count
     *
     * @param UID     User unique user id
     * @param context of the calling class
     * @return count of device using UID
     */
    public int chkUIDInDevice(int UID, Context context) {
        String result = deviceQueryHandler.UIDInDvcCount(UID, UserBean.getImeiNum(), context);
        List<String> statusObj = jsonUtil.jsonParser(result, context);
        boolean status = Boolean.valueOf(statusObj.get(0));
        String msg = statusObj.get(1);
        int count = 0;
        if (status) {
            JSONArray countArray = (JSONArray) jsonUtil.jsonStrParser(msg);
            for (int i = 0; i < countArray.size(); i++) {
                JSONObject objectArray = (JSONObject) countArray.get(i);
                count = (int) (long) objectArray.get("count");
            }

        } else {
            LOGGER.error(cryptoUtil.encrypt(
                    "Failure: Failed to check if user exists in device due to response " + result));
        }
        return count;
    }

}
