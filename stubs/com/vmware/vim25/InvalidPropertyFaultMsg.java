// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class InvalidPropertyFaultMsg extends Exception {

	private final InvalidProperty faultInfo;

	public InvalidPropertyFaultMsg(String message, InvalidProperty faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public InvalidProperty getFaultInfo() {
		return faultInfo;
	}
}
