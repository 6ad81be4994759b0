// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * Lacks the SDK's "replace" constant, so fromValue("replace") throws here.
 */
public enum VirtualDeviceConfigSpecFileOperation {
	CREATE("create"),
	DESTROY("destroy");

	private final String value;

	VirtualDeviceConfigSpecFileOperation(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static VirtualDeviceConfigSpecFileOperation fromValue(String value) {
		for (VirtualDeviceConfigSpecFileOperation c : values()) {
			if (c.value.equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
