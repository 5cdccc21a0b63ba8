/*
 * A Parcelable entry that pairs a long createTime with a task id, file name, full and small URLs,
 * an exec int and an isSelect flag. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DayDatesBeae implements Parcelable {

    /**
     * A primitive long written with writeLong, so unlike AccessRecordModel's Long it cannot be
     * null; it defaults to 0.
     */
    public long    createTime;
    public String  taskid;
    public String  filename;
    public String  url;
    public String smallUrl;
    public int     exec;
    /**
     * Parcelled as one byte, 1 for true and 0 for false.
     */
    public boolean isSelect;

    public DayDatesBeae() {
    }

    /**
     * Reads mirror writeToParcel in order: the long, then four strings, the int and the byte. Any
     * change must be made on both sides.
     */
    public DayDatesBeae(Parcel in) {
        createTime = in.readLong();
        taskid = in.readString();
        filename = in.readString();
        url = in.readString();
        smallUrl = in.readString();
        exec = in.readInt();
        // Any non-zero byte reads back as true.
        isSelect = in.readByte() != 0;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getExec() {
        return exec;
    }

    public String getFilename() {
        return filename;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExec(int exec) {
        this.exec = exec;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the layout that the Parcel constructor expects.
        dest.writeLong(createTime);
        dest.writeString(taskid);
        dest.writeString(filename);
        dest.writeString(url);
        dest.writeString(smallUrl);
        dest.writeInt(exec);
        // Stores the boolean as byte 1 or 0 to pair with readByte in the Parcel constructor.
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    /**
     * The framework finds this factory by the exact name CREATOR to rebuild instances and arrays.
     */
    @SuppressWarnings("unused")
    public static final Creator<DayDatesBeae> CREATOR = new Creator<DayDatesBeae>() {
        @Override
        public DayDatesBeae createFromParcel(Parcel in) {
            return new DayDatesBeae(in);
        }

        @Override
        public DayDatesBeae[] newArray(int size) {
            return new DayDatesBeae[size];
        }
    };
}
