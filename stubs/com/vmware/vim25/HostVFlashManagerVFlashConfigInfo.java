// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostVFlashManagerVFlashConfigInfo {

	private HostVFlashManagerVFlashResourceConfigInfo vFlashResourceConfigInfo;

	public HostVFlashManagerVFlashResourceConfigInfo getVFlashResourceConfigInfo() {
		return vFlashResourceConfigInfo;
	}

	public void setVFlashResourceConfigInfo(HostVFlashManagerVFlashResourceConfigInfo value) {
		this.vFlashResourceConfigInfo = value;
	}
}
