// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * Lacks the SDK's nonpersistent, undoable and append modes, so fromValue throws on them here.
 */
public enum VirtualDiskMode {
	PERSISTENT("persistent"),
	INDEPENDENT_PERSISTENT("independent_persistent"),
	INDEPENDENT_NONPERSISTENT("independent_nonpersistent");

	private final String value;

	VirtualDiskMode(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static VirtualDiskMode fromValue(String value) {
		for (VirtualDiskMode c : values()) {
			if (c.value.equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
