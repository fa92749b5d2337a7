/*
 * Holds process-wide static settings that any class can read and change. The boolean flags all
 * start false, and isInDebug is the only one with a setter here.
 */
package com.seltaren.ijinglelibrary.utils;

public class UserUtils {

	public static boolean isInDebug = false;
	public static boolean reportOnEmail = false ;
	public static boolean checkLicence = false;

	public static boolean isTablet = false;
	
	public static boolean recordLogs = false;
	public static boolean enableHierarcyViewer = false;

	public static void setDebugMode(boolean isDebug) {
		UserUtils.isInDebug = isDebug;
	}
	public static String GCM_ID_DEBUG = "";
	/**
	 * SENDER_ID is the only constant; every other field can be reassigned at runtime.
	 */
	public static final String SENDER_ID ="YOUR_GCM_SENDER_ID";
	public static String base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
