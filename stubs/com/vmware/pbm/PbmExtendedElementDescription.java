// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmExtendedElementDescription {
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}
}
