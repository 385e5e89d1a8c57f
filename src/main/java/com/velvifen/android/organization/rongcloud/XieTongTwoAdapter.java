package com.velvifen.android.organization.rongcloud;

import android.content.Context;

import com.velvifen.android.organization.adapter.RetrivalMedicalRecordAdapter;
import com.velvifen.android.organization.bean.XieTong;

import java.util.List;

/**
 * 会诊患者Adapter: the patient rows of RetrivalMedicalRecordAdapter (icon, name, sex, age).
 */
public class XieTongTwoAdapter extends RetrivalMedicalRecordAdapter {

    public XieTongTwoAdapter(Context context, List<XieTong> list) {
        super(context, list);
    }
}
