// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmPlacementHub {
	private String hubType;
	private String hubId;

	public String getHubType() {
		return hubType;
	}

	public void setHubType(String value) {
		this.hubType = value;
	}

	public String getHubId() {
		return hubId;
	}

	public void setHubId(String value) {
		this.hubId = value;
	}
}
