// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VmfsDatastoreInfo extends DatastoreInfo {

	private HostVmfsVolume vmfs;

	public HostVmfsVolume getVmfs() {
		return vmfs;
	}

	public void setVmfs(HostVmfsVolume value) {
		this.vmfs = value;
	}
}
