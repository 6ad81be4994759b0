// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostScsiDisk extends ScsiLun {

	private Boolean localDisk;

	public Boolean isLocalDisk() {
		return localDisk;
	}

	public void setLocalDisk(Boolean value) {
		this.localDisk = value;
	}
}
