// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualMachineDefinedProfileSpec extends VirtualMachineProfileSpec {
	private String profileId;

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String value) {
		this.profileId = value;
	}
}
