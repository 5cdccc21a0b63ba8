/*
 * Holds the fields of one payment order: a pay URL plus partner id, prepay id, nonce string,
 * timestamp and signature, all strings with plain accessors.
 */
package com.priberio.lxwparent.model;

/** A payment order (WeChat pay request or pay page URL). */
public class OrderBean {
    public String payUrl;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    /**
     * timestamp is kept as a String rather than a number, so it passes through unchanged; any
     * parsing is left to callers.
     */
    public String timestamp;
    public String sign;

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
