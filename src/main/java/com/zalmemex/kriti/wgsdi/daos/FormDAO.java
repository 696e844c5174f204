/*
 * Builds and reads rows of the local offline form tables through DBHandler, with table names
 * looked up per Context by PropertyKeyUtil. saveFormInfo shapes a form row whose keys getUserForms
 * reads back, and getUserForms and getForms read the form table. saveFormData queues an insert
 * statement together with a media path and upload status, which getRecords later selects for the
 * current user.
 */
package com.zalmemex.kriti.wgsdi.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmemex.kriti.wgsdi.beans.FormBean;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FormDAO {

    private static final Logger LOGGER = AccessLogger.getLogger(FormDAO.class.getName());
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    public SQLiteDatabase sqLiteDatabase;
    Context fcontext;

    public FormDAO() {
    }

    public FormDAO(Context fcontext) {
        this.fcontext = fcontext;
    }

    /**
     * Nothing touches the database here; the caller inserts the returned values, whose keys are
     * the column names the readers expect.
     */
    public ContentValues saveFormInfo(int fid, String name, String schema, String description, int uid, int form_status) {
        ContentValues formValues = new ContentValues();
        formValues.put("fid", fid);
        formValues.put("name", name);
        formValues.put("schema", schema);
        formValues.put("description", description);
        formValues.put("uid", uid);
        formValues.put("form_status", form_status);
        return formValues;
    }

    /**
     * Reads every row of the form table with no user filter and returns an empty list when the
     * table is empty; if reading fails, the error is logged encrypted and the forms collected so
     * far are returned.
     */
    public List<FormBean> getUserForms(DBHandler dbHandler, Context context) {
        List<FormBean> formBeanList = new ArrayList<>();
        formBeanList.clear();
        String query = "SELECT * FROM " + propertyKeyUtil.getPropFormOfflineTab(context);
        Cursor cursor = dbHandler.selectQuery(query);
        try {
            while (cursor.moveToNext()) {
                FormBean formBean = new FormBean();
                formBean.setFormId(cursor.getInt(cursor.getColumnIndex("fid")));
                formBean.setFormName(cursor.getString(cursor.getColumnIndex("name")));
                formBean.setFormDescription(cursor.getString(cursor.getColumnIndex("description")));
                formBean.setFormSchema(cursor.getString(cursor.getColumnIndex("schema")));
                formBeanList.add(formBean);
            }
            cursor.close();
        } catch (Exception e) {
            LOGGER.error(cryptoUtil.encrypt("Failed due to exception: " + e.getMessage()));
        }
        return formBeanList;
    }

    /**
     * The caller's column list and value list must line up and hold ready-made SQL literals,
     * because they are joined in as given after fid and DEFAULT; tabName "t", columns "a,b" and
     * values "'x',2" give INSERT INTO "t" (fid,a,b) VALUES (DEFAULT,'x',2);.
     */
    public String saveFormDataAsQuery(String tabName, String inqueryString, String valueInString) {
        return "INSERT INTO" + " \"" + tabName + "\" (fid" + "," + inqueryString + ") VALUES (DEFAULT,"
                + (valueInString) + ");";
    }

    /**
     * Stores the statement text rather than its values, so getRecords can select it later by
     * upload status; a row id of -1 is taken as a failed insert and logged.
     */
    public long saveFormData(DBHandler dbHandler, String insertquery, String mediaPath, int fid, int uploadstatus, int uid, Context context) {
        System.out.println(insertquery + "/" + fid + "/" + uploadstatus + "/" + uid + "/" + mediaPath);
        ContentValues recordValues = new ContentValues();
        recordValues.put("query", insertquery);
        recordValues.put("image", mediaPath);
        recordValues.put("fid", fid);
        recordValues.put("upload_status", uploadstatus);
        recordValues.put("uid", uid);
        long rowId = dbHandler.insertQuery(propertyKeyUtil.getPropFormDataOfflineTab(context), recordValues);
        if (rowId == -1) {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Failed to save form data to local DB on device: " + UserBean.getImeiNum()));
        }
        return rowId;
    }

    /**
     * The cursor is returned open, so the caller must close it; only rows of the user currently
     * held in UserBean are matched.
     */
    public Cursor getRecords(DBHandler dbHandler, int upload_status, Context context) {
        String query = "SELECT * FROM " + propertyKeyUtil.getPropFormDataOfflineTab(context) + " WHERE upload_status = " + upload_status + " AND uid = " + UserBean.getUserID() + ";";
        return dbHandler.selectQuery(query);
    }

    /**
     * Names come back in cursor order, with duplicates kept.
     */
    public ArrayList<String> getForms(DBHandler dbHandler, Context context) {
        ArrayList<String> formnames = new ArrayList<>();
        String query = "SELECT name FROM " + propertyKeyUtil.getPropFormOfflineTab(context);
        Cursor cursor = dbHandler.selectQuery(query);
        while (cursor.moveToNext()) {
            formnames.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return formnames;
    }
}
