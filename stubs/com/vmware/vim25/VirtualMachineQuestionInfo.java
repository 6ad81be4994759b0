// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualMachineQuestionInfo {
	private String id;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String value) {
		this.text = value;
	}
}
