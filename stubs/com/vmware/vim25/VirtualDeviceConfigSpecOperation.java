// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum VirtualDeviceConfigSpecOperation {
	ADD("add"),
	REMOVE("remove"),
	EDIT("edit");

	private final String value;

	VirtualDeviceConfigSpecOperation(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static VirtualDeviceConfigSpecOperation fromValue(String value) {
		for (VirtualDeviceConfigSpecOperation c : values()) {
			if (c.value.equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
