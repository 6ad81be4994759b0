// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualSerialPort extends VirtualDevice {
	private Boolean yieldOnPoll;

	public Boolean isYieldOnPoll() {
		return yieldOnPoll;
	}

	public void setYieldOnPoll(Boolean value) {
		this.yieldOnPoll = value;
	}
}
