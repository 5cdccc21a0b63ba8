/*
 * Holds name, pack, recordId, the ints createTime, running and check, and a boolean install, and
 * passes them through a Parcel. The Parcel constructor, called by CREATOR, reads in the same order
 * that writeToParcel writes, so both must change together.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginBean implements Parcelable {
	public String name;
	public String pack;
	public String recordId;
	public int createTime;
	public int running;
	public int check;
	/**
	 * The only boolean field, so its getter is isInstall rather than getInstall, following the
	 * bean naming for booleans.
	 */
	public boolean install;
	public int getCheck() {
		return check;
	}
	public int getCreateTime() {
		return createTime;
	}
	public String getName() {
		return name;
	}
	public String getPack() {
		return pack;
	}
	public String getRecordId() {
		return recordId;
	}
	public int getRunning() {
		return running;
	}
	
	public boolean isInstall() {
		return install;
	}
	public void setInstall(boolean install) {
		this.install = install;
	}
	public void setCheck(int check) {
		this.check = check;
	}
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPack(String pack) {
		this.pack = pack;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public void setRunning(int running) {
		this.running = running;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(pack);
		dest.writeString(recordId);
		dest.writeInt(createTime);
		dest.writeInt(running);
		dest.writeInt(check);
		// The boolean is stored as one byte, 1 for true and 0 for false. The constructor treats
		// any nonzero byte as true, so install comes back unchanged.
		dest.writeByte((byte) (install ? 1 : 0));
	}
	public static final Creator<PluginBean> CREATOR = new Creator<PluginBean>() {
		@Override
		public PluginBean createFromParcel(Parcel in) {
			return new PluginBean(in);
		}
		@Override
		public PluginBean[] newArray(int size) {
			return new PluginBean[size];
		}
	};
	public PluginBean(Parcel parcl){
		name=parcl.readString();
		pack = parcl.readString();
		recordId = parcl.readString();
		createTime = parcl.readInt();
		running = parcl.readInt();
		check = parcl.readInt();
		// Must stay the last read, matching writeByte as the last write.
		install = parcl.readByte() != 0;
	}
	public PluginBean() {
		super();
	}
	
}
