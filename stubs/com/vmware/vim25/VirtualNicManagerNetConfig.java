// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualNicManagerNetConfig {
	private String nicType;
	private List<HostVirtualNic> candidateVnic;
	private List<String> selectedVnic;

	public String getNicType() {
		return nicType;
	}

	public void setNicType(String value) {
		this.nicType = value;
	}

	public List<HostVirtualNic> getCandidateVnic() {
		if (candidateVnic == null) {
			candidateVnic = new ArrayList<HostVirtualNic>();
		}
		return candidateVnic;
	}

	public List<String> getSelectedVnic() {
		if (selectedVnic == null) {
			selectedVnic = new ArrayList<String>();
		}
		return selectedVnic;
	}
}
