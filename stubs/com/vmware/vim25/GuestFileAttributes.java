// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import javax.xml.datatype.XMLGregorianCalendar;

public class GuestFileAttributes {

	private XMLGregorianCalendar modificationTime;
	private XMLGregorianCalendar accessTime;
	private String symlinkTarget;

	public XMLGregorianCalendar getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(XMLGregorianCalendar value) {
		this.modificationTime = value;
	}

	public XMLGregorianCalendar getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(XMLGregorianCalendar value) {
		this.accessTime = value;
	}

	public String getSymlinkTarget() {
		return symlinkTarget;
	}
}
