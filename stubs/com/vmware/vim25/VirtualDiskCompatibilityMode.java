// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum VirtualDiskCompatibilityMode {
	VIRTUAL_MODE("virtualMode"),
	PHYSICAL_MODE("physicalMode");

	private final String value;

	VirtualDiskCompatibilityMode(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static VirtualDiskCompatibilityMode fromValue(String value) {
		for (VirtualDiskCompatibilityMode c : values()) {
			if (c.value.equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
