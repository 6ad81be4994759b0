// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineConfigOption {
	private String version;
	private List<GuestOsDescriptor> guestOSDescriptor;
	private List<VirtualDevice> defaultDevice;

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public List<GuestOsDescriptor> getGuestOSDescriptor() {
		if (guestOSDescriptor == null) {
			guestOSDescriptor = new ArrayList<GuestOsDescriptor>();
		}
		return guestOSDescriptor;
	}

	public List<VirtualDevice> getDefaultDevice() {
		if (defaultDevice == null) {
			defaultDevice = new ArrayList<VirtualDevice>();
		}
		return defaultDevice;
	}
}
