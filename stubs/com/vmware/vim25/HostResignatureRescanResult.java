// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostResignatureRescanResult {

	private ManagedObjectReference result;

	public ManagedObjectReference getResult() {
		return result;
	}

	public void setResult(ManagedObjectReference value) {
		this.result = value;
	}
}
