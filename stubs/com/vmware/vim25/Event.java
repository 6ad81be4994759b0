// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class Event {

	private VmEventArgument vm;

	public VmEventArgument getVm() {
		return vm;
	}

	public void setVm(VmEventArgument value) {
		this.vm = value;
	}
}
