// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostNetworkInfo {

	private List<HostVirtualNic> vnic;

	public List<HostVirtualNic> getVnic() {
		if (vnic == null) {
			vnic = new ArrayList<HostVirtualNic>();
		}
		return vnic;
	}
}
