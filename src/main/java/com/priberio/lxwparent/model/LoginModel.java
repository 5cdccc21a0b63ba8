/*
 * Holds regType, phone and pwd and carries them across Android components as a Parcelable, with
 * writeToParcel and the Parcel constructor kept in matching order.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginModel implements Parcelable {
	public int regType;
	public String phone;
	public String pwd;
	public String getPhone() {
		return phone;
	}
	public String getPwd() {
		return pwd;
	}
	public int getRegType() {
		return regType;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public void setRegType(int regType) {
		this.regType = regType;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The int comes first here, so the constructor must call readInt before the two readString
		// calls; swapping them would read the int's bytes as a string.
		dest.writeInt(regType);
		dest.writeString(phone);
		dest.writeString(pwd);
	}
	public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
		@Override
		public LoginModel createFromParcel(Parcel in) {
			return new LoginModel(in);
		}

		@Override
		public LoginModel[] newArray(int size) {
			return new LoginModel[size];
		}
	};
	public LoginModel(Parcel parcl){
		regType=parcl.readInt();
		phone = parcl.readString();
		pwd = parcl.readString();
	}
	public LoginModel() {
		super();
	}
	
}
