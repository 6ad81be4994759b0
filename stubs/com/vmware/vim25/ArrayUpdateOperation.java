// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum ArrayUpdateOperation {
	ADD("add");

	private final String value;

	ArrayUpdateOperation(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static ArrayUpdateOperation fromValue(String value) {
		for (ArrayUpdateOperation c : values()) {
			if (c.value.equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
