// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

@javax.xml.bind.annotation.XmlSeeAlso({ VirtualAHCIController.class, VirtualIDEController.class, VirtualNVMEController.class, VirtualPCIController.class, VirtualSCSIController.class })
public class VirtualController extends VirtualDevice {
	private int busNumber;

	public int getBusNumber() {
		return busNumber;
	}

	public void setBusNumber(int value) {
		this.busNumber = value;
	}
}
