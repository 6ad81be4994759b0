// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * In the SDK this class extends VirtualMachineTargetInfo, which holds name. This stub declares
 * name itself.
 */
public class VirtualMachineNetworkInfo {
	private String name;
	private NetworkSummary network;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public NetworkSummary getNetwork() {
		return network;
	}

	public void setNetwork(NetworkSummary value) {
		this.network = value;
	}
}
