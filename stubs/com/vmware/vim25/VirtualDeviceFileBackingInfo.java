// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

@javax.xml.bind.annotation.XmlSeeAlso({ VirtualCdromIsoBackingInfo.class, VirtualDiskFlatVer1BackingInfo.class, VirtualDiskFlatVer2BackingInfo.class, VirtualDiskRawDiskMappingVer1BackingInfo.class, VirtualDiskSeSparseBackingInfo.class, VirtualDiskSparseVer1BackingInfo.class, VirtualDiskSparseVer2BackingInfo.class, VirtualSerialPortFileBackingInfo.class })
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
