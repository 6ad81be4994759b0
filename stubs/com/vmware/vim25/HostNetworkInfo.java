// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostNetworkInfo {

	private List<HostVirtualNic> vnic;

	public List<HostVirtualNic> getVnic() {
		if (vnic == null) {
			vnic = new ArrayList<HostVirtualNic>();
		}
		return vnic;
	}

	private List<HostPortGroup> portgroup;
	private List<HostProxySwitch> proxySwitch;

	public List<HostPortGroup> getPortgroup() {
		if (portgroup == null) {
			portgroup = new ArrayList<HostPortGroup>();
		}
		return portgroup;
	}

	public List<HostProxySwitch> getProxySwitch() {
		if (proxySwitch == null) {
			proxySwitch = new ArrayList<HostProxySwitch>();
		}
		return proxySwitch;
	}
}
