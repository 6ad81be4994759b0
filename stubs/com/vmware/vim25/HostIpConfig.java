// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostIpConfig {

	private String ipAddress;
	private String subnetMask;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String value) {
		this.ipAddress = value;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(String value) {
		this.subnetMask = value;
	}
}
