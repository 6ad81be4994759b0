// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum VirtualMachineConnectionState {
	CONNECTED("connected"),
	DISCONNECTED("disconnected"),
	ORPHANED("orphaned"),
	INACCESSIBLE("inaccessible"),
	INVALID("invalid");

	private final String value;

	VirtualMachineConnectionState(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static VirtualMachineConnectionState fromValue(String value) {
		for (VirtualMachineConnectionState c : values()) {
			if (c.value.equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
