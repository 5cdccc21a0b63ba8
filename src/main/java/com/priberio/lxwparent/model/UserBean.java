/*
 * Holds a token, a phone string and a list of DidBean entries, where DidBean is the per-device
 * record also reused by WeBean.linkDids. Both classes only store values through direct getters and
 * setters, with no validation and no defaults beyond Java's zero values.
 */
package com.priberio.lxwparent.model;

import java.util.List;

/** Login answer: token, phone and the bound child devices. */
public class UserBean {
    public String token;
    public String phone;
    /**
     * setLinkDids keeps the caller's list reference, so later changes to that list show through
     * getLinkDids, and null is stored as given.
     */
    public List<DidBean> linkDids;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<DidBean> getLinkDids() {
        return linkDids;
    }

    public void setLinkDids(List<DidBean> linkDids) {
        this.linkDids = linkDids;
    }

    /**
     * WeBean.linkDids uses this same type, so a field added here appears in both records.
     */
    public static class DidBean {
        public String did;
        public String nickname;
        public String icon;
        public String model;
        /**
         * bindTime and birthday are Strings, so no date parsing or format check happens here.
         */
        public String bindTime;
        public String birthday;
        /**
         * sex, relation, battery and openDeposit are stored as given with no range check; each
         * defaults to 0 when never set.
         */
        public int sex;
        public int relation;
        public int battery;
        public int openDeposit;
        /**
         * online and lock default to false when never set.
         */
        public boolean online;
        public boolean lock;
        /**
         * serVersion and appVersion are independent ints; nothing here relates one to the other.
         */
        public int serVersion;
        public int appVersion;

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getBindTime() {
            return bindTime;
        }

        public void setBindTime(String bindTime) {
            this.bindTime = bindTime;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getRelation() {
            return relation;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public int getOpenDeposit() {
            return openDeposit;
        }

        public void setOpenDeposit(int openDeposit) {
            this.openDeposit = openDeposit;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        /**
         * The boolean getters use the is prefix, so JavaBeans-style tools see the properties as
         * online and lock.
         */
        public boolean isLock() {
            return lock;
        }

        public void setLock(boolean lock) {
            this.lock = lock;
        }

        public int getSerVersion() {
            return serVersion;
        }

        public void setSerVersion(int serVersion) {
            this.serVersion = serVersion;
        }

        public int getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(int appVersion) {
            this.appVersion = appVersion;
        }

    }
}
