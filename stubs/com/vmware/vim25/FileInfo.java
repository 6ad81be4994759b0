// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class FileInfo {

	private String path;
	private Long fileSize;

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long value) {
		this.fileSize = value;
	}
}
