// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK class, it does not extend DynamicData and has no id, createTime, state, quiesced
 * or vm properties.
 */
public class VirtualMachineSnapshotTree {
	private ManagedObjectReference snapshot;
	private String name;
	private String description;
	private String backupManifest;
	private List<VirtualMachineSnapshotTree> childSnapshotList;

	public ManagedObjectReference getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(ManagedObjectReference value) {
		this.snapshot = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getBackupManifest() {
		return backupManifest;
	}

	public void setBackupManifest(String value) {
		this.backupManifest = value;
	}

	public List<VirtualMachineSnapshotTree> getChildSnapshotList() {
		if (childSnapshotList == null) {
			childSnapshotList = new ArrayList<VirtualMachineSnapshotTree>();
		}
		return childSnapshotList;
	}
}
