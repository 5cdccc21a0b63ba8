/*
 * Holds a category string, an int count and a list of icon strings, with plain accessors.
 */
package com.priberio.lxwparent.model;

import java.util.List;

/** Apps of one category. */
public class TypeAppBean {
    public String classify;
    /**
     * num is stored apart from arrIcon, so it need not equal arrIcon.size(); nothing here keeps
     * them in step.
     */
    public int num;
    public List<String> arrIcon;

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<String> getArrIcon() {
        return arrIcon;
    }

    public void setArrIcon(List<String> arrIcon) {
        this.arrIcon = arrIcon;
    }
}
