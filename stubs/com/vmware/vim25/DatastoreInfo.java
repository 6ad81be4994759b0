// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class DatastoreInfo {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
