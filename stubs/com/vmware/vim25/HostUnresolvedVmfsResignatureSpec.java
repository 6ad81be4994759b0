// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostUnresolvedVmfsResignatureSpec {

	private List<String> extentDevicePath;

	public List<String> getExtentDevicePath() {
		if (extentDevicePath == null) {
			extentDevicePath = new ArrayList<String>();
		}
		return extentDevicePath;
	}
}
