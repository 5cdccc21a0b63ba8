/*
 * Holds one page of items of type T with an int pageTotal; neither field is checked or derived
 * from the other.
 */
package com.priberio.lxwparent.model;

import java.util.List;

/** A page of a list. */
public class ListData<T> {
    public int pageTotal;
    public List<T> data;

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
