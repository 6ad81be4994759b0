// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

import java.util.ArrayList;
import java.util.List;

public class PbmCapabilitySubProfileConstraints extends PbmCapabilityConstraints {
	private List<PbmCapabilitySubProfile> subProfiles;

	public List<PbmCapabilitySubProfile> getSubProfiles() {
		if (subProfiles == null) {
			subProfiles = new ArrayList<PbmCapabilitySubProfile>();
		}
		return subProfiles;
	}
}
