// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualDiskRawDiskMappingVer1BackingInfo extends VirtualDeviceFileBackingInfo {
	private String compatibilityMode;
	private String diskMode;
	private String uuid;
	private String contentId;
	private String changeId;
	private VirtualDiskRawDiskMappingVer1BackingInfo parent;

	/**
	 * No setter here, so this stays null on instances built in this code; the SDK class has
	 * setCompatibilityMode.
	 */
	public String getCompatibilityMode() {
		return compatibilityMode;
	}

	public String getDiskMode() {
		return diskMode;
	}

	public void setDiskMode(String value) {
		this.diskMode = value;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String value) {
		this.uuid = value;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String value) {
		this.contentId = value;
	}

	public String getChangeId() {
		return changeId;
	}

	public void setChangeId(String value) {
		this.changeId = value;
	}

	public VirtualDiskRawDiskMappingVer1BackingInfo getParent() {
		return parent;
	}

	public void setParent(VirtualDiskRawDiskMappingVer1BackingInfo value) {
		this.parent = value;
	}
}
