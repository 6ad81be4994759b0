/*
 * Holds an ESXNode together with a Host_Info in one serializable object; both start null and are
 * set separately, and nothing links the two.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

/**
 * ESX node detail info
 *
 */
public class ESXNodeDetailInfo implements Serializable {
	/**
	 * A fixed version ID lets serialized instances still be read after the class is recompiled.
	 */
	private static final long serialVersionUID = 986084622777686089L;
	private ESXNode node = null;
	private Host_Info hostInfo = null;


	public ESXNode getNode() {
		return node;
	}
	public void setNode(ESXNode node) {
		this.node = node;
	}

	public Host_Info getHostInfo() {
		return hostInfo;
	}
	public void setHostInfo(Host_Info hostInfo) {
		this.hostInfo = hostInfo;
	}

}
