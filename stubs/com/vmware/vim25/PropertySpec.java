// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertySpec {

	private String type;

	private Boolean all;

	private List<String> pathSet;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean isAll() {
		return all;
	}

	public void setAll(Boolean all) {
		this.all = all;
	}

	public List<String> getPathSet() {
		if (pathSet == null) {
			pathSet = new ArrayList<>();
		}
		return pathSet;
	}
}
