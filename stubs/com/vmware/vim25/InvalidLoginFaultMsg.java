// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class InvalidLoginFaultMsg extends Exception {

	private final InvalidLogin faultInfo;

	public InvalidLoginFaultMsg(String message, InvalidLogin faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public InvalidLogin getFaultInfo() {
		return faultInfo;
	}
}
