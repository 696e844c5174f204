/*
 * Builds SQL against the device table and sends it through one shared WebServiceRequest, returning
 * the raw response string. The table name, organization id, date format and endpoint keys are read
 * from PropertyKeyUtil on each call, so every query depends on the Context passed in. Lookups go
 * to the select endpoint key, while the insert and the update go to the exec-update key. Each
 * method logs an encrypted error when the response contains "Failure: " or "Failed: ", yet returns
 * the response unchanged, so callers must check it themselves.
 */
package com.zalmemex.kriti.wgsdi.queryHandler;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.clients.WebServiceRequest;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.DateUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.ImeiUtil;

import org.apache.log4j.Logger;

public class DeviceQueryHandler {

    private static CryptoUtil cryptoUtil = new CryptoUtil();
    private static DateUtil dateUtil = new DateUtil();
    private static WebServiceRequest webServiceRequest = new WebServiceRequest();
    private static Logger LOGGER = AccessLogger.getLogger(DeviceQueryHandler.class.getName());
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();

    /**
     * Query to check whether the device id already exists in the device
     * table.
     *
     * @param imeiNum
     * @param context
     * @return
     */
    public String checkDevice(String imeiNum, Context context) {

        // The IMEI is placed unquoted, so it is compared to imei_nm as a bare value. The single
        // count row is wrapped into JSON, for example [{"count":1}] in column device_check when
        // one device row has this IMEI.
        String checkImeiQry = "SELECT array_to_json(array_agg(row_to_json(row))) " +
                "AS device_check " +
                "FROM (SELECT count(imei_nm) from "+ propertyKeyUtil.getPropDeviceTab(context)+" where imei_nm = " + imeiNum + ")ROW;";


        String qsSelect = propertyKeyUtil.getPropQSSelect(context);

        // The IMEI sent with the request is UserBean's static value, not the imeiNum argument.
        String checkImeiRegResp = webServiceRequest.wsRequest(checkImeiQry, false, UserBean.getImeiNum(), qsSelect,context);

        // "Failure: " is tested first, so a response holding both markers is logged once, with the
        // first message.
        if (checkImeiRegResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to " + checkImeiRegResp));
        } else if (checkImeiRegResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failed: Problem with WebService. ERROR: " + checkImeiRegResp));
        }

        return checkImeiRegResp;
    }


    /**
     * Query to register the current device for the given user.
     *
     * @param userID
     * @param context
     */
    public String regDevice(int userID, Context context) {


        // The user id goes into an array literal such as '{7}', so user_id starts with one
        // element. The device name, used for both name and description, and the date in the server
        // format sit inside $$...$$, so single quotes in them do not end the literal.
        String regImeiQry = "INSERT INTO "+ propertyKeyUtil.getPropDeviceTab(context)+" (id, organization_id, user_id, imei_nm," +
                "name,description,added_date) " +
                "VALUES (default," + propertyKeyUtil.getOrgID(context) + ", '{" + userID + "}', " + UserBean.getImeiNum()
                + ", $$"
                + ImeiUtil.getDeviceName() + "$$,"
                + "$$" + ImeiUtil.getDeviceName()
                + "$$,"
                + "$$" + dateUtil.getCurrentDate(propertyKeyUtil.getDateFormatServer(context)) + "$$);";

        String qsExecUpdate = propertyKeyUtil.getPropQSExecUpdate(context);

        String regImeiRegResp = webServiceRequest.wsRequest(regImeiQry, false, UserBean.getImeiNum(), qsExecUpdate,context);

        if (regImeiRegResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to " + regImeiRegResp));
        } else if (regImeiRegResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Problem with WebService. ERROR: " + regImeiRegResp));
        }
        return regImeiRegResp;
    }


    /**
     * Query to add/update user in an existing device
     *
     * @param userID
     * @param context
     * @return
     */
    public String updateUserToDevice(int userID, Context context) {

        // array_append does not skip ids already present, so running this twice for user 7 turns
        // {3} into {3,7,7}; UIDInDvcCount tells whether the id is already there.
        String updateUserQry = "UPDATE "+ propertyKeyUtil.getPropDeviceTab(context)+" SET user_id = array_append(user_id, " + userID + ") where imei_nm = " +
                UserBean.getImeiNum() + ";";

        String qsExecUpdate = propertyKeyUtil.getPropQSExecUpdate(context);

        String updateUserResp = webServiceRequest.wsRequest(updateUserQry, false, UserBean.getImeiNum(), qsExecUpdate,context);

        if (updateUserResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to " + updateUserResp));
        } else if (updateUserResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Problem with WebService. ERROR: " + updateUserResp));
        }

        return updateUserResp;
    }


    /**
     * Query to check if user id does not exist in an already registered device
     *
     * @param userID
     * @param imeiNum
     * @param context
     * @return
     */
    public String UIDInDvcCount(int userID, String imeiNum, Context context) {

        // The count is 0 both when the device row exists without this user and when no row has
        // this IMEI, so checkDevice is needed to tell the two cases apart.
        String UIDInDvcCntQry = "SELECT array_to_json(array_agg(row_to_json(row))) " +
                "AS uidindvc_check " +
                "FROM (SELECT count(imei_nm) from "+ propertyKeyUtil.getPropDeviceTab(context)+" " +
                "WHERE imei_nm = " + imeiNum + " AND " + userID + " = ANY(user_id))ROW;";

        String qsSelect = propertyKeyUtil.getPropQSSelect(context);

        String UIDInDvcCntResp = webServiceRequest.wsRequest(UIDInDvcCntQry, false, UserBean.getImeiNum(), qsSelect,context);

        if (UIDInDvcCntResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to " + UIDInDvcCntResp));
        } else if (UIDInDvcCntResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failed: Problem with WebService. ERROR: " + UIDInDvcCntResp));
        }

        return UIDInDvcCntResp;
    }

}
