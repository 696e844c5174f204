/*
 * Sends a log statement built by the caller to the exec-update endpoint through the shared
 * WebServiceRequest and returns the raw response.
 */
package com.zalmemex.kriti.wgsdi.queryHandler;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.clients.WebServiceRequest;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import org.apache.log4j.Logger;

public class LogsQueryHandler {
    private static final Logger LOGGER = AccessLogger.getLogger(LogsQueryHandler.class.getName());
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static WebServiceRequest webServiceRequest = new WebServiceRequest();
    private static CryptoUtil cryptoUtil = new CryptoUtil();


    /**
     * Query to insert all types of logs to server,
     * this will trigger server to insert these logs to server file storage
     *
     * @param logsQry
     * @param context
     * @return
     */
    public String insertAccessLogToServer(String logsQry, Context context) {

        String qsExecUpdate = propertyKeyUtil.getPropQSExecUpdate(context);

        // The statement is passed verbatim; this class neither builds nor checks it.
        String logsResp = webServiceRequest.wsRequest(logsQry, false, UserBean.getImeiNum(), qsExecUpdate, context);

        // Unlike the other query handlers, failure markers here are written at info level, still
        // encrypted, and the response is returned either way.
        if (logsResp.contains("Failure: ")) {
            LOGGER.info(cryptoUtil.encrypt("Failure: Failed due to " + logsResp));
        } else if (logsResp.contains("Failed: ")) {
            LOGGER.info(cryptoUtil.encrypt("Failure: Problem with WebService. ERROR: " + logsResp));
        }
        return logsResp;
    }
}
