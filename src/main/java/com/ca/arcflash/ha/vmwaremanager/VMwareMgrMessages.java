package com.ca.arcflash.ha.vmwaremanager;

import java.util.HashMap;
import java.util.Map;

// Message texts of the VMware manager, by key
public class VMwareMgrMessages {

	private static final Map<String, String> messages = new HashMap<String, String>();

	static {
		messages.put("CanNotFindSpecifiedVM", "Cannot find the specified virtual machine.");
		messages.put("CanNotFindSpecifiedDC", "Cannot find the specified datacenter.");
		messages.put("CanNotFindSpecifiedSnapshot", "Cannot find the specified snapshot.");
		messages.put("CanNotFindComputeResource", "Cannot find the compute resource.");
		messages.put("CanNotFindDataStore", "Cannot find the datastore.");
		messages.put("FailedToRevertToLastSnapshot", "Failed to revert to the last snapshot.");
		messages.put("FailedToRemoveSpecifiedSnapshot", "Failed to remove the specified snapshot.");
		messages.put("ConverionAgent", "Arcserve UDP");
		// arguments: the host name (with IP) of the machine taking the snapshot, the time
		messages.put("SnapshotDescription", "Snapshot taken by Arcserve UDP on %s at %s");
	}

	public static String getResource(String key) {
		return messages.get(key);
	}
}
