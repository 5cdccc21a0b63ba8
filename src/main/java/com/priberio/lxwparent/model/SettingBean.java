/*
 * Holds several int switches plus a nested AntiBean that carries its own state, two int values and
 * a list of TimeRange entries. Every level only stores values through plain accessors; nothing
 * checks ranges, the order of time ranges or null lists.
 */
package com.priberio.lxwparent.model;

import java.util.List;

/** Settings of the child device. */
public class SettingBean {
    /**
     * anti stays null until assigned, so a caller must check it before reading state, interT,
     * restT or timeRange.
     */
    public AntiBean anti;
    /**
     * The open flags and hide are ints rather than booleans, so any int value is stored as given.
     */
    public int openGreenNet;
    public int openEyeCare;
    public int openAnti;
    public int hide;

    public AntiBean getAnti() {
        return anti;
    }

    public void setAnti(AntiBean anti) {
        this.anti = anti;
    }

    public int getOpenGreenNet() {
        return openGreenNet;
    }

    public void setOpenGreenNet(int openGreenNet) {
        this.openGreenNet = openGreenNet;
    }

    public int getOpenEyeCare() {
        return openEyeCare;
    }

    public void setOpenEyeCare(int openEyeCare) {
        this.openEyeCare = openEyeCare;
    }

    public int getOpenAnti() {
        return openAnti;
    }

    public void setOpenAnti(int openAnti) {
        this.openAnti = openAnti;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public static class AntiBean {
        public int state;
        public int interT;
        public int restT;
        /**
         * timeRange may be null or empty; entries keep the order they were set in, with no sorting
         * or overlap check.
         */
        public List<TimeRange> timeRange;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getInterT() {
            return interT;
        }

        public void setInterT(int interT) {
            this.interT = interT;
        }

        public int getRestT() {
            return restT;
        }

        public void setRestT(int restT) {
            this.restT = restT;
        }

        public List<TimeRange> getTimeRange() {
            return timeRange;
        }

        public void setTimeRange(List<TimeRange> timeRange) {
            this.timeRange = timeRange;
        }

        /**
         * Each range carries its own state int, independent of AntiBean.state; startT and endT are
         * stored unvalidated, so endT may be below startT.
         */
        public static class TimeRange {
            public int startT;
            public int endT;
            public int state;

            public int getStartT() {
                return startT;
            }

            public void setStartT(int startT) {
                this.startT = startT;
            }

            public int getEndT() {
                return endT;
            }

            public void setEndT(int endT) {
                this.endT = endT;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }
    }
}
