/*
 * Mutable pair of a distributed switch port group's name and key. Both stay null until set, and
 * instances compare only by object identity.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class vDSPortGroupInfo {

	 private String vDSPortGroupName;
	 private String vDSPortGroupKey; 
	 
	public String getvDSPortGroupName() {
		return vDSPortGroupName;
	}
	public void setvDSPortGroupName(String vDSPortGroupName) {
		this.vDSPortGroupName = vDSPortGroupName;
	}
	public String getvDSPortGroupKey() {
		return vDSPortGroupKey;
	}
	public void setvDSPortGroupKey(String vDSPortGroupKey) {
		this.vDSPortGroupKey = vDSPortGroupKey;
	}

}
