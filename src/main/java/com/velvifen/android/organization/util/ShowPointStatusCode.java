/*
 * Shared static registry for badges. pointData holds status strings by server key. The two view
 * maps hold a layout and a text view for each screen slot, keyed by the string constants below;
 * RedPointHelper reads them under the same constants, so registration must use these values.
 */
package com.velvifen.android.organization.util;

import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ShowPointStatusCode {
	public static Map<String,String> pointData = new HashMap<String,String>();
	public static Map<String,RelativeLayout> sPOINTLAYOUTMAP = new HashMap<String,RelativeLayout>();
	public static Map<String,TextView> sPOINTVIEWMAP = new HashMap<String,TextView>();
	public static String sCONSULT= "home1";
	public static String sSYNERGY = "home2";
	public static String sRECOMMUNITY = "Main1";
	public static String sTWENTYFOUR_HOUR = "home3";
	public static String sMY_EVALUATION = "home4";
	public static String sMESSAGE = "homeMessage";
	public static int sCOMMUNITYACTIVITYFORRESULT = 101;
	public static int sCOMMUNITYEDITOR = 102;
}
