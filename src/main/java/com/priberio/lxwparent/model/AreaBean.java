/*
 * Holds one area record as public fields with matching getters and setters; each accessor reads or
 * writes its field directly with no checks, so a null string or any int is stored as given.
 */
package com.priberio.lxwparent.model;

/** A safe area; edit/editCheck are local list states. */
public class AreaBean {
    public String recordId;
    public String desc;
    public String addr;
    /**
     * safeValue and check default to 0 when never set, since no constructor assigns them.
     */
    public int safeValue;
    public int check;
    /**
     * Both booleans start false and change only through their setters or direct field writes.
     */
    public boolean edit;
    public boolean editCheck;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getSafeValue() {
        return safeValue;
    }

    public void setSafeValue(int safeValue) {
        this.safeValue = safeValue;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isEditCheck() {
        return editCheck;
    }

    public void setEditCheck(boolean editCheck) {
        this.editCheck = editCheck;
    }
}
