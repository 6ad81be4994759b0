// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one device change: its operation, optional file operation, the device, and a profile list
 * created on first read.
 */
public class VirtualDeviceConfigSpec {
	private VirtualDeviceConfigSpecOperation operation;
	private VirtualDeviceConfigSpecFileOperation fileOperation;
	private VirtualDevice device;
	private List<VirtualMachineProfileSpec> profile;

	public VirtualDeviceConfigSpecOperation getOperation() {
		return operation;
	}

	public void setOperation(VirtualDeviceConfigSpecOperation value) {
		this.operation = value;
	}

	public VirtualDeviceConfigSpecFileOperation getFileOperation() {
		return fileOperation;
	}

	public void setFileOperation(VirtualDeviceConfigSpecFileOperation value) {
		this.fileOperation = value;
	}

	public VirtualDevice getDevice() {
		return device;
	}

	public void setDevice(VirtualDevice value) {
		this.device = value;
	}

	public List<VirtualMachineProfileSpec> getProfile() {
		if (profile == null) {
			profile = new ArrayList<VirtualMachineProfileSpec>();
		}
		return profile;
	}
}
