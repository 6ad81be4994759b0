// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostDatastoreBrowserSearchSpec {

	private FileQueryFlags details;
	private List<String> matchPattern;

	public FileQueryFlags getDetails() {
		return details;
	}

	public void setDetails(FileQueryFlags value) {
		this.details = value;
	}

	public List<String> getMatchPattern() {
		if (matchPattern == null) {
			matchPattern = new ArrayList<String>();
		}
		return matchPattern;
	}
}
