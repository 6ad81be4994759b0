// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

@javax.xml.bind.annotation.XmlSeeAlso({ VirtualE1000.class, VirtualE1000E.class, VirtualPCNet32.class, VirtualSriovEthernetCard.class, VirtualVmxnet2.class, VirtualVmxnet3.class })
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
