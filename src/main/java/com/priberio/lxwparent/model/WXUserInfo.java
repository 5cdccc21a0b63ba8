/*
 * Holds an openid, a headimgurl string, a nickname, an int sex and a wxtoken string, each through
 * a plain getter and setter.
 */
package com.priberio.lxwparent.model;

/** WeChat user data handed over after a WeChat login. */
public class WXUserInfo {
    /**
     * openid is a plain string; nothing here checks that it is non-null.
     */
    public String openid;
    public String headimgurl;
    public String nickname;
    /**
     * sex is an int stored as given; no mapping to labels happens here.
     */
    public int sex;
    public String wxtoken;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getWxtoken() {
        return wxtoken;
    }

    public void setWxtoken(String wxtoken) {
        this.wxtoken = wxtoken;
    }
}
