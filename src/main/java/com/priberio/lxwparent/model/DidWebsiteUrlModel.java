/*
 * Carries one record of username, did, title, url, an int check and recordId, and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor form a
 * pair: CREATOR calls the constructor, and it must read the fields in exactly the order they were
 * written.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DidWebsiteUrlModel implements Parcelable {
	public String username;
	public String did;
	public String title;
	public String url;
	/**
	 * Kept as an int rather than a boolean and written with writeInt; the class assigns no meaning
	 * to its values.
	 */
	public int check;
	public String recordId;
	public int getCheck() {
		return check;
	}
	public String getDid() {
		return did;
	}
	public String getRecordId() {
		return recordId;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public String getUsername() {
		return username;
	}
	public void setCheck(int check) {
		this.check = check;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(did);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeInt(check);
		dest.writeString(recordId);
	}
	public static final Creator<DidWebsiteUrlModel> CREATOR = new Creator<DidWebsiteUrlModel>() {
		@Override
		public DidWebsiteUrlModel createFromParcel(Parcel in) {
			return new DidWebsiteUrlModel(in);
		}

		@Override
		public DidWebsiteUrlModel[] newArray(int size) {
			return new DidWebsiteUrlModel[size];
		}
	};
	public DidWebsiteUrlModel(Parcel parcl){
		username=parcl.readString();
		did=parcl.readString();
		title = parcl.readString();
		url = parcl.readString();
		check = parcl.readInt();
		recordId=parcl.readString();
	}
	/**
	 * Leaves every field null or 0, for callers that fill it through the setters.
	 */
	public DidWebsiteUrlModel() {
		super();
	}
	
}
