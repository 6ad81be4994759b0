// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum PropertyChangeOp {

	ADD("add"),
	REMOVE("remove"),
	ASSIGN("assign"),
	INDIRECT_REMOVE("indirectRemove");

	private final String value;

	PropertyChangeOp(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
