// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

import java.util.ArrayList;
import java.util.List;

public class PbmCapabilityMetadata {
	private PbmCapabilityMetadataUniqueId id;
	private List<PbmCapabilityPropertyMetadata> propertyMetadata;

	public PbmCapabilityMetadataUniqueId getId() {
		return id;
	}

	public void setId(PbmCapabilityMetadataUniqueId value) {
		this.id = value;
	}

	public List<PbmCapabilityPropertyMetadata> getPropertyMetadata() {
		if (propertyMetadata == null) {
			propertyMetadata = new ArrayList<PbmCapabilityPropertyMetadata>();
		}
		return propertyMetadata;
	}
}
