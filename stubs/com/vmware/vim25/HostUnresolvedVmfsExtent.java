// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostUnresolvedVmfsExtent {

	private String vmfsUuid;
	private String devicePath;
	private String reason;

	public String getVmfsUuid() {
		return vmfsUuid;
	}

	public void setVmfsUuid(String value) {
		this.vmfsUuid = value;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public void setDevicePath(String value) {
		this.devicePath = value;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String value) {
		this.reason = value;
	}
}
