package com.priberio.lxwparent.model;

/**
 * Plain holder with the same five fields as HomeBean.GreenNetShotsBean (_id, createTime, randUrl,
 * wording, wordingtitle), but as a separate top-level type with no parcel support.
 */
public class ShotBean {
	public int _id;
	/**
	 * An int, so a source value for it must be a whole number within int range.
	 */
	public int createTime;
	public String randUrl;
	public String wording;
	public String wordingtitle;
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
