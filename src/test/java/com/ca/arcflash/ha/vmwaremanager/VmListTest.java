package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

/** Issue 6: the VM lists of a host or cluster and the inventory tree. */
public class VmListTest extends StandinTestBase {

	private static Set<String> names(List<VM_Info> vms) {
		Set<String> s = new TreeSet<String>();
		for (VM_Info vm : vms) {
			s.add(vm.getVMName());
		}
		return s;
	}

	private static String tree(VMwareInfrastructureEntityInfo e) {
		// Drops the first 11 characters of the status name; the assertions expect what remains,
		// such as CONNECTED.
		String s = e.getName() + (e.getEsxStatus() == null ? "" : ":" + e.getEsxStatus().name().substring(11));
		List<String> kids = new ArrayList<String>();
		for (VMwareInfrastructureEntityInfo k : e.getChildren()) {
			kids.add(tree(k));
		}
		// Children are sorted, so the string does not depend on the server's order; a leaf prints
		// without brackets.
		Collections.sort(kids);
		return kids.isEmpty() ? s : s + kids;
	}

	@Test
	public void vmLists() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		ESXNode esx01 = manager.getESXNodeByName("esx01.local"), esx02 = manager.getESXNodeByName("esx02.local");
		// the cluster's VMs (a template is in no resource pool)
		assertEquals(Set.of("win2019-app", "win10-desk", "centos7-web"), names(List.of(export.getVMNames("esx01.local", esx01.getDataCenter()))));
		// An unknown datacenter gives null, not an empty array.
		assertNull(export.getVMNames("esx01.local", "no-such-datacenter"));
		// the host's VMs, templates too
		assertEquals(Set.of("win2019-app", "ubuntu-tmpl"), names(manager.getVMNames_Ex(esx01, false)));
		// the cluster's Windows VMs, and the counts the code makes over all of them
		assertEquals(Set.of("win2019-app", "win10-desk"), names(manager.getWindowsVMNames(esx02)));
		// Read from esx02 after the Windows listing: 3 VMs, 2 Windows and 1 other.
		assertEquals("3/2/1", esx02.getiTotalVMCount() + "/" + esx02.getiWindows() + "/" + esx02.getiNonWindows());
		assertEquals(Set.of("win2019-app", "win10-desk"), names(manager.getVMNamesforEdge(esx02)));
		// win10-desk is marked as a VCM VM
		assertEquals(Set.of("centos7-web"), names(manager.getnonVCMVMNames(esx02)));
		// standby-48m, in the folder Standby, is marked as a virtual standby VM
		assertEquals(Set.of("backup-src", "rhel8-db"), names(manager.getnonVCMVMNames(manager.getESXNodeByName("esx03.local"))));
	}

	@Test
	public void inventoryTree() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		String cluster = "Cluster-A[Production[Web[centos7-web], win2019-app], Test[win10-desk], esx01.local, esx02.local]";
		// The root has a null name; with the third argument the standalone host's compute resource
		// is kept, so esx03.local appears twice.
		assertEquals("null[DC-East[" + cluster + "], DC-West[esx03.local[esx03.local[backup-src, rhel8-db, standby-48m]]]]",
				tree(manager.getVmwareTreeRootEntity(null, true, 60)));
		// the older forms list the cluster's pools under each host: flattened, and a standalone host without its compute resource
		assertEquals("null[DC-East[" + cluster + "], DC-West[esx03.local[backup-src, rhel8-db, standby-48m]]]",
				tree(manager.getVmwareTreeRootEntity(null, true)));
		String status = tree(manager.getVmwareTreeRootEntityWithStatus(null, true, 60));
		// The host is in maintenance mode, and each of its VMs reports UNKNOWN.
		assertTrue(status.contains("esx01.local:CONNECTED")
				&& status.contains("esx03.local:INMAINTENANCEMODE[backup-src:UNKNOWN, rhel8-db:UNKNOWN, standby-48m:UNKNOWN]"));
		assertEquals("null[DC-East[Linux[centos7-web, ubuntu-tmpl], win10-desk, win2019-app], "
				+ "DC-West[Standby[standby-48m], backup-src, rhel8-db]]", tree(manager.browseVMsAndTemplates(null, true)));
	}
}
