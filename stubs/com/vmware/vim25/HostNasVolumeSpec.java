// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * This stub extends nothing, while the SDK class extends DynamicData, so it lacks dynamicType and
 * dynamicProperty.
 */
public class HostNasVolumeSpec {

	private String remoteHost;
	private String remotePath;
	private String localPath;
	private String accessMode;
	private String type;
	private String userName;
	private String password;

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

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String value) {
		this.localPath = value;
	}

	public String getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(String value) {
		this.accessMode = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		this.password = value;
	}
}
