/*
 * Serializable summary of one datastore: its name and MoRef value, its sizes in bytes split by
 * use, and whether it can be accessed. Every field is only stored; nothing here checks that the
 * parts add up to the total.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

// A datastore with its sizes in bytes: total, free, taken by the (standby) VM and by other files
public class VMwareStorage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name = null;
	private String dsRef = null; // datastore MoRef value
	private long totalSize = 0;
	private long freeSize = 0;
	private long coldStandySize = 0;
	private long otherSize = 0;
	/**
	 * Starts false, so a datastore counts as inaccessible until a caller sets it.
	 */
	private boolean accessible = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDsRef() {
		return dsRef;
	}

	public void setDsRef(String dsRef) {
		this.dsRef = dsRef;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}

	public long getColdStandySize() {
		return coldStandySize;
	}

	public void setColdStandySize(long coldStandySize) {
		this.coldStandySize = coldStandySize;
	}

	public long getOtherSize() {
		return otherSize;
	}

	public void setOtherSize(long otherSize) {
		this.otherSize = otherSize;
	}

	public boolean isAccessible() {
		return accessible;
	}

	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
	}
}
