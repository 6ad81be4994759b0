// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class InvalidCollectorVersionFaultMsg extends Exception {

	private final InvalidCollectorVersion faultInfo;

	public InvalidCollectorVersionFaultMsg(String message, InvalidCollectorVersion faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public InvalidCollectorVersion getFaultInfo() {
		return faultInfo;
	}
}
