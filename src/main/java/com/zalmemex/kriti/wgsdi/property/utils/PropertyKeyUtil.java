/*
 * Gives each configuration value a named getter. Every public method pairs one fixed key with a
 * group-specific private helper, which asks the shared PropertySupport for that key in the
 * matching asset property file. For example, getOrgName passes "org.name" to propOrgDetails, which
 * reads it from org_details.properties. Results are plain strings, so a missing key yields null
 * and a read failure yields the "Failure: Reason Being" text built by PropertyFileUtil.
 */
package com.zalmemex.kriti.wgsdi.property.utils;

import android.content.Context;

public class PropertyKeyUtil {

    /**
     * Shared by all instances; every getter below goes through it, so every lookup reopens the
     * asset file.
     */
    private static PropertySupport propertySupport = new PropertySupport();
    /**
     * Keys inside kriti_ws.properties, read through getKritiWSProp.
     */
    private static final String WS_QS_SELECT = "qs.select";
    private static final String WS_QS_CREATE = "qs.create";
    private static final String WS_QS_EXE_UPDATE = "qs.executeUpdate";
    private static final String WS_QS_INSERT_RTRN = "qs.insert.return";
    private static final String WS_QS_PS_SELECT = "qs.ps.select";
    private static final String WS_QS_PS_UPDATE = "qs.ps.update";
    /**
     * Keys inside date_format.properties, read through getPropDateFormat.
     */
    private static final String DATE_FORMAT_SERVER = "db.log";
    private static final String DATE_FORMAT_FILE_NAMES = "timestamp.media.filename";
    private static final String CURRENT_DATE = "current";
    /**
     * Key inside roles.properties, read through getUserRole.
     */
    private static final String USER_ROLE = "mobile";
    /**
     * Keys inside db_tables.properties, read through getDBTables.
     */
    private static final String ORG_TAB = "organization";
    private static final String USER_TAB = "users";
    private static final String FORM_TAB = "form";
    private static final String DEVIC_TAB = "device";
    private static final String LAYER_TAB = "layer";
    private static final String LYR_STYLE_TAB = "layer.style";
    private static final String DATA_ORD_TAB = "data.order";
    private static final String DATA_SCR_TAB = "data.source";
    private static final String SYS_LST_TAB = "system.list";
    private static final String SYS_LOG_TAB = "system.log";
    private static final String MOB_LOG_TAB = "mobile.log";
    private static final String ATTRB_TAB = "attribute";
    private static final String FEEDBACK = "feedback";
    /**
     * Keys inside org_details.properties, read through getPropOrgDetails.
     */
    private static final String ORG_ID = "org.id";
    private static final String ORG_NAME = "org.name";
    /**
     * Keys inside form_attribs.properties, read through getPropFormSchemaAttribs.
     */
    private static final String SCHEMA_NAME = "schema.name";
    private static final String SCHEMA_TYPE = "schema.type";
    private static final String SCHEMA_MAND = "schema.mandatory";
    private static final String SCHEMA_VALUES = "schema.values";
    /**
     * Keys inside db_tables_offline.properties. "users" and "form" repeat the text of USER_TAB and
     * FORM_TAB but are looked up in another file, so the returned table names can differ.
     */
    private static final String USER_TABLE_LOCAL = "users";
    private static final String FORM_TABLE_LOCAL = "form";
    private static final String FORM_DATA_TABLE_LOCAL = "form.data";
    /**
     * Keys inside log_messages.properties, read through getPropLogMsg.
     */
    private static final String LM_SIGN_IN = "sign.in";
    private static final String LM_SIGN_OUT = "sign.out";
    /**
     * Key inside log_type.properties, read through getPropLogType.
     */
    private static final String LT_AUTHEN = "authen";

    /**
     * Returns the "qs.select" entry, or the failure text when kriti_ws.properties cannot be read.
     */
    public String getPropQSSelect(Context context) {
        return getKritiWSProp(WS_QS_SELECT, context);
    }

    public String getPropQSPSUpdate(Context context) {
        return getKritiWSProp(WS_QS_PS_UPDATE, context);
    }

    /**
     * Fixes the file to kriti_ws. Each helper below does the same for one other file, so the
     * caller's key is the only thing that varies.
     */
    private String getKritiWSProp(String propertyKey, Context context) {
        return propertySupport.propKritiWS(propertyKey, context);
    }

    /**
     * Looks keys up in date_format.properties.
     */
    private String getPropDateFormat(String propertyKey, Context context) {
        return propertySupport.propDFormat(propertyKey, context);
    }

    /**
     * Looks keys up in org_details.properties.
     */
    private String getPropOrgDetails(String propertyKey, Context context) {
        return propertySupport.propOrgDetails(propertyKey, context);
    }

    /**
     * Looks keys up in log_type.properties.
     */
    private String getPropLogType(String propertyKey, Context context) {
        return propertySupport.propLogTyp(propertyKey, context);
    }

    /**
     * Looks keys up in log_messages.properties.
     */
    private String getPropLogMsg(String propertyKey, Context context) {
        return propertySupport.propLogMsg(propertyKey, context);
    }

    /**
     * Looks keys up in db_tables.properties.
     */
    private String getDBTables(String propertyKey, Context context) {
        return propertySupport.propDBTable(propertyKey, context);
    }

    /**
     * Looks keys up in form_attribs.properties.
     */
    private String getPropFormSchemaAttribs(String propertyKey, Context context) {
        return propertySupport.propFormAttrbs(propertyKey, context);
    }

    /**
     * Looks keys up in db_tables_offline.properties.
     */
    private String getDBTablesOffline(String propertyKey, Context context) {
        return propertySupport.propDbTableOffline(propertyKey, context);
    }

    /**
     * Looks keys up in roles.properties.
     */
    private String getUserRole(String propertyKey, Context context) {
        return propertySupport.propUserRole(propertyKey, context);
    }

    public String getPropQSInsertReturn(Context context) {
        return getKritiWSProp(WS_QS_INSERT_RTRN, context);
    }

    public String getPropQSCreate(Context context) {
        return getKritiWSProp(WS_QS_CREATE, context);
    }

    public String getPropQSExecUpdate(Context context) {
        return getKritiWSProp(WS_QS_EXE_UPDATE, context);
    }

    /**
     * Passes "organization" to getDBTables, which reads it from db_tables.properties and returns
     * the stored table name unchanged.
     */
    public String getPropOrgTab(Context context) {
        return getDBTables(ORG_TAB, context);
    }

    public String getPropUserTab(Context context) {
        return getDBTables(USER_TAB, context);
    }

    public String getPropFormTab(Context context) {
        return getDBTables(FORM_TAB, context);
    }

    public String getPropDeviceTab(Context context) {
        return getDBTables(DEVIC_TAB, context);
    }

    public String getPropLyrTab(Context context) {
        return getDBTables(LAYER_TAB, context);
    }

    public String getPropLyrStyleTab(Context context) {
        return getDBTables(LYR_STYLE_TAB, context);
    }

    public String getPropDataOrdTab(Context context) {
        return getDBTables(DATA_ORD_TAB, context);
    }

    public String getPropDataSrcTab(Context context) {
        return getDBTables(DATA_SCR_TAB, context);
    }

    public String getPropSysLstTab(Context context) {
        return getDBTables(SYS_LST_TAB, context);
    }

    public String getPropSysLogTab(Context context) {
        return getDBTables(SYS_LOG_TAB, context);
    }

    public String getPropMobLogTab(Context context) {
        return getDBTables(MOB_LOG_TAB, context);
    }

    public String getPropAttribTab(Context context) {
        return getDBTables(ATTRB_TAB, context);
    }

    public String getPropFeedbackTab(Context context) {
        return getDBTables(FEEDBACK, context);
    }

    /**
     * Uses the same key text as getPropUserTab but reads it from db_tables_offline.properties
     * instead.
     */
    public String getPropUserOfflineTab(Context context) {
        return getDBTablesOffline(USER_TABLE_LOCAL, context);
    }

    /**
     * Uses the same key text as getPropFormTab but reads it from db_tables_offline.properties
     * instead.
     */
    public String getPropFormOfflineTab(Context context) {
        return getDBTablesOffline(FORM_TABLE_LOCAL, context);
    }

    public String getPropFormDataOfflineTab(Context context) {
        return getDBTablesOffline(FORM_DATA_TABLE_LOCAL, context);
    }

    /**
     * Reads the "mobile" entry from roles.properties.
     */
    public String getPropUserRole(Context context) {
        return getUserRole(USER_ROLE, context);
    }

    /**
     * Reads "schema.name" from form_attribs.properties.
     */
    public String getPropSchemaName(Context context) {
        return getPropFormSchemaAttribs(SCHEMA_NAME, context);
    }

    public String getPropSchemaType(Context context) {
        return getPropFormSchemaAttribs(SCHEMA_TYPE, context);
    }

    public String getPropSchemaMand(Context context) {
        return getPropFormSchemaAttribs(SCHEMA_MAND, context);
    }

    public String getPropSchemaValues(Context context) {
        return getPropFormSchemaAttribs(SCHEMA_VALUES, context);
    }

    /**
     * Returns the date format stored under "db.log" in date_format.properties.
     */
    public String getDateFormatServer(Context context) {
        return getPropDateFormat(DATE_FORMAT_SERVER, context);
    }

    /**
     * Returns the date format stored under "current" in date_format.properties.
     */
    public String getCurrentDateFormat(Context context) {
        return getPropDateFormat(CURRENT_DATE, context);
    }

    /**
     * Returns the date format stored under "timestamp.media.filename" in date_format.properties.
     */
    public String getDateFormatFileNames(Context context) {
        return getPropDateFormat(DATE_FORMAT_FILE_NAMES, context);
    }

    /**
     * Reads "authen" from log_type.properties.
     */
    public String getLogTypeAuthen(Context context) {
        return getPropLogType(LT_AUTHEN, context);
    }

    /**
     * Reads "sign.in" from log_messages.properties.
     */
    public String getLogMsgSignIn(Context context) {
        return getPropLogMsg(LM_SIGN_IN, context);
    }

    public String getLogMsgSignOut(Context context) {
        return getPropLogMsg(LM_SIGN_OUT, context);
    }

    /**
     * Reads "org.id" from org_details.properties.
     */
    public String getOrgID(Context context) {
        return getPropOrgDetails(ORG_ID, context);
    }

    public String getOrgName(Context context) {
        return getPropOrgDetails(ORG_NAME, context);
    }
}
