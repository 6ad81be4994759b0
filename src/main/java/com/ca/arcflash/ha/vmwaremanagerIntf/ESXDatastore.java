/*
 * Serializable view of one ESX datastore: its name, its MoRef value in device, its type string,
 * its byte sizes from the summary and an accessibility flag. Callers fill and read it, and nothing
 * here derives one field from another.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

import java.io.Serializable;

// A datastore of an ESX host with its summary: type, capacity and free space in bytes
public class ESXDatastore implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String device; // datastore MoRef value
	private String type; // VMFS, NFS, ...
	private long capacity;
	private long freeSize;
	/**
	 * Primitive boolean, false until set, so an object that has not been filled reads as
	 * inaccessible.
	 */
	private boolean accessiable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}

	public boolean isAccessiable() {
		return accessiable;
	}

	public void setAccessiable(boolean accessiable) {
		this.accessiable = accessiable;
	}
}
