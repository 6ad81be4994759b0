// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualDisk extends VirtualDevice {
	private long capacityInKB;
	private SharesInfo shares;
	private VirtualDiskVFlashCacheConfigInfo vFlashCacheConfigInfo;

	public long getCapacityInKB() {
		return capacityInKB;
	}

	public void setCapacityInKB(long value) {
		this.capacityInKB = value;
	}

	public SharesInfo getShares() {
		return shares;
	}

	public void setShares(SharesInfo value) {
		this.shares = value;
	}

	public VirtualDiskVFlashCacheConfigInfo getVFlashCacheConfigInfo() {
		return vFlashCacheConfigInfo;
	}

	public void setVFlashCacheConfigInfo(VirtualDiskVFlashCacheConfigInfo value) {
		this.vFlashCacheConfigInfo = value;
	}
}
