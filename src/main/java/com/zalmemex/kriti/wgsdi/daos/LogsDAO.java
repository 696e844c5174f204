/*
 * Queues mobile access log entries in a local table as ready-made INSERT statement text with an
 * upload status, and reads them back by that status.
 */
package com.zalmemex.kriti.wgsdi.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import org.apache.log4j.Logger;

public class LogsDAO {

    private static final Logger LOGGER = AccessLogger.getLogger(LogsDAO.class.getName());
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();

    public boolean saveLogsOffline(DBHandler dbHandler, int userId, String type, String message, String date, int deviceId, int status, Context context) {
        // Type, message, date and device id are wrapped in $$ delimiters so they form
        // dollar-quoted literals in the stored statement, and id is left to DEFAULT; the statement
        // is only stored here, not run.
        String logInsertQuery = "INSERT INTO " + propertyKeyUtil.getPropMobLogTab(context) + " (id,user_id,type,message,date,device_id) VALUES (DEFAULT," + userId + ",$$" + type + "$$,$$" + message + "$$,$$" + date + "$$,$$" + deviceId + "$$);";
        ContentValues logValues = new ContentValues();
        logValues.put("log_insert_query", logInsertQuery);
        logValues.put("log_upload_status", status);
        // The local row holds just the statement and its status; any row id other than -1 counts
        // as saved.
        long rowId = dbHandler.insertQuery(propertyKeyUtil.getPropMobLogTab(context), logValues);
        if (rowId != -1)
            return true;
        else {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Saving MAL to Local DB failed on device " + UserBean.getImeiNum()));
            return false;
        }
    }

    /**
     * Returns the cursor open; the caller must close it.
     */
    public Cursor getMALData(DBHandler dbHandler, int upload_status, Context context) {
        String selectQuery = "SELECT * FROM " + propertyKeyUtil.getPropMobLogTab(context) + " WHERE log_upload_status =" + upload_status + ";";
        Cursor cursor = dbHandler.selectQuery(selectQuery);
        int cursorCount = cursor.getCount();
        return cursor;
    }
}
