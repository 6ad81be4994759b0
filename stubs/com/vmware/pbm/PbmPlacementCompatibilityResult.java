// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmPlacementCompatibilityResult {
	private PbmPlacementHub hub;

	public PbmPlacementHub getHub() {
		return hub;
	}

	public void setHub(PbmPlacementHub value) {
		this.hub = value;
	}
}
