// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualEthernetCardDistributedVirtualPortBackingInfo extends VirtualDeviceBackingInfo {
	private DistributedVirtualSwitchPortConnection port;

	public DistributedVirtualSwitchPortConnection getPort() {
		return port;
	}

	public void setPort(DistributedVirtualSwitchPortConnection value) {
		this.port = value;
	}
}
