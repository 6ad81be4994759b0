package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

// CPU and memory of a physical host (or of the best host of a cluster)
public class Host_Info implements Serializable {

	private static final long serialVersionUID = 1L;
	private short cpuCount = 0; // CPU threads
	private long memorySize = 0; // bytes
	private long availableMemorySize = 0; // bytes

	public short getCpuCount() {
		return cpuCount;
	}

	public void setCpuCount(short cpuCount) {
		this.cpuCount = cpuCount;
	}

	public long getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(long memorySize) {
		this.memorySize = memorySize;
	}

	public long getAvailableMemorySize() {
		return availableMemorySize;
	}

	public void setAvailableMemorySize(long availableMemorySize) {
		this.availableMemorySize = availableMemorySize;
	}
}
