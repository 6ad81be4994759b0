/*
 * Serializable holder of a disk's total and used sector counts, set and read by callers; it
 * derives nothing from them itself.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

// Sector counts of a disk's used-block bitmap
public class Disk_Sector_Info implements Serializable {

	private static final long serialVersionUID = 1L;
	private long diskTotalNumSectors = 0;
	/**
	 * Zero until set, and nothing here keeps it at or below the total.
	 */
	private long diskUsedNumSectors = 0;

	public long getDiskTotalNumSectors() {
		return diskTotalNumSectors;
	}

	public void setDiskTotalNumSectors(long diskTotalNumSectors) {
		this.diskTotalNumSectors = diskTotalNumSectors;
	}

	public long getDiskUsedNumSectors() {
		return diskUsedNumSectors;
	}

	public void setDiskUsedNumSectors(long diskUsedNumSectors) {
		this.diskUsedNumSectors = diskUsedNumSectors;
	}
}
