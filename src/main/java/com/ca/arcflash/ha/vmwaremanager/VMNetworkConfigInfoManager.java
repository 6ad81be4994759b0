package com.ca.arcflash.ha.vmwaremanager;

import java.util.List;
import java.util.function.Predicate;

// Lookups in a list of VMNetworkConfigInfo (which may be null); each returns the first match or null.
public class VMNetworkConfigInfoManager {

	private static VMNetworkConfigInfo find(String key, List<VMNetworkConfigInfo> list, Predicate<VMNetworkConfigInfo> match) {
		if (key != null && list != null) {
			for (VMNetworkConfigInfo info : list) {
				if (match.test(info)) {
					return info;
				}
			}
		}
		return null;
	}

	public static VMNetworkConfigInfo findByLabel(String label, List<VMNetworkConfigInfo> list) {
		return find(label, list, info -> label.equals(info.getLabel()));
	}

	public static VMNetworkConfigInfo findByDeviceName(String deviceName, List<VMNetworkConfigInfo> list) {
		return find(deviceName, list, info -> deviceName.equals(info.getDeviceName()));
	}

	// distributed port group by its key and its switch's UUID
	public static VMNetworkConfigInfo findById(String portgroupKey, String switchUUID, List<VMNetworkConfigInfo> list) {
		return find(portgroupKey, list, info -> portgroupKey.equals(info.getPortgroupKey())
				&& (switchUUID == null || switchUUID.equals(info.getSwitchUUID())));
	}

	// distributed port group by its name and its switch's name
	public static VMNetworkConfigInfo findByName(String portgroupName, String switchName, List<VMNetworkConfigInfo> list) {
		return find(portgroupName, list, info -> portgroupName.equals(info.getPortgroupName())
				&& (switchName == null || switchName.equals(info.getSwitchName())));
	}
}
