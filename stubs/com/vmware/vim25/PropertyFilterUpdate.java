// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilterUpdate {

	private ManagedObjectReference filter;

	private List<ObjectUpdate> objectSet;

	public ManagedObjectReference getFilter() {
		return filter;
	}

	public void setFilter(ManagedObjectReference filter) {
		this.filter = filter;
	}

	public List<ObjectUpdate> getObjectSet() {
		if (objectSet == null) {
			objectSet = new ArrayList<>();
		}
		return objectSet;
	}
}
