/*
 * Holds one string, randPwd, behind a getter and setter.
 */
package com.priberio.lxwparent.model;

public class PassBean {
	public String randPwd;

	public String getRandPwd() {
		return randPwd;
	}

	public void setRandPwd(String randPwd) {
		this.randPwd = randPwd;
	}
}
