// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class LicenseManagerLicenseInfo {

	private String editionKey;
	private String name;
	private List<KeyAnyValue> properties;

	public String getEditionKey() {
		return editionKey;
	}

	public void setEditionKey(String value) {
		this.editionKey = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public List<KeyAnyValue> getProperties() {
		if (properties == null) {
			properties = new ArrayList<KeyAnyValue>();
		}
		return properties;
	}
}
