// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum VirtualMachinePowerState {
	POWERED_OFF("poweredOff"),
	POWERED_ON("poweredOn"),
	SUSPENDED("suspended");

	private final String value;

	VirtualMachinePowerState(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static VirtualMachinePowerState fromValue(String value) {
		for (VirtualMachinePowerState c : values()) {
			if (c.value.equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
