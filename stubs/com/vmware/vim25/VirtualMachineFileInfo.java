// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualMachineFileInfo {
	private String vmPathName;

	public String getVmPathName() {
		return vmPathName;
	}

	public void setVmPathName(String value) {
		this.vmPathName = value;
	}
}
