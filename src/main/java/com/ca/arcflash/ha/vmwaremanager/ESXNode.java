/*
 * Carries one ESX host's identity, its place in the inventory and its per-host VM counts as plain
 * serializable fields that callers fill and read. Every field starts as null, false or zero until
 * it is set. No method computes or cross-checks anything, so the object holds only what callers
 * put in it.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

/**
 * An ESX host of the inventory: its name and MoRef, the datacenter and cluster
 * it is in, and the VM counts that the VM browse fills.
 */
public class ESXNode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String esxName = null;
	private String esxMoID = null;
	private String dataCenter = null; // datacenter MoRef value
	/**
	 * Readable datacenter name, kept apart from dataCenter, which holds the MoRef value.
	 */
	private String dcDisplayName = null;
	private String clusterName = null;
	/**
	 * Held as a free string, so this class enforces no set of allowed states.
	 */
	private String connectionState = null;
	private String esxVersion = null;
	/**
	 * Starts false; this class only stores the flag, and callers decide what a skipped host means.
	 */
	private boolean skipNode = false;
	/**
	 * Counts start at zero and are only stored; nothing here keeps the total equal to the sum of
	 * the Windows and non-Windows counts.
	 */
	private int iTotalVMCount = 0;
	private int iWindows = 0;
	private int iNonWindows = 0;
	private int iNoncompatableHW = 0;

	public String getEsxName() {
		return esxName;
	}

	public void setEsxName(String esxName) {
		this.esxName = esxName;
	}

	public String getEsxMoID() {
		return esxMoID;
	}

	public void setEsxMoID(String esxMoID) {
		this.esxMoID = esxMoID;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public String getDcDisplayName() {
		return dcDisplayName;
	}

	public void setDcDisplayName(String dcDisplayName) {
		this.dcDisplayName = dcDisplayName;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(String connectionState) {
		this.connectionState = connectionState;
	}

	public String getEsxVersion() {
		return esxVersion;
	}

	public void setEsxVersion(String esxVersion) {
		this.esxVersion = esxVersion;
	}

	public boolean isSkipNode() {
		return skipNode;
	}

	public void setSkipNode(boolean skipNode) {
		this.skipNode = skipNode;
	}

	public int getiTotalVMCount() {
		return iTotalVMCount;
	}

	public void setiTotalVMCount(int iTotalVMCount) {
		this.iTotalVMCount = iTotalVMCount;
	}

	public int getiWindows() {
		return iWindows;
	}

	public void setiWindows(int iWindows) {
		this.iWindows = iWindows;
	}

	public int getiNonWindows() {
		return iNonWindows;
	}

	public void setiNonWindows(int iNonWindows) {
		this.iNonWindows = iNonWindows;
	}

	public int getiNoncompatableHW() {
		return iNoncompatableHW;
	}

	public void setiNoncompatableHW(int iNoncompatableHW) {
		this.iNoncompatableHW = iNoncompatableHW;
	}
}
