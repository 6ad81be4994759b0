// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class FileQueryFlags {

	private boolean fileType;
	private boolean fileSize;
	private boolean modification;
	private boolean fileOwner;

	public boolean isFileType() {
		return fileType;
	}

	public void setFileType(boolean value) {
		this.fileType = value;
	}

	public boolean isFileSize() {
		return fileSize;
	}

	public void setFileSize(boolean value) {
		this.fileSize = value;
	}

	public boolean isModification() {
		return modification;
	}

	public void setModification(boolean value) {
		this.modification = value;
	}

	public boolean isFileOwner() {
		return fileOwner;
	}

	public void setFileOwner(boolean value) {
		this.fileOwner = value;
	}
}
