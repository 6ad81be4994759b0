// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualEthernetCard extends VirtualDevice {
	private String addressType;
	private String macAddress;

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String value) {
		this.addressType = value;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String value) {
		this.macAddress = value;
	}
}
