// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmProfile {
	private PbmProfileId profileId;
	private String name;

	public PbmProfileId getProfileId() {
		return profileId;
	}

	public void setProfileId(PbmProfileId value) {
		this.profileId = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
