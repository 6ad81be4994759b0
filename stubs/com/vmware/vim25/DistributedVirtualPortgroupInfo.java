// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class DistributedVirtualPortgroupInfo {

	private String switchName;
	private String switchUuid;
	private String portgroupName;
	private String portgroupKey;
	private boolean uplinkPortgroup;

	public String getSwitchName() {
		return switchName;
	}

	public void setSwitchName(String value) {
		this.switchName = value;
	}

	public String getSwitchUuid() {
		return switchUuid;
	}

	public void setSwitchUuid(String value) {
		this.switchUuid = value;
	}

	public String getPortgroupName() {
		return portgroupName;
	}

	public void setPortgroupName(String value) {
		this.portgroupName = value;
	}

	public String getPortgroupKey() {
		return portgroupKey;
	}

	public void setPortgroupKey(String value) {
		this.portgroupKey = value;
	}

	/**
	 * No setter here, so this stays false; the SDK class has setUplinkPortgroup.
	 */
	public boolean isUplinkPortgroup() {
		return uplinkPortgroup;
	}
}
