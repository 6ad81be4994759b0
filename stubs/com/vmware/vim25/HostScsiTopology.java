// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostScsiTopology {

	private List<HostScsiTopologyInterface> adapter;

	public List<HostScsiTopologyInterface> getAdapter() {
		if (adapter == null) {
			adapter = new ArrayList<HostScsiTopologyInterface>();
		}
		return adapter;
	}
}
