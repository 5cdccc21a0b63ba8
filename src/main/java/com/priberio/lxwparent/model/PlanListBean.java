/*
 * Holds one plan entry, with ints alarm, createTime, endT, startT, isCommit and repeat and strings
 * desc, did, plainId, plainName and week, and carries it across a Parcel. writeToParcel and the
 * Parcel constructor list all eleven fields in the same order. getWeek rewrites one stored value
 * when it is read, so the field can differ from what was set.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanListBean implements Parcelable {
	public int alarm;
	public int createTime;
	public String desc;
	public String did;
	public int endT;
	public String plainId;
	public String plainName;
	public int startT;
	public String week;
	public int isCommit;
	public int repeat;

	public int getAlarm() {
		return alarm;
	}

	public int getCreateTime() {
		return createTime;
	}

	public String getDesc() {
		return desc;
	}

	public String getDid() {
		return did;
	}

	public int getEndT() {
		return endT;
	}

	public int getIsCommit() {
		return isCommit;
	}

	public String getPlainId() {
		return plainId;
	}

	public String getPlainName() {
		return plainName;
	}

	public int getRepeat() {
		return repeat;
	}

	public int getStartT() {
		return startT;
	}

	public String getWeek() {
		// Replaces a stored "15" with "1,2,3,4,5" and keeps the new value in the field, so the
		// change persists for later reads; any other value, including null, is returned untouched.
		// Calling "15".equals(week) avoids a NullPointerException when week is null.
		if ("15".equals(week)) {
			week = "1,2,3,4,5";
		}
		return week;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setEndT(int endT) {
		this.endT = endT;
	}

	public void setIsCommit(int isCommit) {
		this.isCommit = isCommit;
	}

	public void setPlainId(String plainId) {
		this.plainId = plainId;
	}

	public void setPlainName(String plainName) {
		this.plainName = plainName;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setStartT(int startT) {
		this.startT = startT;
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
		// Writes eleven values in this order, and the constructor must follow the same readInt and
		// readString pattern. This method reads week directly, so a "15" that has not yet passed
		// through getWeek is written as "15".
		dest.writeInt(alarm);
		dest.writeInt(createTime);
		dest.writeString(desc);
		dest.writeString(did);
		dest.writeInt(endT);
		dest.writeString(plainId);
		dest.writeString(plainName);
		dest.writeInt(startT);
		dest.writeString(week);
		dest.writeInt(isCommit);
		dest.writeInt(repeat);
	}

	public static final Creator<PlanListBean> CREATOR = new Creator<PlanListBean>() {
		@Override
		public PlanListBean createFromParcel(Parcel in) {
			return new PlanListBean(in);
		}

		@Override
		public PlanListBean[] newArray(int size) {
			return new PlanListBean[size];
		}
	};

	public PlanListBean(Parcel parcl) {
		alarm = parcl.readInt();
		createTime = parcl.readInt();
		desc = parcl.readString();
		did = parcl.readString();
		endT = parcl.readInt();
		plainId = parcl.readString();
		plainName = parcl.readString();
		startT = parcl.readInt();
		week = parcl.readString();
		isCommit = parcl.readInt();
		repeat = parcl.readInt();
	}

	public PlanListBean() {
		super();
	}
}
