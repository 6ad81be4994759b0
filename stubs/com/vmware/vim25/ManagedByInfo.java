// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class ManagedByInfo {
	private String extensionKey;
	private String type;

	public String getExtensionKey() {
		return extensionKey;
	}

	public void setExtensionKey(String value) {
		this.extensionKey = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}
}
