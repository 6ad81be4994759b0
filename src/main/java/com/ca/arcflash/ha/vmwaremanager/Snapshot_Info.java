/*
 * Plain holder for one snapshot's URL and name; both fields stay null until their setters are
 * called, with no checks on input.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class Snapshot_Info {

	private String snapshotURL = null;
	private String snapshotName = null;

	public String getsnapshotURL() {
		return snapshotURL;
	}

	public void setsnapshotURL(String snapshotURL) {
		this.snapshotURL = snapshotURL;
	}

	public String getsnapshotName() {
		return snapshotName;
	}

	public void setsnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}
}
