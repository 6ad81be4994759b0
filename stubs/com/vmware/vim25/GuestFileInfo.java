// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class GuestFileInfo {

	private String path;
	private String type;
	private long size;
	private GuestFileAttributes attributes;

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long value) {
		this.size = value;
	}

	public GuestFileAttributes getAttributes() {
		return attributes;
	}

	public void setAttributes(GuestFileAttributes value) {
		this.attributes = value;
	}
}
