/*
 * Keeps the local user tables used for offline login and fills the static UserBean from them.
 * saveUserDetails writes the current UserBean into the offline table, and autoLogin and
 * authentication check against it. getUserId and getUserInfo copy ids and organization data from
 * the user table back into UserBean. Most queries match only the role configured in
 * PropertyKeyUtil, and each user name or password placed inside a quoted literal passes through
 * escapeSql first.
 */
package com.zalmemex.kriti.wgsdi.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.ImeiUtil;

import org.apache.log4j.Logger;

public class UserDAO {

    private static final Logger LOGGER = AccessLogger.getLogger(UserDAO.class.getName());
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    private UserBean userBean;

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the user name if an active offline account exists for the current user, otherwise an empty string.
     */
    public String autoLogin(UserBean uBean, DBHandler dbhandler, Context context) {

        String query = "SELECT user_name FROM " + propertyKeyUtil.getPropUserOfflineTab(context) + " WHERE user_name = '"
                + escapeSql(uBean.getUserName()) + "' AND org_status = 1 AND user_status = 1 AND role = '" + propertyKeyUtil.getPropUserRole(context) + "'; ";
        Cursor cursor = dbhandler.selectQuery(query);
        String userName = "";
        if (cursor.moveToNext()) {
            userName = cursor.getString(cursor.getColumnIndex("user_name"));
        }
        cursor.close();
        return userName;
    }

    /**
     * Reads the name and password from the static UserBean, not from uBean; the password is bound
     * to the ? placeholder in the same String.valueOf form saveUserDetails stores, so the two must
     * stay in step. Any matching row means success.
     */
    public boolean authentication(UserBean uBean, DBHandler dbhandler, Context context) {
        String queryLoginOffline = "SELECT org_name, profile_name, user_id, org_id FROM " + propertyKeyUtil.getPropUserOfflineTab(context) + " WHERE user_name = '"
                + escapeSql(UserBean.getUserName()) + "' AND password = ? AND org_status = 1 AND user_status = 1 AND role = '" + propertyKeyUtil.getPropUserRole(context) + "'; ";
        // The logged text shows the placeholder, not the password.
        Log.i("query_loginOffline", queryLoginOffline);
        Cursor cursor = dbhandler.selectQuery(queryLoginOffline, String.valueOf(UserBean.getPassword()));
        int cursorCount = cursor.getCount();
        cursor.close();
         return cursorCount > 0;
    }

    /**
     * Lists user_name from every row of the offline table whatever the role; the moveToFirst check
     * keeps an empty table from being read and yields a zero-length array.
     */
    public String[] getEmails(DBHandler dbHandler, Context context) {
        String getEmail = "SELECT * FROM " + propertyKeyUtil.getPropUserOfflineTab(context);
        Cursor cursor = dbHandler.selectQuery(getEmail);
        String array[] = new String[cursor.getCount()];
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                array[i] = cursor.getString(cursor.getColumnIndex("user_name"));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return array;
    }

    /**
     * Takes every value from the static UserBean and the device, not from uBean; only a row id
     * above 0 counts as saved, otherwise an encrypted error is logged.
     */
    public boolean saveUserDetails(UserBean uBean, DBHandler dbHandler, Context context) {
        ContentValues userInsert = new ContentValues();
        userInsert.put("user_id", UserBean.getUserID());
        userInsert.put("org_id", UserBean.getOrganizationID());
        userInsert.put("org_name", UserBean.getOrganizationName());
        userInsert.put("org_status", UserBean.organizationStatus);
        userInsert.put("user_name", UserBean.getUserName());
        // as text, as authentication and getUserInfo compare it ('null' while no password is set)
        userInsert.put("password", String.valueOf(UserBean.getPassword()));
        userInsert.put("profile_name", UserBean.getUserProfileName());
        userInsert.put("user_status", UserBean.userStatus);
        userInsert.put("imei_nm", UserBean.getImeiNum());
        userInsert.put("device_name", ImeiUtil.getDeviceName());
        userInsert.put("role", propertyKeyUtil.getPropUserRole(context));
        userInsert.put("device_id", UserBean.getDeviceID());
        long rowId = dbHandler.insertQuery(propertyKeyUtil.getPropUserOfflineTab(context), userInsert);
        if (rowId > 0)
            return true;
        else {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed by user " + UserBean.getUserName() + " of organization " + UserBean.getOrganizationName() + " from device " + UserBean.getImeiNum() + ".ERROR: saving users to Local DataBase failed"));
            return false;
        }
    }

    /**
     * Reads the user table rather than the offline one; column 0 is user_name because it is the
     * only column selected.
     */
    public String[] getUserNames(DBHandler dbHandler, Context context) {
        String query = "SELECT user_name FROM " + propertyKeyUtil.getPropUserTab(context) + " WHERE role = '" + propertyKeyUtil.getPropUserRole(context) + "'; ";
        Cursor cursor = dbHandler.selectQuery(query);
        int total = cursor.getCount();
        String[] emails = new String[total];
        if (total > 0) {
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    String email = cursor.getString(0);
                    emails[i] = email;
                    i++;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return emails;
    }

    /**
     * Returns the first matching password, or an empty string when none matches.
     */
    public String getPasswords(DBHandler dbHandler, String userName, Context context) {
        String query = "SELECT password FROM " + propertyKeyUtil.getPropUserTab(context) + " WHERE user_name = '" + escapeSql(userName) + "' AND role = '" + propertyKeyUtil.getPropUserRole(context) + "'; ";
        Cursor cursor = dbHandler.selectQuery(query);
        String password = "";
        if (cursor.moveToFirst()) {
            password = cursor.getString(0);
        }
        cursor.close();
        return password;
    }

    /**
     * Leaves the UserBean user id unchanged when no row matches.
     */
    public void getUserId(DBHandler dbHandler, UserBean uBean, Context context) {
        String op_query = "SELECT user_id FROM " + propertyKeyUtil.getPropUserTab(context) + " WHERE role = '" + propertyKeyUtil.getPropUserRole(context) + "' AND user_name = '" + escapeSql(UserBean.getUserName()) + "'; ";
        Cursor cursor = dbHandler.selectQuery(op_query);
        if (cursor.moveToFirst()) {
            UserBean.setUserID(cursor.getInt(0));
        }
        cursor.close();
    }

    /**
     * Results go only into UserBean, taken from the first row matching role, name and password;
     * the returned string is always null, and when nothing matches UserBean stays as it was and an
     * encrypted error is logged.
     */
    public String getUserInfo(DBHandler dbHandler, Context context) {
        String op_query = "SELECT * FROM " + propertyKeyUtil.getPropUserTab(context) + " WHERE role = '" + propertyKeyUtil.getPropUserRole(context) + "' AND user_name = '" + escapeSql(UserBean.getUserName())
                + "' AND password = '" + escapeSql(UserBean.getPassword()) + "'; ";
        Cursor cursor = dbHandler.selectQuery(op_query);
        if (cursor.moveToFirst()) {
            UserBean.setOrganizationName(cursor.getString(cursor.getColumnIndex("org_name")));
            UserBean.setDeviceID(cursor.getInt(cursor.getColumnIndex("device_id")));
            UserBean.setUserID(cursor.getInt(cursor.getColumnIndex("user_id")));
        } else {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Can't get user details from local database on device " + UserBean.getImeiNum()));
        }
        cursor.close();
        return null;
    }
}
