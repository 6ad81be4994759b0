// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class DiskChangeExtent {
	private long start;
	private long length;

	public long getStart() {
		return start;
	}

	public void setStart(long value) {
		this.start = value;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long value) {
		this.length = value;
	}
}
