// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfGuestNicInfo {
	private List<GuestNicInfo> guestNicInfo;

	public List<GuestNicInfo> getGuestNicInfo() {
		if (guestNicInfo == null) {
			guestNicInfo = new ArrayList<GuestNicInfo>();
		}
		return guestNicInfo;
	}
}
