/*
 * Serializable result of creating a VM: its instance UUID and name, and the resource pool it was
 * placed in, by ID and by name. All fields stay null until set.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

import java.io.Serializable;

// A VM just created: its instance UUID, name and resource pool
public class CAVMDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uuid;
	private String vmName;
	/**
	 * Identifier of the resource pool, kept alongside its display name in resPoolName.
	 */
	private String resPoolID;
	private String resPoolName;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getResPoolID() {
		return resPoolID;
	}

	public void setResPoolID(String resPoolID) {
		this.resPoolID = resPoolID;
	}

	public String getResPoolName() {
		return resPoolName;
	}

	public void setResPoolName(String resPoolName) {
		this.resPoolName = resPoolName;
	}
}
