// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * This stub extends nothing, whereas the SDK class extends DynamicData, so nothing here can be
 * treated as DynamicData.
 */
public class HostConfigInfo {

	private HostNetworkInfo network;
	private HostStorageDeviceInfo storageDevice;
	private HostFileSystemVolumeInfo fileSystemVolume;

	public HostNetworkInfo getNetwork() {
		return network;
	}

	public void setNetwork(HostNetworkInfo value) {
		this.network = value;
	}

	public HostStorageDeviceInfo getStorageDevice() {
		return storageDevice;
	}

	public void setStorageDevice(HostStorageDeviceInfo value) {
		this.storageDevice = value;
	}

	public HostFileSystemVolumeInfo getFileSystemVolume() {
		return fileSystemVolume;
	}

	public void setFileSystemVolume(HostFileSystemVolumeInfo value) {
		this.fileSystemVolume = value;
	}

	private HostVFlashManagerVFlashConfigInfo vFlashConfigInfo;

	public HostVFlashManagerVFlashConfigInfo getVFlashConfigInfo() {
		return vFlashConfigInfo;
	}

	public void setVFlashConfigInfo(HostVFlashManagerVFlashConfigInfo value) {
		this.vFlashConfigInfo = value;
	}
}
