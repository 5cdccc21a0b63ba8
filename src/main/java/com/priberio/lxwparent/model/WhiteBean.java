/*
 * Holds one app's name, icon string, package name, category, an int openWhite value and
 * sortLetters, with plain accessors.
 */
package com.priberio.lxwparent.model;

/** An app of the whitelist. */
public class WhiteBean {
    public String appname;
    public String icon;
    public String packName;
    public String classify;
    /**
     * openWhite is an int rather than a boolean, so it defaults to 0 and any value is stored.
     */
    public int openWhite;
    /**
     * Nothing here computes sortLetters from appname; it stays null unless whoever builds the
     * object fills it in.
     */
    public String sortLetters;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public int getOpenWhite() {
        return openWhite;
    }

    public void setOpenWhite(int openWhite) {
        this.openWhite = openWhite;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
