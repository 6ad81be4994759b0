// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostVFlashManagerVFlashResourceConfigInfo {

	private long capacity;

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long value) {
		this.capacity = value;
	}
}
