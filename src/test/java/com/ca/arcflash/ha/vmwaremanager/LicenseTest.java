/*
 * Checks licence queries. Server licence checks return 0 both for a host under vCenter and for a
 * host reached directly, getESXLicenseType returns licence names per host, and
 * getVMInfoForSpecifyLicense fills a socket count and an essentials flag into records the caller
 * supplies. node finds a host's ESXNode by scanning the facade's host list, so the datacenter id
 * can be passed on.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

/** The stand-in never grants the vstorage feature (not even when its inventory names it): the checks say "not licensed". */
public class LicenseTest extends StandinTestBase {

	/**
	 * Linear scan by exact name; returns null when no host matches.
	 */
	private ESXNode node(String esxName) {
		for (ESXNode node : export.getESXNodeList())
			if (node.getEsxName().equals(esxName))
				return node;
		return null;
	}

	@Test
	public void serverLicense() throws Exception {
		ESXNode esx01 = node("esx01.local"), esx03 = node("esx03.local");
		assertEquals(0, connect(VCENTER).CheckESXLicense(esx01));
		assertEquals(0, connect("esx03.local").CheckESXLicenseforESX());
		assertEquals(0, export.checkServerLicense("esx01.local", esx01.getDataCenter()));
		// A separate direct connection to esx03, disconnected at the end so its session is not
		// left open.
		V2P_Export standalone = new V2P_Export("esx03.local", USER, PASSWORD, "http", true, PORT);
		assertEquals(0, standalone.checkServerLicense("esx03.local", esx03.getDataCenter()));
		standalone.disconnectESX();
	}

	@Test
	public void licenseType() throws Exception {
		assertArrayEquals(new String[] { "VMware vSphere 7 Essentials Plus" }, connect(VCENTER).getESXLicenseType("esx02.local"));
		assertArrayEquals(new String[] { "VMware vSphere 6 Standard" }, connect("esx03.local").getESXLicenseType("esx03.local"));
	}

	@Test
	public void vmInfoForSpecifyLicense() throws Exception {
		List<VMInfoForSpecifyHypervisor> vms = new ArrayList<VMInfoForSpecifyHypervisor>();
		// Each record carries only a host name and an empty VM_Info; the call fills each VM_Info
		// in place, and results are read back by list position.
		for (String host : new String[] { "esx02.local", "esx01.local", "unknown.local" }) {
			VMInfoForSpecifyHypervisor vm = new VMInfoForSpecifyHypervisor();
			vm.setHostName(host);
			vm.setVmInfo(new VM_Info());
			vms.add(vm);
		}
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		manager.getVMInfoForSpecifyLicense(vms);
		// esx02 holds the Essentials Plus licence seen in licenseType, so it is flagged; esx01 has
		// the same two sockets but is not flagged.
		assertEquals(2, vms.get(0).getVmInfo().getCpuSocketCount());
		assertTrue(vms.get(0).getVmInfo().isEssentialLicense());
		assertEquals(2, vms.get(1).getVmInfo().getCpuSocketCount());
		assertFalse(vms.get(1).getVmInfo().isEssentialLicense());
		// an unknown host: the browse code's error result, no sockets and no essentials licence
		assertEquals(0, vms.get(2).getVmInfo().getCpuSocketCount());
		assertFalse(vms.get(2).getVmInfo().isEssentialLicense());
	}
}
