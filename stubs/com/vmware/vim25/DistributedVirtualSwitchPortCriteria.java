// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class DistributedVirtualSwitchPortCriteria {

	private Boolean connected;

	public Boolean isConnected() {
		return connected;
	}

	public void setConnected(Boolean value) {
		this.connected = value;
	}
}
