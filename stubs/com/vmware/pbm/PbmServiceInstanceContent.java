// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

import com.vmware.vim25.ManagedObjectReference;

public class PbmServiceInstanceContent {
	private ManagedObjectReference profileManager;
	private ManagedObjectReference placementSolver;

	public ManagedObjectReference getProfileManager() {
		return profileManager;
	}

	public void setProfileManager(ManagedObjectReference value) {
		this.profileManager = value;
	}

	public ManagedObjectReference getPlacementSolver() {
		return placementSolver;
	}

	public void setPlacementSolver(ManagedObjectReference value) {
		this.placementSolver = value;
	}
}
