/*
 * Checks host, cluster, network, licence-independent hardware and resource-pool queries against
 * the fixed inventory, through both the export facade and a CAVirtualInfrastructureManager
 * obtained from connect. Many facade calls take a host name plus a datacenter id, so tests first
 * fetch the host's ESXNode with node and read its datacenter from it. Inventory.refByName turns a
 * managed object type and display name into the id string that calls such as checkResourcePool and
 * getESXNodeListByClusterId expect. Unknown hosts and datacenters give null or -1.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualMachineDefaultSetting;

import standin.Inventory;

/** Issue 4: hosts, clusters, networks and resource pools. */
public class HostsTest extends StandinTestBase {

	/**
	 * Opens a fresh vCenter connection on each call and returns the named host's node, or null for
	 * an unknown name, as unknownNames shows.
	 */
	private ESXNode node(String esx) throws Exception {
		return connect(VCENTER).getESXNodeByName(esx);
	}

	@Test
	public void hostStateThroughFacade() throws Exception {
		// The two hosts sit in different datacenters; esx01 is in a cluster, while esx03 is
		// standalone and in maintenance mode yet still counted as part of the vCenter.
		String east = node("esx01.local").getDataCenter(), west = node("esx03.local").getDataCenter();
		assertEquals("7.0.3", export.getESXHostVersion("esx01.local", east));
		assertTrue(export.isESXinCluster("esx01.local", east));
		assertFalse(export.isESXinCluster("esx03.local", west));
		assertTrue(export.isESXPartofVC("esx03.local", west));
		assertTrue(export.isServerinMaintaineneceMode("esx03.local", west));
		assertFalse(export.isServerinMaintaineneceMode("esx01.local", east));
		assertEquals(2, export.getESXPhysicalCPUSockets("esx01.local"));
	}

	@Test
	public void hostIdentity() throws Exception {
		CAVirtualInfrastructureManager vc = connect(VCENTER);
		// Version and build are joined with a slash so one assertion checks both.
		assertEquals("7.0.3/21477706", vc.GetESXServerVersion() + "/" + vc.GetESXServerBuild());
		ESXNode esx03 = vc.getESXNodeByName("esx03.local");
		assertEquals("17700523", vc.getESXHostBuild(esx03));
		Host_Info info = vc.getHostInfo(esx03);
		assertEquals(16, info.getCpuCount());
		// Memory is reported in bytes: 131072 MB shifted left by 20 is 128 GiB.
		assertEquals(131072L << 20, info.getMemorySize());
		// Only an upper bound is checked for available memory: the total less 16384 MB, again
		// converted to bytes.
		assertTrue(info.getAvailableMemorySize() <= (131072L - 16384) << 20);
		ESXDNSConfig dns = vc.getESXDNSConfig(esx03);
		assertEquals("esx03.local", dns.getHostName() + "." + dns.getDomainName());
		assertEquals("DC-West", vc.getDcPath(esx03));
		assertEquals("127.0.0.1", vc.getManagementServerIp("esx01.local"));
		// A node holding only datacenter and managed object id is completed in place by
		// updateESXHostName, which fills in the host name.
		ESXNode byId = new ESXNode();
		byId.setDataCenter(esx03.getDataCenter());
		byId.setEsxMoID(esx03.getEsxMoID());
		vc.updateESXHostName(byId);
		assertEquals("esx03.local", byId.getEsxName());
		String cluster = Inventory.refByName("ClusterComputeResource", "Cluster-A").getValue();
		Set<String> hosts = new TreeSet<String>();
		// The second argument is null here. Each host becomes name/CPU count/available MB, with >>
		// 20 turning bytes into MB, and the TreeSet makes the order of the returned list
		// irrelevant. For esx01, 262144 - 4096 = 258048; for esx02, 262144 - 2048 = 260096.
		for (ESXNodeDetailInfo detail : vc.getESXNodeListByClusterId(cluster, null)) {
			Host_Info host = detail.getHostInfo();
			hosts.add(detail.getNode().getEsxName() + "/" + host.getCpuCount() + "/" + (host.getAvailableMemorySize() >> 20));
		}
		// available memory: the host's 262144 MB less its powered-on VMs' (win2019-app 4096 MB, centos7-web 2048 MB)
		assertEquals(new TreeSet<String>(Arrays.asList("esx01.local/32/258048", "esx02.local/32/260096")), hosts);
	}

	@Test
	public void thumbprintAndTicket() throws Exception {
		String vcThumbprint = export.getThumbprint();
		// Twenty colon-separated uppercase hex pairs make 20 bytes, the length of a SHA-1 digest.
		// The value is the same on a second call, and a direct connection to esx03 gets a
		// different one.
		assertTrue(vcThumbprint.matches("([0-9A-F]{2}:){19}[0-9A-F]{2}"));
		assertEquals(vcThumbprint, export.getThumbprint());
		assertNotEquals(vcThumbprint, new V2P_Export("esx03.local", USER, PASSWORD, "http", true, PORT).getThumbprint());
		CAVirtualInfrastructureManager vc = connect(VCENTER);
		// Each call issues a fresh ticket with the cst-VCT- prefix, so two calls for the same URL
		// differ.
		String ticket = vc.getVmwareGenericServiceTicket("https://esx01.local/ui");
		assertTrue(ticket.startsWith("cst-VCT-"));
		assertNotEquals(ticket, vc.getVmwareGenericServiceTicket("https://esx01.local/ui"));
	}

	@Test
	public void networks() throws Exception {
		CAVirtualInfrastructureManager vc = connect(VCENTER);
		ESXNode esx01 = vc.getESXNodeByName("esx01.local");
		Set<String> names = new HashSet<String>();
		for (VirtualNetworkInfo network : vc.getVirtualNetworkList(esx01)) {
			names.add(network.getVirtualName());
		}
		// The distributed port group is listed with its switch name in parentheses after it.
		assertEquals(new HashSet<String>(Arrays.asList("Management Network", "VM Network", "Backup Network", "dvPG-Prod (dvs-east)")), names);
		String nics = "vim.vm.device.VirtualE1000,vim.vm.device.VirtualE1000e,vim.vm.device.VirtualVmxnet3";
		// Each map entry joins a guest OS name and its comma-separated adapter classes with a plus
		// sign; getAdapterList returns the same classes as a list.
		assertTrue(vc.getOsSupportedVirtualNetworkAdapterMap(esx01).contains("CentOS 7 (64-bit)+" + nics));
		assertEquals(Arrays.asList(nics.split(",")), vc.getAdapterList(esx01));
		ArrayList<StandardNetworkInfo> standard = new ArrayList<StandardNetworkInfo>();
		assertEquals(0, vc.enumerateStandardNetworkInfo("esx01.local", standard));
		// Index 2 is the third standard port group: Backup Network on vSwitch1.
		assertEquals("vSwitch1/Backup Network", standard.get(2).getStandardSwitchName() + "/" + standard.get(2).getPortGroupName());
		ArrayList<vDSSwitchInfo> switches = new ArrayList<vDSSwitchInfo>();
		assertEquals(0, export.enumeratevDSSwitchInfo("esx01.local", switches));
		assertEquals("dvs-east", switches.get(0).getvDSSwitchName());
		ArrayList<vDSPortGroupInfo> portGroups = new ArrayList<vDSPortGroupInfo>();
		assertEquals(0, export.enumeratevDSPortGroupInfo("dvs-east", portGroups));
		assertEquals("dvPG-Prod", portGroups.get(0).getvDSPortGroupName());
		// A distributed port group's key is its managed object id.
		assertEquals(Inventory.refByName("DistributedVirtualPortgroup", "dvPG-Prod").getValue(), portGroups.get(0).getvDSPortGroupKey());
	}

	@Test
	public void kernelAdapterBackupTag() throws Exception {
		String east = node("esx01.local").getDataCenter();
		// Each entry is an IP address and a netmask separated by a space; comparing sets ignores
		// the order.
		assertEquals(new HashSet<String>(Arrays.asList("10.0.0.11 255.255.255.0", "10.0.20.11 255.255.255.0")),
				new HashSet<String>(export.getHostAllNetworkDetails("esx01.local", east)));
		// Enabling the backup tag on vmk1 puts it in the enabled list with its name in front. The
		// all-adapters list shows every adapter with a BackupNFC state suffix, and clearing the
		// tag empties the enabled list again.
		assertEquals("success", export.ModifyHostKernelAdapterTag("esx01.local", east, "vmk1", true));
		assertEquals(Arrays.asList("vmk1 10.0.20.11 255.255.255.0"), export.getHostKernelAdaptersEnabled("esx01.local", east));
		assertTrue(export.getHostAllKernelAdapters("esx01.local", east).contains("vmk0 10.0.0.11 255.255.255.0   :    BackupNFC Disabled"));
		assertEquals("success", export.ModifyHostKernelAdapterTag("esx01.local", east, "vmk1", false));
		assertEquals(new ArrayList<String>(), export.getHostKernelAdaptersEnabled("esx01.local", east));
	}

	@Test
	public void resourcePools() throws Exception {
		String east = node("esx01.local").getDataCenter();
		List<String> pools = new ArrayList<String>();
		for (ResPool_Info pool : export.getESXresourcePoolList("esx01.local", east)) {
			pools.add(pool.getpoolName());
		}
		// The root pool Resources comes first, followed by Production, Web and Test in that order.
		assertEquals(Arrays.asList("Resources", "Production", "Web", "Test"), pools);
		// checkResourcePool takes the pool's managed object id, not its name.
		assertTrue(export.checkResourcePool("esx01.local", east, Inventory.refByName("ResourcePool", "Web").getValue()));
	}

	@Test
	public void newVmSupport() throws Exception {
		CAVirtualInfrastructureManager vc = connect(VCENTER);
		ESXNode esx01 = vc.getESXNodeByName("esx01.local"), esx03 = vc.getESXNodeByName("esx03.local");
		CAVirtualMachineDefaultSetting setting = vc.getVMDefaultSetting(esx01, "windows2019srv_64Guest");
		// Adapter type, SCSI controller and maximum hardware version are joined so one assertion
		// checks all three.
		assertEquals("vim.vm.device.VirtualE1000e/vim.vm.device.VirtualLsiLogicSASController/vmx-19", setting.getNetworkAdapterType()
				+ "/" + setting.getScsiController() + "/" + setting.getSupportedMaxVMVersion());
		assertTrue(vc.isESXHostSupportNVME("esx01.local", esx01.getEsxMoID()));
		assertTrue(vc.isESXHostSupportSATA("esx03.local", esx03.getEsxMoID()));
		assertTrue(vc.isESXHostSupportUEFI(esx01));
		// vFlash capacity is in bytes, 100 GiB on esx01; a host with none reports 0. These calls
		// take the datacenter name as getDcPath reports it, not its id.
		assertEquals(100L << 30, export.getESXVFlashResource("esx01.local", "DC-East"));
		assertEquals(0, export.getESXVFlashResource("esx03.local", "DC-West"));
	}

	@Test
	public void unknownNames() throws Exception {
		String east = node("esx01.local").getDataCenter();
		// An unknown host or datacenter gives null from the lookups, and -1 from the enumerate
		// call, which leaves its output list alone.
		assertNull(export.getESXHostVersion("nohost.local", east));
		assertNull(export.getESXresourcePoolList("esx01.local", "datacenter-999"));
		assertEquals(-1, export.enumeratevDSSwitchInfo("nohost.local", new ArrayList<vDSSwitchInfo>()));
		assertNull(connect(VCENTER).getESXNodeByName("nohost.local"));
	}
}
