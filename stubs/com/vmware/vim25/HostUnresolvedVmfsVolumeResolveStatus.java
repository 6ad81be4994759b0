// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostUnresolvedVmfsVolumeResolveStatus {

	private boolean resolvable;

	public boolean isResolvable() {
		return resolvable;
	}

	public void setResolvable(boolean value) {
		this.resolvable = value;
	}
}
