// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class DatastoreSummary {

	private String name;
	private String type;
	private long capacity;
	private long freeSpace;
	private boolean accessible;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long value) {
		this.capacity = value;
	}

	public long getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(long value) {
		this.freeSpace = value;
	}

	public boolean isAccessible() {
		return accessible;
	}

	public void setAccessible(boolean value) {
		this.accessible = value;
	}
}
