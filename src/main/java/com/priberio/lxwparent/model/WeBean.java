/*
 * Holds an account record: identity strings, several int flags and counters, an expiry time, a
 * product id, a boolean flag and the linked devices as UserBean.DidBean entries. Each member is a
 * public field with a pass-through getter and setter, so direct writes and setters reach the same
 * storage, and nothing is checked, derived or copied.
 */
package com.priberio.lxwparent.model;

import java.util.List;

/** The parent's profile and membership. */
public class WeBean {
    public String uid;
    public String username;
    public String phone;
    public String openid;
    public String nickname;
    public String wxNickname;
    public String headimg;
    /**
     * randPwd and hasPwd are independent fields; nothing ties them together, so hasPwd can be
     * nonzero while randPwd is null.
     */
    public String randPwd;
    /**
     * hasPwd, isBindPhone and regType are ints, not booleans, so any int value is kept as given.
     */
    public int hasPwd;
    public int isBindPhone;
    public int regType;
    /**
     * winDay and defaultWinDay are separate fields; setting one never updates the other.
     */
    public int winDay;
    public int defaultWinDay;
    /**
     * expireTime is a long that this class never compares with the clock; callers decide what
     * counts as expired.
     */
    public long expireTime;
    public int productId;
    /**
     * Because the field is named isSuperVip, the accessors are isSuperVip and setSuperVip, and
     * JavaBeans-style tools derive the property name superVip from them, not isSuperVip.
     */
    public boolean isSuperVip;
    public int legalType;
    public int level;
    public int payUser;
    /**
     * Reuses UserBean.DidBean, so device entries here have the same shape as in UserBean; the
     * setter keeps the caller's list reference.
     */
    public List<UserBean.DidBean> linkDids;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getRandPwd() {
        return randPwd;
    }

    public void setRandPwd(String randPwd) {
        this.randPwd = randPwd;
    }

    public int getHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(int hasPwd) {
        this.hasPwd = hasPwd;
    }

    public int getIsBindPhone() {
        return isBindPhone;
    }

    public void setIsBindPhone(int isBindPhone) {
        this.isBindPhone = isBindPhone;
    }

    public int getRegType() {
        return regType;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public int getWinDay() {
        return winDay;
    }

    public void setWinDay(int winDay) {
        this.winDay = winDay;
    }

    public int getDefaultWinDay() {
        return defaultWinDay;
    }

    public void setDefaultWinDay(int defaultWinDay) {
        this.defaultWinDay = defaultWinDay;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public boolean isSuperVip() {
        return isSuperVip;
    }

    public void setSuperVip(boolean SuperVip) {
        this.isSuperVip = SuperVip;
    }

    public int getLegalType() {
        return legalType;
    }

    public void setLegalType(int legalType) {
        this.legalType = legalType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPayUser() {
        return payUser;
    }

    public void setPayUser(int payUser) {
        this.payUser = payUser;
    }

    public List<UserBean.DidBean> getLinkDids() {
        return linkDids;
    }

    public void setLinkDids(List<UserBean.DidBean> linkDids) {
        this.linkDids = linkDids;
    }
}
