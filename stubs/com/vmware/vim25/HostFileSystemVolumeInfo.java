// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostFileSystemVolumeInfo {

	private List<HostFileSystemMountInfo> mountInfo;

	public List<HostFileSystemMountInfo> getMountInfo() {
		if (mountInfo == null) {
			mountInfo = new ArrayList<HostFileSystemMountInfo>();
		}
		return mountInfo;
	}
}
