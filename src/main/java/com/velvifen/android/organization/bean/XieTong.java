package com.velvifen.android.organization.bean;

/**
 * A patient row of the collaboration lists: the same fields as MedicalRecord's patient row.
 */
public class XieTong extends MedicalRecord {
}
