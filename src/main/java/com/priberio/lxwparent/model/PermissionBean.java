/*
 * Plain holder for one entry with id, name, icon and two int fields, isMust and isOpen. Unlike the
 * Parcelable models beside it, it has no parcel support, only getters and setters.
 */
package com.priberio.lxwparent.model;

public class PermissionBean {
	public int id;
	public String name;
	public String icon;
	public int isMust;
	public int isOpen;

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getIsMust() {
		return isMust;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public String getName() {
		return name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsMust(int isMust) {
		this.isMust = isMust;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public void setName(String name) {
		this.name = name;
	}
}
