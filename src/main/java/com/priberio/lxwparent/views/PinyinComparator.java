/*
 * Sorts AppBean items by their sort letters in plain string order with "#" after everything else;
 * compareLetters is shared with PinyinComparator2.
 */
package com.priberio.lxwparent.views;

import com.priberio.lxwparent.model.AppBean;

import java.util.Comparator;

/** Orders apps by their sort letter, with "#" (no letter) last. */
public class PinyinComparator implements Comparator<AppBean> {
    @Override
    public int compare(AppBean o1, AppBean o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }

    static int compareLetters(String a, String b) {
        if ("#".equals(a) && "#".equals(b)) return 0;
        if ("#".equals(a)) return 1;
        if ("#".equals(b)) return -1;
        // A null letter sorts after any non-null one except "#", and two nulls are equal.
        if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
        return a.compareTo(b);
    }
}
