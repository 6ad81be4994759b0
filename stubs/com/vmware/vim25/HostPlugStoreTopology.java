// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostPlugStoreTopology {

	private List<HostPlugStoreTopologyPath> path;

	public List<HostPlugStoreTopologyPath> getPath() {
		if (path == null) {
			path = new ArrayList<HostPlugStoreTopologyPath>();
		}
		return path;
	}
}
