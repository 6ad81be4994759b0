// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineStorageInfo {
	private List<VirtualMachineUsageOnDatastore> perDatastoreUsage;

	public List<VirtualMachineUsageOnDatastore> getPerDatastoreUsage() {
		if (perDatastoreUsage == null) {
			perDatastoreUsage = new ArrayList<VirtualMachineUsageOnDatastore>();
		}
		return perDatastoreUsage;
	}
}
