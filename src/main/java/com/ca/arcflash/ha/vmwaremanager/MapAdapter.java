/*
 * Converts, for JAXB, a map from each VM to its sorted snapshot set into a list of SnapBind
 * entries, and back again.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MapAdapter extends XmlAdapter<SnapsList, HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>>> { 
    @Override
    public SnapsList marshal(HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>> v) throws Exception {
        SnapsList myList = new SnapsList();
        List<SnapBind> snapBinds = myList.getSnapBind();
        // Each map entry becomes one SnapBind, whose snapshot list follows the set's iteration
        // order.
        for (Map.Entry<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>> e : v.entrySet()) {
        	SnapBind sb = new SnapBind();
         	sb.setVminfo(e.getKey());
         	sb.getSnaps().addAll(e.getValue());
         	snapBinds.add(sb);
        }
        return myList;
    }

    @Override
    public HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>> unmarshal(SnapsList v) throws Exception {
        HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>> map = new HashMap<VirtualMachineInfo, SortedSet<VMSnapshotsInfo>>();
        for (SnapBind e : v.getSnapBind()) {
        	// SnapBinds whose VM info is equal by equals and hashCode are merged into one set, so
        	// duplicate snapshots collapse; the TreeSet orders them by natural ordering, so
        	// VMSnapshotsInfo must be Comparable.
        	SortedSet<VMSnapshotsInfo> sortedSet = map.get(e.getVminfo());
        	if (sortedSet == null) {
        		sortedSet = new TreeSet<VMSnapshotsInfo>();
        		map.put(e.getVminfo(), sortedSet);
        	}
        	sortedSet.addAll(e.getSnaps());
        }
        return map;
    }

}
