/*
 * Holds version details: an int code, a name, a description, a url string and an int power, with
 * plain accessors.
 */
package com.priberio.lxwparent.model;

/** Latest app version. */
public class VersionBean {
    /**
     * verCode is an int, so comparing it with another version code is a plain numeric check,
     * unlike verName, which is free text.
     */
    public int verCode;
    public String verName;
    public String desc;
    public String url;
    public int power;

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
