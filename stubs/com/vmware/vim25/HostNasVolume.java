// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostNasVolume extends HostFileSystemVolume {

	private String remoteHost;
	private String remotePath;

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String value) {
		this.remoteHost = value;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String value) {
		this.remotePath = value;
	}
}
