/*
 * Looks up single VMs by name, instance UUID, MoRef, datacenter or guest IP, through both
 * V2P_Export and the manager interface. It then checks each VM's power and tools state, disks,
 * controllers and NICs, and whether the logged-in user and guest credentials have the required
 * rights. Expected values come from the inventory that StandinTestBase reloads before each test.
 * Unknown names give null or -1 rather than exceptions.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;

/** Issue 7: one VM looked up by name, uuid, MoRef or IP; its state, disks and the rights to work on it. */
public class VmInfoTest extends StandinTestBase {

	@Test
	public void findAndIdentify() throws Exception {
		VM_Info vm = export.getVMInfo("win2019-app", null);
		// Several fields are joined with slashes so a single assertion shows every mismatch at
		// once.
		assertEquals("win2019-app/esx01.local/Cluster-A/Production/10.0.1.21/4096", vm.getVMName() + "/" + vm.getvmEsxHost() + "/"
				+ vm.getVmCluster() + "/" + vm.getVMresPool() + "/" + vm.getVMIP() + "/" + vm.getMemoryMB());
		assertEquals("[ds-east-01] win2019-app/win2019-app.vmx", vm.getVMVMX());
		assertEquals(VM_Info.vmToolsStatus.Normal, vm.getVmToolsStatus());
		// The MoRef found by name and instance UUID must lead back to the same VM through each of
		// the other lookups.
		String moref = export.getVMMoref("win2019-app", vm.getVMvmInstanceUUID());
		assertEquals(vm.getVMUUID(), export.getVMInfoByMoId(moref).getVMUUID());
		assertEquals(moref, export.getVMMORefIDFromName("win2019-app"));
		assertEquals("esx02.local", export.getVMInfoUnderDataCenter("DC-East", "centos7-web").getvmEsxHost());
		// isVMnameUsed returns 1 for a name in the inventory and 0 for one that is not.
		assertEquals(1, export.isVMnameUsed("centos7-web"));
		assertEquals(0, export.isVMnameUsed("no-such-vm"));

		CAVirtualInfrastructureManager manager = connect(VCENTER);
		assertEquals("win2019-app", manager.getVMNameFromInstUUID(vm.getVMvmInstanceUUID()));
		assertTrue(manager.isVMExistWithUuid(null, vm.getVMvmInstanceUUID()));
		assertEquals(moref, manager.getVMInfo(manager.findVMInstObjectByUuidAndvmname(vm.getVMvmInstanceUUID(), null)).getVmMoRef());
		assertEquals("win2019-app", manager.getVMInfoWithOriginal("win2019-app", null).getVMName());
		// Each check is paired with its opposite, so a method that always returns true or always
		// false fails.
		assertTrue(manager.isvmVCM("win10-desk", null) && !manager.isvmVCM("centos7-web", null));
		assertTrue(manager.isvmIVM("centos7-web", null) && !manager.isvmIVM("win10-desk", null));
	}

	@Test
	public void findByIP() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// The first IP matches no VM and the second matches centos7-web on esx02.local, so a later
		// entry in the list can still match.
		assertEquals("centos7-web", manager.getVMInfoByIP(new ArrayList<String>(Arrays.asList("10.9.9.9", "10.0.1.31")), "esx02.local", null)
				.getVMName());
		// The same IP searched on esx01.local finds nothing, so the host argument narrows the
		// search.
		assertFalse(manager.getVMByIP(new ArrayList<String>(Arrays.asList("10.0.1.31")), "esx01.local", null));
		// The _Ex form takes no host and finds rhel8-db by IP alone.
		assertEquals("rhel8-db", manager.getVMInfoByIP_Ex(new ArrayList<String>(Arrays.asList("10.0.2.41"))).getVMName());
	}

	@Test
	public void state() throws Exception {
		assertEquals("vmx-15", export.getVMVersion("win2019-app", null));
		assertEquals(11333, export.checkVMToolsVersion("win2019-app", null));
		// Power state 1 means powered on and 0 powered off; unknownVM shows -1 for a missing VM.
		assertEquals(1, export.getVMPowerState("win2019-app", null));
		assertEquals(0, export.getVMPowerState("win10-desk", null));
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		assertEquals(powerState.poweredOff, manager.getVMPowerstateByMoref(null, manager.findVMInstObjectByUuidAndvmname(null, "win10-desk")));
		// The VM's queued tasks come back as their task names.
		assertEquals(Arrays.asList("CreateSnapshot_Task"), manager.getVMQueuedTasks("win2019-app", null));
	}

	@Test
	public void disksAndControllers() throws Exception {
		Disk_Info[] disks = export.getCurrentDiskURLs("win2019-app", null);
		assertEquals("[ds-east-01] win2019-app/win2019-app.vmdk", disks[0].getdiskURL());
		// The second disk is 10485760 KB, i.e. 10 GB, on ds-east-02.
		assertEquals("[ds-east-02] win2019-app/win2019-app_1.vmdk/10485760", disks[1].getdiskURL() + "/" + disks[1].getSizeinKB());
		assertFalse(disks[0].isIDEDisk() || disks[0].isSATADisk());
		AdrDisk_Info[] adr = export.getVMADRDiskInfo("ubuntu-tmpl", null);
		// ubuntu-tmpl's first ADR disk is on an IDE controller and its second on SATA.
		assertEquals("IDE/SATA", adr[0].getdiskType() + "/" + adr[1].getdiskType());

		CAVirtualInfrastructureManager manager = connect(VCENTER);
		List<Disk_Info> info = manager.getVMDiskInfo("win2019-app");
		// The static helpers test the provisioning flags: the first disk is thin and the second
		// eager-zeroed.
		assertTrue(VMwarePropertyManager.isThinProvision(info.get(0)) && VMwarePropertyManager.isEagerLyScrub(info.get(1)));
		assertEquals(Arrays.asList(disks[0].getdiskURL(), disks[1].getdiskURL()), manager.getCurrentDiskUrls("win2019-app", null));
		// a disk takes its capacity and its descriptor on the datastore (the stand-in's data files are full size)
		assertEquals(10485760, manager.getDiskInfoForEdge("win2019-app", null).get(1).getSizeInDatastoreKB());
		// The _Ex form reports the same datastore size as getDiskInfoForEdge.
		assertEquals(10485760, manager.getDiskInfoForEdge_Ex("win2019-app", null).get(1).getSizeInDatastoreKB());
		// All four disk listings must agree on each disk's datastore type: NFS for the first disk
		// and VMFS for the second.
		for (List<Disk_Info> l : Arrays.asList(manager.getVMDiskInfo("ubuntu-tmpl"), manager.getCurrentDiskInfo("ubuntu-tmpl", null),
				manager.getDiskInfoForEdge("ubuntu-tmpl", null), manager.getDiskInfoForEdge_Ex("ubuntu-tmpl", null)))
			assertEquals("NFS/VMFS", l.get(0).getDatastoreType() + "/" + l.get(1).getDatastoreType());
		assertTrue(manager.CheckifVMHasIDEDisks("ubuntu-tmpl", null) && !manager.CheckifVMHasIDEDisks("win2019-app", null));
		assertTrue(manager.CheckifVMHasSATADisks("ubuntu-tmpl", null));
		assertTrue(manager.CheckifVMHasSharedSCSI("centos7-web", null) && !manager.CheckifVMHasSharedSCSI("win2019-app", null));
		assertTrue(manager.CheckifVMHasSCSISlots("win2019-app", null));
	}

	@Test
	public void nicObjects() throws Exception {
		// This test works below the interface, on a property manager and browse manager, and
		// disconnects in finally.
		VMwarePropertyManager pm = VMwarePropertyManager.GetVMwarePropertyManager(VMwareHostConnection.getURL("http", VCENTER, PORT), USER,
				PASSWORD, true);
		try {
			Vim25BrowseManager browse = Vim25BrowseManager.getVim25BrowseMgrObj(pm);
			List<String> nics = new ArrayList<String>();
			for (CAVirtualNICCard nic : browse.getNicObjects("win10-desk"))
				nics.add(nic.getadapterType() + "/" + nic.getLabel() + "/" + nic.getNetworkName());
			// Each NIC is written as adapter type, label and network name, in the order the VM
			// lists them.
			assertEquals("[E1000E/Network adapter 1/VM Network, VMXNET3/Network adapter 2/Management Network]", nics.toString());
			// a NIC on a distributed port group has no standard network name
			assertNull(browse.getNicObjects("centos7-web")[0].getNetworkName());
		} finally {
			pm.disconnect();
		}
	}

	@Test
	public void rights() throws Exception {
		// The export's own user has sufficient permission, but the named privilege list is not
		// fully granted.
		assertTrue(export.hasSufficientPermission());
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		assertFalse(manager.hasSufficientPermissionEx(Arrays.asList("Datastore.Browse", "Host.Config.Storage")));
		// 0 means the guest credentials were accepted, and any other value means they were
		// rejected.
		assertEquals(0, manager.validateVMCredential(null, "centos7-web", "root", "linuxpw"));
		assertTrue(manager.validateVMCredential(null, "centos7-web", "root", "wrong") != 0);
	}

	@Test
	public void unknownVM() {
		// An unknown VM yields null from the info and version lookups and -1 from the power state.
		assertNull(export.getVMInfo("no-such-vm", null));
		assertNull(export.getVMVersion("no-such-vm", null));
		assertEquals(-1, export.getVMPowerState("no-such-vm", null));
	}
}
