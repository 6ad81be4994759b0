// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualEthernetCardNetworkBackingInfo extends VirtualDeviceDeviceBackingInfo {
	private ManagedObjectReference network;

	public ManagedObjectReference getNetwork() {
		return network;
	}

	public void setNetwork(ManagedObjectReference value) {
		this.network = value;
	}
}
