// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ScsiLunDurableName {

	private String namespace;
	private List<Byte> data;

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String value) {
		this.namespace = value;
	}

	public List<Byte> getData() {
		if (data == null) {
			data = new ArrayList<Byte>();
		}
		return data;
	}
}
