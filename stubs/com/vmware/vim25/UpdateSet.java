// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class UpdateSet {

	private String version;

	private List<PropertyFilterUpdate> filterSet;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<PropertyFilterUpdate> getFilterSet() {
		if (filterSet == null) {
			filterSet = new ArrayList<>();
		}
		return filterSet;
	}
}
