// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectUpdate {

	private ObjectUpdateKind kind;

	private ManagedObjectReference obj;

	private List<PropertyChange> changeSet;

	public ObjectUpdateKind getKind() {
		return kind;
	}

	public void setKind(ObjectUpdateKind kind) {
		this.kind = kind;
	}

	public ManagedObjectReference getObj() {
		return obj;
	}

	public void setObj(ManagedObjectReference obj) {
		this.obj = obj;
	}

	public List<PropertyChange> getChangeSet() {
		if (changeSet == null) {
			changeSet = new ArrayList<>();
		}
		return changeSet;
	}
}
