/*
 * Holds three strings, gesturePwd, turnOn and safePwd, and moves them through an Android Parcel.
 * writeToParcel writes them in that order, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order, so the two lists must change together.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GestureModel implements Parcelable {
	public String gesturePwd;
	/**
	 * A String rather than a boolean, so callers compare its text; the class itself never checks
	 * the value.
	 */
	public String turnOn;
	public String safePwd;
	public String getGesturePwd() {
		return gesturePwd;
	}
	public String getSafePwd() {
		return safePwd;
	}
	public String getTurnOn() {
		return turnOn;
	}
	public void setGesturePwd(String gesturePwd) {
		this.gesturePwd = gesturePwd;
	}
	public void setSafePwd(String safePwd) {
		this.safePwd = safePwd;
	}
	public void setTurnOn(String turnOn) {
		this.turnOn = turnOn;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gesturePwd);
		dest.writeString(turnOn);
		dest.writeString(safePwd);
	}
	public static final Creator<GestureModel> CREATOR = new Creator<GestureModel>() {
		@Override
		public GestureModel createFromParcel(Parcel in) {
			return new GestureModel(in);
		}
		@Override
		public GestureModel[] newArray(int size) {
			return new GestureModel[size];
		}
	};
	public GestureModel(Parcel parcl){
		gesturePwd=parcl.readString();
		turnOn = parcl.readString();
		safePwd = parcl.readString();
	}
	public GestureModel() {
		super();
	}
	
}
