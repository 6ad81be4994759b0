// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum HostMountMode {

	READ_WRITE("readWrite"),
	READ_ONLY("readOnly");

	private final String value;

	HostMountMode(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static HostMountMode fromValue(String v) {
		for (HostMountMode c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
