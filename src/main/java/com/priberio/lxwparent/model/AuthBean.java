/*
 * A plain, non-Parcelable holder for one app's authorisation entry: an int _id, name, package,
 * classify, an openApkAuth int, an icon and an int updateTime. Getters and setters only read and
 * write the public fields.
 */
package com.priberio.lxwparent.model;

public class AuthBean {

    /**
     * The underscore carries into the accessor names get_id and set_id.
     */
    public int _id;
    public String appname;
    public String packName;
    public String classify;
    public int openApkAuth;
    public String icon;
    /**
     * An int with no range checks; defaults to 0 until set.
     */
    public int updateTime;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOpenApkAuth() {
        return openApkAuth;
    }

    public void setOpenApkAuth(int openApkAuth) {
        this.openApkAuth = openApkAuth;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
