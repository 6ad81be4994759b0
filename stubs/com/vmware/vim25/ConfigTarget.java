// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ConfigTarget {
	private List<VirtualMachineNetworkInfo> network;
	private List<DistributedVirtualPortgroupInfo> distributedVirtualPortgroup;

	public List<VirtualMachineNetworkInfo> getNetwork() {
		if (network == null) {
			network = new ArrayList<VirtualMachineNetworkInfo>();
		}
		return network;
	}

	public List<DistributedVirtualPortgroupInfo> getDistributedVirtualPortgroup() {
		if (distributedVirtualPortgroup == null) {
			distributedVirtualPortgroup = new ArrayList<DistributedVirtualPortgroupInfo>();
		}
		return distributedVirtualPortgroup;
	}
}
