// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class DistributedVirtualSwitchPortConnection {

	private String switchUuid;
	private String portgroupKey;
	private String portKey;

	public String getSwitchUuid() {
		return switchUuid;
	}

	public void setSwitchUuid(String value) {
		this.switchUuid = value;
	}

	public String getPortgroupKey() {
		return portgroupKey;
	}

	public void setPortgroupKey(String value) {
		this.portgroupKey = value;
	}

	public String getPortKey() {
		return portKey;
	}

	public void setPortKey(String value) {
		this.portKey = value;
	}
}
