// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class UserPrivilegeResult {
	private ManagedObjectReference entity;
	private List<String> privileges;

	public ManagedObjectReference getEntity() {
		return entity;
	}

	public void setEntity(ManagedObjectReference value) {
		this.entity = value;
	}

	public List<String> getPrivileges() {
		if (privileges == null) {
			privileges = new ArrayList<String>();
		}
		return privileges;
	}
}
