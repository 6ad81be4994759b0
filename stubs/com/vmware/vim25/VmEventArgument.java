// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VmEventArgument {

	private ManagedObjectReference vm;

	public ManagedObjectReference getVm() {
		return vm;
	}

	public void setVm(ManagedObjectReference value) {
		this.vm = value;
	}
}
