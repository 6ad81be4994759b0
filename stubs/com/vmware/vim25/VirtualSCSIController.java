// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualSCSIController extends VirtualController {
	private VirtualSCSISharing sharedBus;

	public VirtualSCSISharing getSharedBus() {
		return sharedBus;
	}

	public void setSharedBus(VirtualSCSISharing value) {
		this.sharedBus = value;
	}
}
