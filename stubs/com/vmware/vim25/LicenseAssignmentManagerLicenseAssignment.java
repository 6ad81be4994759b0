// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class LicenseAssignmentManagerLicenseAssignment {

	private String entityDisplayName;
	private LicenseManagerLicenseInfo assignedLicense;

	public String getEntityDisplayName() {
		return entityDisplayName;
	}

	public void setEntityDisplayName(String value) {
		this.entityDisplayName = value;
	}

	public LicenseManagerLicenseInfo getAssignedLicense() {
		return assignedLicense;
	}

	public void setAssignedLicense(LicenseManagerLicenseInfo value) {
		this.assignedLicense = value;
	}
}
