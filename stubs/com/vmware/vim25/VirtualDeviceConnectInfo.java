// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualDeviceConnectInfo implements java.io.Serializable {
	private Boolean startConnected;
	private Boolean allowGuestControl;
	private Boolean connected;

	public Boolean isStartConnected() {
		return startConnected;
	}

	public void setStartConnected(Boolean value) {
		this.startConnected = value;
	}

	public Boolean isAllowGuestControl() {
		return allowGuestControl;
	}

	public void setAllowGuestControl(Boolean value) {
		this.allowGuestControl = value;
	}

	public Boolean isConnected() {
		return connected;
	}

	public void setConnected(Boolean value) {
		this.connected = value;
	}
}
