// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

import java.util.ArrayList;
import java.util.List;

public class PbmCapabilitySubProfile {
	private List<PbmCapabilityInstance> capability;

	public List<PbmCapabilityInstance> getCapability() {
		if (capability == null) {
			capability = new ArrayList<PbmCapabilityInstance>();
		}
		return capability;
	}
}
