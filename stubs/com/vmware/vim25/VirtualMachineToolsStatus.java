// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * This stub has no fromValue, unlike the SDK enum, which has one.
 */
public enum VirtualMachineToolsStatus {
	TOOLS_NOT_INSTALLED("toolsNotInstalled"),
	TOOLS_NOT_RUNNING("toolsNotRunning"),
	TOOLS_OLD("toolsOld"),
	TOOLS_OK("toolsOk");

	private final String value;

	VirtualMachineToolsStatus(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
