/*
 * A Parcelable record of one access entry: host, orgUrl, two int flags (whitetype and black), a
 * wording title and text, and a nullable createTime. The Parcel constructor reads the fields in
 * exactly the order that writeToParcel writes them.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessRecordModel implements Parcelable {

    public String   host;
    public String   orgUrl;
    public int      whitetype;
    public String   wordingTitle;
    public String   wording;
    public Long     createTime;
    public int      black;

    public AccessRecordModel() {
    }


    /**
     * The read order must match writeToParcel line for line. If one field moves, every field after
     * it is read from the wrong position.
     */
    public AccessRecordModel(Parcel in) {
        host = in.readString();
        orgUrl = in.readString();
        whitetype = in.readInt();
        wordingTitle = in.readString();
        wording = in.readString();
        // readValue with the Long class loader lets a null createTime survive the round trip,
        // which a plain readLong could not.
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        black = in.readInt();
    }

    public int getBlack() {
        return black;
    }

    public void setBlack(int black) {
        this.black = black;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getOrgUrl() {
        return orgUrl;
    }

    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;
    }

    public int getWhitetype() {
        return whitetype;
    }

    public void setWhitetype(int whitetype) {
        this.whitetype = whitetype;
    }

    public String getWordingTitle() {
        return wordingTitle;
    }

    public void setWordingTitle(String wordingTitle) {
        this.wordingTitle = wordingTitle;
    }

    public String getWording() {
        return wording;
    }

    public void setWording(String wording) {
        this.wording = wording;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(orgUrl);
        dest.writeInt(whitetype);
        dest.writeString(wordingTitle);
        dest.writeString(wording);
        // writeValue writes a type tag before the value, and readValue above needs that tag; null
        // is written as a null tag.
        dest.writeValue(createTime);
        dest.writeInt(black);
    }

    /**
     * The framework locates the Parcelable factory by the field name CREATOR, so it must keep this
     * exact name and stay public static final.
     */
    @SuppressWarnings("unused")
    public static final Creator<AccessRecordModel> CREATOR = new Creator<AccessRecordModel>() {
        @Override
        public AccessRecordModel createFromParcel(Parcel in) {
            return new AccessRecordModel(in);
        }

        @Override
        public AccessRecordModel[] newArray(int size) {
            return new AccessRecordModel[size];
        }
    };
}
