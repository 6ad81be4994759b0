// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostProxySwitch {

	private String dvsName;
	private String dvsUuid;

	public String getDvsName() {
		return dvsName;
	}

	public void setDvsName(String value) {
		this.dvsName = value;
	}

	public String getDvsUuid() {
		return dvsUuid;
	}

	public void setDvsUuid(String value) {
		this.dvsUuid = value;
	}
}
