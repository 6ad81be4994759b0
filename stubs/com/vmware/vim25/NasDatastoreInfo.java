// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class NasDatastoreInfo extends DatastoreInfo {

	private HostNasVolume nas;

	public HostNasVolume getNas() {
		return nas;
	}

	public void setNas(HostNasVolume value) {
		this.nas = value;
	}
}
