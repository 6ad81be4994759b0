// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostScsiTopologyTarget {

	private int target;
	private HostTargetTransport transport;

	public int getTarget() {
		return target;
	}

	public HostTargetTransport getTransport() {
		return transport;
	}

	public void setTransport(HostTargetTransport value) {
		this.transport = value;
	}
}
