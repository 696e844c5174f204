/*
 * Sends a JSON string by POST to the web-service base URL with a route appended, and returns the
 * response body or a short failure text. The constructor reads the base URL from properties into a
 * static field, so a client must be constructed before any post. wsPostRequest picks HTTPS or HTTP
 * from that URL's scheme. Callers tell success from failure only by the returned text.
 */
package com.zalmemex.kriti.wgsdi.clients;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertySupport;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class KritiWebServicesClient {

	private static final String WS_URL_KEY = "ws.url";
	private static final String WS_STATUS = "ws.status";

	private static final Logger LOGGER = AccessLogger
			.getLogger(KritiWebServicesClient.class.getName());
	
	private static CryptoUtil cryptoUtil = new CryptoUtil();
	
	/**
	 * Static, so each new client overwrites the URL and failure status for every existing client
	 * as well.
	 */
	private static String ws_url = null;
	private static String ws_failure_status = null;

	private static PropertySupport propertySupport = new PropertySupport();
	
	public KritiWebServicesClient(Context context) {
		ws_url = propertySupport.propKritiWS(WS_URL_KEY, context);
		ws_failure_status = propertySupport.propFailMsg(WS_STATUS, context);
	}

	/**
	 * Builds a sample request object in memory only; nothing is sent or printed.
	 */
	public static void main(String argv[]) {

		JSONObject inputJSON = new JSONObject();
		inputJSON
				.put("query",
						"SELECT row_to_json(ROW) AS datatypes FROM (SELECT array_to_json(array_agg(datatype)) AS datatype FROM (SELECT * FROM users) AS t) AS ROW;");
		inputJSON.put("requestedAddress", "1234");
		inputJSON.put("isEncrypted", false);
	}

	/**
	 * Uses the Apache HttpClient to POST the body as application/json and joins the response lines
	 * with no separators. A 200 yields the body; any other status yields "Failed : HTTP error code
	 * : " plus the code, for example "Failed : HTTP error code : 404".
	 */
	public String wsPostRequestHTTP(String wsServiceRoute, String inputJSON) {

		StringBuilder sb = new StringBuilder();
		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(ws_url + wsServiceRoute);
			StringEntity params = new StringEntity(inputJSON);
			params.setContentType("application/json");
			request.setEntity(params);
			HttpResponse response = httpClient.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				String line = "";
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
			} else {
				sb.append("Failed : HTTP error code : "
						+ response.getStatusLine().getStatusCode());
				LOGGER.error(cryptoUtil.encrypt("Failure: Failed to execute web services with response: "
						+ response));
			}

			httpClient.getConnectionManager().shutdown();

		} catch (HttpHostConnectException httpHostExp) {
			return "Failed: To connect";
		} catch (ConnectException e) {
			return "Failed: Connection refused";
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "Failed: " + e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			return "Failed: " + e.getMessage();
		}

		return sb.toString();
	}

	public String wsPostRequest(String wsServiceRoute, String inputJSON) {

		if (ws_url.contains("https://")) {
			return wsPostRequestHTTPS(wsServiceRoute, inputJSON);
		} else if (ws_url.contains("http://")) {
			return wsPostRequestHTTP(wsServiceRoute, inputJSON);
		} else {
			return "Check WS_URL";
		}

	}

	/**
	 * Posts through HttpsURLConnection with a 5-second connect timeout and a UTF-8 JSON content
	 * type.
	 */
	public String wsPostRequestHTTPS(String wsServicePath, String jsonObjectVal) {
		StringBuilder sb = new StringBuilder();
		try {
			URL obj = new URL(ws_url + wsServicePath);
			HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
			con.setConnectTimeout(5000);
			con.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(con.getOutputStream()));
			writer.write(jsonObjectVal);
			writer.close();
			os.close();
			int responseCode = con.getResponseCode();
			// Only a 200 returns the body; any other code returns text such as "false : 500", and
			// any exception returns "Exception: " followed by its message.
			if (responseCode == HttpsURLConnection.HTTP_OK) { // normal response
				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				StringBuffer response = new StringBuffer("");
				String line;
				while ((line = in.readLine()) != null) {
					response.append(line);
				}
				in.close();
				return response.toString();
			} else {
				return "false : " + responseCode;
			}
		} catch (Exception e) {
			return "Exception: " + e.getMessage();
		}
	}
}
