/*
 * Groups a dayTime string with a list of DayDatesBeae and sends both through a Parcel.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ScreenhostBean implements Parcelable {
	public String dayTime;
	public List<DayDatesBeae> dayDatas;
	public List<DayDatesBeae> getDayDatas() {
		return dayDatas;
	}
	public String getDayTime() {
		return dayTime;
	}
	public void setDayDatas(List<DayDatesBeae> dayDatas) {
		this.dayDatas = dayDatas;
	}
	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dayTime);
		// writeTypedList writes the list length, or -1 for a null list, and then writes each
		// element through its own writeToParcel. The constructor's createTypedArrayList reads this
		// back with DayDatesBeae.CREATOR and returns null for -1, so the element type must stay
		// Parcelable.
		dest.writeTypedList(dayDatas);
	}
	public static final Creator<ScreenhostBean> CREATOR = new Creator<ScreenhostBean>() {
		@Override
		public ScreenhostBean createFromParcel(Parcel in) {
			return new ScreenhostBean(in);
		}

		@Override
		public ScreenhostBean[] newArray(int size) {
			return new ScreenhostBean[size];
		}
	};
	public ScreenhostBean(Parcel parcl){
		dayTime=parcl.readString();
		dayDatas = parcl.createTypedArrayList(DayDatesBeae.CREATOR);
	}
	public ScreenhostBean() {
		super();
	}
	
}
