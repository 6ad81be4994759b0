// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostVirtualNicSpec {

	private HostIpConfig ip;

	public HostIpConfig getIp() {
		return ip;
	}

	public void setIp(HostIpConfig value) {
		this.ip = value;
	}
}
