/*
 * Parameters for mounting a NAS share on an ESX host as a datastore: the datastore name, remote
 * host and path, credentials, and int codes for protocol and access mode. Unlike the other data
 * classes here it is not Serializable, and it keeps the password as a plain string.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

// A NAS share to mount on an ESX host as a datastore
public class NasDatastore {

	private String dataStoreName;
	private String remoteHost;
	private String remotePath;
	private String username;
	private String password;
	/**
	 * Zero means NFS, so an object whose type is never set asks for NFS.
	 */
	private int type; // 0 NFS, 1 CIFS
	/**
	 * Any nonzero value means read-write, and the default 0 gives read-only.
	 */
	private int accessMode; // 0 read-only, else read-write

	public String getDataStoreName() {
		return dataStoreName;
	}

	public void setDataStoreName(String dataStoreName) {
		this.dataStoreName = dataStoreName;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(int accessMode) {
		this.accessMode = accessMode;
	}
}
