// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class NetworkSummary {
	private ManagedObjectReference network;
	private String name;

	public ManagedObjectReference getNetwork() {
		return network;
	}

	public void setNetwork(ManagedObjectReference value) {
		this.network = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
