// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class DistributedVirtualPort {

	private String key;
	private String portgroupKey;
	private String dvsUuid;
	private DistributedVirtualSwitchPortConnectee connectee;

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public String getPortgroupKey() {
		return portgroupKey;
	}

	public void setPortgroupKey(String value) {
		this.portgroupKey = value;
	}

	public String getDvsUuid() {
		return dvsUuid;
	}

	public void setDvsUuid(String value) {
		this.dvsUuid = value;
	}

	public DistributedVirtualSwitchPortConnectee getConnectee() {
		return connectee;
	}

	public void setConnectee(DistributedVirtualSwitchPortConnectee value) {
		this.connectee = value;
	}
}
