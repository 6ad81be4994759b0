// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmPlacementCapabilityProfileRequirement extends PbmPlacementRequirement {
	private PbmProfileId profileId;

	public PbmProfileId getProfileId() {
		return profileId;
	}

	public void setProfileId(PbmProfileId value) {
		this.profileId = value;
	}
}
