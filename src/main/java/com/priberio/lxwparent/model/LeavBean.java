/*
 * Holds one message entry: an id, an int type, a URL, a long creation time and an int millseconds
 * value, each exposed through plain getters and setters.
 */
package com.priberio.lxwparent.model;

/** A voice message (type 0 = the parent's). */
public class LeavBean {
    public String recordId;
    public int type;
    public String url;
    /**
     * createTime is a long while millseconds is an int; nothing here converts units, so callers
     * must use whatever unit the values arrived in.
     */
    public long createTime;
    public int millseconds;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMillseconds() {
        return millseconds;
    }

    public void setMillseconds(int millseconds) {
        this.millseconds = millseconds;
    }
}
