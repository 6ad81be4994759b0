// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

/**
 * Only two constants here, while the SDK enum has more, so valueOf with any other name throws in
 * this stub.
 */
public enum PbmObjectType {
	VIRTUAL_MACHINE("virtualMachine"),
	VIRTUAL_DISK_ID("virtualDiskId");

	private final String value;

	PbmObjectType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
