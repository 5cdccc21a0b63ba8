/*
 * Holds a notice and implements Parcelable so it can be passed between Android components;
 * writeToParcel and the Parcel constructor handle the same five fields in the same order, and
 * CREATOR rebuilds instances from that stream.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A notice; handed to NoticeDetActivity as a parcelable. */
public class NoticeBean implements Parcelable {
    public String recordId;
    public String title;
    public String content;
    /**
     * createTime is an int, written with writeInt and read with readInt; changing its type means
     * changing both parcel methods together.
     */
    public int createTime;
    public String details;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public NoticeBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; any mismatch shifts values into the
     * wrong fields, for example reading details before createTime would misread the int.
     */
    protected NoticeBean(Parcel in) {
        recordId = in.readString();
        title = in.readString();
        content = in.readString();
        createTime = in.readInt();
        details = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(createTime);
        dest.writeString(details);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object.
        return 0;
    }

    public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
        @Override
        public NoticeBean createFromParcel(Parcel in) {
            return new NoticeBean(in);
        }

        @Override
        public NoticeBean[] newArray(int size) {
            return new NoticeBean[size];
        }
    };
}
