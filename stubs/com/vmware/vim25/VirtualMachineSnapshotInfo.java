// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineSnapshotInfo {
	private ManagedObjectReference currentSnapshot;
	private List<VirtualMachineSnapshotTree> rootSnapshotList;

	public ManagedObjectReference getCurrentSnapshot() {
		return currentSnapshot;
	}

	public void setCurrentSnapshot(ManagedObjectReference value) {
		this.currentSnapshot = value;
	}

	public List<VirtualMachineSnapshotTree> getRootSnapshotList() {
		if (rootSnapshotList == null) {
			rootSnapshotList = new ArrayList<VirtualMachineSnapshotTree>();
		}
		return rootSnapshotList;
	}
}
