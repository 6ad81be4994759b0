// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class Event {

	private int key;
	private String fullFormattedMessage;
	private VmEventArgument vm;

	public int getKey() {
		return key;
	}

	public void setKey(int value) {
		this.key = value;
	}

	public String getFullFormattedMessage() {
		return fullFormattedMessage;
	}

	public void setFullFormattedMessage(String value) {
		this.fullFormattedMessage = value;
	}

	public VmEventArgument getVm() {
		return vm;
	}

	public void setVm(VmEventArgument value) {
		this.vm = value;
	}
}
