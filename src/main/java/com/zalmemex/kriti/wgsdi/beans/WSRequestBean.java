/*
 * Carries the fields of one web-service request (query text, optional image data, requested
 * address, database id and an encryption flag) and is Serializable. It extends ResponseBean, so an
 * instance also carries whatever state that class defines.
 */
package com.zalmemex.kriti.wgsdi.beans;

import java.io.Serializable;

public class WSRequestBean extends ResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String query;
	public String imageDataString;
	public String requestedAddress;
	public String dbId;
	public boolean isEncrypted;
	
	/**
	 * Sets dbId to the string "0" rather than null, so a bean whose id was never set still yields
	 * a non-null id; the other strings start null and isEncrypted starts false.
	 */
	public WSRequestBean() {
		query = null;
		imageDataString = null;
		requestedAddress = null;
		dbId = "0";
		isEncrypted = false;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getImageDataString() {
		return imageDataString;
	}

	public void setImageDataString(String imageDataString) {
		this.imageDataString = imageDataString;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public String getRequestedAddress() {
		return requestedAddress;
	}

	public void setRequestedAddress(String requestedAddress) {
		this.requestedAddress = requestedAddress;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}
}
