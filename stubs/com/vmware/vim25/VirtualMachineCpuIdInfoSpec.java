// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualMachineCpuIdInfoSpec {
	private ArrayUpdateOperation operation;
	private HostCpuIdInfo info;

	public ArrayUpdateOperation getOperation() {
		return operation;
	}

	public void setOperation(ArrayUpdateOperation value) {
		this.operation = value;
	}

	public HostCpuIdInfo getInfo() {
		return info;
	}

	public void setInfo(HostCpuIdInfo value) {
		this.info = value;
	}
}
