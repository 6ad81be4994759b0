/*
 * Serializable value holder that pairs a disk name with a vendor name, read and written through
 * plain getters and setters; the fields can also be reached from the same package.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

public class ExternalDiskStorageVendors implements Serializable {

		private static final long serialVersionUID = 5825019886165193855L;
	String diskName;
	String diskVendorName;
	
	public String getDiskName() {
	    return diskName;
	}
	
	public void setDiskName( String diskName ) {
	    this.diskName = diskName;
	}
	
	public String getDiskVendorName() {
	    return diskVendorName;
	}
	
	public void setDiskVendorName( String diskVendorName ) {
	    this.diskVendorName = diskVendorName;
	}
}
