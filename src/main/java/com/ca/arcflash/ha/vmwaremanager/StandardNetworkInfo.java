package com.ca.arcflash.ha.vmwaremanager;

// A port group of a standard virtual switch of an ESX host
public class StandardNetworkInfo {

	private String standardSwitchName;
	private String portGroupName;

	public String getStandardSwitchName() {
		return standardSwitchName;
	}

	public void setStandardSwitchName(String standardSwitchName) {
		this.standardSwitchName = standardSwitchName;
	}

	public String getPortGroupName() {
		return portGroupName;
	}

	public void setPortGroupName(String portGroupName) {
		this.portGroupName = portGroupName;
	}
}
