// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostVirtualNic {

	private String device;
	private String key;
	private HostVirtualNicSpec spec;

	public String getDevice() {
		return device;
	}

	public void setDevice(String value) {
		this.device = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public HostVirtualNicSpec getSpec() {
		return spec;
	}

	public void setSpec(HostVirtualNicSpec value) {
		this.spec = value;
	}
}
