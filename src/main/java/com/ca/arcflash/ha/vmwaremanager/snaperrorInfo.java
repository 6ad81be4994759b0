/*
 * Mutable result holder that pairs a snapshot URL with an error string and code. Until they are
 * set, the string and URL are null and the code is zero.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class snaperrorInfo {
	
	
	private String errorString = null;
	private String snapURL = null;
	private int errorCode = 0;
	
	public String getErrorString() {
		return errorString;
	}
	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	public String getSnapURL() {
		return snapURL;
	}
	public void setSnapURL(String snapURL) {
		this.snapURL = snapURL;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	
}
