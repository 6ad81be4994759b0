// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostListSummaryConfigInfo {

	private String name;
	private AboutInfo product;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public AboutInfo getProduct() {
		return product;
	}

	public void setProduct(AboutInfo value) {
		this.product = value;
	}
}
