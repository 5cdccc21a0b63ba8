/*
 * Plain holder for two strings, code and imgCodeUrl, with getters and setters and no parcel
 * support.
 */
package com.priberio.lxwparent.model;

public class ImgCodeBean {
	public String code;
	public String imgCodeUrl;
	public String getCode() {
		return code;
	}
	public String getImgCodeUrl() {
		return imgCodeUrl;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setImgCodeUrl(String imgCodeUrl) {
		this.imgCodeUrl = imgCodeUrl;
	}
	
	
}
