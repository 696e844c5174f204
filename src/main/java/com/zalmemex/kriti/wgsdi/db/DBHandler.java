/*
 * Manages the app's local SQLite store through SQLiteOpenHelper. The constructor fixes the file
 * name, and onCreate builds four tables the first time the database is opened. Each query method
 * then fetches a database from the helper for a single statement. Insert, update and delete close
 * the database after running, while selectQuery leaves it open so the returned cursor stays
 * readable. Table names come from PropertyKeyUtil, and error text passes through
 * CryptoUtil.encrypt before reaching the shared log4j logger.
 */
package com.zalmemex.kriti.wgsdi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.io.File;

import org.apache.log4j.Logger;

public class DBHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static String DATABASE_PATH;
    Context context;

    private static final Logger LOGGER = AccessLogger.getLogger(DBHandler.class.getName());
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();

    public DBHandler(Context context) {
        // The file name is the organization name from PropertyKeyUtil plus .db, so a value of demo
        // gives demo.db; a different organization value opens a separate database file.
        super(context, propertyKeyUtil.getOrgName(context) + ".db", null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Looks up the file at the context's database path for dbName, logs an error when it is
     * missing, and returns whether it exists.
     */
    public boolean doesDatabaseExist(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        if(!dbFile.exists()){
            LOGGER.error(cryptoUtil.encrypt("ERROR: Failed as database existence is "+dbFile.exists()));
        }
        return dbFile.exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_USER_TABLE = "";
        String CREATE_FORM_TABLE = "";
        String CREATE_FORM_DATA_TABLE = "";
        String CREATE_MOBILE_LOG_TABLE = "";

        try {
            CREATE_USER_TABLE = "CREATE TABLE " + propertyKeyUtil.getPropUserOfflineTab(context) + " (user_id INTEGER PRIMARY KEY, " +
                    "org_id INTEGER,org_name TEXT, org_status INTEGER DEFAULT 1, user_name TEXT, password TEXT," +
                    "profile_name TEXT, user_status INTEGER DEFAULT 1, imei_nm TEXT,device_name TEXT," +
                    " role TEXT DEFAULT 'm',device_id INT)";

            db.execSQL(CREATE_USER_TABLE);

            CREATE_FORM_TABLE = "CREATE TABLE " + propertyKeyUtil.getPropFormOfflineTab(context) + " (fid INTEGER PRIMARY KEY, name TEXT, " +
                    "schema TEXT,description TEXT, uid INTEGER, form_status INTEGER DEFAULT 1)";
            db.execSQL(CREATE_FORM_TABLE);

            CREATE_FORM_DATA_TABLE = "CREATE TABLE " + propertyKeyUtil.getPropFormDataOfflineTab(context) + " (id INTEGER PRIMARY KEY " +
                    "AUTOINCREMENT NOT NULL,query TEXT,image TEXT,fid INTEGER,upload_status INTEGER DEFAULT 0," +
                    "uid INTEGER)";
            db.execSQL(CREATE_FORM_DATA_TABLE);

            CREATE_MOBILE_LOG_TABLE = "CREATE TABLE " + propertyKeyUtil.getPropMobLogTab(context) +" (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                    "log_insert_query TEXT,log_upload_status INTEGER DEFAULT 0)";

            db.execSQL(CREATE_MOBILE_LOG_TABLE);
        } catch (Exception e) {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Failed by user "+UserBean.getUserName()+" of organization "+UserBean.getOrganizationName()+" from " +
                    "device "+UserBean.getImeiNum()+"."+"Exception is: "+e.getMessage()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertQuery(String table, ContentValues con) {
        SQLiteDatabase db = this.getWritableDatabase();
        long rowId = db.insert(table, null, con);
        db.close();

        return rowId;
    }

    /**
     * The caller owns the cursor and must close it, then close this helper, as DummyActivity does;
     * selectionArgs bind to ? placeholders in query.
     */
    public Cursor selectQuery(String query, String... selectionArgs) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, selectionArgs);

        return cursor;
    }

    public void updateQuery(String query)  {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
        } catch (Exception e) {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Failed due to exception: "+e.getMessage()));
        }
    }

    /**
     * Same flow as updateQuery, but an exception here is caught without logging, so a failed
     * delete returns silently.
     */
    public void deleteQuery(String query)  {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
        } catch (Exception e) { }
    }

}
