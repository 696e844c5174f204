/*
 * Builds SQL for user authentication, lookup and self-registration, sends it through one shared
 * WebServiceRequest, and returns the raw response string. User-supplied names pass through
 * escapeSqlLiteral before going into single-quoted literals, while the IMEI, organization id, role
 * and table names from PropertyKeyUtil are concatenated as they are. SELECT queries use the select
 * endpoint key and the INSERT uses the insert-return key. Every method but getDeviceId logs an
 * encrypted error when the response contains "Failure: " or "Failed: "; none alters the response.
 */
package com.zalmemex.kriti.wgsdi.queryHandler;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.clients.WebServiceRequest;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import org.apache.log4j.Logger;

public class UserQueryHandler {
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static WebServiceRequest webServiceRequest = new WebServiceRequest();
    private static Logger LOGGER = AccessLogger.getLogger(UserQueryHandler.class.getName());

    /**
     * Escapes single quotes so the value can be placed inside a SQL string literal.
     *
     * @param value
     * @return
     */
    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil and stays one literal inside '...'.
        // A null returns null, which string concatenation then writes as the text null between the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Query to get user details of an already registered user on
     * a specific device.
     *
     * @param userBean
     * @param context
     * @return
     */
    public String authentication(UserBean userBean, Context context) {


        // Innermost, the device row for the static IMEI supplies its user_id array and device_id.
        // The middle select keeps users with this user name whose id is in that array and whose
        // role array contains 'm'. The outer select keeps organizations listed in the user's
        // organization_id and requires the configured organization id to be there too. The user
        // name comes from UserBean's static getter, not the userBean argument. profile_name is
        // null if either name part is null, since || yields null, and no match leaves the
        // authentication column null.
        String getAuthQry = "SELECT array_to_json(array_agg(row_to_json(ROW))) AS authentication FROM " +
                "(SELECT o.id AS org_id, o.name AS org_name," +
                "o.status AS org_status," +
                "u.user_id, " +
                "u.device_id," +
                "u.role, u.status AS user_status, u.profile_name, u.password_flag FROM " + propertyKeyUtil.getPropOrgTab(context) + " o," +
                "(SELECT organization_id, id AS user_id, device_id, role, status, first_name||' '||last_name AS profile_name, " +
                "password_flag FROM " + propertyKeyUtil.getPropUserTab(context) + " u," +
                "(SELECT user_id, id as device_id FROM " + propertyKeyUtil.getPropDeviceTab(context) + " WHERE imei_nm = " +
                UserBean.getImeiNum() + ") as d WHERE user_name = '" + escapeSqlLiteral(UserBean.getUserName()) + "' AND u.id = ANY(d.user_id) AND 'm' = ANY(u.role)) AS u" +
                " WHERE " + propertyKeyUtil.getOrgID(context) + " = ANY(u.organization_id) and o.id=any(u.organization_id)) as row";

        String qsSelect = propertyKeyUtil.getPropQSSelect(context);

        String getAuthResp = webServiceRequest.wsRequest(getAuthQry, false, UserBean.getImeiNum(), qsSelect, context);

        if (getAuthResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed to get response from web services. Response: " + getAuthResp));
        } else if (getAuthResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failed: Failed due to response: " + getAuthResp));
        }

        return getAuthResp;
    }


    /**
     * Query to get deviceId by IMEI No.
     *
     * @param usrBean
     * @param context
     * @return
     */
    public String getDeviceId(UserBean usrBean, Context context) {

        // The result column is aliased with the form table property name, so callers read device
        // ids under that key; an IMEI with no device row gives null.
        String deviceIdQry = "SELECT array_to_json(array_agg(row_to_json(row))) " +
                "AS " + propertyKeyUtil.getPropFormTab(context) + " " +
                "FROM " +
                "(SELECT id as device_id " +
                "FROM " + propertyKeyUtil.getPropDeviceTab(context) + " WHERE imei_nm = " + UserBean.getImeiNum() + ")" +
                "row;";

        String qsSelect = propertyKeyUtil.getPropQSSelect(context);

        String deviceIdResp = webServiceRequest.wsRequest(deviceIdQry, false, UserBean.getImeiNum(), qsSelect, context);

        if (deviceIdResp.contains("Failed: ")) {
        } else if (deviceIdResp.contains("Failure: ")) {
        }

        return deviceIdResp;
    }


    /**
     * Query to check user is already registered or
     * not by e-mail id (user_name)
     *
     * @param uName
     * @param context
     * @return
     */
    public String checkUser(String uName, Context context) {

        // Counts the user name across all organizations, returned like [{"count":1}] under
        // mail_check; checkUserAndOrg limits the same count to the configured organization.
        String checkMailId = "SELECT array_to_json(array_agg(row_to_json(row)))" +
                " AS mail_check FROM " +
                "(select count(user_name) as count from " + propertyKeyUtil.getPropUserTab(context) + " where " +
                "user_name=" + "'" + escapeSqlLiteral(uName) + "'" + ")" +
                "ROW;";

        String qsSelect = propertyKeyUtil.getPropQSSelect(context);

        String getMailCheck = webServiceRequest.wsRequest(checkMailId, false, UserBean.getImeiNum(), qsSelect, context);

        if (getMailCheck.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed to get response from web services. Response " + getMailCheck));
        } else if (getMailCheck.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failed: Failed to get response from web services. Response " + getMailCheck));
        }

        return getMailCheck;
    }


    /**
     * Query to check user is already registered or
     * not by e-mail id (user_name) for particular organization
     *
     * @param uName
     * @param context
     * @return
     */
    public String checkUserAndOrg(String uName, Context context) {

        // A user registered only in another organization counts 0 here while checkUser counts 1,
        // because the configured org id must appear in organization_id.
        String checkMailId = "SELECT array_to_json(array_agg(row_to_json(row)))" +
                " AS mail_check FROM " +
                "(select count(user_name) as count from " + propertyKeyUtil.getPropUserTab(context) + " where " +
                "user_name=" + "'" + escapeSqlLiteral(uName) + "' and " + propertyKeyUtil.getOrgID(context) + " = any(organization_id))" +
                "ROW;";

        String qsSelect = propertyKeyUtil.getPropQSSelect(context);

        String getMailCheck = webServiceRequest.wsRequest(checkMailId, false, UserBean.getImeiNum(), qsSelect, context);

        if (getMailCheck.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed to get response from web services. Response " + getMailCheck));
        } else if (getMailCheck.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failed: Failed to get response from web services. Response " + getMailCheck));
        }

        return getMailCheck;
    }


    /**
     * Query to auto register a new user.
     *
     * @param firstName
     * @param lastName
     * @param userName
     * @param context
     * @return
     */
    public String regUser(String firstName, String lastName, String userName,
                          Context context) {

        // The organization id and the role property go into array literals inside $$...$$, so org
        // 5 becomes {5}. userName fills both user_name and email, and status is set to 't'.
        // RETURNING sends back the new id as user_id, so this statement goes to the insert-return
        // endpoint key rather than exec-update.
        String userRegistration = "INSERT INTO " + propertyKeyUtil.getPropUserTab(context) + " (id, organization_id, user_name, " +
                "first_name,last_name, email,role,status) " +
                "VALUES (DEFAULT, $${" + propertyKeyUtil.getOrgID(context) + "}$$," +
                "'" + escapeSqlLiteral(userName) + "'," +
                "'" + escapeSqlLiteral(firstName) + "'," +
                "'" + escapeSqlLiteral(lastName) + "'," +
                "'" + escapeSqlLiteral(userName) + "'," +
                "$${" + propertyKeyUtil.getPropUserRole(context) + "}$$,'t') " +
                "RETURNING id as user_id;";

        String qsInsertReturn = propertyKeyUtil.getPropQSInsertReturn(context);

        String userResp = webServiceRequest.wsRequest(userRegistration, false, UserBean.getImeiNum(), qsInsertReturn, context);

        if (userResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed to get response from web services. Response: " + userResp));
        } else if (userResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failed: Failed due to response: " + userResp));
        }

        return userResp;
    }


    /**
     * Query to get the user id by user name for the organization.
     *
     * @param userName
     * @param context
     * @return
     */
    public String getUserID(String userName, Context context) {

        // Every matching user adds one {"user_id":n} entry; with no match array_agg gives NULL, so
        // the user_id column is null.
        String userId = "SELECT array_to_json(array_agg(row_to_json(row))) " +
                "AS user_id FROM (select id as user_id from " + propertyKeyUtil.getPropUserTab(context)
                + " where user_name = '" + escapeSqlLiteral(userName) + "' and " + propertyKeyUtil.getOrgID(context) + " = any(organization_id)" +
                ")ROW;";

        String qsSelect = propertyKeyUtil.getPropQSSelect(context);

        String userIdResp = webServiceRequest.wsRequest(userId, false, UserBean.getImeiNum(), qsSelect, context);

        if (userIdResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed to get response from web services. Response: " + userIdResp));
        } else if (userIdResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failed: Failed due to response: " + userIdResp));
        }

        return userIdResp;
    }

}
