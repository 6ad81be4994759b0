// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostHardwareSummary {

	private short numCpuPkgs;
	private short numCpuThreads;
	private long memorySize;

	public short getNumCpuPkgs() {
		return numCpuPkgs;
	}

	public void setNumCpuPkgs(short value) {
		this.numCpuPkgs = value;
	}

	public short getNumCpuThreads() {
		return numCpuThreads;
	}

	public void setNumCpuThreads(short value) {
		this.numCpuThreads = value;
	}

	public long getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(long value) {
		this.memorySize = value;
	}
}
