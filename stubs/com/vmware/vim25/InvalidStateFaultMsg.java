// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class InvalidStateFaultMsg extends Exception {

	private final InvalidState faultInfo;

	public InvalidStateFaultMsg(String message, InvalidState faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public InvalidState getFaultInfo() {
		return faultInfo;
	}
}
