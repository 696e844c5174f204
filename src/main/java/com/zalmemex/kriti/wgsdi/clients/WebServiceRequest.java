/*
 * Builds web-service request bodies and sends them through a freshly constructed
 * KritiWebServicesClient, returning the response text. Two wsRequest overloads turn plain
 * arguments into JSON with JsonUtil and return the response unchanged. The bean overload forces
 * encryption on, serializes the bean, and then decrypts the response with CryptoUtil before the
 * outcome is logged.
 */
package com.zalmemex.kriti.wgsdi.clients;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.beans.WSRequestBean;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class WebServiceRequest {

	/**
	 * Static and replaced on every call, so it always holds the client built from the most recent
	 * context.
	 */
	private static KritiWebServicesClient kritiWebServicesClient = null;
	private static final Logger LOGGER = AccessLogger
			.getLogger(WebServiceRequest.class.getName());
	private static JsonUtil jsonUtil = new JsonUtil();
	private static CryptoUtil cryptoUtil = new CryptoUtil();

	/**
	 * Sends an already-built JSON string and returns the raw response; the error log fires only
	 * when the response contains "Failure: ".
	 */
	private String callWebServicesClient(String wsPath,
			String postMethodWsData, Context context) {

		kritiWebServicesClient = new KritiWebServicesClient(context);

		String response = kritiWebServicesClient.wsPostRequest(wsPath,
				postMethodWsData);

		if (response.contains("Failure: ")) {
			LOGGER.error(cryptoUtil.encrypt("Failure: Failed to get response web services. Response "
					+ response + " of requested WS Path " + wsPath));
		}

		return response;
	}

	/**
	 * Decryption runs before the failure check, so the "Failure: " test and the log lines see the
	 * decrypted text.
	 */
	private String callWebServicesClient(WSRequestBean wsRequestBean,
			String wsPath, Context context) {

		kritiWebServicesClient = new KritiWebServicesClient(context);

		JSONObject postMethodWsData = jsonUtil.createWSJSON(wsRequestBean);
		String response = kritiWebServicesClient.wsPostRequest(wsPath,
				postMethodWsData.toJSONString());

		response = decryptWSResponse(response, wsRequestBean.isEncrypted());

		if (response.contains("Failure: ")) {
			LOGGER.error("Failure: Failed to get response web services.Response " + response
					+ " of requested WS Path " + wsPath + " and details "
					+ postMethodWsData.toJSONString());
		} else {
			LOGGER.info("Success: Web Service executed successfully" + " of requested WS Path " + wsPath);
		}
		return response;
	}

	public String wsRequest(String query, boolean isEncrypted,
			String requestedAddress, String wsPath, Context context) {

		return callWebServicesClient(wsPath,
				jsonUtil.createWSJSON(query, isEncrypted, requestedAddress), context);
	}

	public String wsRequest(String query, String imageDataString, boolean isEncrypted,
			String dbId, String wsPath, Context context) {

		return callWebServicesClient(wsPath,
				jsonUtil.createWSJSON(query, imageDataString, isEncrypted, dbId), context);
	}

	/**
	 * Changes the caller's bean by setting isEncrypted to true, so this path always decrypts the
	 * response.
	 */
	public String wsRequest(WSRequestBean wsRequestBean, String wsPath,
			Context context) {

		wsRequestBean.setEncrypted(true);
		return callWebServicesClient(wsRequestBean, wsPath, context);
	}

	/**
	 * Decrypts the whole response when isEncrypted is true; otherwise returns it unchanged.
	 */
	public String decryptWSResponse(String response, boolean isEncrypted) {
		
		if(isEncrypted) {
			return cryptoUtil.decrypt(response);
		} else {
			return response;
		}
	}

}
