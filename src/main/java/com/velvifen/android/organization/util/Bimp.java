package com.velvifen.android.organization.util;

import com.velvifen.android.organization.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The images picked for the post being written, shared between the publish screens.
 */
public class Bimp {

	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
