// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class GuestNicInfo {
	private List<String> ipAddress;

	public List<String> getIpAddress() {
		if (ipAddress == null) {
			ipAddress = new ArrayList<String>();
		}
		return ipAddress;
	}
}
