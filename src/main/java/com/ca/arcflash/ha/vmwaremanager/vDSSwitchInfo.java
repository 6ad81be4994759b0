/*
 * Mutable pair of a distributed switch's name and UUID with plain getters and setters. Both stay
 * null until set, and instances compare only by identity.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class vDSSwitchInfo {

	 private String vDSSwitchName;
	 
	 private String vDSSwitchUUID;

	public String getvDSSwitchName() {
		return vDSSwitchName;
	}

	public void setvDSSwitchName(String vDSSwitchName) {
		this.vDSSwitchName = vDSSwitchName;
	}

	public String getvDSSwitchUUID() {
		return vDSSwitchUUID;
	}

	public void setvDSSwitchUUID(String vDSSwitchUUID) {
		this.vDSSwitchUUID = vDSSwitchUUID;
	}
   
}
