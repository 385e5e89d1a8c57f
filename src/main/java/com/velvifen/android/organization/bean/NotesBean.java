/*
 * Pairs a prescription name with an icon value. Both are plain strings, and the comment lines
 * above the fields show sample values.
 */
package com.velvifen.android.organization.bean;

public class NotesBean {
//icon: medium.jpg
//prescriptionName: 药名

    private String icon;
    private String prescriptionName;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPrescriptionName() {
        return prescriptionName;
    }

    public void setPrescriptionName(String prescriptionName) {
        this.prescriptionName = prescriptionName;
    }
}
