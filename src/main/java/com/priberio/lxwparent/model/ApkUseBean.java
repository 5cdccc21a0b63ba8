/*
 * A plain, non-Parcelable holder for one app's usage figures: name and icon, time limits, use
 * time, open count and two timestamps. Getters and setters only read and write the public fields.
 */
package com.priberio.lxwparent.model;

public class ApkUseBean  {

    public String appName;
    public String icon;
    public int    maxTime;
    public int    useTime;
    public int    dayMaxUseTime;
    public int    openNum;
    /**
     * createTime is an int while openTime is a long, so a value wider than 32 bits fits only in
     * openTime.
     */
    public int    createTime;
    /**
     * Defaults to 0 until set.
     */
    public long   openTime;

    public String getAppName() {
        return appName;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getDayMaxUseTime() {
        return dayMaxUseTime;
    }

    public String getIcon() {
        return icon;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public int getOpenNum() {
        return openNum;
    }

    public long getOpenTime() {
        return openTime;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setDayMaxUseTime(int dayMaxUseTime) {
        this.dayMaxUseTime = dayMaxUseTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setOpenNum(int openNum) {
        this.openNum = openNum;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
