// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostInternetScsiHba extends HostHostBusAdapter {

	private String iScsiName;

	public String getIScsiName() {
		return iScsiName;
	}

	public void setIScsiName(String value) {
		this.iScsiName = value;
	}
}
