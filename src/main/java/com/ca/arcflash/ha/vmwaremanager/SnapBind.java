package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This is to bind VMSnapshotsInfo to the virtual machine VirtualMachineInfo.<br>
 * It will help to use XmlJavaTypeAdapter for SnapshotsWrapper class if using MAP
 * structure(HashMap, SortedMap etc.)
 */
@XmlRootElement(name = "SnapBind")
public class SnapBind {
	VirtualMachineInfo vminfo;
	
	public VirtualMachineInfo getVminfo() {
		return vminfo;
	}
	public void setVminfo(VirtualMachineInfo vminfo) {
		this.vminfo = vminfo;
	}
	
	@XmlElement(name = "Snapshot", required = true)
	public List<VMSnapshotsInfo> getSnaps() {
		return snaps;
	}
	public void setSnaps(List<VMSnapshotsInfo> snaps) {
		this.snaps = snaps;
	}
	List<VMSnapshotsInfo> snaps = new ArrayList<VMSnapshotsInfo>();
}
