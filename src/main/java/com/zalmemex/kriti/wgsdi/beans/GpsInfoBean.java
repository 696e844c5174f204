/*
 * Keeps one process-wide GPS reading: every field and accessor is static, so there is a single
 * latest value of each measure. Fields are written one setter at a time, so a reader that runs
 * between setter calls sees values from more than one update.
 */
package com.zalmemex.kriti.wgsdi.beans;

public class GpsInfoBean {

	
	/**
	 * Until set, these read as Java's static defaults of zero, so a zero here does not by itself
	 * show that a reading was ever stored.
	 */
	private static long time;
	private static double latitude;
	private static double longitude;
	private static double altitude;
	private static int satInView;
	private static int satInUse;
	private static float accuracy;
	
	public static long getTime() {
		return time;
	}
	public static void setTime(long time) {
		GpsInfoBean.time = time;
	}
	public static double getLatitude() {
		return latitude;
	}
	public static void setLatitude(double latitude) {
		GpsInfoBean.latitude = latitude;
	}
	public static double getLongitude() {
		return longitude;
	}
	public static void setLongitude(double longitude) {
		GpsInfoBean.longitude = longitude;
	}
	public static double getAltitude() {
		return altitude;
	}
	public static void setAltitude(double altitude) {
		GpsInfoBean.altitude = altitude;
	}
	public static int getSatInView() {
		return satInView;
	}
	public static void setSatInView(int satInView) {
		GpsInfoBean.satInView = satInView;
	}
	public static int getSatInUse() {
		return satInUse;
	}
	public static void setSatInUse(int satInUse) {
		GpsInfoBean.satInUse = satInUse;
	}
	public static float getAccuracy() {
		return accuracy;
	}
	public static void setAccuracy(float accuracy) {
		GpsInfoBean.accuracy = accuracy;
	}
	
	
	
}
