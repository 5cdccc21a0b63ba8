/*
 * Holds a content string and a URL for one line of text, with pass-through accessors and no
 * validation of either value.
 */
package com.priberio.lxwparent.model;

/** Home notice line. */
public class Notice2Bean {
    public String content;
    public String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
