// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmCapabilityInstance {
	private PbmCapabilityMetadataUniqueId id;

	public PbmCapabilityMetadataUniqueId getId() {
		return id;
	}

	public void setId(PbmCapabilityMetadataUniqueId value) {
		this.id = value;
	}
}
