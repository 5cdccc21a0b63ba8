/*
 * A plain holder for one bound device's profile: string ids and names, several int flags and
 * values, and a nested AntiBean with its own list of TimeRangeBean start and end pairs. None of
 * these classes is Parcelable. Every accessor only reads or writes a public field, so each field,
 * whether flag, nested bean or list, keeps its Java default of 0 or null until it is set.
 */
package com.priberio.lxwparent.model;

import java.util.List;

public class BindBean {

    public String did;
    public String username;
    public String nickname;
    public int sex;
    public int birthday;
    public int openEyeCare;
    public int openAnti;
    public int enable;
    public int battery;
    /**
     * A reference type, so it is null unless it was set; callers must check it before reading its
     * state or timeRange.
     */
    public AntiBean anti;
    public int openGreenNet;

    public String getDid() {
        return did;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getBirthday() {
        return birthday;
    }

    public int getOpenEyeCare() {
        return openEyeCare;
    }

    public int getOpenAnti() {
        return openAnti;
    }

    public int getEnable() {
        return enable;
    }

    public int getBattery() {
        return battery;
    }

    public AntiBean getAnti() {
        return anti;
    }

    public int getOpenGreenNet() {
        return openGreenNet;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public void setOpenEyeCare(int openEyeCare) {
        this.openEyeCare = openEyeCare;
    }

    public void setOpenAnti(int openAnti) {
        this.openAnti = openAnti;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setAnti(AntiBean anti) {
        this.anti = anti;
    }

    public void setOpenGreenNet(int openGreenNet) {
        this.openGreenNet = openGreenNet;
    }

    /**
     * Groups a state int, interT and restT ints and a list of time ranges, all stored without any
     * checks.
     */
    public static class AntiBean {

        public int state;
        public int interT;
        public int restT;
        /**
         * Null until set. The list reference is stored and returned as is, with no copy made.
         */
        public List<TimeRangeBean> timeRange;

        public int getState() {
            return state;
        }

        public int getInterT() {
            return interT;
        }

        public int getRestT() {
            return restT;
        }

        public List<TimeRangeBean> getTimeRange() {
            return timeRange;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setInterT(int interT) {
            this.interT = interT;
        }

        public void setRestT(int restT) {
            this.restT = restT;
        }

        public void setTimeRange(List<TimeRangeBean> timeRange) {
            this.timeRange = timeRange;
        }

        /**
         * One start and end pair of ints. Nothing here checks that startT is not greater than
         * endT.
         */
        public static class TimeRangeBean {

            public int startT;
            public int endT;

            public int getStartT() {
                return startT;
            }

            public int getEndT() {
                return endT;
            }

            public void setStartT(int startT) {
                this.startT = startT;
            }

            public void setEndT(int endT) {
                this.endT = endT;
            }
        }
    }
}
