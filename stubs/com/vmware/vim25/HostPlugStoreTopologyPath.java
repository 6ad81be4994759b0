// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostPlugStoreTopologyPath {

	private String name;
	private String adapter;
	private String device;
	private int lunNumber;
	private int targetNumber;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getAdapter() {
		return adapter;
	}

	public void setAdapter(String value) {
		this.adapter = value;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String value) {
		this.device = value;
	}

	public int getLunNumber() {
		return lunNumber;
	}

	public void setLunNumber(int value) {
		this.lunNumber = value;
	}

	public int getTargetNumber() {
		return targetNumber;
	}
}
