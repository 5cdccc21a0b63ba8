/*
 * Holds two strings, upToken and namekey, and carries them in a Parcel. writeToParcel writes
 * upToken and then namekey, and the Parcel constructor reads them back in that order.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QiniuTokenBean implements Parcelable {
	public String upToken;
	public String namekey;
	public String getNamekey() {
		return namekey;
	}
	public String getUpToken() {
		return upToken;
	}
	public void setNamekey(String namekey) {
		this.namekey = namekey;
	}
	public void setUpToken(String upToken) {
		this.upToken = upToken;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(upToken);
		dest.writeString(namekey);
	}
	public static final Creator<QiniuTokenBean> CREATOR = new Creator<QiniuTokenBean>() {
		@Override
		public QiniuTokenBean createFromParcel(Parcel in) {
			return new QiniuTokenBean(in);
		}

		@Override
		public QiniuTokenBean[] newArray(int size) {
			return new QiniuTokenBean[size];
		}
	};
	public QiniuTokenBean(Parcel parcl){
		upToken=parcl.readString();
		namekey = parcl.readString();
	}
	/**
	 * Allows building an instance without a Parcel, since the explicit Parcel constructor removes
	 * the implicit default one.
	 */
	public QiniuTokenBean() {
		super();
	}
	
}
