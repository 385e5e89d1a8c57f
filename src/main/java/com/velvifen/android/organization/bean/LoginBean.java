/*
 * Keeps the logged-in user's id and two more strings in one shared instance. getInstance makes a
 * throwaway GetLoginBean on each call, and its getEntity returns the single LoginBean held in the
 * static field.
 */
package com.velvifen.android.organization.bean;

public class LoginBean {

    private String mUserId; //  用户id
    private String mBundling;
    private String mLock;

    private static LoginBean mLoginBean;

    private LoginBean() {
    }

    private static class GetLoginBean {
        /**
         * Builds the LoginBean on the first call only. Every later call returns the stored one.
         */
        private LoginBean getEntity() {
            if (mLoginBean == null) {
                mLoginBean = new LoginBean();
            }
            return mLoginBean;
        }
    }

    public static LoginBean getInstance() {
        return new GetLoginBean().getEntity();
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmBundling() {
        return mBundling;
    }

    public void setmBundling(String mBundling) {
        this.mBundling = mBundling;
    }

    public String getmLock() {
        return mLock;
    }

    public void setmLock(String mLock) {
        this.mLock = mLock;
    }
}
