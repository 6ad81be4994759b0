// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualDiskSparseVer1BackingInfo extends VirtualDeviceFileBackingInfo {
	private String diskMode;
	private String contentId;
	private VirtualDiskSparseVer1BackingInfo parent;

	public String getDiskMode() {
		return diskMode;
	}

	public void setDiskMode(String value) {
		this.diskMode = value;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String value) {
		this.contentId = value;
	}

	public VirtualDiskSparseVer1BackingInfo getParent() {
		return parent;
	}

	public void setParent(VirtualDiskSparseVer1BackingInfo value) {
		this.parent = value;
	}
}
