// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

@javax.xml.bind.annotation.XmlSeeAlso({ VirtualEthernetCardNetworkBackingInfo.class, VirtualFloppyDeviceBackingInfo.class })
public class VirtualDeviceDeviceBackingInfo extends VirtualDeviceBackingInfo {
	private String deviceName;
	private Boolean useAutoDetect;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String value) {
		this.deviceName = value;
	}

	public Boolean isUseAutoDetect() {
		return useAutoDetect;
	}

	public void setUseAutoDetect(Boolean value) {
		this.useAutoDetect = value;
	}
}
