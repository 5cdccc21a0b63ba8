/*
 * Gson model of one reported device location, with public fields and matching accessors.
 */
package com.priberio.lxwparent.model;

import com.google.gson.annotations.SerializedName;

/** One reported location of the child device. */
public class AddressBean {
    public long createTime;
    public String addr;
    /**
     * Latitude and longitude are kept as strings, so numeric use needs parsing first.
     */
    public String lati;
    /**
     * The JSON key "long" is a Java keyword, so the field is named longX and mapped to it by
     * SerializedName.
     */
    @SerializedName("long")
    public String longX;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getLongX() {
        return longX;
    }

    public void setLongX(String longX) {
        this.longX = longX;
    }
}
