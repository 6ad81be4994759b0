// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class PropertyChange {

	private String name;

	private PropertyChangeOp op;

	private Object val;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PropertyChangeOp getOp() {
		return op;
	}

	public void setOp(PropertyChangeOp op) {
		this.op = op;
	}

	public Object getVal() {
		return val;
	}

	public void setVal(Object val) {
		this.val = val;
	}
}
