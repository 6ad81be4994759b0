// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

import java.util.ArrayList;
import java.util.List;

public class PbmCapabilityMetadataPerCategory {
	private List<PbmCapabilityMetadata> capabilityMetadata;

	public List<PbmCapabilityMetadata> getCapabilityMetadata() {
		if (capabilityMetadata == null) {
			capabilityMetadata = new ArrayList<PbmCapabilityMetadata>();
		}
		return capabilityMetadata;
	}
}
