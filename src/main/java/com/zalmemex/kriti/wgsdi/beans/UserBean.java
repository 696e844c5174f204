/*
 * Holds the signed-in user's profile, organization and device details as static fields, so the
 * whole process shares one copy and the last setter call wins. Each field is public and also has a
 * get/set pair; both reach the same storage, so a direct field write is seen by the getters too.
 */
package com.zalmemex.kriti.wgsdi.beans;

public class UserBean {

/**
 * The numeric ids read as 0, the strings as null and the booleans as false until their setters or
 * direct field writes run.
 */
public static int userID;
public static int organizationID;
public static String organizationName;
/**
 * Held as a boolean, so a 1/0 value from elsewhere has to be turned into true/false before it is
 * stored here.
 */
public static boolean organizationStatus;// 1/0
public static boolean userStatus;
public static boolean userPwdFlag;
public static int deviceID;
public static String imeiNum;
public static String userName;
public static String userRole;
public static String userProfileName;
public static String gFirstName;
public static String gLastName;
public static String gEmail;
public static String deviceName;
/**
 * Public and static like the other fields, so the value stays reachable from any code until it is
 * overwritten or the process ends.
 */
public static String password; 

public static String getPassword() {
	return password;
}
public static void setPassword(String password) {
	UserBean.password = password;
}
public static String getImeiNum() {
	return imeiNum;
}
public static void setImeiNum(String imeiNum) {
	UserBean.imeiNum = imeiNum;
}
public static String getUserName() {
	return userName;
}
public static void setUserName(String userName) {
	UserBean.userName = userName;
}
public static String getUserRole() {
	return userRole;
}
public static void setUserRole(String userRole) {
	UserBean.userRole = userRole;
}
public static String getUserProfileName() {
	return userProfileName;
}
public static void setUserProfileName(String userProfileName) {
	UserBean.userProfileName = userProfileName;
}
/**
 * The g-prefixed fields keep the lowercase prefix in their accessor names (getgFirstName,
 * setgFirstName and the like), so callers must use these exact spellings.
 */
public static String getgFirstName() {
	return gFirstName;
}
public static void setgFirstName(String gFirstName) {
	UserBean.gFirstName = gFirstName;
}
public static String getgLastName() {
	return gLastName;
}
public static void setgLastName(String gLastName) {
	UserBean.gLastName = gLastName;
}
public static String getgEmail() {
	return gEmail;
}
public static void setgEmail(String gEmail) {
	UserBean.gEmail = gEmail;
}
public static String getDeviceName() {
	return deviceName;
}
public static void setDeviceName(String deviceName) {
	UserBean.deviceName = deviceName;
}
public static int getDeviceID() {
	return deviceID;
}
public static void setDeviceID(int deviceID) {
	UserBean.deviceID = deviceID;
}
public static int getOrganizationID() {
	return organizationID;
}
public static void setOrganizationID(int organizationID) {
	UserBean.organizationID = organizationID;
}
public static int getUserID() {
	return userID;
}
public static void setUserID(int userID) {
	UserBean.userID = userID;
}
public static boolean isOrganizationStatus() {
	return organizationStatus;
}
public static void setOrganizationStatus(boolean organizationStatus) {
	UserBean.organizationStatus = organizationStatus;
}
public static boolean isUserStatus() {
	return userStatus;
}
public static void setUserStatus(boolean userStatus) {
	UserBean.userStatus = userStatus;
}
public static boolean isUserPwdFlag() {
	return userPwdFlag;
}
public static void setUserPwdFlag(boolean userPwdFlag) {
	UserBean.userPwdFlag = userPwdFlag;
}
public static String getOrganizationName() {
	return organizationName;
}
public static void setOrganizationName(String organizationName) {
	UserBean.organizationName = organizationName;
}
	

}
