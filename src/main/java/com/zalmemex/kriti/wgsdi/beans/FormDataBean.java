/*
 * Carries captured form data: the image path and assigned values belong to each instance, but the
 * GeoJSON is static, so one value is shared process-wide and outlives every instance.
 */
package com.zalmemex.kriti.wgsdi.beans;

import java.util.ArrayList;
import java.util.List;

public class FormDataBean {

	private static String geoJson;
	private List<String> assignedValues = new ArrayList<>();
	private String imagePath;

	public static String getGeoJson() {
		return geoJson;
	}

	public static void setGeoJson(String geoJson) {
		FormDataBean.geoJson = geoJson;
	}

	public void addAssignedValues(String value) {
		assignedValues.add(value);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
