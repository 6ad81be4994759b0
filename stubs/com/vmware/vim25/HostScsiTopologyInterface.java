// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostScsiTopologyInterface {

	private String key;
	private List<HostScsiTopologyTarget> target;

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public List<HostScsiTopologyTarget> getTarget() {
		if (target == null) {
			target = new ArrayList<HostScsiTopologyTarget>();
		}
		return target;
	}
}
