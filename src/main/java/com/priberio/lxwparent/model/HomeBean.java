/*
 * Holds one tree of values: int counters and switches, a LocationBean, a GreenNetShotsBean, and
 * lists of AuthShotsBean and ApksBean, each nested type being a static class with plain accessors.
 * The @SerializedName annotation on LocationBean shows these types are filled by Gson, which
 * matches every other field to a key of the same name, so renaming a field changes which key it
 * reads. Only LocationBean is Parcelable; the outer class and the other nested types are not, so a
 * HomeBean cannot be put into a Parcel as a whole.
 */
package com.priberio.lxwparent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeBean {
	public int type;
	public int openArea;
	public int openGreenNet;
	public int openApkNum;
	/**
	 * This is the only member that can be parcelled on its own, through LocationBean's CREATOR.
	 */
	public LocationBean location;
	/**
	 * The lists stay null when the source omits them; nothing here replaces null with an empty
	 * list, so callers must check before iterating.
	 */
	public List<AuthShotsBean> authShots;
	public GreenNetShotsBean greenNetShots;
	public List<ApksBean> apks;
	public int areaNum;
	public int num;
	/**
	 * Gson matches this field only to a key spelled exactly firtOnline.
	 */
	public int firtOnline;
	public int totalUseTime;
	public int refreshTime;

	public List<ApksBean> getApks() {
		return apks;
	}

	public int getAreaNum() {
		return areaNum;
	}

	public List<AuthShotsBean> getAuthShots() {
		return authShots;
	}

	public int getFirtOnline() {
		return firtOnline;
	}

	public GreenNetShotsBean getGreenNetShots() {
		return greenNetShots;
	}

	public LocationBean getLocation() {
		return location;
	}

	public int getNum() {
		return num;
	}

	public int getOpenApkNum() {
		return openApkNum;
	}

	public int getOpenArea() {
		return openArea;
	}

	public int getOpenGreenNet() {
		return openGreenNet;
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	public int getTotalUseTime() {
		return totalUseTime;
	}

	public int getType() {
		return type;
	}

	public void setApks(List<ApksBean> apks) {
		this.apks = apks;
	}

	public void setAreaNum(int areaNum) {
		this.areaNum = areaNum;
	}

	public void setAuthShots(List<AuthShotsBean> authShots) {
		this.authShots = authShots;
	}

	public void setFirtOnline(int firtOnline) {
		this.firtOnline = firtOnline;
	}

	public void setGreenNetShots(GreenNetShotsBean greenNetShots) {
		this.greenNetShots = greenNetShots;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setOpenApkNum(int openApkNum) {
		this.openApkNum = openApkNum;
	}

	public void setOpenArea(int openArea) {
		this.openArea = openArea;
	}

	public void setOpenGreenNet(int openGreenNet) {
		this.openGreenNet = openGreenNet;
	}

	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	public void setTotalUseTime(int totalUseTime) {
		this.totalUseTime = totalUseTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static class LocationBean implements Parcelable {
		public String addr;
		/**
		 * long is a reserved word in Java, so the field is named longX and this annotation maps
		 * the JSON key "long" onto it.
		 */
		@SerializedName("long")
		public String longX;
		/**
		 * longX and lati are kept as strings; nothing here parses or checks them.
		 */
		public String lati;
		public String danger;

		public String getAddr() {
			return addr;
		}

		public String getDanger() {
			return danger;
		}

		public String getLati() {
			return lati;
		}

		public String getLongX() {
			return longX;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public void setDanger(String danger) {
			this.danger = danger;
		}

		public void setLati(String lati) {
			this.lati = lati;
		}

		public void setLongX(String longX) {
			this.longX = longX;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order is longX, lati, addr, danger, which is not the declaration order. The
			// Parcel constructor reads the same sequence, and only that match keeps each string on
			// its own field.
			dest.writeString(longX);
			dest.writeString(lati);
			dest.writeString(addr);
			dest.writeString(danger);
		}

		public static final Parcelable.Creator<LocationBean> CREATOR = new Parcelable.Creator<LocationBean>() {
			@Override
			public LocationBean createFromParcel(Parcel source) {
				return new LocationBean(source);
			}

			@Override
			public LocationBean[] newArray(int size) {
				return new LocationBean[size];
			}
		};

		public LocationBean(Parcel parcel) {
			longX = parcel.readString();
			lati = parcel.readString();
			addr = parcel.readString();
			danger = parcel.readString();
		}

		/**
		 * Keeps a no-argument constructor, which declaring the Parcel constructor would otherwise
		 * remove.
		 */
		public LocationBean() {
			super();
		}
	}

	/**
	 * Gson fills one of these from each element of the authShots list. Its int fields, such as _id
	 * and updateTime, need whole-number values in the source.
	 */
	public static class AuthShotsBean {
		public String appname;
		public int updateTime;
		public int _id;
		public String icon;
		public int openApkAuth;
		public String packName;

		public String getAppname() {
			return appname;
		}

		public String getIcon() {
			return icon;
		}

		public int getOpenApkAuth() {
			return openApkAuth;
		}

		public String getPackName() {
			return packName;
		}

		public int getUpdateTime() {
			return updateTime;
		}

		public int get_id() {
			return _id;
		}

		public void setAppname(String appname) {
			this.appname = appname;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setOpenApkAuth(int openApkAuth) {
			this.openApkAuth = openApkAuth;
		}

		public void setPackName(String packName) {
			this.packName = packName;
		}

		public void setUpdateTime(int updateTime) {
			this.updateTime = updateTime;
		}

		public void set_id(int _id) {
			this._id = _id;
		}
	}

	/**
	 * Has the same five fields as the separate ShotBean type. The two are not related by
	 * inheritance, so a change to one does not reach the other.
	 */
	public static class GreenNetShotsBean {
		public int _id;
		public String wordingtitle;
		public String wording;
		public String randUrl;
		public int createTime;

		public int getCreateTime() {
			return createTime;
		}

		public String getRandUrl() {
			return randUrl;
		}

		public String getWording() {
			return wording;
		}

		public String getWordingtitle() {
			return wordingtitle;
		}

		public int get_id() {
			return _id;
		}

		public void setCreateTime(int createTime) {
			this.createTime = createTime;
		}

		public void setRandUrl(String randUrl) {
			this.randUrl = randUrl;
		}

		public void setWording(String wording) {
			this.wording = wording;
		}

		public void setWordingtitle(String wordingtitle) {
			this.wordingtitle = wordingtitle;
		}

		public void set_id(int _id) {
			this._id = _id;
		}
	}

	/**
	 * An element of apks that carries only three strings. appName is written with a capital N, so
	 * Gson reads a different key for it than for AuthShotsBean.appname.
	 */
	public static class ApksBean {
		public String packName;
		public String appName;
		public String icon;

		public String getAppName() {
			return appName;
		}

		public String getIcon() {
			return icon;
		}

		public String getPackName() {
			return packName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setPackName(String packName) {
			this.packName = packName;
		}
	}
}
