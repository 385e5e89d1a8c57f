package com.velvifen.android.organization.activity;

/**
 * 本地文章: the knowledge articles of the doctor's own organization (KNOWLEDGELIST, type "1"), listed
 * and opened like 知识地图 but in PDFIntentFilter mode 3, which reports back through setPosition.
 */
public class KnowedgeActivityDocument extends KnowedgeActivity {

	public KnowedgeActivityDocument() {
		mType = "1";
		mNum = 3;
		mTitle = "本地文章";
	}

	/** PDFIntentFilter (mode 3) closed: row position now has like state good and collect state favorite. */
	public static void setPosition(String position, String good, String favorite) {
		update(3, position, good, favorite);
	}
}
