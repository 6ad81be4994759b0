// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostVmfsVolume extends HostFileSystemVolume {

	private int blockSizeMb;
	private int majorVersion;
	private String uuid;
	private List<HostScsiDiskPartition> extent;

	public int getBlockSizeMb() {
		return blockSizeMb;
	}

	public void setBlockSizeMb(int value) {
		this.blockSizeMb = value;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int value) {
		this.majorVersion = value;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String value) {
		this.uuid = value;
	}

	public List<HostScsiDiskPartition> getExtent() {
		if (extent == null) {
			extent = new ArrayList<HostScsiDiskPartition>();
		}
		return extent;
	}
}
