// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostUnresolvedVmfsVolume {

	private List<HostUnresolvedVmfsExtent> extent;
	private String vmfsUuid;
	private HostUnresolvedVmfsVolumeResolveStatus resolveStatus;

	public List<HostUnresolvedVmfsExtent> getExtent() {
		if (extent == null) {
			extent = new ArrayList<HostUnresolvedVmfsExtent>();
		}
		return extent;
	}

	public String getVmfsUuid() {
		return vmfsUuid;
	}

	public void setVmfsUuid(String value) {
		this.vmfsUuid = value;
	}

	public HostUnresolvedVmfsVolumeResolveStatus getResolveStatus() {
		return resolveStatus;
	}

	public void setResolveStatus(HostUnresolvedVmfsVolumeResolveStatus value) {
		this.resolveStatus = value;
	}
}
