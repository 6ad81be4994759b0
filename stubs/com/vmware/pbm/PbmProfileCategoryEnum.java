// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public enum PbmProfileCategoryEnum {
	REQUIREMENT("REQUIREMENT"),
	RESOURCE("RESOURCE");

	private final String value;

	PbmProfileCategoryEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
