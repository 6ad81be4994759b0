// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * The SDK class extends DynamicData; this stub extends nothing and has none of its dynamic
 * members.
 */
public class HostConfigManager {

	private ManagedObjectReference networkSystem;
	private ManagedObjectReference virtualNicManager;
	private ManagedObjectReference storageSystem;
	private ManagedObjectReference datastoreSystem;

	public ManagedObjectReference getNetworkSystem() {
		return networkSystem;
	}

	public void setNetworkSystem(ManagedObjectReference value) {
		this.networkSystem = value;
	}

	public ManagedObjectReference getVirtualNicManager() {
		return virtualNicManager;
	}

	public void setVirtualNicManager(ManagedObjectReference value) {
		this.virtualNicManager = value;
	}

	public ManagedObjectReference getStorageSystem() {
		return storageSystem;
	}

	public void setStorageSystem(ManagedObjectReference value) {
		this.storageSystem = value;
	}

	public ManagedObjectReference getDatastoreSystem() {
		return datastoreSystem;
	}

	public void setDatastoreSystem(ManagedObjectReference value) {
		this.datastoreSystem = value;
	}
}
