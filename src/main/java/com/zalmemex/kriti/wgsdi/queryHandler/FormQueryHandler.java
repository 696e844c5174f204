/*
 * Fetches the configured organization's forms and sends form records to the server through one
 * shared WebServiceRequest, returning each raw response. getUserForms builds its own SELECT, while
 * both uploadFormData overloads send a statement built by the caller and only pick the endpoint:
 * PS-update together with an image payload, or exec-update without one. Responses are scanned for
 * "Failed: " before "Failure: ", the reverse of DeviceQueryHandler, and logged encrypted.
 */
package com.zalmemex.kriti.wgsdi.queryHandler;

import android.content.Context;
import android.util.Log;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.clients.WebServiceRequest;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import org.apache.log4j.Logger;

public class FormQueryHandler {
    private UserBean userBean;
    private static final Logger LOGGER = AccessLogger.getLogger(FormQueryHandler.class.getName());
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static WebServiceRequest webServiceRequest = new WebServiceRequest();


    /**
     * Query to get Forms for a Organization
     *
     * @param user
     * @param context
     */
    public String getUserForms(UserBean user, Context context) {

        // The form table property name serves as both the source table and the result column
        // alias, so forms come back under that key as objects with id, name, schema and
        // description. Rows are filtered only by the organization id from properties; with no
        // matching forms array_agg yields NULL, so the column is null rather than an empty array.
        String getFormsQry = "SELECT array_to_json(array_agg(row_to_json(row))) " +
                "AS " + propertyKeyUtil.getPropFormTab(context) + " " +
                "FROM " +
                "(SELECT id,name,schema,description " +
                "FROM " + propertyKeyUtil.getPropFormTab(context) + " WHERE organization_id = " + propertyKeyUtil.getOrgID(context) + ")" + "" +
                "row;";

        String qsSelect = propertyKeyUtil.getPropQSSelect(context);

        String formsResp = webServiceRequest.wsRequest(getFormsQry, false, UserBean.getImeiNum(), qsSelect, context);

        if (formsResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to " + formsResp));
        } else if (formsResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed to get forms information by user name "
                    + UserBean.getUserName() + "from device " + UserBean.getImeiNum() + ". Response is: " + formsResp));
        }
        return formsResp;
    }


    /**
     * Query to post form records to web server
     *
     * @param imageDataString
     * @param insFormSrvrDts
     * @param context
     */
    public String  uploadFormData(String imageDataString,String insFormSrvrDts, Context context) {

        String qsPSUpdate = propertyKeyUtil.getPropQSPSUpdate(context);
        // The image data is its own argument to the six-parameter wsRequest overload rather than
        // part of the SQL text.
        String postFormsResp = webServiceRequest.wsRequest(insFormSrvrDts, imageDataString, false, UserBean.getImeiNum(), qsPSUpdate, context);

        // The statement is also echoed to standard output and to Android's verbose log under the
        // tag "query", outside the encrypted log4j path.
        System.out.println("query->"+insFormSrvrDts);
        Log.v("query",insFormSrvrDts);

        if (postFormsResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed for user" + UserBean.getUserName()
                    + "from device " + UserBean.getImeiNum() + " due to " + postFormsResp));
        } else if (postFormsResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed to upload form records by user " + UserBean.getUserName() + " from device "
                    + UserBean.getImeiNum() + ". Response is: " + postFormsResp + " by query: " + insFormSrvrDts));
        } else {
            // Only this overload logs a success line; the other logs nothing when neither marker
            // is present.
            LOGGER.info(cryptoUtil.encrypt("Success: Form upload success by user " + UserBean.getUserName()
                    + " of organization " + UserBean.getOrganizationName() + " from device " + UserBean.getImeiNum()));
        }
        System.out.println("resp->"+postFormsResp);

        return postFormsResp;
    }


    public String uploadFormData(String updateFormEx, Context context) {


        // Used for statements that need no image; the caller's statement is sent verbatim.
        String qsExecUpdate = propertyKeyUtil.getPropQSExecUpdate(context);

        String postFormsResp = webServiceRequest.wsRequest(updateFormEx, false, UserBean.getImeiNum(), qsExecUpdate, context);

        if (postFormsResp.contains("Failed: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed for user" + UserBean.getUserName()
                    + "from device " + UserBean.getImeiNum() + " due to " + postFormsResp));
        } else if (postFormsResp.contains("Failure: ")) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed to upload form records by user " + UserBean.getUserName() + " from device "
                    + UserBean.getImeiNum() + ". Response is: " + postFormsResp + " by query: " + updateFormEx));
        }
        return postFormsResp;
    }
}
