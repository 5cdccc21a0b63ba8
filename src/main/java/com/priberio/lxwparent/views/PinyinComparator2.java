package com.priberio.lxwparent.views;

import com.priberio.lxwparent.model.WhiteBean;

import java.util.Comparator;

/** Orders white-list apps by their sort letter, with "#" (no letter) last. */
public class PinyinComparator2 implements Comparator<WhiteBean> {
    @Override
    public int compare(WhiteBean o1, WhiteBean o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
