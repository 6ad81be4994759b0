// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostVirtualNicManagerInfo {

	private List<VirtualNicManagerNetConfig> netConfig;

	public List<VirtualNicManagerNetConfig> getNetConfig() {
		if (netConfig == null) {
			netConfig = new ArrayList<VirtualNicManagerNetConfig>();
		}
		return netConfig;
	}
}
