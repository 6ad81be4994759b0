// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class FileTransferInformation {

	private GuestFileAttributes attributes;
	private long size;
	private String url;

	public GuestFileAttributes getAttributes() {
		return attributes;
	}

	public void setAttributes(GuestFileAttributes value) {
		this.attributes = value;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long value) {
		this.size = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		this.url = value;
	}
}
