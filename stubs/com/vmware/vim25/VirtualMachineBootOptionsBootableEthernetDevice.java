// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualMachineBootOptionsBootableEthernetDevice extends VirtualMachineBootOptionsBootableDevice {
	private int deviceKey;

	public int getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(int value) {
		this.deviceKey = value;
	}
}
