// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualMachineUsageOnDatastore {
	private ManagedObjectReference datastore;
	private long committed;

	public ManagedObjectReference getDatastore() {
		return datastore;
	}

	public void setDatastore(ManagedObjectReference value) {
		this.datastore = value;
	}

	public long getCommitted() {
		return committed;
	}

	public void setCommitted(long value) {
		this.committed = value;
	}
}
