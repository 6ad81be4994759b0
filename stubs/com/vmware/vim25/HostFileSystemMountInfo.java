// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostFileSystemMountInfo {

	private HostMountInfo mountInfo;
	private HostFileSystemVolume volume;
	private String vStorageSupport;

	public HostMountInfo getMountInfo() {
		return mountInfo;
	}

	public void setMountInfo(HostMountInfo value) {
		this.mountInfo = value;
	}

	public HostFileSystemVolume getVolume() {
		return volume;
	}

	public void setVolume(HostFileSystemVolume value) {
		this.volume = value;
	}

	public String getVStorageSupport() {
		return vStorageSupport;
	}

	public void setVStorageSupport(String value) {
		this.vStorageSupport = value;
	}
}
