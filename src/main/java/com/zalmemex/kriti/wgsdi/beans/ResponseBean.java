package com.zalmemex.kriti.wgsdi.beans;

import java.io.Serializable;

/**
 * Base of the web service beans; WSRequestBean extends it.
 */
public class ResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
