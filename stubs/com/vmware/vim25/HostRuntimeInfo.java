// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostRuntimeInfo {

	private HostSystemConnectionState connectionState;
	private boolean inMaintenanceMode;
	private String standbyMode;

	public HostSystemConnectionState getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(HostSystemConnectionState value) {
		this.connectionState = value;
	}

	public boolean isInMaintenanceMode() {
		return inMaintenanceMode;
	}

	public void setInMaintenanceMode(boolean value) {
		this.inMaintenanceMode = value;
	}

	public String getStandbyMode() {
		return standbyMode;
	}
}
