/*
 * Holds five contact strings with plain getters and setters and no format checks.
 */
package com.priberio.lxwparent.model;

/** Service contacts. */
public class ServiceBean {
    public String qq;
    /**
     * qq and qqq are separate fields with separate accessors; setting one never changes the other.
     */
    public String qqq;
    public String email;
    public String wxAcc;
    /**
     * phone is a String, so leading zeros or a leading plus sign survive unchanged.
     */
    public String phone;

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQqq() {
        return qqq;
    }

    public void setQqq(String qqq) {
        this.qqq = qqq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWxAcc() {
        return wxAcc;
    }

    public void setWxAcc(String wxAcc) {
        this.wxAcc = wxAcc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
