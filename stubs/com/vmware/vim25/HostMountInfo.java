// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostMountInfo {

	private String path;
	private String accessMode;
	private boolean mounted;

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public String getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(String value) {
		this.accessMode = value;
	}

	public boolean isMounted() {
		return mounted;
	}

	public void setMounted(boolean value) {
		this.mounted = value;
	}
}
