// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class DiskChangeInfo {
	private long startOffset;
	private long length;
	private List<DiskChangeExtent> changedArea;

	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long value) {
		this.startOffset = value;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long value) {
		this.length = value;
	}

	public List<DiskChangeExtent> getChangedArea() {
		if (changedArea == null) {
			changedArea = new ArrayList<DiskChangeExtent>();
		}
		return changedArea;
	}
}
