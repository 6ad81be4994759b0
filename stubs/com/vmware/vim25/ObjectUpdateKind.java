// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum ObjectUpdateKind {

	MODIFY("modify"),
	ENTER("enter"),
	LEAVE("leave");

	private final String value;

	ObjectUpdateKind(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
