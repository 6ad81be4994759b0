/*
 * Drives VM power, naming, identity, template, resource-pool, disk-consolidation and per-VM file
 * operations, checking results through facade reads such as getVMPowerState, getVMInfo and
 * isVMnameUsed. config opens its own property-manager connection to read the raw VMware config,
 * which the higher-level calls do not expose, and ReconfigureTest reuses it. In these checks power
 * state reads 1 for on and 0 for off.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;

/** Issue 8: VM power and lifecycle. */
public class PowerTest extends StandinTestBase {

	/** the VM's config as the code reads it */
	static VirtualMachineConfigInfo config(String vmName) throws Exception {
		// Builds the vCenter URL from scheme, host and port and connects. The finally block
		// disconnects even when the lookup throws, so each call leaves no connection behind.
		VMwarePropertyManager pm = VMwarePropertyManager.GetVMwarePropertyManager(VMwareHostConnection.getURL("http", VCENTER, PORT),
				USER, PASSWORD, true);
		try {
			return pm.getVMConfigInfo(vmName, null);
		} finally {
			pm.disconnect();
		}
	}

	@Test
	public void powerOnAndOff() throws Exception {
		// powerONVM reports success as true; powerOFFVM returns nothing, so its effect is checked
		// through the power state.
		assertTrue(export.powerONVM("win10-desk", null));
		assertEquals(1, export.getVMPowerState("win10-desk", null));
		export.powerOFFVM("win10-desk", null);
		assertEquals(0, export.getVMPowerState("win10-desk", null));
		assertTrue(export.powerONVM("win10-desk", null));
		// Powering off through the manager interface has the same result as the facade call above.
		connect(VCENTER).powerOffVM("win10-desk", null, true);
		assertEquals(0, export.getVMPowerState("win10-desk", null));
	}

	@Test
	public void powerOnTemplateFails() {
		// A template cannot be powered on, and it stays off.
		assertFalse(export.powerONVM("ubuntu-tmpl", null));
		assertEquals(0, export.getVMPowerState("ubuntu-tmpl", null));
	}

	@Test
	public void guestRebootAndShutdown() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// After a guest reboot the VM reads as on; after a guest shutdown it reads as off.
		manager.rebootVM("centos7-web", null);
		assertEquals(1, export.getVMPowerState("centos7-web", null));
		manager.shutdownVM("centos7-web", null);
		assertEquals(0, export.getVMPowerState("centos7-web", null));
	}

	@Test
	public void renameAndDelete() {
		assertTrue(export.renameVM("win10-desk", null, "win10-new"));
		// isVMnameUsed returns 1 for a name in use and 0 for a free one, so the old name is free
		// after the rename.
		assertEquals(0, export.isVMnameUsed("win10-desk"));
		assertEquals(1, export.isVMnameUsed("win10-new"));
		assertTrue(export.deleteVM("win10-new", null));
		assertEquals(0, export.isVMnameUsed("win10-new"));
		// The datastore root comes from the standin.datastores system property; the check looks
		// for the folder under the VM's first name.
		assertFalse(new File(System.getProperty("standin.datastores"), "ds-east-01/win10-desk").exists());
	}

	@Test
	public void identity() throws Exception {
		String uuid = "11111111-2222-3333-4444-555555555555";
		// After setInstanceUUID, getVMInfo with an empty name finds the VM by that UUID. The disk
		// UUID flag starts off and is then turned on.
		assertTrue(export.setInstanceUUID("win10-desk", null, uuid));
		assertEquals("win10-desk", export.getVMInfo("", uuid).getVMName());
		assertFalse(config("win10-desk").getFlags().isDiskUuidEnabled());
		assertTrue(export.enableDiskUUIDForVM("win10-desk", null));
		assertTrue(config("win10-desk").getFlags().isDiskUuidEnabled());
	}

	@Test
	public void templates() {
		String uuid = export.getVMInfo("win10-desk", null).getVMvmInstanceUUID();
		// Both conversions are keyed by instance UUID. Turning a template back into a VM also
		// needs a pool id, a datacenter id and a host name, which the loops below collect.
		assertTrue(export.markAsTemplate(uuid));
		assertTrue(export.getVMInfo("win10-desk", null).isTemplate());
		String dc = null, pool = null;
		for (ESXNode node : export.getESXNodeList())
			if (node.getEsxName().equals("esx02.local"))
				dc = node.getDataCenter();
		for (ResPool_Info p : export.getESXresourcePoolList("esx02.local", dc))
			if (p.getpoolName().equals("Production"))
				pool = p.getpoolMoref();
		assertTrue(export.markAsVirtualMachine(uuid, pool, dc, "esx02.local"));
		VM_Info vm = export.getVMInfo("win10-desk", null);
		assertFalse(vm.isTemplate());
		// VM_Info reports the pool by name, not by id.
		assertEquals("Production", vm.getVMresPool());
	}

	@Test
	public void resourcePools() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// The move takes host, pool name, VM name and a hardware version string.
		assertTrue(manager.moveVMIntoResourcePool("esx02.local", "Web", "win10-desk", "vmx-14"));
		assertEquals("Web", export.getVMInfo("win10-desk", null).getVMresPool());
		// Renaming the pool shows up in the VM's pool name.
		assertTrue(manager.updateResourcePool("esx02.local", "Web", "Cluster-A", "Web-Frontend"));
		assertEquals("Web-Frontend", export.getVMInfo("win10-desk", null).getVMresPool());
	}

	@Test
	public void mountToolsImage() throws Exception {
		connect(VCENTER).mountVMwareToolsImage("win2019-app", null);
		String iso = null;
		for (VirtualDevice d : config("win2019-app").getHardware().getDevice())
			if (d instanceof VirtualCdrom)
				iso = ((VirtualDeviceFileBackingInfo) d.getBacking()).getFileName();
		// The tools image is a file backing whose datastore bracket is empty.
		assertEquals("[] /vmimages/tools-isoimages/windows.iso", iso);
	}

	@Test
	public void consolidateDisks() {
		// Before consolidation the first disk is the -000001 delta file; afterwards it is the base
		// disk. Consolidation is keyed by instance UUID and returns 0 on success.
		assertEquals("[ds-east-01] centos7-web/centos7-web-000001.vmdk", export.getCurrentDiskURLs("centos7-web", null)[0].getdiskURL());
		assertEquals(0, export.consolidateVMDisks(export.getVMInfo("centos7-web", null).getVMvmInstanceUUID()));
		assertEquals("[ds-east-01] centos7-web/centos7-web.vmdk", export.getCurrentDiskURLs("centos7-web", null)[0].getdiskURL());
	}

	@Test
	public void deleteVMConfig() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// A file put into the VM's folder, then deleted, reads back as null.
		assertTrue(manager.putVMConfig("win2019-app", null, "notes.txt", new ByteArrayInputStream("backup notes".getBytes())));
		assertTrue(manager.deleteVMConfig("win2019-app", null, "notes.txt"));
		assertNull(manager.getVMConfig("win2019-app", null, "notes.txt"));
	}
}
