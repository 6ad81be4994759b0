// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostScsiDiskPartition {

	private String diskName;

	public String getDiskName() {
		return diskName;
	}

	public void setDiskName(String value) {
		this.diskName = value;
	}
}
