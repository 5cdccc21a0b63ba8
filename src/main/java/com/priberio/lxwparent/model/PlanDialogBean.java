/*
 * Holds a label, an int week value and a checked flag for one row; the constructor sets label and
 * week and leaves check false.
 */
package com.priberio.lxwparent.model;

/** A weekday row of the plan day picker. */
public class PlanDialogBean {
    public String text;
    public int week;
    /**
     * check is the mutable part, but text and week are also public and not final, so they can
     * still change after construction.
     */
    public boolean check;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public PlanDialogBean(String text, int week) {
        this.text = text;
        this.week = week;
    }
}
