// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostFibreChannelHba extends HostHostBusAdapter {

	private long portWorldWideName;

	public long getPortWorldWideName() {
		return portWorldWideName;
	}

	public void setPortWorldWideName(long value) {
		this.portWorldWideName = value;
	}
}
