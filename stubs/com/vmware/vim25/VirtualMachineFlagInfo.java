// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualMachineFlagInfo {
	private Boolean diskUuidEnabled;

	public Boolean isDiskUuidEnabled() {
		return diskUuidEnabled;
	}

	public void setDiskUuidEnabled(Boolean value) {
		this.diskUuidEnabled = value;
	}
}
