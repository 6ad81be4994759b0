// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

@javax.xml.bind.annotation.XmlSeeAlso({ ParaVirtualSCSIController.class, VirtualBusLogicController.class, VirtualLsiLogicController.class, VirtualLsiLogicSASController.class })
public class VirtualSCSIController extends VirtualController {
	private VirtualSCSISharing sharedBus;

	public VirtualSCSISharing getSharedBus() {
		return sharedBus;
	}

	public void setSharedBus(VirtualSCSISharing value) {
		this.sharedBus = value;
	}
}
