/*
 * Wraps a list of entries, each holding only an invitee string.
 */
package com.priberio.lxwparent.model;

import java.util.List;

/** Invited friends. */
public class InvitationBean {
    /**
     * data stays null until set, so callers iterating it must handle null as well as empty.
     */
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        public String invitee;

        public String getInvitee() {
            return invitee;
        }

        public void setInvitee(String invitee) {
            this.invitee = invitee;
        }

    }
}
