// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

public class PbmServerObjectRef {
	private String objectType;
	private String key;

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String value) {
		this.objectType = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}
}
