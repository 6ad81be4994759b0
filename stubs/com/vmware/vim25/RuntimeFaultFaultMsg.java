// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class RuntimeFaultFaultMsg extends Exception {

	private final RuntimeFault faultInfo;

	public RuntimeFaultFaultMsg(String message, RuntimeFault faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public RuntimeFault getFaultInfo() {
		return faultInfo;
	}
}
