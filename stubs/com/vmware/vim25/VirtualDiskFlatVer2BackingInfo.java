// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * Unlike the SDK class, this stub has no split, writeThrough, sharing or deltaDiskFormat
 * properties.
 */
public class VirtualDiskFlatVer2BackingInfo extends VirtualDeviceFileBackingInfo {
	private Boolean eagerlyScrub;
	private String diskMode;
	private Boolean thinProvisioned;
	private String uuid;
	private String contentId;
	private String changeId;
	private VirtualDiskFlatVer2BackingInfo parent;
	private CryptoKeyId keyId;

	public String getDiskMode() {
		return diskMode;
	}

	public void setDiskMode(String value) {
		this.diskMode = value;
	}

	public Boolean isEagerlyScrub() {
		return eagerlyScrub;
	}

	public void setEagerlyScrub(Boolean value) {
		this.eagerlyScrub = value;
	}

	public Boolean isThinProvisioned() {
		return thinProvisioned;
	}

	public void setThinProvisioned(Boolean value) {
		this.thinProvisioned = value;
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

	public VirtualDiskFlatVer2BackingInfo getParent() {
		return parent;
	}

	public void setParent(VirtualDiskFlatVer2BackingInfo value) {
		this.parent = value;
	}

	public CryptoKeyId getKeyId() {
		return keyId;
	}

	public void setKeyId(CryptoKeyId value) {
		this.keyId = value;
	}
}
