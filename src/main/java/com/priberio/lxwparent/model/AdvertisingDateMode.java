/*
 * A small Parcelable pair of a currentTime string and an int num. The Parcel constructor reads
 * them back in the same order writeToParcel writes them.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertisingDateMode implements Parcelable {

    public String currentTime;
    public int num;

    public AdvertisingDateMode() {
    }

    /**
     * Reads the string first and then the int, mirroring writeToParcel. Swapping the order would
     * corrupt both values.
     */
    public AdvertisingDateMode(Parcel in) {
        currentTime = in.readString();
        num = in.readInt();
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public int getNum() {
        return num;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentTime);
        dest.writeInt(num);
    }

    /**
     * Required by Parcelable under the exact name CREATOR so the framework can rebuild instances
     * and arrays.
     */
    @SuppressWarnings("unused")
    public static final Creator<AdvertisingDateMode> CREATOR = new Creator<AdvertisingDateMode>() {
        @Override
        public AdvertisingDateMode createFromParcel(Parcel in) {
            return new AdvertisingDateMode(in);
        }

        @Override
        public AdvertisingDateMode[] newArray(int size) {
            return new AdvertisingDateMode[size];
        }
    };
}
