/*
 * Holds a name and a URL for one sound; RecordActivity shows the name in a row and passes the URL
 * to its player on tap.
 */
package com.priberio.lxwparent.model;

/** A sound entry. */
public class SoundBean {
    public String name;
    public String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
