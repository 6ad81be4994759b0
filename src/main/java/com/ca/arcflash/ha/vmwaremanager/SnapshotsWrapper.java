/*
 * Holds snapshot data marshalled with JAXB as the root element VMSnapshots, mapping each virtual
 * machine to its sorted set of snapshot entries.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.util.HashMap;
import java.util.SortedSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * All vmware snapshots information will be stored in an XML
 */
@XmlRootElement(name = "VMSnapshots")
public class SnapshotsWrapper {

	/**
	 * Starts empty, so getSnaps returns a non-null map until setSnaps replaces it.
	 */
	private HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>> snaps = new HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>>();

	@XmlElement(name = "Snaps", required = true)
	@XmlJavaTypeAdapter(MapAdapter.class)
	public HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>> getSnaps() {
		return snaps;
	}

	public void setSnaps(
			HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>> snaps) {
		this.snaps = snaps;
	}
}
