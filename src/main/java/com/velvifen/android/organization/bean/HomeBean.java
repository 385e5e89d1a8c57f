/*
 * Keeps home-screen values in one shared instance: banner fields, a department tab, hospital and
 * review text, and a public account's id, name and icon. The constructor is private, so
 * getInstance is the only way in. Every caller gets the same object, so a value set by one screen
 * is seen by all later readers until it is overwritten.
 */
package com.velvifen.android.organization.bean;

public class HomeBean {
    //banner数据
    private String bundling;//图片小广告id
    private String article;//图片小广告图片网址
    private String icon;//图片小广告图片内容
    private String consulting;//图片小广告文字
    private String name;//图片小广告字符串含有的医生id

    //部门分组
    private String tab;  //部门名称(内科)
    //部门下的医生
    private String hospital; //所在医院
    private String appraise;  //患者评价
    private String publicId;//号admin的用户id
    private String publicName;//公众号名称
    private String publicIcon;//公众号的头像
    /**
     * Null until the first getInstance call, then kept for as long as the class stays loaded.
     */
    private static HomeBean mHomeBean;


    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public String getPublicIcon() {
        return publicIcon;
    }

    public void setPublicIcon(String publicIcon) {
        this.publicIcon = publicIcon;
    }

    /**
     * Private so that no second instance can be built outside getInstance.
     */
    private HomeBean(){
    }

    /**
     * Creates the instance on the first call only. Later calls return that same object with
     * whatever fields were last set.
     */
    public static HomeBean getInstance(){
        if (mHomeBean==null){
            mHomeBean=new HomeBean();
        }
        return mHomeBean;
    }
    public String getBundling() {
        return bundling;
    }
    public void setBundling(String bundling) {
        this.bundling = bundling;
    }
    public String getArticle() {
        return article;
    }
    public void setArticle(String article) {
        this.article = article;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getConsulting() {
        return consulting;
    }
    public void setConsulting(String consulting) {
        this.consulting = consulting;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    //以下是部门下的医生数据
    public String getTab() {
        return tab;
    }
    public void setTab(String tab) {
        this.tab = tab;
    }
    public String getAppraise() {
        return appraise;
    }
    public void setAppraise(String appraise) {
        this.appraise = appraise;
    }
    public String getHospital() {
        return hospital;
    }
    public void setHospital(String hospital) {
        this.hospital = hospital;
    }
}
