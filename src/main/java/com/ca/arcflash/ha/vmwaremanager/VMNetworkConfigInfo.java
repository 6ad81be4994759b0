/*
 * Serializable record of the network that one VM NIC is attached to, keyed by the NIC label.
 * VMNetworkConfigInfoManager searches lists of these records by label, device name, port group key
 * with switch UUID, or port group name with switch name.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

/**
 * The network of a VM's NIC (by its label): a standard network (device name)
 * or a distributed port group (switch name/UUID, port group name/key, port key).
 */
public class VMNetworkConfigInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String label = null;
	private String deviceName = null;
	private String switchName = null;
	private String switchUUID = null;
	private String portgroupName = null;
	private String portgroupKey = null;
	private String portKey = null;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSwitchName() {
		return switchName;
	}

	public void setSwitchName(String switchName) {
		this.switchName = switchName;
	}

	public String getSwitchUUID() {
		return switchUUID;
	}

	public void setSwitchUUID(String switchUUID) {
		this.switchUUID = switchUUID;
	}

	public String getPortgroupName() {
		return portgroupName;
	}

	public void setPortgroupName(String portgroupName) {
		this.portgroupName = portgroupName;
	}

	public String getPortgroupKey() {
		return portgroupKey;
	}

	public void setPortgroupKey(String portgroupKey) {
		this.portgroupKey = portgroupKey;
	}

	public String getPortKey() {
		return portKey;
	}

	public void setPortKey(String portKey) {
		this.portKey = portKey;
	}

	/**
	 * Puts every field on one line as name = value pairs separated by semicolons; string
	 * concatenation shows unset fields as "null", so the method never throws on missing values.
	 */
	public String toLogString() {
		return "label = " + label + "; deviceName = " + deviceName + "; switchName = " + switchName
				+ "; switchUUID = " + switchUUID + "; portgroupName = " + portgroupName
				+ "; portgroupKey = " + portgroupKey + "; portKey = " + portKey;
	}
}
