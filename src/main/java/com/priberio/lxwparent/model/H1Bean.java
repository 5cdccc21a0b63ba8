package com.priberio.lxwparent.model;

/**
 * Holds a single int count, totalNum, with plain accessors.
 */
public class H1Bean {
	public int totalNum;

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
}
