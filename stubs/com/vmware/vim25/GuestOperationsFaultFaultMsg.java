// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class GuestOperationsFaultFaultMsg extends Exception {

	private final GuestOperationsFault faultInfo;

	public GuestOperationsFaultFaultMsg(String message, GuestOperationsFault faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public GuestOperationsFault getFaultInfo() {
		return faultInfo;
	}
}
