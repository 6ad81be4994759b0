// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ScsiLun {

	private String key;
	private String canonicalName;
	private String vendor;
	private List<ScsiLunDurableName> alternateName;

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public String getCanonicalName() {
		return canonicalName;
	}

	public void setCanonicalName(String value) {
		this.canonicalName = value;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String value) {
		this.vendor = value;
	}

	public List<ScsiLunDurableName> getAlternateName() {
		if (alternateName == null) {
			alternateName = new ArrayList<ScsiLunDurableName>();
		}
		return alternateName;
	}
}
