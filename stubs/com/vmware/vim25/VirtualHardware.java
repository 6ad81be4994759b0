// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualHardware {
	private int numCPU;
	/**
	 * Holds 0 when unset in this stub, where the SDK's Integer field gives null.
	 */
	private int numCoresPerSocket;
	private int memoryMB;
	private List<VirtualDevice> device;

	public int getNumCPU() {
		return numCPU;
	}

	public void setNumCPU(int value) {
		this.numCPU = value;
	}

	public int getNumCoresPerSocket() {
		return numCoresPerSocket;
	}

	public void setNumCoresPerSocket(int value) {
		this.numCoresPerSocket = value;
	}

	public int getMemoryMB() {
		return memoryMB;
	}

	public void setMemoryMB(int value) {
		this.memoryMB = value;
	}

	public List<VirtualDevice> getDevice() {
		if (device == null) {
			device = new ArrayList<VirtualDevice>();
		}
		return device;
	}
}
