package com.velvifen.android.organization.rongcloud;

import android.content.Context;

import com.velvifen.android.organization.bean.XieTong;

import java.util.List;

/**
 * 我的患者Adapter: the same patient rows as XieTongTwoAdapter, over the doctor's own patients.
 */
public class XieTongThreeAdapter extends XieTongTwoAdapter {

    public XieTongThreeAdapter(Context context, List<XieTong> list) {
        super(context, list);
    }
}
