// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostInternetScsiTargetTransport extends HostTargetTransport {

	private String iScsiName;
	private List<String> address;

	public String getIScsiName() {
		return iScsiName;
	}

	public void setIScsiName(String value) {
		this.iScsiName = value;
	}

	public List<String> getAddress() {
		if (address == null) {
			address = new ArrayList<String>();
		}
		return address;
	}
}
