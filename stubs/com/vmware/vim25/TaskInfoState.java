// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public enum TaskInfoState {

	QUEUED("queued"),
	RUNNING("running"),
	SUCCESS("success"),
	ERROR("error");

	private final String value;

	TaskInfoState(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
