// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostPortGroup {

	private HostPortGroupSpec spec;

	public HostPortGroupSpec getSpec() {
		return spec;
	}

	public void setSpec(HostPortGroupSpec value) {
		this.spec = value;
	}
}
