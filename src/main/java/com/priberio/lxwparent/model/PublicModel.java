/*
 * Holds an int type, coverUrl, action, an int rateNum and url, and passes them through a Parcel.
 * CREATOR rebuilds an instance through the Parcel constructor, which mirrors writeToParcel.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PublicModel implements Parcelable {
	public int type;
	public String coverUrl;
	public String action;
	public int rateNum;
	public String url;
	public String getAction() {
		return action;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public int getRateNum() {
		return rateNum;
	}
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public void setRateNum(int rateNum) {
		this.rateNum = rateNum;
	}
	public void setType(int type) {
		this.type = type;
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
		// Ints and strings are interleaved here (type, coverUrl, action, rateNum, url), and the
		// constructor uses the same readInt and readString sequence. A Parcel stores no field
		// names, so only the call order ties a value to its field.
		dest.writeInt(type);
		dest.writeString(coverUrl);
		dest.writeString(action);
		dest.writeInt(rateNum);
		dest.writeString(url);
	}
	public static final Creator<PublicModel> CREATOR = new Creator<PublicModel>() {
		@Override
		public PublicModel createFromParcel(Parcel in) {
			return new PublicModel(in);
		}

		@Override
		public PublicModel[] newArray(int size) {
			return new PublicModel[size];
		}
	};
	public PublicModel(Parcel parcl){
		type=parcl.readInt();
		coverUrl = parcl.readString();
		action = parcl.readString();
		rateNum = parcl.readInt();
		url = parcl.readString();
	}
	/**
	 * Needed alongside the Parcel constructor, because declaring that one removes Java's implicit
	 * default constructor.
	 */
	public PublicModel() {
		super();
	}
	
}
