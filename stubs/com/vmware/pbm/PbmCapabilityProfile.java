// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmCapabilityProfile extends PbmProfile {
	private String profileCategory;
	private PbmCapabilityConstraints constraints;

	public String getProfileCategory() {
		return profileCategory;
	}

	public void setProfileCategory(String value) {
		this.profileCategory = value;
	}

	public PbmCapabilityConstraints getConstraints() {
		return constraints;
	}

	public void setConstraints(PbmCapabilityConstraints value) {
		this.constraints = value;
	}
}
