// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmProfileResourceType {
	private String resourceType;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String value) {
		this.resourceType = value;
	}
}
