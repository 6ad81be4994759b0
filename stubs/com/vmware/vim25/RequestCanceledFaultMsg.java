// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class RequestCanceledFaultMsg extends Exception {

	private final RequestCanceled faultInfo;

	public RequestCanceledFaultMsg(String message, RequestCanceled faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public RequestCanceled getFaultInfo() {
		return faultInfo;
	}
}
