// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * Unlike the SDK class, this stub has no split, writeThrough or spaceUsedInKB properties.
 */
public class VirtualDiskSparseVer2BackingInfo extends VirtualDeviceFileBackingInfo {
	private String diskMode;
	private String uuid;
	private String contentId;
	private String changeId;
	private VirtualDiskSparseVer2BackingInfo parent;
	private CryptoKeyId keyId;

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

	public VirtualDiskSparseVer2BackingInfo getParent() {
		return parent;
	}

	public void setParent(VirtualDiskSparseVer2BackingInfo value) {
		this.parent = value;
	}

	public CryptoKeyId getKeyId() {
		return keyId;
	}

	public void setKeyId(CryptoKeyId value) {
		this.keyId = value;
	}
}
