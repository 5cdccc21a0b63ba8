/*
 * A Parcelable description of one installed app: identity and store metadata, int control flags,
 * usage and limit values, and a list of per-week OptionsBean entries. It also carries sortLetters,
 * an isCheck flag and isSysDisable, all of which are parcelled with the rest. The Parcel
 * constructor reads the fields in the exact order writeToParcel writes them. OptionsBean nests the
 * same pattern for its two fields.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppBean implements Parcelable {

    public String appname;
    public String packName;
    public String verCode;
    public String verName;
    public String icon;
    public String classify;
    public String score;
    public String developer;
    public String filesize;
    public int    openControl;
    public int    openApkAuth;
    public int    openWhite;
    public int    createTime;
    public int    update;
    public String newVer;
    public int    useTime;
    public int    maxTime;
    /**
     * Parcelled as a typed list through OptionsBean.CREATOR; stays null until set or read.
     */
    public List<OptionsBean> options;
    public String sortLetters;
    /**
     * Sent through the parcel as one byte, 1 for true and 0 for false.
     */
    public boolean isCheck;
    public int isSysDisable;

    public AppBean() {
    }

    /**
     * These reads mirror writeToParcel field for field. Adding, removing or moving a field on one
     * side only shifts every later read out of place.
     */
    public AppBean(Parcel in) {
        appname = in.readString();
        packName = in.readString();
        verCode = in.readString();
        verName = in.readString();
        icon = in.readString();
        classify = in.readString();
        score = in.readString();
        developer = in.readString();
        filesize = in.readString();
        openControl = in.readInt();
        openApkAuth = in.readInt();
        openWhite = in.readInt();
        createTime = in.readInt();
        update = in.readInt();
        newVer = in.readString();
        useTime = in.readInt();
        maxTime = in.readInt();
        // When writeTypedList wrote a null list, createTypedArrayList returns null here rather
        // than an empty list.
        options = in.createTypedArrayList(OptionsBean.CREATOR);
        sortLetters = in.readString();
        // Any non-zero byte becomes true, which matches the 1 or 0 written by writeToParcel.
        isCheck = in.readByte() != 0;
        isSysDisable = in.readInt();
    }

    /**
     * The framework looks up the Parcelable factory by the exact name CREATOR.
     */
    public static final Creator<AppBean> CREATOR = new Creator<AppBean>() {
        @Override
        public AppBean createFromParcel(Parcel in) {
            return new AppBean(in);
        }

        @Override
        public AppBean[] newArray(int size) {
            return new AppBean[size];
        }
    };

    public String getAppname() {
        return appname;
    }

    public String getClassify() {
        return classify;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getFilesize() {
        return filesize;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsSysDisable() {
        return isSysDisable;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public String getNewVer() {
        return newVer;
    }

    public int getOpenApkAuth() {
        return openApkAuth;
    }

    public int getOpenControl() {
        return openControl;
    }

    public int getOpenWhite() {
        return openWhite;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public String getPackName() {
        return packName;
    }

    public String getScore() {
        return score;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public int getUpdate() {
        return update;
    }

    public int getUseTime() {
        return useTime;
    }

    public String getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsSysDisable(int isSysDisable) {
        this.isSysDisable = isSysDisable;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }

    public void setOpenApkAuth(int openApkAuth) {
        this.openApkAuth = openApkAuth;
    }

    public void setOpenControl(int openControl) {
        this.openControl = openControl;
    }

    public void setOpenWhite(int openWhite) {
        this.openWhite = openWhite;
    }

    public void setOptions(List<OptionsBean> options) {
        this.options = options;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appname);
        dest.writeString(packName);
        dest.writeString(verCode);
        dest.writeString(verName);
        dest.writeString(icon);
        dest.writeString(classify);
        dest.writeString(score);
        dest.writeString(developer);
        dest.writeString(filesize);
        dest.writeInt(openControl);
        dest.writeInt(openApkAuth);
        dest.writeInt(openWhite);
        dest.writeInt(createTime);
        dest.writeInt(update);
        dest.writeString(newVer);
        dest.writeInt(useTime);
        dest.writeInt(maxTime);
        // Writes the list length followed by each element through its own writeToParcel, or a null
        // marker when the list is null.
        dest.writeTypedList(options);
        dest.writeString(sortLetters);
        // The boolean is stored as byte 1 or 0, because the field is read back with readByte.
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(isSysDisable);
    }

    /**
     * One week label paired with an int useTime value, parcelled with week first and useTime
     * second.
     */
    public static class OptionsBean implements Parcelable {

        public int    useTime;
        public String week;

        public OptionsBean() {
        }

        /**
         * Reads week before useTime, which is the reverse of the field declarations but matches
         * writeToParcel.
         */
        public OptionsBean(Parcel in) {
            week = in.readString();
            useTime = in.readInt();
        }

        /**
         * AppBean's constructor passes this CREATOR to createTypedArrayList to rebuild each list
         * element.
         */
        public static final Creator<OptionsBean> CREATOR = new Creator<OptionsBean>() {
            @Override
            public OptionsBean createFromParcel(Parcel in) {
                return new OptionsBean(in);
            }

            @Override
            public OptionsBean[] newArray(int size) {
                return new OptionsBean[size];
            }
        };

        public int getUseTime() {
            return useTime;
        }

        public String getWeek() {
            return week;
        }

        public void setUseTime(int useTime) {
            this.useTime = useTime;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must stay week then useTime so that the Parcel constructor reads it back
            // correctly.
            dest.writeString(week);
            dest.writeInt(useTime);
        }
    }
}
