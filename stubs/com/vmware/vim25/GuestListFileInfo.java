// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class GuestListFileInfo {

	private List<GuestFileInfo> files;
	private int remaining;

	public List<GuestFileInfo> getFiles() {
		if (files == null) {
			files = new ArrayList<GuestFileInfo>();
		}
		return files;
	}

	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int value) {
		this.remaining = value;
	}
}
