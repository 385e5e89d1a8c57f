/*
 * Reads the character of MyApplication.sLOCAL at index posion and returns true for every index.
 * charAt throws StringIndexOutOfBoundsException when posion falls outside that string.
 */
package com.velvifen.android.organization.util;

import com.velvifen.android.organization.MyApplication;

public class LocalStatus {

	
	public static  boolean getLocalStatus(int posion){
		boolean isShow = true;
		String allLocals=MyApplication.sLOCAL;
		char	localStatus = allLocals.charAt(posion);
		switch (posion) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			break;
		case 6:
			break;
		case 7:
			break;
		case 8:
			break;
		case 9:
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			break;
		case 13:
			break;
		case 14:
			break;
		case 15:
			break;
		case 16:
			break;
		}
		return isShow;
	}
}
