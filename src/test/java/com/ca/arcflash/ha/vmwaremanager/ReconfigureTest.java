/*
 * Reconfigures VMs through the manager interface and the facade, then checks the raw config
 * through PowerTest.config, disk URLs through getCurrentDiskURLs, or files under the datastore
 * root. The helpers map "[datastore] path" strings to local files, list NICs as label=network,
 * pick a VM's first device of a class, and serialize disk devices to the place the manager's
 * attachVirtualDisk reads them from. That attach needs such a saved device first: it throws
 * without one and deletes the file once it succeeds. save sets the static
 * DeviceListObject.D2DInstallPath to this test's temporary folder before writing.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ca.arcflash.ha.vmwaremanagerIntf.BootDevice;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualCDRom;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.ca.arcflash.ha.vmwaremanagerIntf.CDRomType;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualMachineBootOptionsBootableCdromDevice;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualSerialPort;

/** Issue 13: reconfigure VMs (disks, NICs, devices, CPU and memory). */
public class ReconfigureTest extends StandinTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Disk URLs in the order getCurrentDiskURLs returns them, which the reorder checks depend on.
	 */
	private List<String> diskUrls(String vmName) {
		List<String> urls = new ArrayList<String>();
		for (Disk_Info disk : export.getCurrentDiskURLs(vmName, null))
			urls.add(disk.getdiskURL());
		return urls;
	}

	private static File file(String dsPath) {
		// Replaces the "[ds] " prefix, space included, with "ds/" and resolves the result under
		// the datastore root: "[ds-east-01] win10-desk/win10-desk.vmdk" becomes
		// ds-east-01/win10-desk/win10-desk.vmdk. A path without the prefix is used as it stands.
		return new File(System.getProperty("standin.datastores"), dsPath.replaceAll("^\\[(.*)\\] ", "$1/"));
	}

	/** the VM's NICs: label=network */
	private static List<String> nics(String vmName) throws Exception {
		// The device summary holds the network name, so entries read like "Network adapter 1=VM
		// Network".
		List<String> nics = new ArrayList<String>();
		for (VirtualDevice d : PowerTest.config(vmName).getHardware().getDevice())
			if (d instanceof VirtualEthernetCard)
				nics.add(d.getDeviceInfo().getLabel() + "=" + d.getDeviceInfo().getSummary());
		return nics;
	}

	/** the VM's first device of that class */
	private static VirtualDevice device(VirtualMachineConfigInfo config, Class<?> deviceClass) {
		// Returns null when the VM has no such device; callers that cast its backing rely on one
		// being there.
		for (VirtualDevice d : config.getHardware().getDevice())
			if (deviceClass.isInstance(d))
				return d;
		return null;
	}

	/** saves the disk device where another part of the product saves it: <install path>Configuration/DiskInfo/<vm>/<disk>_vmdk.obj */
	private File save(String vmName, String diskName, VirtualDevice disk) throws Exception {
		// This is static state shared by every user of DeviceListObject, pointed here at the
		// per-test temporary folder with a trailing separator.
		DeviceListObject.D2DInstallPath = tmp.getRoot().getPath() + File.separator;
		// The file name is the disk's base name plus _vmdk.obj, for example
		// Configuration/DiskInfo/win10-desk/win2019-app_vmdk.obj.
		File saved = new File(tmp.getRoot(), "Configuration/DiskInfo/" + vmName + "/" + diskName + "_vmdk.obj");
		saved.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved))) {
			out.writeObject(disk);
		}
		return saved;
	}

	/** the backing file of the VM's first device of that class */
	private static String backingFile(VirtualMachineConfigInfo config, Class<?> deviceClass) {
		// Casts the backing to a file backing, so it suits only devices backed by a file.
		return ((VirtualDeviceFileBackingInfo) device(config, deviceClass).getBacking()).getFileName();
	}

	@Test
	public void cpuMemoryBootAndParameters() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// CPU and memory changes return the VM name on success; memory is given in MB.
		assertEquals("win10-desk", manager.reconfigVMCPUCount("win10-desk", null, 4));
		assertEquals("win10-desk", manager.reconfigVMMemory("win10-desk", null, 2048));
		assertTrue(manager.reconfigBootOrder("win10-desk", null, BootDevice.CD));
		// The UDP_IVM=TRUE parameter is what getVMInfo later reports through isIVM.
		assertTrue(manager.addConfigurationParameter("win10-desk", null, "esx02.local", Collections.singletonMap("UDP_IVM", "TRUE")));
		VirtualMachineConfigInfo config = PowerTest.config("win10-desk");
		assertEquals(4, config.getHardware().getNumCPU());
		assertEquals(2048, config.getHardware().getMemoryMB());
		assertTrue(config.getBootOptions().getBootOrder().get(0) instanceof VirtualMachineBootOptionsBootableCdromDevice);
		assertTrue(export.getVMInfo("win10-desk", null).isIVM());
	}

	@Test
	public void addChangeAndRemoveDisks() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		CAVirtualDisk disk = new CAVirtualDisk();
		// Capacity is in KB: 1024 * 1024 KB is 1 GiB, matching the 1073741824-byte flat file
		// checked below even though the disk is thin.
		disk.setCapacityinKB(1024 * 1024);
		disk.setDiskController("SCSI");
		disk.setDiskDataStore("ds-east-01");
		disk.setThinProvisioning(true);
		String url = manager.addVirtualDisk("win10-desk", null, "esx02.local", disk).getdiskURL();
		// The new disk goes in the VM's own folder with an _1 suffix on the VM name.
		assertEquals("[ds-east-01] win10-desk/win10-desk_1.vmdk", url);
		assertEquals(1024L * 1024 * 1024, new File(file(url).getParentFile(), "win10-desk_1-flat.vmdk").length());
		assertTrue(export.changeVirtualDiskMode("win10-desk", null, url, "independent_persistent"));
		// Index 1 is the added disk, listed after the original.
		assertEquals("independent_persistent", manager.getCurrentDiskInfo("win10-desk", null).get(1).getDiskMode());
		// Detaching through the manager deletes the disk file, unlike the facade detach in
		// hotAddAndDetach, which keeps it.
		assertEquals("win10-desk", manager.detachVirtualDisk("win10-desk", null, url));
		assertFalse(file(url).exists());
		// Removing the original disk leaves the VM with none and deletes its file as well.
		assertEquals("win10-desk", export.removeVirtualDisk("win10-desk", null, "[ds-east-01] win10-desk/win10-desk.vmdk"));
		assertEquals(Collections.emptyList(), diskUrls("win10-desk"));
		assertFalse(file("[ds-east-01] win10-desk/win10-desk.vmdk").exists());
	}

	@Test
	public void hotAddAndDetach() {
		String url = "[ds-east-01] win2019-app/win2019-app.vmdk";
		// The facade attach takes VM, URL, host and controller type, and this test writes no saved
		// device for it.
		assertEquals("win10-desk", export.attachVirtualDisk("win10-desk", url, "esx02.local", "SCSI"));
		assertEquals(Arrays.asList("[ds-east-01] win10-desk/win10-desk.vmdk", url), diskUrls("win10-desk"));
		assertEquals("win10-desk", export.detachVirtualDisk("win10-desk", url));
		assertEquals(Arrays.asList("[ds-east-01] win10-desk/win10-desk.vmdk"), diskUrls("win10-desk"));
		// The detached disk belongs to another VM, and its file is still there.
		assertTrue(file(url).exists());
	}

	@Test
	public void attachSavedDisk() throws Exception {
		// The saved device is win2019-app's first disk, stored under the target VM with the base
		// name of the URL being attached.
		File saved = save("win10-desk", "win2019-app", device(PowerTest.config("win2019-app"), VirtualDisk.class));
		String url = "[ds-east-01] win2019-app/win2019-app.vmdk";
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		assertEquals("win10-desk", manager.attachVirtualDisk("win10-desk", null, url, "SCSI", "esx02.local"));
		assertEquals(Arrays.asList("[ds-east-01] win10-desk/win10-desk.vmdk", url), diskUrls("win10-desk"));
		// A successful attach consumes the saved file.
		assertFalse(saved.exists());
		try {
			// No object was saved for win2019-app_1, so building the device spec fails with the
			// message below.
			manager.attachVirtualDisk("win10-desk", null, "[ds-east-02] win2019-app/win2019-app_1.vmdk", "SCSI", "esx02.local");
			fail("no saved disk object");
		} catch (Exception e) {
			assertEquals("Unable to Create VirtualDeviceConfigSpec for Disk.", e.getMessage());
		}
		// a VM made with a CD-ROM (on IDE 0, unit 0): an IDE disk goes beside it
		manager.createVMwareVM("ide-vm", 1024, 1, "otherGuest64", "ds-east-01", "ide-vm", "esx01.local", null, new ArrayList<CAVirtualDisk>(),
				new ArrayList<CAVirtualNICCard>(), "vmx-13", false);
		// Saved again under the new VM, since the earlier file was consumed.
		save("ide-vm", "win2019-app", device(PowerTest.config("win2019-app"), VirtualDisk.class));
		assertEquals("ide-vm", manager.attachVirtualDisk("ide-vm", null, url, "IDE", "esx01.local"));
		assertEquals(Arrays.asList(url), diskUrls("ide-vm"));
	}

	@Test
	public void reorderDisks() throws Exception {
		List<String> urls = Arrays.asList("[ds-east-02] win2019-app/win2019-app_1.vmdk", "[ds-east-01] win2019-app/win2019-app.vmdk");
		// The list gives the wanted order; a copy is passed, and the call returns the order it
		// applied.
		assertEquals(urls, connect(VCENTER).reconfigureVMDisks("win2019-app", null, "esx01.local", new ArrayList<String>(urls)));
		assertEquals(urls, diskUrls("win2019-app"));
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// a path that no disk has: nothing changes
		assertNull(manager.reconfigureVMDisks("win2019-app", null, "esx01.local",
				new ArrayList<String>(Arrays.asList("[ds-east-01] win2019-app/none.vmdk", urls.get(0)))));
		assertEquals(urls, diskUrls("win2019-app"));

		// SATA disks on three SATA controllers (more than the VM's two IDE ones) stay SATA disks
		List<String> sata = Arrays.asList("[ds-west-01] rhel8-db/rhel8-db_3.vmdk", "[ds-west-01] rhel8-db/rhel8-db_2.vmdk",
				"[ds-west-01] rhel8-db/rhel8-db_1.vmdk", "[ds-west-01] rhel8-db/rhel8-db.vmdk");
		// Four disks are reordered, the fourth returning to the SAS controller.
		assertEquals(sata, manager.reconfigureVMDisks("rhel8-db", null, "esx03.local", new ArrayList<String>(sata)));
		List<String> controllers = new ArrayList<String>();
		VirtualMachineConfigInfo config = PowerTest.config("rhel8-db");
		// For each disk in device order, the nested loop finds the device whose key equals the
		// disk's controller key and records its class name.
		for (VirtualDevice d : config.getHardware().getDevice())
			for (VirtualDevice c : config.getHardware().getDevice())
				if (d instanceof VirtualDisk && c.getKey() == d.getControllerKey())
					controllers.add(c.getClass().getSimpleName());
		assertEquals(Arrays.asList("VirtualAHCIController", "VirtualAHCIController", "VirtualAHCIController", "VirtualLsiLogicSASController"),
				controllers);

		// a disk attached from a saved device with a sparse backing is reordered with the others
		VirtualDisk sparse = (VirtualDisk) device(PowerTest.config("win2019-app"), VirtualDisk.class);
		// Swapping in a sparse version-2 backing that points at win2019-app.vmdk, before saving,
		// means the attach rebuilds the disk from that kind of backing.
		VirtualDiskSparseVer2BackingInfo backing = new VirtualDiskSparseVer2BackingInfo();
		backing.setFileName(urls.get(1));
		backing.setDiskMode("persistent");
		sparse.setBacking(backing);
		save("win10-desk", "win2019-app", sparse);
		assertEquals("win10-desk", manager.attachVirtualDisk("win10-desk", null, urls.get(1), "SCSI", "esx02.local"));
		List<String> order = Arrays.asList(urls.get(1), "[ds-east-01] win10-desk/win10-desk.vmdk");
		// The attached disk is moved ahead of the VM's own disk.
		assertEquals(order, manager.reconfigureVMDisks("win10-desk", null, "esx02.local", new ArrayList<String>(order)));
	}

	@Test
	public void nics() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		CAVirtualNICCard nic = new CAVirtualNICCard();
		nic.setLabel("Network adapter 3");
		nic.setNetworkName("Management Network");
		nic.setadapterType("VMXNET3");
		assertEquals("win10-desk", manager.addNicCard("win10-desk", null, "esx02.local", nic));
		assertEquals(Arrays.asList("Network adapter 1=VM Network", "Network adapter 2=Management Network", "Network adapter 3=Management Network"),
				nics("win10-desk"));
		// Removing by network name drops adapter 1, the only one on VM Network; adapter 3 is then
		// moved onto VM Network.
		assertEquals("win10-desk", manager.removeNicCardByNetworkName("win10-desk", null, "esx02.local", "VM Network"));
		assertEquals("win10-desk", manager.reconfigureVMNics("win10-desk", null, "esx02.local", "Network adapter 3", "VM Network"));
		assertEquals(Arrays.asList("Network adapter 2=Management Network", "Network adapter 3=VM Network"), nics("win10-desk"));
		assertEquals("win10-desk", manager.removeNicCard("win10-desk", null, "esx02.local", "Network adapter 3"));
		assertEquals(Arrays.asList("Network adapter 2=Management Network"), nics("win10-desk"));
		// This call takes the host before the VM name and returns the labels of the adapters it
		// removed.
		assertEquals(Arrays.asList("Network adapter 1"), manager.removeAllVirtualNics("esx01.local", "win2019-app", null));
		assertEquals(Collections.emptyList(), nics("win2019-app"));
	}

	@Test
	public void unknownNetworkFails() throws Exception {
		// An unknown network gives null and leaves both adapters as they were.
		assertNull(connect(VCENTER).reconfigureVMNics("win10-desk", null, "esx02.local", "Network adapter 1", "No Such Network"));
		assertEquals(Arrays.asList("Network adapter 1=VM Network", "Network adapter 2=Management Network"), nics("win10-desk"));
	}

	@Test
	public void cdromAndSerialPort() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		CAVirtualCDRom cdrom = new CAVirtualCDRom();
		cdrom.setType(CDRomType.ISO);
		cdrom.setDatastore("ds-east-01");
		cdrom.setFilename("iso/centos7.iso");
		// The ISO's datastore and relative file name come back as one "[ds-east-01]
		// iso/centos7.iso" backing path.
		assertEquals("centos7-web", manager.reconfigVMCDRom("centos7-web", null, cdrom));
		// The serial port writes to a file given by datastore and relative path, read back below
		// in the same bracketed form.
		assertTrue(manager.addSerialPort("centos7-web", null, "esx02.local", "ds-east-01", "centos7-web/serial.log"));
		VirtualMachineConfigInfo config = PowerTest.config("centos7-web");
		assertEquals("[ds-east-01] iso/centos7.iso", backingFile(config, VirtualCdrom.class));
		assertEquals("[ds-east-01] centos7-web/serial.log", backingFile(config, VirtualSerialPort.class));
	}
}
