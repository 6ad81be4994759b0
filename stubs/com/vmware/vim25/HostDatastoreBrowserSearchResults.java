// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostDatastoreBrowserSearchResults {

	private List<FileInfo> file;

	public List<FileInfo> getFile() {
		if (file == null) {
			file = new ArrayList<FileInfo>();
		}
		return file;
	}
}
