/*
 * Maps each property group to its asset file. Each group method fixes a base file name and hands
 * the caller's key to propValue, which asks the shared PropertyFileUtil to load that file from
 * assets and read the key. For instance, propLogMsg("sign.in", context) reads sign.in from
 * log_messages.properties. Nothing is cached, so each call reopens and parses the file.
 */
package com.zalmemex.kriti.wgsdi.property.utils;

import android.content.Context;

public class PropertySupport {

    /**
     * Base names of the asset files; PropertyFileUtil appends ".properties" to each before opening
     * it.
     */
    private static final String PROP_DFORMT = "date_format";
    private static final String PROP_SUCCS_MSG = "success_messages";
    private static final String PROP_FAIL_MSG = "failure_messages";
    private static final String PROP_KRITI_WS = "kriti_ws";
    private static final String PROP_DB_TABLE = "db_tables";
    private static final String PROP_DB_TABLE_OFFLINE= "db_tables_offline";
    private static final String PROP_LYR_DETAILS = "lyr_details";
    private static final String PROP_PAGE_PATHS = "page_paths";
    private static final String PROP_LOG_MSG = "log_messages";
    private static final String PROP_LOG_TYP = "log_type";
    private static final String PROP_URLS = "urls";
    private static final String PROP_ORG_DETAILS = "org_details";
    private static final String PROP_FORM_ATTRBS = "form_attribs";
    private static final String PROP_USER_ROLE = "roles";

    /**
     * Shared by all instances. PropertyFileUtil in turn holds a static PropertySupport for its
     * success message, so the two classes refer to each other.
     */
    private static PropertyFileUtil propertyFileUtil = new PropertyFileUtil();

    /**
     * Builds an instance and discards it; no property is read.
     */
    public static void main(String[] args) {
        new PropertySupport();
    }

    /**
     * propertyKey here is the file's base name, not a key inside it; propertyName is the key that
     * is looked up. Failures come back as "Failure: Reason Being ..." text rather than as
     * exceptions.
     */
    public String propValue(String propertyKey, String propertyName, Context context) {
        return propertyFileUtil.getProperty(propertyKey, propertyName, context);
    }

    public String propDFormat(String propertyName, Context context) {
        return propValue(PROP_DFORMT, propertyName, context);
    }

    public String propOrgDetails(String propertyName, Context context) {
        return propValue(PROP_ORG_DETAILS, propertyName, context);
    }

    public String propFailMsg(String propertyName, Context context) {
        return propValue(PROP_FAIL_MSG, propertyName, context);
    }

    /**
     * PropertyFileUtil.setProperty calls this with "success" to build its return value.
     */
    public String propSucsMsg(String propertyName, Context context) {
        return propValue(PROP_SUCCS_MSG, propertyName, context);
    }

    public String propKritiWS(String propertyName, Context context) {
        return propValue(PROP_KRITI_WS, propertyName, context);
    }

    public String propDBTable(String propertyName, Context context) {
        return propValue(PROP_DB_TABLE, propertyName, context);
    }

    public String propLyrDetails(String propertyName, Context context) {
        return propValue(PROP_LYR_DETAILS, propertyName, context);
    }

    public String propURLS(String propertyName, Context context) {
        return propValue(PROP_URLS, propertyName, context);
    }

    public String propPagePaths(String propertyName, Context context) {
        return propValue(PROP_PAGE_PATHS, propertyName, context);
    }

    public String propLogMsg(String propertyName, Context context) {
        return propValue(PROP_LOG_MSG, propertyName, context);
    }

    public String propLogTyp(String propertyName, Context context) {
        return propValue(PROP_LOG_TYP, propertyName, context);
    }

    public String propFormAttrbs(String propertyName, Context context) {
        return propValue(PROP_FORM_ATTRBS, propertyName, context);
    }

    public String propDbTableOffline(String propertyName, Context context) {
        return propValue(PROP_DB_TABLE_OFFLINE, propertyName, context);
    }

    public String propUserRole(String propertyName, Context context) {
        return propValue(PROP_USER_ROLE, propertyName, context);
    }
}
