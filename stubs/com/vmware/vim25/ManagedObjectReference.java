// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.Objects;

public class ManagedObjectReference implements java.io.Serializable {

	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ManagedObjectReference)) {
			return false;
		}
		ManagedObjectReference other = (ManagedObjectReference) o;
		return Objects.equals(type, other.type) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, value);
	}
}
