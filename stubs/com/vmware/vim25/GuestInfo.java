// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class GuestInfo {
	private String hostName;
	private String ipAddress;
	private String guestFullName;
	private List<GuestNicInfo> net;
	private VirtualMachineToolsStatus toolsStatus;

	public VirtualMachineToolsStatus getToolsStatus() {
		return toolsStatus;
	}

	public void setToolsStatus(VirtualMachineToolsStatus value) {
		this.toolsStatus = value;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String value) {
		this.hostName = value;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String value) {
		this.ipAddress = value;
	}

	public String getGuestFullName() {
		return guestFullName;
	}

	public void setGuestFullName(String value) {
		this.guestFullName = value;
	}

	public List<GuestNicInfo> getNet() {
		if (net == null) {
			net = new ArrayList<GuestNicInfo>();
		}
		return net;
	}
}
