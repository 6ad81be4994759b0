/*
 * Creates VMs in two ways and reads them back through the code's own reads. On the export path, a
 * snapshot's configuration of the source VM is written to an XML file, and CPU, memory, disk and
 * network overrides are staged with the setVM... calls before createVMwareVM reads the file. On
 * the manager path, a VM is built from lists of disks and NICs. Results are checked through
 * getVMInfo, getCurrentDiskURLs and a separate VMwarePropertyManager session that reads the raw
 * VirtualMachineConfigInfo. The last test creates and deletes appliance VMs.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.BootDevice;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVMDetails;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualCDRom;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.ca.arcflash.ha.vmwaremanagerIntf.CDRomType;
import com.ca.arcflash.ha.vmwaremanagerIntf.NetworkAdapterType;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;

/** Issue 12: VMs created through VMcreate, read back through the code's own reads. */
public class CreateVmTest extends StandinTestBase {

	private static final String SOURCE = "win10-desk", SOURCE_DISK = "[ds-east-01] win10-desk/win10-desk.vmdk";

	/** the serialized configuration of a snapshot of the source VM */
	private String serializedConfig() throws Exception {
		File file = File.createTempFile("snapconfig", ".xml");
		file.deleteOnExit();
		// Each call takes a fresh snapshot named "backup" of the source and writes its
		// configuration to the temp file whose path createVMwareVM later reads.
		assertTrue(export.getSnapshotConfigInfo(SOURCE, null, export.takeSnapShotEx(SOURCE, null, "backup", false).getSnapURL(), file.getPath()));
		return file.getPath();
	}

	/** the VM's configuration as VMwarePropertyManager reads it */
	private static VirtualMachineConfigInfo config(String vmName) throws Exception {
		// Each read opens a session of its own, and finally closes it even when the read throws.
		VMwarePropertyManager pm = VMwarePropertyManager.GetVMwarePropertyManager(VMwareHostConnection.getURL("http", VCENTER, PORT), USER,
				PASSWORD, true);
		try {
			return pm.getVMConfigInfo(vmName, null);
		} finally {
			pm.disconnect();
		}
	}

	/** the VM's network adapters: type=network */
	private static String networks(VirtualMachineConfigInfo config) {
		List<String> networks = new ArrayList<String>();
		for (VirtualDevice d : config.getHardware().getDevice()) {
			if (d instanceof VirtualEthernetCard) {
				// Each adapter is listed in device order as its class name and the device name of
				// its network backing.
				networks.add(d.getClass().getSimpleName() + "=" + ((VirtualEthernetCardNetworkBackingInfo) d.getBacking()).getDeviceName());
			}
		}
		return networks.toString();
	}

	@Test
	public void recoverFromSerializedConfig() throws Exception {
		String file = serializedConfig();
		// The staged values show up on the created VM as 4 CPUs and 4096 MB.
		assertEquals(0, export.setVMCpuMemory(4, 2, 4096));
		Disk_Info thick = new Disk_Info();
		thick.setdiskURL(SOURCE_DISK);
		// The disk is staged as thick lazy-zeroed, and the created disk is later checked as not
		// thin.
		thick.setDiskProvisioning(VMwarePropertyManager.DISK_PROVISIONING_THICK_LAZY_ZEROED);
		assertEquals(0, export.setVMDiskInfo(List.of(thick)));
		// the source's two adapters of different types, each mapped to its own network
		VMNetworkConfigInfo backup = new VMNetworkConfigInfo(), vmNetwork = new VMNetworkConfigInfo();
		backup.setLabel("Network adapter 1");
		backup.setDeviceName("Backup Network");
		vmNetwork.setLabel("Network adapter 2");
		vmNetwork.setDeviceName("VM Network");
		// The result pairs Network adapter 1 with Backup Network and adapter 2 with VM Network,
		// while each adapter keeps its source type, E1000E or Vmxnet3.
		assertEquals(0, export.setVMNetworkConfigInfo(new ArrayList<VMNetworkConfigInfo>(List.of(backup, vmNetwork))));

		// The .vmx goes to ds-east-01, while the source disk ends up on ds-east-02, as the disk
		// URL below shows.
		VM_Info vm = export.createVMwareVM(file, VCENTER, "esx01.local", null, null, "ds-east-01", new String[] { SOURCE_DISK },
				new String[] { "ds-east-02" }, true, "win10-restored", true, false, true);
		// An empty error string marks success.
		assertEquals("", vm.getErrorString());
		assertEquals("win10-restored", vm.getVMName());
		assertEquals("[ds-east-01] win10-restored/win10-restored.vmx", vm.getVMVMX());
		assertEquals("esx01.local", vm.getvmEsxHost());
		assertEquals(4096, vm.getMemoryMB());
		assertTrue(vm.isUEFI());
		// The restored VM carries the source VM's UUID.
		assertEquals(export.getVMInfo(SOURCE, null).getVMUUID(), vm.getVMUUID());
		Disk_Info[] disks = export.getCurrentDiskURLs("win10-restored", null);
		assertEquals(1, disks.length);
		assertEquals("[ds-east-02] win10-restored/win10-restored.vmdk", disks[0].getdiskURL());
		// The size is in KB: 61440 × 1024 KB is 60 GB.
		assertEquals(61440 * 1024, disks[0].getSizeinKB());
		VirtualMachineConfigInfo config = config("win10-restored");
		assertEquals(4, config.getHardware().getNumCPU());
		assertFalse(VMwarePropertyManager.isThinProvision(VMwarePropertyManager.getVMDiskInfo(config).get(0)));
		assertEquals("[VirtualE1000E=Backup Network, VirtualVmxnet3=VM Network]", networks(config));
	}

	@Test
	public void recoverWithoutDatastoreKeepsTheSourceDatastore() throws Exception {
		// With datastore and disk mapping both null, the .vmx lands on the source's datastore,
		// ds-east-01.
		VM_Info vm = export.createVMwareVM(serializedConfig(), VCENTER, "esx01.local", "datacenter-2", null, null, null, null, false,
				"win10-copy", true, false, false);
		assertEquals("", vm.getErrorString());
		assertEquals("[ds-east-01] win10-copy/win10-copy.vmx", vm.getVMVMX());
	}

	@Test
	public void createErrors() throws Exception {
		// With no new name given, creation reports "already exists" in the error string instead of
		// throwing.
		VM_Info vm = export.createVMwareVM(serializedConfig(), VCENTER, "esx02.local", null, null, "ds-east-01", null, null, false, null,
				false, false, false);
		assertTrue(vm.getErrorString(), vm.getErrorString().contains("already exists"));

		CAVirtualInfrastructureManager mgr = connect(VCENTER);
		try {
			// A missing datastore makes the manager's createVMwareVM throw
			// VMwareVMCreationException with code 2.
			mgr.createVMwareVM("nowhere", 1024, 1, "otherGuest64", "missing-ds", "nowhere", "esx01.local", null,
					new ArrayList<CAVirtualDisk>(), new ArrayList<CAVirtualNICCard>(), "vmx-13", false);
			fail();
		} catch (VMwareVMCreationException e) {
			assertEquals(2, e.getErrorCode());
		}
		// a fourth IDE disk finds no slot beside the CD-ROM: the server refuses the VM
		ArrayList<CAVirtualDisk> ide = new ArrayList<CAVirtualDisk>();
		for (int i = 0; i < 4; i++) {
			CAVirtualDisk disk = new CAVirtualDisk();
			disk.setCapacityinKB(1024);
			disk.setDiskController("IDE");
			disk.setDiskDataStore("ds-east-01");
			ide.add(disk);
		}
		try {
			mgr.createVMwareVM("ide-vm", 1024, 1, "otherGuest64", "ds-east-01", "ide-vm", "esx01.local", null, ide,
					new ArrayList<CAVirtualNICCard>(), "vmx-13", false);
			fail();
		} catch (VMwareVMCreationException e) {
			// When the server refuses the VM, the error code is 4.
			assertEquals(4, e.getErrorCode());
		} finally {
			mgr.close();
		}
	}

	@Test
	public void createWithDisksAndNics() throws Exception {
		CAVirtualDisk disk = new CAVirtualDisk();
		disk.setCapacityinKB(2 * 1024 * 1024);
		disk.setDiskController("VirtualLsiLogicSASController");
		disk.setDiskDataStore("ds-east-02");
		disk.setThinProvisioning(true);
		CAVirtualNICCard nic = new CAVirtualNICCard();
		nic.setLabel("Network adapter 1");
		nic.setNetworkName("VM Network");
		nic.setadapter(NetworkAdapterType.VMXNET3);
		nic.setAddressType("manual"); // with no MAC address: one is generated
		CAVirtualCDRom cdrom = new CAVirtualCDRom();
		cdrom.setType(CDRomType.OTHER);
		CAVirtualInfrastructureManager mgr = connect(VCENTER);
		CAVMDetails details;
		try {
			// The VM is created on esx02.local, boots from the CD-ROM and comes back powered on,
			// as getVMPowerstate shows below.
			details = mgr.createVMwareVM("standby-01", 2048, 2, "windows9Server64Guest", "ds-east-01", "standby-01", null, "esx02.local",
					new ArrayList<CAVirtualDisk>(List.of(disk)), new ArrayList<CAVirtualNICCard>(List.of(nic)), "vmx-14", true, BootDevice.CD,
					cdrom, 0);
		} finally {
			mgr.close();
		}
		assertEquals("standby-01", details.getVmName());
		// createVMwareVM fills in the URL on the CAVirtualDisk passed to it, which puts the disk
		// on ds-east-02 in a folder named after the VM.
		assertEquals("[ds-east-02] standby-01/standby-01.vmdk", disk.getDiskURL());
		VM_Info vm = export.getVMInfo("standby-01", details.getUuid());
		assertTrue(vm.getVMPowerstate());
		assertEquals(2048, vm.getMemoryMB());
		assertEquals("esx02.local", vm.getvmEsxHost());
		assertEquals("vmx-14", vm.getVmVersion());
		VirtualMachineConfigInfo config = config("standby-01");
		assertEquals(2, config.getHardware().getNumCPU());
		assertEquals("[VirtualVmxnet3=VM Network]", networks(config));
		// A "manual" address type given with no MAC address is stored as "generated".
		assertEquals("generated", ((VirtualEthernetCard) config.getHardware().getDevice().stream().filter(d -> d instanceof VirtualEthernetCard)
				.findFirst().get()).getAddressType());
	}

	@Test
	public void applianceVMs() throws Exception {
		// The datacenter id that the appliance calls take comes from the export's host list.
		String dc = Arrays.stream(export.getESXNodeList()).filter(n -> n.getEsxName().equals("esx01.local")).findFirst().get().getDataCenter();
		String appliance = export.createApplianceVM("esx01.local", dc, "win2019-app");
		// The appliance name is a fixed prefix followed by the given VM name.
		assertEquals("ARCSERVE_SNAP_BACKUP_win2019-app", appliance);
		assertTrue(export.getVMInfo(appliance, null).isApplianceVM());
		String standAlone = export.createApplianceStandAloneVM("esx01.local", dc);
		// createApplianceStandAloneVM returns a managed-object id rather than a name, so the VM is
		// looked up by that id. Its .vmx lives on nfs-backup.
		VM_Info vm = export.getVMInfoByMoId(standAlone);
		assertTrue(vm.isApplianceVM());
		assertEquals("[nfs-backup] " + vm.getVMName() + "/" + vm.getVMName() + ".vmx", vm.getVMVMX());

		assertTrue(export.deleteApplianceVM("esx01.local", dc, appliance));
		assertTrue(export.deleteApplianceVM("esx01.local", dc, vm.getVMName()));
		// Deleting an appliance that is already gone returns false.
		assertFalse(export.deleteApplianceVM("esx01.local", dc, appliance));
	}
}
