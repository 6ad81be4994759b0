// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualDeviceFileBackingInfo extends VirtualDeviceBackingInfo {
	private String fileName;
	private ManagedObjectReference datastore;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String value) {
		this.fileName = value;
	}

	public ManagedObjectReference getDatastore() {
		return datastore;
	}

	public void setDatastore(ManagedObjectReference value) {
		this.datastore = value;
	}
}
