package com.ca.arcflash.ha.vmwaremanager;

import java.util.List;

// Lookups in a list of VMNetworkConfigInfo; each returns the first match or null.
public class VMNetworkConfigInfoManager {

	public static VMNetworkConfigInfo findByLabel(String label, List<VMNetworkConfigInfo> list) {
		if (label == null || list == null)
			return null;
		for (VMNetworkConfigInfo info : list) {
			if (label.equals(info.getLabel()))
				return info;
		}
		return null;
	}

	public static VMNetworkConfigInfo findByDeviceName(String deviceName, List<VMNetworkConfigInfo> list) {
		if (deviceName == null || list == null)
			return null;
		for (VMNetworkConfigInfo info : list) {
			if (deviceName.equals(info.getDeviceName()))
				return info;
		}
		return null;
	}

	// distributed port group by its key and its switch's UUID
	public static VMNetworkConfigInfo findById(String portgroupKey, String switchUUID, List<VMNetworkConfigInfo> list) {
		if (portgroupKey == null || list == null)
			return null;
		for (VMNetworkConfigInfo info : list) {
			if (portgroupKey.equals(info.getPortgroupKey()) && (switchUUID == null || switchUUID.equals(info.getSwitchUUID())))
				return info;
		}
		return null;
	}

	// distributed port group by its name and its switch's name
	public static VMNetworkConfigInfo findByName(String portgroupName, String switchName, List<VMNetworkConfigInfo> list) {
		if (portgroupName == null || list == null)
			return null;
		for (VMNetworkConfigInfo info : list) {
			if (portgroupName.equals(info.getPortgroupName()) && (switchName == null || switchName.equals(info.getSwitchName())))
				return info;
		}
		return null;
	}
}
