/*
 * Serves the CAVirtualInfrastructureManager calls over one connection that init opens. Each call
 * either hands the work to a helper built fresh over the shared VMwarePropertyManager (browse,
 * snapshot, reconfiguration, file, event, licence, changed-block and creation helpers) or reads
 * and changes vim25 managed objects directly. Most VM calls resolve the VM first with getVMMor,
 * which calls CustomException.throwCantFindVm when nothing matches. Host, pool and network lookups
 * instead log and return null, false or -1. createVMConfigInfo and vmNetworkConfigInfoList are
 * filled by the set... methods and read by the serialized-configuration createVMwareVM. The static
 * vmCreateMessageCodes is reset by the create methods before each creation.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanager.pbm.VMStoragePolicySettings;
import com.ca.arcflash.ha.vmwaremanager.pbm.VMwareStoragePolicy;
import com.ca.arcflash.ha.vmwaremanager.pbm.VMwareStoragePolicyManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.BootDevice;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVMDetails;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualCDRom;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualMachineDefaultSetting;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.ca.arcflash.ha.vmwaremanagerIntf.ESXDatastore;
import com.ca.arcflash.ha.vmwaremanagerIntf.NasDatastore;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.HostNetworkPolicy;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.HostPortGroupSpec;
import com.vmware.vim25.HostScsiDisk;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.SessionManagerHttpServiceRequestSpec;
import com.vmware.vim25.VirtualAHCIController;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualSCSISharing;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.UserPrivilegeResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.IntUnaryOperator;

import org.apache.log4j.Logger;

/**
 * Implementation of CAVirtualInfrastructureManager for a vCenter or ESX server (vim25).
 * The work is handed to the managers (Vim25BrowseManager, SnapshotManager, ReconfigVM, VMcreate, ...)
 * over the connection made by init.
 */
public class CAVMwareVirtualInfrastructureManager implements CAVirtualInfrastructureManager {

	private static Logger log = Logger.getLogger(CAVMwareVirtualInfrastructureManager.class);

	// warnings collected while a VM is created: bits VMcreate.SKIP_..._CONSTANT / RESTORE_... (1 << 0 .. 1 << 9),
	// set by VMcreate and pbm.VMwareStoragePolicyManager (0x100 storage policy not available, 0x200 encrypted VM NVRAM)
	public static long vmCreateMessageCodes = 0;

	// what hasSufficientPermission asks of the user: the privileges of this library's backup and restore jobs
	private static final List<String> REQUIRED_PRIVILEGES = Arrays.asList("System.View", "Datastore.Browse",
			"Datastore.FileManagement", "VirtualMachine.State.CreateSnapshot", "VirtualMachine.State.RemoveSnapshot",
			"VirtualMachine.Config.ChangeTracking", "VirtualMachine.Provisioning.DiskRandomRead", "VirtualMachine.Inventory.Create",
			"VirtualMachine.Interact.PowerOn", "VirtualMachine.Interact.PowerOff");

	/**
	 * Assigned only by init. Methods that use it fail with NullPointerException until init has
	 * succeeded once.
	 */
	private VMwarePropertyManager vmPropManager = null;

	/**
	 * The host as given to init; monitorVMHealth also uses it to name its thread.
	 */
	private String serverName = null;

	/**
	 * Holds the monitor started by monitorVMHealth until stopVMMonitorThread clears it.
	 */
	private VMEventsMonitor vmEventsMonitor = null;

	// what the next createVMwareVM applies (VMcreate.setVMConfigInfo): set by setVMDiskInfo, setVMCpuMemory, setVMStoragePolicySettings
	private VMConfigInfo createVMConfigInfo = new VMConfigInfo();

	/**
	 * Connects to the server and keeps the connection alive.
	 * @return 0 on success
	 */
	public int init(String esxVCServer, String userName, String password, String protocol, boolean ignoreCert, long viPort) throws Exception {
		serverName = esxVCServer;
		// The URL is built from protocol, host and port by VMwareHostConnection. The debug line
		// below logs it with the user name but not the password.
		String urlString = VMwareHostConnection.getURL(protocol, esxVCServer, viPort);
		log.debug("Connecting to " + urlString + " as " + userName);
		// a wrong password raises InvalidLoginException, an unreachable server its own exception: V2P_Export tells them apart
		vmPropManager = VMwarePropertyManager.GetVMwarePropertyManager(urlString, userName, password, ignoreCert);
		// Reached only once the property manager exists. If GetVMwarePropertyManager throws, the
		// field keeps its earlier value, but serverName has already been replaced.
		KeepAliveHelper.keepAlive(vmPropManager);
		// Always 0 here; failures come out as exceptions instead.
		return 0;
	}

	public int init2(String esxVCServer, String userName, String password, String protocol, boolean ignoreCert, long viPort) throws Exception {
		return init(esxVCServer, userName, password, protocol, ignoreCert, viPort);
	}

	@Override
	public void close() throws Exception {
		// Does nothing before init. The field stays set afterwards, so a second close calls
		// disconnect again.
		if (vmPropManager != null) {
			vmPropManager.disconnect();
		}
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	@Override
	public VMwareServerType getVMwareServerType() throws Exception {
		return vmPropManager.getVmwareServerType();
	}

	/**
	 * Passes the current connection on every call rather than keeping a helper in a field.
	 */
	private Vim25BrowseManager browseMgr() {
		return Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
	}

	private SnapshotManager snapshotMgr() throws Exception {
		// A new SnapshotManager is built and initialised for each facade call, so this class
		// carries no snapshot state from one call to the next.
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		return snapManager;
	}

	private ReconfigVM reconfigVM() throws Exception {
		// Likewise a fresh ReconfigVM is made per call; cleanupHotAddedDisksAndConsolidateSnapshot
		// builds one per disk.
		ReconfigVM reconfig = new ReconfigVM();
		reconfig.VMreconfigInit(vmPropManager);
		return reconfig;
	}

	private ManagedObjectReference getVMMor(String vmName, String vmUUID) throws Exception {
		// The VM is matched by instance UUID and name together. Callers pass "" or null for the
		// part they lack: getVMNameFromInstUUID passes "" as the name, getVMDiskInfo null as the
		// UUID.
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		if (vmMor == null) {
			log.error("Unable to find VM with name " + vmName + " and UUID " + vmUUID);
			// The null below reaches a caller only if throwCantFindVm returns without throwing.
			CustomException.throwCantFindVm();
		}
		return vmMor;
	}

	// the datacenter whose MoRef value or name is dcName
	private ManagedObjectReference getDcMor(String dcName) throws Exception {
		// A null start lists every datacenter from the inventory root.
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if (dcMors != null) {
			for (ManagedObjectReference dcMor : dcMors) {
				// The MoRef value is tested first, so a match by value saves the name fetch;
				// otherwise one name property read is made per datacenter until a match.
				if (dcMor.getValue().equals(dcName) || dcName.equals(vmPropManager.getProp(dcMor, "name"))) {
					return dcMor;
				}
			}
		}
		log.error("Datacenter " + dcName + " not found.");
		CustomException.throwCantFindDc();
		// Reached only if throwCantFindDc returns without throwing.
		return null;
	}

	private ManagedObjectReference getHostMor(String esxName, String dcName) throws Exception {
		// Only the host folder of the named datacenter is searched, so a host of the same name in
		// another datacenter is not returned.
		return vmPropManager.getHost(vmPropManager.getHostFolder(getDcMor(dcName)), esxName);
	}

	private static ManagedObjectReference toMor(String type, String value) {
		// Built locally from type and value without asking the server, so a wrong value shows up
		// only when the reference is used.
		ManagedObjectReference mor = new ManagedObjectReference();
		mor.setType(type);
		mor.setValue(value);
		return mor;
	}

	// ---- hosts, clusters, networks, resource pools

	@Override
	public ArrayList<ESXNode> getESXNodeList() throws Exception {
		return browseMgr().getESXNodeList();
	}

	@Override
	public ESXNode getESXNodeByName(String name) throws Exception {
		// The whole host list is fetched again on each call. The first node whose name matches,
		// ignoring case, wins; nodes without a name are skipped. No match logs and returns null
		// rather than throwing.
		ArrayList<ESXNode> nodes = getESXNodeList();
		if (nodes != null) {
			for (ESXNode node : nodes) {
				if (node.getEsxName() != null && node.getEsxName().equalsIgnoreCase(name)) {
					return node;
				}
			}
		}
		log.error("ESX host " + name + " not found.");
		return null;
	}

	@Override
	public ArrayList<ESXNodeDetailInfo> getESXNodeListByClusterId(String clusterId, String timeZone) throws Exception {
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (ManagedObjectReference dcMor : dcMors) {
			ArrayList<ManagedObjectReference> clusterMors = vmPropManager.getDecendentMoRefs(dcMor, "ClusterComputeResource");
			// The cluster is matched by building a ClusterComputeResource reference with clusterId
			// as its value and testing each datacenter's cluster list for it. The first datacenter
			// that holds it is passed on with clusterId.
			if (clusterMors != null && clusterMors.contains(toMor("ClusterComputeResource", clusterId))) {
				return browseMgr().getESXNodeListPerCluster(dcMor, clusterId);
			}
		}
		log.error("Cluster " + clusterId + " not found.");
		return null;
	}

	@Override
	public Host_Info getHostInfo(ESXNode esxManager) throws Exception {
		return browseMgr().getPhysicalHostInfo(esxManager);
	}

	@Override
	public String GetESXServerVersion() throws Exception {
		// Version and build describe the server that init connected to, read from the connection's
		// service content. getESXHostVersion and getESXHostBuild ask about a given host instead.
		return vmPropManager._serviceContent.getAbout().getVersion();
	}

	@Override
	public String GetESXServerBuild() throws Exception {
		return vmPropManager._serviceContent.getAbout().getBuild();
	}

	@Override
	public String getESXHostVersion(ESXNode esxManager) throws Exception {
		return browseMgr().getESXHostVersion(esxManager);
	}

	@Override
	public String getESXHostBuild(ESXNode esxManager) throws Exception {
		return browseMgr().getESXHostBuild(esxManager);
	}

	@Override
	public int getESXCPUSockets(String hostName) throws Exception {
		return browseMgr().getCPUSockets(hostName);
	}

	@Override
	public ESXDNSConfig getESXDNSConfig(ESXNode esxManager) throws Exception {
		return browseMgr().getESXDNSConfig(esxManager);
	}

	@Override
	public String getDcPath(ESXNode esxManager) throws Exception {
		return browseMgr().getDcPath(esxManager);
	}

	@Override
	public String getManagementServerIp(String esxName) throws Exception {
		return browseMgr().getManagementServerIp(esxName);
	}

	@Override
	public boolean isESXinMaintainenceMode(ESXNode esxManager) throws Exception {
		return browseMgr().checkifHostinMaintainenceMode(esxManager);
	}

	@Override
	public boolean checkIfESXHostIsinCluster(ESXNode esxManager) throws Exception {
		return browseMgr().isESXCluster(esxManager);
	}

	@Override
	public boolean checkIfESXHostinVC(ESXNode esxManager) throws Exception {
		return browseMgr().isESXPartofVC(esxManager);
	}

	@Override
	public void updateESXHostName(ESXNode esxManager) throws Exception {
		browseMgr().updateESXHostName(esxManager);
	}

	// SSL thumbprint of the server, from a generic service ticket of the session manager
	@Override
	public String getThumbprint() throws Exception {
		// The ticket is asked for the connection URL itself, and only its SSL thumbprint is kept.
		return acquireGenericServiceTicket(vmPropManager._urlString).getSslThumbprint();
	}

	@Override
	public String getVmwareGenericServiceTicket(String shell) throws Exception {
		// The shell argument is used as the URL the ticket is issued for; the ticket's id is
		// returned.
		return acquireGenericServiceTicket(shell).getId();
	}

	private com.vmware.vim25.SessionManagerGenericServiceTicket acquireGenericServiceTicket(String url) throws Exception {
		// An HTTP GET spec for the URL, handed to the session manager's
		// AcquireGenericServiceTicket.
		SessionManagerHttpServiceRequestSpec spec = new SessionManagerHttpServiceRequestSpec();
		spec.setMethod("httpGet");
		spec.setUrl(url);
		return vmPropManager.getServiceInstance().acquireGenericServiceTicket(vmPropManager._serviceContent.getSessionManager(), spec);
	}

	@Override
	public ArrayList<VirtualNetworkInfo> getVirtualNetworkList(ESXNode esxManager) throws Exception {
		return browseMgr().getVirtualNetworkList(esxManager);
	}

	@Override
	public ArrayList<String> getOsSupportedVirtualNetworkAdapterMap(final ESXNode esxManager) throws Exception {
		return browseMgr().getOsSupportedVirtualNetworkAdapterMap(esxManager);
	}

	@Override
	public ArrayList<String> getAdapterList(ESXNode esxManager) throws Exception {
		// the adapter types of all guest OSes of the host ("os name+adapter1,adapter2"), each once
		ArrayList<String> osAdapters = getOsSupportedVirtualNetworkAdapterMap(esxManager);
		if (osAdapters == null) {
			return null;
		}
		ArrayList<String> adapters = new ArrayList<String>();
		for (String osAdapter : osAdapters) {
			// Only the text after the last '+' is split, so a '+' inside an OS name does no harm:
			// "name+a,b" gives a and b. A string without '+' has lastIndexOf -1, so the whole
			// string is split. contains keeps first-seen order and drops repeats.
			for (String adapter : osAdapter.substring(osAdapter.lastIndexOf('+') + 1).split(",")) {
				if (!adapter.isEmpty() && !adapters.contains(adapter)) {
					adapters.add(adapter);
				}
			}
		}
		return adapters;
	}

	// the host of this name in any datacenter
	private ManagedObjectReference getHostMor(String esxName) throws Exception {
		// Searches from the inventory root, across every datacenter. A missing host is logged and
		// returned as null, not thrown.
		ManagedObjectReference hostMor = vmPropManager.getDecendentMoRef(null, "HostSystem", esxName);
		if (hostMor == null) {
			log.error("ESX host " + esxName + " not found.");
		}
		return hostMor;
	}

	// the port groups of the host's standard switches; -1 when no host has that name
	@Override
	public int enumerateStandardNetworkInfo(String targetEsx, ArrayList<StandardNetworkInfo> stdNtwrkInfList) throws Exception {
		ManagedObjectReference hostMor = getHostMor(targetEsx);
		if (hostMor == null) {
			return -1;
		}
		// config.network is read once, and each port group adds one entry. Entries are appended to
		// the caller's list, never replacing what is already there.
		com.vmware.vim25.HostNetworkInfo network = (com.vmware.vim25.HostNetworkInfo) vmPropManager.getDynamicProperty(hostMor, "config.network");
		for (HostPortGroup portGroup : network.getPortgroup()) {
			StandardNetworkInfo info = new StandardNetworkInfo();
			info.setStandardSwitchName(portGroup.getSpec().getVswitchName());
			info.setPortGroupName(portGroup.getSpec().getName());
			stdNtwrkInfList.add(info);
		}
		return 0;
	}

	// the distributed switches the host is a member of; -1 when no host has that name
	@Override
	public int enumeratevDSSwitchInfo(String targetEsx, ArrayList<vDSSwitchInfo> vDSSwitches) throws Exception {
		ManagedObjectReference hostMor = getHostMor(targetEsx);
		if (hostMor == null) {
			return -1;
		}
		com.vmware.vim25.HostNetworkInfo network = (com.vmware.vim25.HostNetworkInfo) vmPropManager.getDynamicProperty(hostMor, "config.network");
		// Each proxy switch of the host stands for one distributed switch it belongs to, so each
		// adds its name and UUID.
		for (com.vmware.vim25.HostProxySwitch proxySwitch : network.getProxySwitch()) {
			vDSSwitchInfo info = new vDSSwitchInfo();
			info.setvDSSwitchName(proxySwitch.getDvsName());
			info.setvDSSwitchUUID(proxySwitch.getDvsUuid());
			vDSSwitches.add(info);
		}
		return 0;
	}

	// the port groups of the distributed switch of that name (V2P_Export passes a switch name); -1 when none has it
	@SuppressWarnings("unchecked")
	@Override
	public int enumeratevDSPortGroupInfo(String targetEsx, ArrayList<vDSPortGroupInfo> vDSPortGroups) throws Exception {
		// The switch is found by name from the inventory root. Each of its port groups then costs
		// two more server reads, for name and key.
		ManagedObjectReference dvsMor = vmPropManager.getDecendentMoRef(null, "VmwareDistributedVirtualSwitch", targetEsx);
		if (dvsMor == null) {
			log.error("Distributed switch " + targetEsx + " not found.");
			return -1;
		}
		// The portgroup property holds references only, hence the unchecked cast to a list of
		// MoRefs.
		for (ManagedObjectReference pgMor : (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(dvsMor, "portgroup")) {
			vDSPortGroupInfo info = new vDSPortGroupInfo();
			info.setvDSPortGroupName(vmPropManager.getProp(pgMor, "name"));
			info.setvDSPortGroupKey(vmPropManager.getProp(pgMor, "key"));
			vDSPortGroups.add(info);
		}
		return 0;
	}

	@Override
	public ArrayList<HostIpConfig> getHostAllNetworkDetails(ESXNode esxManager) throws Exception {
		return browseMgr().getHostAllNetworkDetails(esxManager);
	}

	@Override
	public Map<String, HostIpConfig> getHostAllKernelAdapters(ESXNode esxManager) throws Exception {
		return browseMgr().getHostAllKernelAdapters(esxManager);
	}

	@Override
	public Map<String, HostIpConfig> getHostKernelAdaptersEnabled(ESXNode esxManager) throws Exception {
		return browseMgr().getHostKernelAdaptersEnabled(esxManager);
	}

	@Override
	public String ModifyHostKernelAdapterTag(ESXNode esxManager, String nicDeviceName, Boolean enable) throws Exception {
		return browseMgr().ModifyHostKernelAdapterTag(esxManager, nicDeviceName, enable);
	}

	@Override
	public ArrayList<ResPool_Info> getresPool(ESXNode esxManager) throws Exception {
		return browseMgr().getresPools(esxManager);
	}

	@Override
	public boolean checkResPool(ESXNode esxManager, String resPoolName) throws Exception {
		return browseMgr().checkresPool(esxManager, resPoolName);
	}

	@Override
	public CAVirtualMachineDefaultSetting getVMDefaultSetting(ESXNode esxNode, String guestOSId) throws Exception {
		return browseMgr().getVirtualMachineDefaultSetting(esxNode, guestOSId);
	}

	@Override
	public boolean isESXHostSupportNVME(String esxHost, String moRef) throws Exception {
		// The host reference is built straight from moRef without a lookup.
		return vmPropManager.isNVMESupported(toMor("HostSystem", moRef));
	}

	@Override
	public boolean isESXHostSupportSATA(String esxHost, String moRef) throws Exception {
		return vmPropManager.isSATASupported(toMor("HostSystem", moRef));
	}

	@Override
	public boolean isESXHostSupportUEFI(ESXNode esxManager) throws Exception {
		// a guest OS of the host's config option boots with EFI firmware
		ManagedObjectReference hostMor = getHostMor(esxManager.getEsxName(), esxManager.getDataCenter());
		// getHostMor with a datacenter goes through getDcMor, which calls throwCantFindDc for an
		// unknown datacenter. So this branch covers a missing host in a known datacenter.
		if (hostMor == null) {
			log.error("ESX host " + esxManager.getEsxName() + " not found.");
			return false;
		}
		// The config options are asked of the host's compute resource for this host. The first
		// guest OS descriptor listing efi among its firmwares makes the result true.
		for (com.vmware.vim25.GuestOsDescriptor descriptor : vmPropManager
				.getVirtualMachineConfigOptionForHost(vmPropManager.getCRMor(hostMor, null), hostMor).getGuestOSDescriptor()) {
			if (descriptor.getSupportedFirmware().contains("efi")) {
				return true;
			}
		}
		return false;
	}

	// esxHost and its datacenter, as V2P_Export passes them
	@Override
	public long getESXVFlashResource(String esxHost, String esxDC) throws Exception {
		// An unknown datacenter goes through throwCantFindDc; the capacity is whatever the
		// property manager reports for the host.
		return vmPropManager.getHostVFlashResourceCapacity(getHostMor(esxHost, esxDC));
	}

	// ---- VM lists and the inventory tree

	@Override
	public ArrayList<VM_Info> getVMNames(ESXNode esxManager, boolean bIncludeHyperVServers) throws Exception {
		return browseMgr().getVMNames(esxManager, bIncludeHyperVServers);
	}

	@Override
	public ArrayList<VM_Info> getVMNames_Ex(ESXNode esxManager, boolean bIncludeHyperVServers) throws Exception {
		return browseMgr().BrowseVMs_Ex(esxManager, bIncludeHyperVServers, false);
	}

	@Override
	public ArrayList<VM_Info> getVMNamesforEdge(ESXNode esxManager) throws Exception {
		return browseMgr().BrowseVMs(esxManager, false, true);
	}

	@Override
	public ArrayList<VM_Info> getWindowsVMNames(ESXNode esxManager) throws Exception {
		// getVMNamesforEdge and getWindowsVMNames differ only in the second flag they pass to
		// BrowseVMs.
		return browseMgr().BrowseVMs(esxManager, true, true);
	}

	@Override
	public ArrayList<VM_Info> getnonVCMVMNames(ESXNode esxManager) throws Exception {
		return browseMgr().getnonVCMVMNames(esxManager);
	}

	@SuppressWarnings("deprecation")
	@Override
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers) throws Exception {
		// The browse gets two new empty maps each call, so no lookup results carry between calls;
		// the tree is then reshaped by flattenTree.
		return flattenTree(browseMgr().getVmwareTreeRootEntity(rootEntity, bIncludeHyperVServers, new HashMap<String, Integer>(), new HashMap<String, Boolean>()));
	}

	// the tree as it is shown: a standalone host without its compute resource, a cluster's pools and VMs once under the
	// cluster rather than under each of its hosts
	private VMwareInfrastructureEntityInfo flattenTree(VMwareInfrastructureEntityInfo root) {
		Vim25BrowseManager browseMgr = browseMgr();
		// The three passes change the same tree in place, in this order, and the root object
		// itself is returned.
		browseMgr.RemoveUselessNode(root);
		browseMgr.FlattenClusterView(root);
		browseMgr.RemoveDuplicateVMfromCluster(root);
		return root;
	}

	@Override
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(final VMwareInfrastructureEntityInfo rootEntity, final boolean bIncludeHyperVServers, long timeoutSeconds) throws Exception {
		// Unlike the with-status variant, this tree is returned as browsed, without flattenTree;
		// the browse also gets an empty VM_Info list.
		return browseWithTimeout(() -> browseMgr().getVmwareTreeRootEntityEx(rootEntity, bIncludeHyperVServers, new HashMap<String, Integer>(),
				new HashMap<String, Boolean>(), new ArrayList<VM_Info>()), timeoutSeconds);
	}

	// the tree of every kind of entity, hosts with their connection status
	@Override
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntityWithStatus(final VMwareInfrastructureEntityInfo rootEntity, final boolean bIncludeHyperVServers, long timeoutInSeconds) throws Exception {
		long allTypes = 0;
		// ORs the value of every VMwareMorType into one mask; values 1, 2 and 4 would give 7. It
		// is copied to the final morType so the lambda can capture it.
		for (VMwareMorType type : VMwareMorType.values()) {
			allTypes |= type.getValue();
		}
		final long morType = allTypes;
		return flattenTree(browseWithTimeout(() -> browseMgr().getVmwareTreeRootEntityWithStatus(rootEntity, bIncludeHyperVServers,
				new HashMap<String, Integer>(), new HashMap<String, Boolean>(), morType), timeoutInSeconds));
	}

	// runs a browse of the inventory tree on its own thread; a TimeoutException when it takes longer than timeoutSeconds
	private static VMwareInfrastructureEntityInfo browseWithTimeout(Callable<VMwareInfrastructureEntityInfo> browse, long timeoutSeconds) throws Exception {
		// A new single-thread executor per call gives each browse its own thread. get waits at
		// most timeoutSeconds, and an exception inside the browse arrives wrapped in
		// ExecutionException.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			return executor.submit(browse).get(timeoutSeconds, TimeUnit.SECONDS);
		} finally {
			// Runs on success, timeout or failure. shutdownNow interrupts the worker, which stops
			// only if the browse reacts to interruption.
			executor.shutdownNow();
		}
	}

	@Override
	public VMwareInfrastructureEntityInfo browseVMsAndTemplates(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers) throws Exception {
		return browseMgr().browseVMsAndTemplates(rootEntity, bIncludeHyperVServers, new HashMap<String, Integer>(), new HashMap<String, Boolean>());
	}

	@Override
	public VMwareInfrastructureEntityInfo browseDatastores(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeChildren, boolean isTemplate) throws Exception {
		return browseMgr().browseDatastores(rootEntity, bIncludeChildren, isTemplate, new HashMap<String, Integer>(), new HashMap<String, Boolean>());
	}

	@Override
	public VMwareInfrastructureEntityInfo browseVMsAndTags(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers) throws Exception {
		return browseMgr().browseVMsAndTags(rootEntity, bIncludeHyperVServers, new HashMap<String, Integer>(), new HashMap<String, Boolean>());
	}

	// ---- one VM: the (targetEsx, vmName) pairs of the interface carry (vm name, vm instance uuid), as V2P_Export passes them

	@Override
	public VM_Info getVMInfo(Object vmResponseObj) throws Exception {
		// The object must be a ManagedObjectReference of a VM; anything else fails with
		// ClassCastException.
		return vmPropManager.getVMInfo((ManagedObjectReference) vmResponseObj);
	}

	@Override
	public VM_Info getVMInfo(String vmName, String vmUUID) throws Exception {
		return vmPropManager.getVMInfo(getVMMor(vmName, vmUUID));
	}

	@Override
	public VM_Info getVMInfoByMoId(String vmMoId) throws Exception {
		return vmPropManager.getVMInfo(toMor("VirtualMachine", vmMoId));
	}

	// VM of the given name in the datacenter (MoRef value or name)
	@Override
	public VM_Info getVMInfoUnderDataCenter(String dcName, String vmName) throws Exception {
		ArrayList<VM_Info> vms = browseMgr().getAllVMsUnderDatacenter(getDcMor(dcName));
		if (vms != null) {
			for (VM_Info vm : vms) {
				// An exact, case-sensitive match on the name; the first of equal names wins.
				if (vmName.equals(vm.getVMName())) {
					return vm;
				}
			}
		}
		log.error("VM " + vmName + " not found in datacenter " + dcName);
		return null;
	}

	// the VM's information with its original name: the server escapes '/', '\' and '%' in names (VM_Info.decodeName)
	@Override
	public VM_Info getVMInfoWithOriginal(String targetEsx, String guestVMName) throws Exception {
		VM_Info vmInfo = getVMInfo(targetEsx, guestVMName);
		// Only the name is decoded; the other fields stay as the server returned them.
		vmInfo.setVMName(VM_Info.decodeName(vmInfo.getVMName()));
		return vmInfo;
	}

	@Override
	public boolean getVMByIP(ArrayList<String> ipAddr, String esxHost, String vmName) throws Exception {
		return getVMInfoByIP(ipAddr, esxHost, vmName) != null;
	}

	// the VM of host esxHost whose guest NICs hold one of the addresses, named vmName when a name is given
	@SuppressWarnings("unchecked")
	@Override
	public VM_Info getVMInfoByIP(ArrayList<String> ipAddr, String esxHost, String vmName) throws Exception {
		ManagedObjectReference hostMor = getHostMor(esxHost);
		if (hostMor == null) {
			return null;
		}
		// Only the VMs in that host's vm property are searched.
		return findVMByIP((List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostMor, "vm"), ipAddr, vmName);
	}

	// the first VM whose guest NICs hold one of the addresses
	@Override
	public VM_Info getVMInfoByIP_Ex(ArrayList<String> ipAddresses) throws Exception {
		// Every VM from the inventory root is searched, one guest.net read per VM, so the cost
		// grows with the inventory.
		return findVMByIP(vmPropManager.getDecendentMoRefs(null, "VirtualMachine"), ipAddresses, null);
	}

	@SuppressWarnings("unchecked")
	private VM_Info findVMByIP(List<ManagedObjectReference> vmMors, List<String> ipAddresses, String vmName) throws Exception {
		for (ManagedObjectReference vmMor : vmMors) {
			List<GuestNicInfo> nics = (List<GuestNicInfo>) vmPropManager.getDynamicProperty(vmMor, "guest.net");
			// The name filter applies only when vmName is non-empty. Since it comes after the
			// guest.net test, VMs without guest network data skip the name fetch.
			if (nics != null && (vmName == null || vmName.isEmpty() || vmName.equals(vmPropManager.getProp(vmMor, "name")))) {
				for (GuestNicInfo nic : nics) {
					// disjoint is false once the NIC holds any wanted address: a NIC with [a, b]
					// and wanted [b, c] matches. The first matching VM in list order is returned.
					if (!Collections.disjoint(nic.getIpAddress(), ipAddresses)) {
						return vmPropManager.getVMInfo(vmMor);
					}
				}
			}
		}
		log.error("No VM found with IP addresses " + ipAddresses);
		return null;
	}

	@Override
	public String getVMNameFromInstUUID(String instanceUuid) throws Exception {
		// An empty name lets getVMMor find the VM by instance UUID alone.
		return (String) vmPropManager.getDynamicProperty(getVMMor("", instanceUuid), "name");
	}

	@Override
	public String getVMMorefID(String vmName, String vmUUID) throws Exception {
		return getVMMor(vmName, vmUUID).getValue();
	}

	@Override
	public boolean isVMExistWithUuid(String targetEsx, String vmUUID) throws Exception {
		// Calls the property manager directly instead of getVMMor, so a missing VM gives false
		// rather than an exception.
		return vmPropManager.findVMInstUuid_vmname(vmUUID, "") != null;
	}

	@Override
	public Object findVMInstObjectByUuidAndvmname(String uuid, String vmname) throws Exception {
		return vmPropManager.findVMInstUuid_vmname(uuid, vmname);
	}

	// 1 if a VM of that name exists, else 0
	@Override
	public int isVMnameUsed(String vmName) throws Exception {
		// A VM of that name anywhere in the inventory counts as using it.
		return vmPropManager.getDecendentMoRef(null, "VirtualMachine", vmName) != null ? 1 : 0;
	}

	@Override
	public boolean isvmVCM(String vmName, String vmUUID) throws Exception {
		return browseMgr().checkifVCMvm(vmName, vmUUID);
	}

	@Override
	public boolean isvmIVM(String vmName, String vmUUID) throws Exception {
		return browseMgr().checkifIVMvm(vmName, vmUUID);
	}

	@Override
	public String getVMVersion(String vmName, String vmUUID) throws Exception {
		return vmPropManager.getVMHardwareVersion(getVMMor(vmName, vmUUID));
	}

	@Override
	public int checkVMToolsVersion(String vmName, String vmUUID) throws Exception {
		return vmPropManager.getVMToolsVersion(getVMMor(vmName, vmUUID));
	}

	@Override
	public powerState getVMPowerstate(String vmName, String vmUUID) throws Exception {
		// The VM is resolved once here, so a missing VM fails in getVMMor before any state is
		// read.
		return getVMPowerstateByMoref(vmName, getVMMor(vmName, vmUUID));
	}

	@Override
	public powerState getVMPowerstateByMoref(String vmName, Object vmMor) throws Exception {
		VirtualMachinePowerState state = (VirtualMachinePowerState) vmPropManager.getDynamicProperty((ManagedObjectReference) vmMor, "runtime.powerState");
		// The vim25 value, such as poweredOn, is turned by valueOf into the powerState constant of
		// the same name; a value with no such constant throws IllegalArgumentException.
		return powerState.valueOf(state.value());
	}

	// the names of the VM's recent tasks that wait in the server's queue
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getVMQueuedTasks(String targetEsx, String vmName) throws Exception {
		List<String> queued = new ArrayList<String>();
		// Per the section's argument convention, targetEsx and vmName carry name and UUID. Each
		// recent task costs one task-info read.
		for (ManagedObjectReference taskMor : (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(getVMMor(targetEsx, vmName), "recentTask")) {
			TaskInfo info = vmPropManager.getTaskInfoObject(taskMor);
			// Only queued tasks are named; running, finished or failed ones are left out.
			if (info.getState() == TaskInfoState.QUEUED) {
				queued.add(info.getName());
			}
		}
		return queued;
	}

	@Override
	public List<Disk_Info> getVMDiskInfo(String vmName) throws Exception {
		// The VM is found by name alone (null UUID).
		return VMwarePropertyManager.getVMDiskInfo(vmPropManager.getVMConfigInfo(getVMMor(vmName, null)), vmPropManager);
	}

	@Override
	public ArrayList<Disk_Info> getCurrentDiskInfo(String vmName, String vmUUID) throws Exception {
		// Copied into an ArrayList because getVMDiskInfo gives a List while this method returns an
		// ArrayList.
		return new ArrayList<Disk_Info>(VMwarePropertyManager.getVMDiskInfo(vmPropManager.getVMConfigInfo(getVMMor(vmName, vmUUID)), vmPropManager));
	}

	@Override
	public ArrayList<String> getCurrentDiskUrls(String vmName, String vmUUID) throws Exception {
		return vmPropManager.getVMDiskUrls(getVMMor(vmName, vmUUID));
	}

	// the VM's disks with the size each takes on its datastore: one datastore search a disk
	@Override
	public ArrayList<Disk_Info> getDiskInfoForEdge(String esxName, String vmName) throws Exception {
		VirtualMachineConfigInfo config = vmPropManager.getVMConfigInfo(getVMMor(esxName, vmName));
		ArrayList<Disk_Info> disks = new ArrayList<Disk_Info>(VMwarePropertyManager.getVMDiskInfo(config, vmPropManager));
		for (Disk_Info disk : disks) {
			// Each disk is matched to its device by device key over the full device list, and each
			// match costs one browse-helper call. A disk whose key has no device keeps its earlier
			// size.
			for (VirtualDevice device : config.getHardware().getDevice()) {
				if (device.getKey() == disk.getDiskDeviceKey()) {
					disk.setSizeInDatastoreKB(browseMgr().getVMDiskSizeInDatastoreInKB((VirtualDisk) device));
				}
			}
		}
		return disks;
	}

	// the same, with one datastore search a folder that holds disks of the VM
	@Override
	public ArrayList<Disk_Info> getDiskInfoForEdge_Ex(String esxName, String vmName) throws Exception {
		VirtualMachineConfigInfo config = vmPropManager.getVMConfigInfo(getVMMor(esxName, vmName));
		List<VirtualDisk> vDisks = new ArrayList<VirtualDisk>();
		for (VirtualDevice device : config.getHardware().getDevice()) {
			if (device instanceof VirtualDisk) {
				vDisks.add((VirtualDisk) device);
			}
		}
		// One call fetches the file info of all the VM's disks. The sizes are then matched by a
		// path equal to the disk URL.
		List<FileInfo> files = browseMgr().getVirtualDiskFileInfoInDatastore(vDisks);
		ArrayList<Disk_Info> disks = new ArrayList<Disk_Info>(VMwarePropertyManager.getVMDiskInfo(config, vmPropManager));
		for (Disk_Info disk : disks) {
			for (FileInfo file : files) {
				if (file.getPath().equals(disk.getdiskURL())) {
					// Bytes over 1024 with truncation: 1536 bytes gives 1 KB.
					disk.setSizeInDatastoreKB(file.getFileSize() / 1024);
				}
			}
		}
		return disks;
	}

	@Override
	public ArrayList<AdrDisk_Info> getADRDiskInfo(String vmName, String vmUUID, String snapshotURL) throws Exception {
		return snapshotMgr().getSnapshotADRDisksInfo(vmName, vmUUID, snapshotURL);
	}

	@Override
	public boolean CheckifVMHasSharedSCSI(String vmName, String vmUUID) throws Exception {
		for (VirtualDevice device : vmPropManager.getVMConfigInfo(getVMMor(vmName, vmUUID)).getHardware().getDevice()) {
			// Any SCSI controller whose bus sharing is other than NO_SHARING counts, whether or
			// not disks sit on it.
			if (device instanceof VirtualSCSIController && ((VirtualSCSIController) device).getSharedBus() != VirtualSCSISharing.NO_SHARING) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean CheckifVMHasIDEDisks(String vmName, String vmUUID) throws Exception {
		// IDE disks are those whose controller is a VirtualIDEController; SATA disks, checked
		// next, sit on a VirtualAHCIController.
		return hasDiskOnController(vmName, vmUUID, VirtualIDEController.class);
	}

	@Override
	public boolean CheckifVMHasSATADisks(String vmName, String vmUUID) throws Exception {
		return hasDiskOnController(vmName, vmUUID, VirtualAHCIController.class);
	}

	private boolean hasDiskOnController(String vmName, String vmUUID, Class<? extends VirtualController> controllerClass) throws Exception {
		List<VirtualDevice> devices = vmPropManager.getVMConfigInfo(getVMMor(vmName, vmUUID)).getHardware().getDevice();
		// For each disk, every device is scanned for a controller of the wanted class whose key
		// equals the disk's controller key. A disk without a controller key is skipped, and one
		// matching disk is enough for true.
		for (VirtualDevice disk : devices) {
			if (disk instanceof VirtualDisk) {
				for (VirtualDevice controller : devices) {
					if (controllerClass.isInstance(controller) && disk.getControllerKey() != null && controller.getKey() == disk.getControllerKey()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// true when a SCSI controller of the VM has a unit free for one more disk: 16 units, unit 7 is the controller's own
	@Override
	public boolean CheckifVMHasSCSISlots(String esxName, String vmName) throws Exception {
		List<VirtualDevice> devices = vmPropManager.getVMConfigInfo(getVMMor(esxName, vmName)).getHardware().getDevice();
		for (VirtualDevice controller : devices) {
			if (controller instanceof VirtualSCSIController) {
				// Counts every device on the controller, disks or not. With unit 7 reserved, 15
				// units remain: 14 devices give 14 < 15 and room is left, while 15 fill it. The
				// first controller with room decides; a VM without SCSI controllers gives false.
				int used = 0;
				for (VirtualDevice device : devices) {
					if (device.getControllerKey() != null && device.getControllerKey() == controller.getKey()) {
						used++;
					}
				}
				if (used < 15) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasSufficientPermission() throws Exception {
		// Checks the fixed REQUIRED_PRIVILEGES list.
		return hasSufficientPermissionEx(REQUIRED_PRIVILEGES);
	}

	// true when the session's user holds each of the privileges on the inventory's root folder
	@Override
	public boolean hasSufficientPermissionEx(List<String> privileges) throws Exception {
		// Asks for the named user's privileges on the root folder alone. Since one entity is
		// asked, results.get(0) is its answer.
		List<UserPrivilegeResult> results = vmPropManager.getServiceInstance().fetchUserPrivilegeOnEntities(
				vmPropManager._serviceContent.getAuthorizationManager(), Arrays.asList(vmPropManager.getRootFolder()), vmPropManager._userName);
		List<String> missing = new ArrayList<String>(privileges);
		// removeAll leaves the requested privileges the user lacks. Asking for [A, B] while
		// holding [A] leaves [B] and gives false; an empty request gives true.
		missing.removeAll(results.get(0).getPrivileges());
		if (!missing.isEmpty()) {
			log.error("User " + vmPropManager._userName + " lacks the privileges " + missing);
		}
		return missing.isEmpty();
	}

	// guest credentials checked by logging in to the VM's guest: 0 when they are valid
	@Override
	public int validateVMCredential(String esxName, String vmName, String userName, String password) throws Exception {
		// The operation returns 0, so the result is 0 after a good login and loginVM's own code
		// otherwise.
		return inGuest(vmName, userName, password, iVMSess -> 0);
	}

	// ---- VM power and lifecycle

	@Override
	public boolean powerOnVM(String vmName, String vmUUID) throws Exception {
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().powerOnVMTask(getVMMor(vmName, vmUUID), null);
		// The task outcome comes back as a boolean; unlike powerOffVM, a failure is returned as
		// false, not thrown.
		return vmPropManager.getTaskInfo(taskMor);
	}

	@Override
	public void powerOffVM(String vmName, String vmUUID) throws Exception {
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().powerOffVMTask(getVMMor(vmName, vmUUID));
		if (!vmPropManager.getTaskInfo(taskMor)) {
			log.error("Failed to power off VM " + vmName);
			// The task's error text becomes the exception message.
			throw new Exception(vmPropManager.getTaskError(taskMor, false, ""));
		}
	}

	@Override
	public void powerOffVM(String targetEsx, String vmName, boolean fromFRAgent) throws Exception {
		// fromFRAgent only goes into the log line; targetEsx and vmName are handed on as name and
		// UUID.
		log.debug("Power off VM " + targetEsx + " from FR agent: " + fromFRAgent);
		powerOffVM(targetEsx, vmName);
	}

	@Override
	public void rebootVM(String vmName, String vmUUID) throws Exception {
		// RebootGuest and ShutdownGuest (below) ask the guest OS through VMware Tools and return
		// no task, so no completion is awaited.
		vmPropManager.getServiceInstance().rebootGuest(getVMMor(vmName, vmUUID));
	}

	@Override
	public void shutdownVM(String vmName, String vmUUID) throws Exception {
		vmPropManager.getServiceInstance().shutdownGuest(getVMMor(vmName, vmUUID));
	}

	@Override
	public boolean renameVM(String vmName, String vmUUID, String newVMName) throws Exception {
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().renameTask(getVMMor(vmName, vmUUID), newVMName);
		return vmPropManager.getTaskInfo(taskMor);
	}

	@Override
	public boolean deleteVM(String vmName, String vmUUID) throws Exception {
		// Destroy_Task removes the VM from the inventory and deletes its files; the boolean is the
		// task outcome.
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().destroyTask(getVMMor(vmName, vmUUID));
		return vmPropManager.getTaskInfo(taskMor);
	}

	@Override
	public boolean setInstanceUUID(String vmName, String vmUUID, String newUUID) throws Exception {
		return reconfigVM().setInstanceUUID(vmName, vmUUID, newUUID);
	}

	@Override
	public boolean enableDiskUUIDForVM(String vmName, String vmUUID) throws Exception {
		return reconfigVM().enableDiskUUIDForVM(vmName, vmUUID);
	}

	@Override
	public boolean markAsTemplate(String vmInstanceUuid) throws Exception {
		// The VM is found by instance UUID alone.
		return reconfigVM().markAsTemplate(getVMMor("", vmInstanceUuid));
	}

	// arguments as V2P_Export passes them: (vm instance uuid, resource pool MoRef value, datacenter, host name)
	@Override
	public boolean markAsVirtualMachine(String vmInstanceUuid, String resourcePoolMoid, String dataCenterMoid, String esxHostName) throws Exception {
		// The pool reference is built from its value without a lookup, while the host is searched
		// in the named datacenter.
		return reconfigVM().markAsVirtualMachine(getVMMor("", vmInstanceUuid), toMor("ResourcePool", resourcePoolMoid),
				getHostMor(esxHostName, dataCenterMoid));
	}

	@Override
	public boolean consolidateVMDisks(String vmInstanceUuid) throws Exception {
		return reconfigVM().consolidateVMSnapshot(vmInstanceUuid);
	}

	@Override
	public void mountVMwareToolsImage(String vmName, String vmUUID) throws Exception {
		// MountToolsInstaller returns no task, so nothing is awaited here.
		vmPropManager.getServiceInstance().mountToolsInstaller(getVMMor(vmName, vmUUID));
	}

	// into the pool of that name of the host's compute resource (the hardware version is only logged)
	@Override
	public boolean moveVMIntoResourcePool(String esxHost, String resourcePoolName, String vmName, String hardwareVersion) throws Exception {
		ManagedObjectReference hostMor = getHostMor(esxHost);
		// An unknown host short-circuits to null, so getCRMor is never called with it. The pool is
		// searched under the root pool of the host's compute resource.
		ManagedObjectReference poolMor = hostMor == null ? null : getPoolMor(vmPropManager.getCRMor(hostMor, null), resourcePoolName);
		if (poolMor == null) {
			return false;
		}
		log.debug("Moving VM " + vmName + " (hardware version " + hardwareVersion + ") into resource pool " + resourcePoolName);
		// The VM is found by name alone; moveIntoResourcePool takes a list, here holding just this
		// VM.
		vmPropManager.getServiceInstance().moveIntoResourcePool(poolMor, Collections.singletonList(getVMMor(vmName, null)));
		return true;
	}

	// renames the pool of the cluster named, or (without cluster name) of the host's compute resource
	@Override
	public boolean updateResourcePool(String eszName, String oldResPoolName, String clusterName, String newResPoolName) throws Exception {
		// A non-empty cluster name takes precedence: the cluster is found by name from the
		// inventory root, otherwise the host's compute resource is used.
		ManagedObjectReference crMor = clusterName != null && !clusterName.isEmpty()
				? vmPropManager.getDecendentMoRef(null, "ClusterComputeResource", clusterName) : vmPropManager.getCRMor(getHostMor(eszName), null);
		ManagedObjectReference poolMor = crMor == null ? null : getPoolMor(crMor, oldResPoolName);
		if (poolMor == null) {
			return false;
		}
		// Only the name changes; the null config spec leaves the pool's allocations as they are.
		vmPropManager.getServiceInstance().updateConfig(poolMor, newResPoolName, null);
		return true;
	}

	// the resource pool of that name under the compute resource's root pool
	private ManagedObjectReference getPoolMor(ManagedObjectReference crMor, String poolName) throws Exception {
		// The search starts from the compute resource's resourcePool property, its root pool.
		ManagedObjectReference poolMor = vmPropManager.getDecendentMoRef(vmPropManager.getMoRefProp(crMor, "resourcePool"), "ResourcePool", poolName);
		if (poolMor == null) {
			log.error("Resource pool " + poolName + " not found.");
		}
		return poolMor;
	}

	// ---- snapshots

	@Override
	public String createSnapshot(String vmName, String vmUUID, String snapshotName, String snapshotDescription) throws Exception {
		return snapshotMgr().createSnapshot(vmName, vmUUID, snapshotName, snapshotDescription);
	}

	@Override
	public snaperrorInfo createNativeSnapshot(String vmName, String vmUUID, String snapshotName, String snapshotDescription, boolean quiesce) throws Exception {
		return snapshotMgr().createNativeSnapshot(vmName, vmUUID, snapshotName, snapshotDescription, quiesce);
	}

	// V2P_Export passes (..., quiesce, timeout, vssBackupType, vssBootableSystemState, vssPartialFileSupport, vssBackupContext)
	@Override
	public snaperrorInfo createNativeSnapshotEx(String vmName, String vmUUID, String snapshotName, String snapshotDescription, boolean quiesce,
			int timeout, int vssBackupType, boolean vssBootableSystemState, boolean vssPartialFileSupport, String vssBackupContext) throws Exception {
		return snapshotMgr().createNativeSnapshotEx(vmName, vmUUID, snapshotName, snapshotDescription, quiesce, timeout, vssBackupType,
				vssBootableSystemState, vssPartialFileSupport, vssBackupContext);
	}

	@Override
	public Map<String, String> listVMSnapShots(String vmName, String vmUUID) throws Exception {
		// VMcreate holds the snapshot-listing code. A new one is made per call and given the
		// connection as an argument rather than through VMCreateInit.
		return new VMcreate().listVMSnapshots(vmPropManager, vmName, vmUUID);
	}

	@Override
	public Map<String, String> listVMSnapShotsByMoref(String vmName, Object vmMor) throws Exception {
		// vmMor must be a ManagedObjectReference; anything else fails the cast.
		return new VMcreate().listVMSnapshotsByMoref(vmPropManager, vmName, (ManagedObjectReference) vmMor);
	}

	@Override
	public Map<String, String> listVMSnapShotswithGUID(String vmName, String vmUUID) throws Exception {
		return new VMcreate().listVMSnapshotswithGUID(vmPropManager, vmName, vmUUID);
	}

	@Override
	public boolean VMHasSnapshot(String vmName, String vmUUID) throws Exception {
		return snapshotMgr().hasSnapshot(vmName, vmUUID);
	}

	@Override
	public String getCurrentSnapshot(String vmName, String vmUUID) throws Exception {
		return snapshotMgr().getCurrentSnapshot(vmName, vmUUID);
	}

	@Override
	public String getCurrentSnapshotByMoref(String vmName, Object vmMor) throws Exception {
		return snapshotMgr().getCurrentSnapshotByMoref(vmName, (ManagedObjectReference) vmMor);
	}

	@Override
	public String getCurrentSnapshotforVCM(String vmName, String vmUUID) throws Exception {
		// the name of the current snapshot (a standby VM's snapshots carry the names of the recovery points)
		String current = snapshotMgr().getCurrentSnapshot(vmName, vmUUID);
		// The current snapshot's key from getCurrentSnapshot is looked up in listVMSnapShots' map.
		// Null comes back when the VM has no current snapshot or the map lacks that key.
		return current == null ? null : listVMSnapShots(vmName, vmUUID).get(current);
	}

	@Override
	public String getParentSnapshot(String vmName, String vmUUID, String snapshotName) throws Exception {
		return new VMcreate().getParentSnapshot(vmPropManager, vmName, vmUUID, snapshotName);
	}

	@Override
	public String getSnpashotDescription(String vmName, String vmUUID, String snapshotURL) throws Exception {
		// This and getTargetSnapURL resolve the VM first, then map between a snapshot URL and its
		// description in opposite directions.
		return snapshotMgr().getVMSnapshotDescription(getVMMor(vmName, vmUUID), snapshotURL);
	}

	@Override
	public String getTargetSnapURL(String vmName, String vmUUID, String snapshotDescription) throws Exception {
		return snapshotMgr().getVMSnapURLFromDescription(getVMMor(vmName, vmUUID), snapshotDescription);
	}

	@Override
	public ArrayList<Disk_Info> getsnapDiskInfo(String vmName, String vmUUID, String snapshotURL) throws Exception {
		return snapshotMgr().getSnapshotDisksInfo(vmName, vmUUID, snapshotURL);
	}

	@Override
	public boolean removeSnapshot(String vmName, String vmUUID, String snapshotURL) throws Exception {
		return snapshotMgr().removeSnapshot(vmName, vmUUID, snapshotURL);
	}

	@Override
	public boolean removeSnapshotAsync(String vmName, String vmUUID, String snapshotURL) throws Exception {
		// Differs from removeSnapshot only in the snapshot helper method it calls.
		return snapshotMgr().removeSnapshotAsync(vmName, vmUUID, snapshotURL);
	}

	@Override
	public boolean removeSnapshotByName(String vmName, String vmUUID, String snapshotName) throws Exception {
		return snapshotMgr().removeSnapshotByName(vmName, vmUUID, snapshotName);
	}

	@Override
	public boolean removeAllSnapshots(String vmName, String vmUUID) throws Exception {
		return snapshotMgr().removeAllSnapshots(vmName, vmUUID);
	}

	@Override
	public boolean revertToSnapshot(String vmName, String vmUUID, String snapshotURL) throws Exception {
		return snapshotMgr().revertSnapshot(vmName, vmUUID, snapshotURL);
	}

	@Override
	public boolean revertToCurrentSnapshot(String vmName, String vmUUID) throws Exception {
		return snapshotMgr().revertToCurrentSnapshot(vmName, vmUUID);
	}

	@Override
	public ArrayList<String> revertToCurSnapGetDiskUrls(String vmName, String vmUUID) throws Exception {
		return snapshotMgr().revertToCurSnapGetDiskUrls(vmName, vmUUID);
	}

	@Override
	public int checkForHWSnaphostSupport(String vmName, String vmUUID) throws Exception {
		// 1 when the VM's hardware version (vmx-07 or later) supports the snapshots with changed block tracking, else 0
		String hardwareVersion = vmPropManager.getVMHardwareVersion(getVMMor(vmName, vmUUID));
		// A string comparison, not a numeric one. It holds while versions keep the two-digit
		// vmx-NN form: vmx-13 sorts after vmx-07 and vmx-04 before it. A null version gives 0.
		return hardwareVersion != null && hardwareVersion.compareToIgnoreCase("vmx-07") >= 0 ? 1 : 0;
	}

	// V2P_Export passes (esx host, proxy VM IPs, disk URLs hot-added to the proxy, protected VM instance uuid):
	// the disks are detached from the proxy VM (files kept), then the protected VM's disks are consolidated
	@Override
	public boolean cleanupHotAddedDisksAndConsolidateSnapshot(String esxHost, List<String> proxyVMIPList, List<String> proxyHotAddedDiskURLs,
			String protectedVMInstanceUUID) throws Exception {
		// The proxy is the first VM whose guest NICs carry any of the proxy IPs.
		VM_Info proxyVM = getVMInfoByIP_Ex(new ArrayList<String>(proxyVMIPList));
		// When no proxy is found, detaching is skipped but the consolidation still runs, and its
		// result alone is returned.
		if (proxyVM != null) {
			for (String diskURL : proxyHotAddedDiskURLs) {
				reconfigVM().detachVirtualDiskFromAppliance(vmPropManager, proxyVM.getVMName(), proxyVM.getVMvmInstanceUUID(), diskURL);
			}
		}
		return reconfigVM().consolidateVMSnapshot(protectedVMInstanceUUID);
	}

	// ---- reconfiguration: arguments handed to ReconfigVM in the order V2P_Export passes them (vm name, vm uuid, ...)

	@Override
	public ArrayList<String> reconfigureVMDisks(String vmName, String vmUUID, String esxHost, ArrayList<String> vmdkDiskUrls) throws Exception {
		return reconfigVM().reconfigureVMDisks(vmPropManager, vmName, vmUUID, esxHost, vmdkDiskUrls);
	}

	@Override
	public String reconfigureVMNics(String vmName, String vmUUID, String esxHost, String nwLabel, String nwName) throws Exception {
		return reconfigVM().reconfigureVMNics(vmPropManager, vmName, vmUUID, esxHost, nwLabel, nwName);
	}

	@Override
	public Disk_Info addVirtualDisk(String vmName, String vmUUID, String esxHost, CAVirtualDisk disk) throws Exception {
		return reconfigVM().addVirtualDisk(vmPropManager, vmName, vmUUID, esxHost, disk);
	}

	@Override
	public String attachVirtualDisk(String vmName, String vmUUID, String diskURL, String controllerType, String esxHost) throws Exception {
		return reconfigVM().attachVirtualDisk(vmPropManager, vmName, vmUUID, diskURL, controllerType, esxHost);
	}

	@Override
	public String attachVirtualDiskToAppliance(String vmName, String vmUUID, String diskURL, String esxHost, String diskType) throws Exception {
		return reconfigVM().attachVirtualDiskToAppliance(vmPropManager, vmName, vmUUID, diskURL, esxHost, diskType);
	}

	@Override
	public String detachVirtualDisk(String vmName, String vmUUID, String diskURL) throws Exception {
		return reconfigVM().detachVirtualDisk(vmPropManager, vmName, vmUUID, diskURL);
	}

	@Override
	public String detachVirtualDiskFromAppliance(String vmName, String vmUUID, String diskURL) throws Exception {
		return reconfigVM().detachVirtualDiskFromAppliance(vmPropManager, vmName, vmUUID, diskURL);
	}

	@Override
	public String removeVirtualDisk(String vmName, String vmUUID, String diskURL) throws Exception {
		return reconfigVM().removeVirtualDisk(vmPropManager, vmName, vmUUID, diskURL);
	}

	@Override
	public boolean changeVirtualDiskMode(String vmName, String vmUUID, String diskURL, String diskMode) throws Exception {
		return reconfigVM().changeVirtualDiskMode(vmPropManager, vmName, vmUUID, diskURL, diskMode);
	}

	@Override
	public String reconfigVMCDRom(String vmName, String vmUUID, CAVirtualCDRom cdrom) throws Exception {
		return reconfigVM().reconfigVMCDRom(vmPropManager, vmName, vmUUID, cdrom);
	}

	@Override
	public String reconfigVMCPUCount(String vmName, String vmUUID, int number) throws Exception {
		return reconfigVM().reconfigVMCPU(vmPropManager, vmName, vmUUID, number);
	}

	@Override
	public String reconfigVMMemory(String vmName, String vmUUID, long size) throws Exception {
		return reconfigVM().reconfigVMMem(vmPropManager, vmName, vmUUID, size);
	}

	@Override
	public boolean reconfigBootOrder(String vmName, String vmUUID, BootDevice bootDevice) throws Exception {
		return reconfigVM().reconfigVMBootOrder(vmPropManager, vmName, vmUUID, bootDevice);
	}

	@Override
	public boolean addSerialPort(String vmName, String vmUUID, String esxHost, String datastoreName, String fileName) throws Exception {
		return reconfigVM().addSerialPort(vmPropManager, vmName, vmUUID, esxHost, datastoreName, fileName);
	}

	@Override
	public boolean addConfigurationParameter(String vmName, String vmUUID, String esxHost, Map<String, String> configMap) throws Exception {
		return reconfigVM().addConfigurationParameter(vmPropManager, vmName, vmUUID, esxHost, configMap);
	}

	@Override
	public String addNicCard(String vmName, String vmUUID, String esxHost, CAVirtualNICCard nic) throws Exception {
		return reconfigVM().addVirtualNic(vmPropManager, vmName, vmUUID, esxHost, nic);
	}

	@Override
	public String removeNicCard(String vmName, String vmUUID, String esxHost, String nicLabel) throws Exception {
		return reconfigVM().removeVirtualNic(vmPropManager, vmName, vmUUID, esxHost, nicLabel);
	}

	@Override
	public String removeNicCardByNetworkName(String vmName, String vmUUID, String esxHost, String networkName) throws Exception {
		return reconfigVM().removeVirtualNicByNetworkName(vmPropManager, vmName, vmUUID, esxHost, networkName);
	}

	// removes every NIC of the VM (by MoRef value when given, else by name) in one reconfiguration: their labels, null on failure
	@Override
	public List<String> removeAllVirtualNics(String targetEsx, String vmName, String vmMor) throws Exception {
		// A non-empty vmMor is used as given, with no check that such a VM exists; otherwise the
		// VM is found by name.
		ManagedObjectReference mor = vmMor != null && !vmMor.isEmpty() ? toMor("VirtualMachine", vmMor) : getVMMor(vmName, null);
		// All the NIC removals go into one config spec, so the server applies them in a single
		// reconfigure task.
		com.vmware.vim25.VirtualMachineConfigSpec vmConfigSpec = new com.vmware.vim25.VirtualMachineConfigSpec();
		List<String> labels = new ArrayList<String>();
		for (VirtualDevice device : vmPropManager.getVMConfigInfo(mor).getHardware().getDevice()) {
			if (device instanceof VirtualEthernetCard) {
				com.vmware.vim25.VirtualDeviceConfigSpec nicSpec = new com.vmware.vim25.VirtualDeviceConfigSpec();
				nicSpec.setOperation(com.vmware.vim25.VirtualDeviceConfigSpecOperation.REMOVE);
				nicSpec.setDevice(device);
				vmConfigSpec.getDeviceChange().add(nicSpec);
				// Labels are collected before the task runs and returned only if it succeeds. A VM
				// without NICs still sends an empty reconfigure and gets an empty list.
				labels.add(device.getDeviceInfo().getLabel());
			}
		}
		if (!vmPropManager.getTaskInfo(vmPropManager.getServiceInstance().reconfigVMTask(mor, vmConfigSpec))) {
			log.error("Failed to remove the virtual NICs of VM " + vmName);
			return null;
		}
		return labels;
	}

	// ---- changed block tracking

	@Override
	public int CheckAndEnableCBT(String vmName, String vmUUID) throws Exception {
		// CBT already on: 1 (changed blocks can be used); else enableChangeTracking's 0 failed / 1 enabled / 2 full disk backup needed
		if (Boolean.TRUE.equals(vmPropManager.getDynamicProperty(getVMMor(vmName, vmUUID), "config.changeTrackingEnabled"))) {
			// Boolean.TRUE.equals above treats a null property as tracking off, so that case goes
			// on to enableChangeTracking.
			return 1;
		}
		return reconfigVM().enableChangeTracking(vmName, vmUUID);
	}

	@Override
	public int enableChangeTracking(String vmName, String vmUUID) throws Exception {
		return reconfigVM().enableChangeTracking(vmName, vmUUID);
	}

	@Override
	public boolean disableChangeTracking(String vmName, String vmUUID) throws Exception {
		return reconfigVM().disableChangeTracking(vmName, vmUUID);
	}

	// V2P_Export passes (vm name, vm uuid, snapshot id, disk change id, disk device key, local bitmap file, chunk size, sector size);
	// without a local file the bitmap is written beside the VM on its datastore
	@Override
	public Disk_Sector_Info getUsedDiskBlocks(String vmName, String vmUUID, String snapshotId, String diskChangeId,
			Integer diskDeviceKey, String filePath, Integer chunkSize, Integer sectorSize) throws Exception {
		ChangeBlockManager cbManager = new ChangeBlockManager();
		cbManager.ChangBlockManagerInit(vmPropManager, filePath, chunkSize, sectorSize, filePath != null && !filePath.isEmpty());
		// getUsedDiskBlocks takes the UUID before the name, the reverse of this method's order.
		return cbManager.getUsedDiskBlocks(vmUUID, vmName, snapshotId, diskChangeId, diskDeviceKey);
	}

	@Override
	public long getUsedBlocksForDiskL(String vmName, String vmUUID, String snapshotId, String diskURL,
			Integer diskDeviceKey, Integer chunkSize, Integer sectorSize) throws Exception {
		ChangeBlockManager cbManager = new ChangeBlockManager();
		// No local file here: a null path and a false flag. The helper again takes the UUID before
		// the name.
		cbManager.ChangBlockManagerInit(vmPropManager, null, chunkSize, sectorSize, false);
		return cbManager.getUsedDiskBlocksL(vmUUID, vmName, snapshotId, diskURL, diskDeviceKey);
	}

	@Override
	public void delCTKFileForVM(ESXNode esxManager, String vmUUID, String vmName) throws Exception {
		browseMgr().delCTKFileForVM(esxManager, vmUUID, vmName);
	}

	// ---- VM files

	// (vm name, vm uuid, snapshot id, local file) as V2P_Export passes them: the VSS manifest the snapshot recorded
	@Override
	public boolean getVMManifestFile(String vmName, String vmUUID, String snapshotId, String localPath) throws Exception {
		// The manifest name comes from the snapshot and is then downloaded from the VM's folder
		// through getVMConfig. So false means either that no manifest was recorded or that the
		// download failed.
		String manifest = snapshotMgr().getSnapshotManifestFile(getVMMor(vmName, vmUUID), snapshotId);
		if (manifest == null) {
			log.error("No manifest file for snapshot " + snapshotId + " of VM " + vmName);
			return false;
		}
		return getVMConfig(vmName, vmUUID, manifest, localPath);
	}

	// (vm name, vm uuid, local file): copies the VM's NVRAM file to the local file and returns its name
	@Override
	public String getVMNVRAMFile(String vmName, String vmUUID, String localPath) throws Exception {
		String nvram = getNVRAMFileName(vmName, vmUUID);
		// The NVRAM file name on success, null when the download fails.
		return getVMConfig(vmName, vmUUID, nvram, localPath) ? nvram : null;
	}

	@Override
	public boolean setVMNVRAMFile(String vmName, String vmUUID, String localPath) throws Exception {
		// The name is derived as for the download, so the upload targets the VM's own NVRAM file.
		return putVMConfig(vmName, vmUUID, getNVRAMFileName(vmName, vmUUID), localPath);
	}

	// the NVRAM file is named after the .vmx file
	private String getNVRAMFileName(String vmName, String vmUUID) throws Exception {
		String vmxPath = (String) vmPropManager.getDynamicProperty(getVMMor(vmName, vmUUID), "config.files.vmPathName");
		// vmPathName has the form "[datastore] folder/name.vmx". Only the part after the last '/'
		// is kept, and a trailing .vmx becomes .nvram: "[ds] vm1/vm1.vmx" gives vm1.nvram. A name
		// not ending in .vmx comes back unchanged.
		return vmxPath.substring(vmxPath.lastIndexOf('/') + 1).replaceAll("\\.vmx$", ".nvram");
	}

	// files in the VM's folder: (vm name, vm uuid, file name[, local file]) as V2P_Export passes them

	private FileManager fileMgr() {
		// A new FileManager per call, initialised with the current connection.
		FileManager fileManager = new FileManager();
		fileManager.FileManagerInit(vmPropManager);
		return fileManager;
	}

	@Override
	public boolean putVMConfig(String vmName, String vmUUID, String fileName, String localPath) throws Exception {
		// The local file is opened first, so a missing file throws FileNotFoundException before
		// any connection; the stream is closed whatever the upload does.
		InputStream ins = new FileInputStream(localPath);
		try {
			return putVMConfig(vmName, vmUUID, fileName, ins);
		} finally {
			ins.close();
		}
	}

	@Override
	public boolean putVMConfig(String vmName, String vmUUID, String fileName, InputStream ins) throws Exception {
		FileManager fileManager = fileMgr();
		HttpURLConnection conn = fileManager.getHTTPConnectionForPut(fileManager.getHTTPURL(vmName, vmUUID, fileName));
		OutputStream out = conn.getOutputStream();
		try {
			// The body is written fully and closed before getResponseCode, which sends the request
			// and waits for the status. The caller's stream is not closed here.
			ins.transferTo(out);
		} finally {
			out.close();
		}
		int code = conn.getResponseCode();
		conn.disconnect();
		// Any 2xx counts as success: 201 / 100 is 2 and passes, 404 / 100 is 4 and fails. The
		// connection was already released above on either path.
		if (code / 100 != 2) {
			log.error("Failed to put " + fileName + " of VM " + vmName + ": HTTP " + code);
			return false;
		}
		return true;
	}

	@Override
	public boolean getVMConfig(String vmName, String vmUUID, String fileName, String localPath) throws Exception {
		InputStream ins = getVMConfig(vmName, vmUUID, fileName);
		if (ins == null) {
			return false;
		}
		try {
			// REPLACE_EXISTING overwrites a local file of the same name; without it Files.copy
			// would throw FileAlreadyExistsException.
			Files.copy(ins, Paths.get(localPath), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			ins.close();
		}
		return true;
	}

	// null when the server does not give the file (404 for a file that does not exist)
	@Override
	public InputStream getVMConfig(String vmName, String vmUUID, String fileName) throws Exception {
		FileManager fileManager = fileMgr();
		HttpURLConnection conn = fileManager.getHTTPConnectionForGet(fileManager.getHTTPURL(vmName, vmUUID, fileName));
		// getResponseCode sends the GET; on a non-2xx status the connection is dropped and null
		// returned.
		if (conn.getResponseCode() / 100 != 2) {
			log.error("Failed to get " + fileName + " of VM " + vmName + ": HTTP " + conn.getResponseCode());
			conn.disconnect();
			return null;
		}
		// The open stream goes to the caller, who must close it; the connection is not
		// disconnected here.
		return conn.getInputStream();
	}

	@Override
	public InputStream getVMConfigByMoref(String vmName, Object vmMor, String fileName) throws Exception {
		// The instance UUID is read from the referenced VM and passed on with the name, so the
		// file is then fetched as getVMConfig does.
		return getVMConfig(vmName, (String) vmPropManager.getDynamicProperty((ManagedObjectReference) vmMor, "config.instanceUuid"), fileName);
	}

	@Override
	public boolean deleteVMConfig(String vmName, String vmUUID, String fileName) throws Exception {
		String vmxPath = (String) vmPropManager.getDynamicProperty(getVMMor(vmName, vmUUID), "config.files.vmPathName");
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().deleteDatastoreFileTask(vmPropManager.getFileManager(),
				vmxPath.substring(0, vmxPath.lastIndexOf('/') + 1) + fileName, null);
		return vmPropManager.getTaskInfo(taskMor);
	}

	// ---- the serialized configuration: a snapshot's VirtualMachineConfigInfo written with RegUtils.marshal

	// (vm name, vm uuid, snapshot id, local file) as V2P_Export passes them
	@Override
	public boolean getSnapshotConfigInfo(String vmName, String vmUUID, String snapshotId, String filePath) throws Exception {
		VirtualMachineConfigInfo config = snapshotMgr().getSnapshotConfigInfo(vmName, vmUUID, snapshotId);
		if (config == null) {
			return false;
		}
		// marshal's text is written as UTF-8, replacing any existing file; readSerializedConfig
		// reads the same format back with unmarshal.
		Files.write(Paths.get(filePath), RegUtils.marshal(config).getBytes(StandardCharsets.UTF_8));
		return true;
	}

	private static VirtualMachineConfigInfo readSerializedConfig(String filePath) throws Exception {
		return RegUtils.unmarshal(new File(filePath), VirtualMachineConfigInfo.class);
	}

	@Override
	public VMConfigInfo getVMConfigInfoFromSession(String filePath) throws Exception {
		// Each call parses the whole file again. The NIC part below also asks the connected server
		// for distributed switch and port group names.
		VirtualMachineConfigInfo config = readSerializedConfig(filePath);
		VMConfigInfo info = new VMConfigInfo();
		info.setName(config.getName());
		info.setVersion(config.getVersion());
		info.setGuestFullName(config.getGuestFullName());
		info.setInstanceUuid(config.getInstanceUuid());
		info.setUuid(config.getUuid());
		info.setNumCPU(config.getHardware().getNumCPU());
		info.setNumCoresPerSocket(config.getHardware().getNumCoresPerSocket());
		info.setMemoryMB(config.getHardware().getMemoryMB());
		// Uses the getVMDiskInfo overload without the property manager, since this configuration
		// comes from a file, not a live VM.
		info.setVmDiskInfoList(VMwarePropertyManager.getVMDiskInfo(config));
		info.setVmNetworkConfigInfoList(getNetworkConfigInfo(config));
		info.setVmVFlashReadCache(getVFlashReadCache(config));
		return info;
	}

	@Override
	public String getSourceVMVersionFromSession(String filePath) throws Exception {
		// This and the next reader parse the whole file for a single field.
		return readSerializedConfig(filePath).getVersion();
	}

	@Override
	public String getGuestOSIdFromSerializedFile(String filePath) throws Exception {
		return readSerializedConfig(filePath).getGuestId();
	}

	@Override
	public boolean getGuestOSIsUefiFromSerializedFile(String filePath) throws Exception {
		// True only when the firmware equals VMcreate.VM_FIREWARE_UEFI; equals is called on the
		// constant, so a null firmware gives false.
		return VMcreate.VM_FIREWARE_UEFI.equals(readSerializedConfig(filePath).getFirmware());
	}

	// the networks of the NICs in the serialized configuration, added to the list; 0 on success
	@Override
	public int getVMNetworkConfigInfo(String filePath, ArrayList<VMNetworkConfigInfo> vmNtwrkConfigInf) throws Exception {
		// Appended to the caller's list. The method always returns 0; failures are thrown.
		vmNtwrkConfigInf.addAll(getNetworkConfigInfo(readSerializedConfig(filePath)));
		return 0;
	}

	// the NICs' networks of a configuration; a distributed port group also by the names it has on this server
	@SuppressWarnings("unchecked")
	private ArrayList<VMNetworkConfigInfo> getNetworkConfigInfo(VirtualMachineConfigInfo config) throws Exception {
		ArrayList<VMNetworkConfigInfo> result = new ArrayList<VMNetworkConfigInfo>();
		for (VirtualDevice device : config.getHardware().getDevice()) {
			// Every Ethernet card adds one entry. A card with a backing of neither kind below
			// carries only its label.
			if (!(device instanceof VirtualEthernetCard)) {
				continue;
			}
			VMNetworkConfigInfo info = new VMNetworkConfigInfo();
			info.setLabel(device.getDeviceInfo().getLabel());
			if (device.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
				info.setDeviceName(((VirtualEthernetCardNetworkBackingInfo) device.getBacking()).getDeviceName());
			} else if (device.getBacking() instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo) {
				DistributedVirtualSwitchPortConnection port = ((VirtualEthernetCardDistributedVirtualPortBackingInfo) device.getBacking()).getPort();
				info.setSwitchUUID(port.getSwitchUuid());
				info.setPortgroupKey(port.getPortgroupKey());
				info.setPortKey(port.getPortKey());
				// Every distributed switch of the connected server is read for its uuid. On a
				// match its name is set, and each of its port groups is read for its key to find
				// the port group name. A switch UUID unknown to this server leaves both names
				// unset.
				for (ManagedObjectReference dvs : vmPropManager.getDecendentMoRefs(null, "VmwareDistributedVirtualSwitch")) {
					if (port.getSwitchUuid().equals(vmPropManager.getProp(dvs, "uuid"))) {
						info.setSwitchName(vmPropManager.getProp(dvs, "name"));
						for (ManagedObjectReference pg : (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(dvs, "portgroup")) {
							if (port.getPortgroupKey().equals(vmPropManager.getProp(pg, "key"))) {
								info.setPortgroupName(vmPropManager.getProp(pg, "name"));
							}
						}
					}
				}
			}
			result.add(info);
		}
		return result;
	}

	// the networks that the next createVMwareVM puts the NICs on (by NIC label); 0 on success
	@Override
	public int setVMNetworkConfigInfo(ArrayList<VMNetworkConfigInfo> vmNtwrkConfigInf) throws Exception {
		// The caller's list is kept by reference, not copied, so later changes to it reach the
		// next creation.
		vmNetworkConfigInfoList = vmNtwrkConfigInf;
		return 0;
	}

	// bytes of vFlash read cache that the disks of the serialized configuration reserve
	@Override
	public long getVMVFlashReadCache(String filePath) throws Exception {
		return getVFlashReadCache(readSerializedConfig(filePath));
	}

	private static long getVFlashReadCache(VirtualMachineConfigInfo config) {
		long cache = 0;
		for (VirtualDevice device : config.getHardware().getDevice()) {
			if (device instanceof VirtualDisk && ((VirtualDisk) device).getVFlashCacheConfigInfo() != null) {
				// The reservation in MB is shifted left by 20 bits as a long, multiplying by 1 048
				// 576: 4096 MB gives 4 294 967 296 bytes. Disks without vFlash config add nothing.
				cache += ((long) ((VirtualDisk) device).getVFlashCacheConfigInfo().getReservationInMB()) << 20;
			}
		}
		return cache;
	}

	// ---- VM creation (VMcreate). Datacenters and resource pools by MoRef value, hosts and datastores by name, as VMcreate
	// looks them up. What setVMNetworkConfigInfo, setVMDiskInfo, setVMCpuMemory (and setVMStoragePolicySettings) gave applies to
	// the recoveries after.

	private static final String APPLIANCE_VM_PREFIX = "ARCSERVE_SNAP_BACKUP_";

	/**
	 * Null until setVMNetworkConfigInfo; handed to VMcreate as is, null included.
	 */
	private ArrayList<VMNetworkConfigInfo> vmNetworkConfigInfoList = null;

	private VMcreate vmCreate() throws Exception {
		// A new VMcreate per creation, initialised with the current connection.
		VMcreate vmCreate = new VMcreate();
		vmCreate.VMCreateInit(vmPropManager);
		return vmCreate;
	}

	// a VM with the disks and NICs given, on the host given
	@Override
	public CAVMDetails createVMwareVM(final String vmName, final long memoryMB, final int numCpus, final String guestOsId,
			final String dataStoreName, final String directoryName, final String targetEsx,
			final String resPoolName, ArrayList<CAVirtualDisk> disks, ArrayList<CAVirtualNICCard> nics, String version,
			Boolean keepVMPowerState) throws Exception {
		// Cleared so that the codes left afterwards belong to this creation. Being static, the
		// field is shared by every instance, so concurrent creations mix their codes.
		vmCreateMessageCodes = 0;
		// The datacenter passed to VMcreate comes from GetDCNamefromVMMoref on the host found by
		// name anywhere in the inventory.
		return vmCreate().createVMwareVM(vmPropManager, vmName, memoryMB, numCpus, guestOsId, version, dataStoreName, targetEsx,
				vmPropManager.GetDCNamefromVMMoref(getHostMor(targetEsx)), disks, nics, resPoolName, false);
	}

	// recovery from the serialized configuration (getSnapshotConfigInfo), with the arguments of V2P_Export.createVMwareVM
	@Override
	public VM_Info createVMwareVM(final String serializedFilePath, final String vCenter, final String esxHost, final String esxDC,
			final String vmresPool, final String dataStore, String[] diskList, String[] datastoreList, Boolean keepIdentity,
			String vmNewName, Boolean useVmNewName, Boolean recoverToOriginal, Boolean useDatastoreList) throws Exception {
		vmCreateMessageCodes = 0;
		// The file is read first, so a missing or unreadable file fails before VMcreate is built.
		VirtualMachineConfigInfo config = readSerializedConfig(serializedFilePath);
		VMcreate vmCreate = vmCreate();
		vmCreate.setEsxHost(esxHost);
		vmCreate.setVMNetworkConfigInfoList(vmNetworkConfigInfoList);
		// VMcreate gets both the networks chosen through setVMNetworkConfigInfo and those the
		// serialized NICs had, the latter resolved against this server by getNetworkConfigInfo.
		vmCreate.setVMNetworkConfigInfoList_FromSession(getNetworkConfigInfo(config));
		if (createVMConfigInfo.getVmDiskInfoList() != null) {
			// A copy, so the list VMcreate gets is separate from the one held in
			// createVMConfigInfo; a null list is not passed at all.
			vmCreate.setVMDiskInfoList(new ArrayList<Disk_Info>(createVMConfigInfo.getVmDiskInfoList()));
		}
		// The whole createVMConfigInfo object is handed over, not a copy.
		vmCreate.setVMConfigInfo(createVMConfigInfo);
		CreateVM_Details details = vmCreate.createVMwareVM(config, esxDC, vmresPool, dataStore, diskList, datastoreList, keepIdentity,
				esxHost, vmNewName, useVmNewName, recoverToOriginal, useDatastoreList);
		VM_Info vmInfo;
		// A null MoRef means the creation failed. The failure comes back as an initialised VM_Info
		// carrying only the error string, not as an exception.
		if (details.getMoref() == null) {
			vmInfo = new VM_Info();
			vmInfo.initialize();
			vmInfo.setErrorString(details.getErrorString());
		} else {
			// On success the VM's info is read fresh from the server by its new MoRef.
			vmInfo = vmPropManager.getVMInfo(details.getMoref());
		}
		// Read after the creation, so warnings set during it reach the caller on both paths.
		vmInfo.setMessageCode(vmCreateMessageCodes);
		return vmInfo;
	}

	// a VM with the disks, NICs, CD-ROM and boot device given, powered on when asked
	@Override
	public CAVMDetails createVMwareVM(final String vmName, final long memoryMB, final int numCpus, final String guestOsId,
			final String dataStoreName, final String directoryName, final String resPoolName, final String hostName,
			ArrayList<CAVirtualDisk> disks, ArrayList<CAVirtualNICCard> nics, String version, Boolean powerOnAfterCreation,
			BootDevice bootDevice, final CAVirtualCDRom cdrom, int bootDelay) throws Exception {
		vmCreateMessageCodes = 0;
		CAVMDetails details = vmCreate().createVMwareVM(vmPropManager, vmName, memoryMB, numCpus, guestOsId, version, dataStoreName,
				hostName, vmPropManager.GetDCNamefromVMMoref(getHostMor(hostName)), disks, nics, resPoolName, false, bootDevice, cdrom,
				false, 0);
		// Power-on happens only for Boolean.TRUE, so null means no. Its boolean result does not
		// change what is returned.
		if (Boolean.TRUE.equals(powerOnAfterCreation)) {
			powerOnVM(details.getVmName(), details.getUuid());
		}
		return details;
	}

	// the appliance VM of the VM named: its controllers, NICs, CPUs and memory on its datastore, on the host given; its name
	@Override
	public String createApplianceVM(ESXNode esxNode, String vmName) throws Exception {
		// The source VM is found by name alone. Its configuration supplies memory, CPUs, guest id
		// and version, and its datastore comes from the .vmx path.
		VirtualMachineConfigInfo config = vmPropManager.getVMConfigInfo(vmName, null);
		if (config == null) {
			CustomException.throwCantFindVm();
		}
		VMcreate vmCreate = vmCreate();
		vmCreate.setEsxHost(esxNode.getEsxName());
		// The new VM's name is APPLIANCE_VM_PREFIX followed by the source VM's name.
		return vmCreate.createAppVMwareVM(vmPropManager, APPLIANCE_VM_PREFIX + vmName, config.getHardware().getMemoryMB(),
				config.getHardware().getNumCPU(), config.getGuestId(), config.getVersion(),
				vmPropManager.getDataStoreFromPath(config.getFiles().getVmPathName()), esxNode.getEsxName(), esxNode.getDataCenter(),
				null, null, null, false, 1).getVmName();
	}

	// an appliance VM with IDE, SATA, SCSI (and NVMe) controllers on the host's datastore with the most free space; its MoRef value
	@Override
	public String createApplianceStandAloneVM(ESXNode esxNode) throws Exception {
		// Fixed values: 2048 MB, 2 CPUs, guest id windows9Server64Guest and no version. The
		// datastore is the host's one with the most free space, per the browse helper.
		CAVMDetails details = vmCreate().createAppVMwareVM(vmPropManager, APPLIANCE_VM_PREFIX + esxNode.getEsxName(), 2048, 2,
				"windows9Server64Guest", null, getESXMaxFreeDataStore(esxNode), esxNode.getEsxName(), esxNode.getDataCenter(), null,
				null, null, false, 2);
		// The MoRef value is found by looking the new VM up again by name and UUID.
		return getVMMor(details.getVmName(), details.getUuid()).getValue();
	}

	@Override
	public boolean deleteApplianceVM(ESXNode esxNode, String vmName) throws Exception {
		// Searched by name only under the node's datacenter. An unknown datacenter goes through
		// throwCantFindDc, while an unknown VM gives false.
		ManagedObjectReference vmMor = vmPropManager.getDecendentMoRef(getDcMor(esxNode.getDataCenter()), "VirtualMachine", vmName);
		if (vmMor == null) {
			log.error("Appliance VM " + vmName + " not found.");
			return false;
		}
		return vmPropManager.getTaskInfo(vmPropManager.getServiceInstance().destroyTask(vmMor));
	}

	@Override
	public void setVMDiskInfo(List<Disk_Info> diskInfo) throws Exception {
		// Kept by reference; the next serialized-configuration createVMwareVM copies it before
		// handing it to VMcreate.
		createVMConfigInfo.setVmDiskInfoList(diskInfo);
	}

	// (CPUs, cores per socket, memory MB) as V2P_Export passes them
	@Override
	public void setVMCpuMemory(int numCPU, int numCoresPerSocket, long memoryMB) {
		createVMConfigInfo.setNumCPU(numCPU);
		createVMConfigInfo.setNumCoresPerSocket(numCoresPerSocket);
		createVMConfigInfo.setMemoryMB(memoryMB);
	}

	// ---- events and monitoring

	// (vm name, vm uuid, message) as V2P_Export passes them; without a VM the event goes to the root folder
	@Override
	public void logUserEvent(String vmName, String vmUUID, String evntMessage) throws Exception {
		// Only when both name and UUID are null does the event go to the root folder. With either
		// one given, the VM lookup in getVMMor must succeed.
		ManagedObjectReference entity = (vmName == null && vmUUID == null) ? vmPropManager.getRootFolder() : getVMMor(vmName, vmUUID);
		eventMgr().LogUserEvent(entity, evntMessage);
	}

	private EventManager eventMgr() throws Exception {
		// A new EventManager per call, initialised with the current connection.
		EventManager eventManager = new EventManager();
		eventManager.EventManagerInit(vmPropManager);
		return eventManager;
	}

	@Override
	public void logVCMStarted(String vmName, String vmUUID) throws Exception {
		eventMgr().LogVCMStarted(getVMMor(vmName, vmUUID), vmName);
	}

	@Override
	public void logVCMFailed(String vmName, String vmUUID) throws Exception {
		eventMgr().LogVCMFailed(getVMMor(vmName, vmUUID), vmName);
	}

	@Override
	public void logVCMCancelled(String vmName, String vmUUID) throws Exception {
		eventMgr().LogVCMCancelled(getVMMor(vmName, vmUUID), vmName);
	}

	@Override
	public void logVCMCompleted(String vmName, String vmUUID) throws Exception {
		eventMgr().LogVCMCompleted(getVMMor(vmName, vmUUID), vmName);
	}

	// watches VM events in a thread of its own; names go to pOffqueue / pOnqueue until stopVMMonitorThread
	@Override
	public void monitorVMHealth() throws Exception {
		// Each call stores a new monitor in the field, so stopVMMonitorThread reaches only the
		// latest one.
		vmEventsMonitor = new VMEventsMonitor();
		vmEventsMonitor.VMEventsMonitorInit(vmPropManager);
		// The local final copy keeps the thread's monitor even after stopVMMonitorThread clears
		// the field.
		final VMEventsMonitor monitor = vmEventsMonitor;
		Thread monitorThread = new Thread(new Runnable() {
			@Override
			public void run() {
				monitor.monitorVMHB();
			}
		}, "VMEventsMonitor-" + serverName);
		// A daemon thread does not by itself keep the JVM running.
		monitorThread.setDaemon(true);
		monitorThread.start();
	}

	@Override
	public void stopVMMonitorThread() {
		if (vmEventsMonitor != null) {
			// This method asks the monitor to stop and does not wait for its thread.
			vmEventsMonitor.terminateMonitoring();
			vmEventsMonitor = null;
		}
	}

	// ---- licences

	@Override
	public int CheckESXLicense(ESXNode node) throws Exception {
		// A new LicenseManager per call; the int is whatever initialize returns for the node.
		LicenseManager licenseManager = new LicenseManager();
		licenseManager.LicenseManagerInit(vmPropManager);
		return licenseManager.initialize(node);
	}

	@Override
	public int CheckESXLicenseforESX() throws Exception {
		// Same as CheckESXLicense, but asks the helper's ESX variant, which takes no node.
		LicenseManager licenseManager = new LicenseManager();
		licenseManager.LicenseManagerInit(vmPropManager);
		return licenseManager.initialize_esx();
	}

	// the names of the licences assigned to the host (on a standalone ESX, of its licences), as isVMwareEssentialLicense reads them
	@SuppressWarnings("unchecked")
	@Override
	public String[] getESXLicenseType(String targetESX) throws Exception {
		List<String> result = new ArrayList<String>();
		ManagedObjectReference licMgr = vmPropManager._serviceContent.getLicenseManager();
		// On a vCenter, every licence assignment is listed, and those whose entity display name
		// equals targetESX exactly are kept. Otherwise, every licence of the server's licence
		// manager is taken, without looking at targetESX.
		if (vmPropManager.getVmwareServerType() == VMwareServerType.virtualCenter) {
			ManagedObjectReference assignmentMgr = vmPropManager.getMoRefProp(licMgr, "licenseAssignmentManager");
			for (LicenseAssignmentManagerLicenseAssignment assigned : vmPropManager._service.queryAssignedLicenses(assignmentMgr, null)) {
				if (targetESX.equals(assigned.getEntityDisplayName())) {
					result.add(assigned.getAssignedLicense().getName());
				}
			}
		} else {
			for (LicenseManagerLicenseInfo license : (List<LicenseManagerLicenseInfo>) vmPropManager.getDynamicProperty(licMgr, "licenses")) {
				result.add(license.getName());
			}
		}
		// An empty array, never null, when nothing matched.
		return result.toArray(new String[0]);
	}

	// the CPU sockets and essentials licence of each VM's host (hostName), once a host, as the browse code fills VM_Info
	@Override
	public void getVMInfoForSpecifyLicense(List<VMInfoForSpecifyHypervisor> listOfVmInfo) throws Exception {
		Vim25BrowseManager browse = browseMgr();
		HashMap<String, Integer> cpuMap = new HashMap<String, Integer>();
		HashMap<String, Boolean> licenseMap = new HashMap<String, Boolean>();
		for (VMInfoForSpecifyHypervisor info : listOfVmInfo) {
			String host = info.getHostName();
			// Each distinct host name costs two server queries once, and later VMs of the same
			// host reuse them: hosts h1, h1, h2 make four queries, not six.
			if (!cpuMap.containsKey(host)) {
				cpuMap.put(host, browse.getCPUSockets(host));
				licenseMap.put(host, browse.isVMwareEssentialLicense(host));
			}
			info.getVmInfo().setCpuSocketCount(cpuMap.get(host));
			info.getVmInfo().setEssentialLicense(licenseMap.get(host));
		}
	}

	// ---- datastores and host storage

	@Override
	public ArrayList<String> getESXHostDataStoreList(ESXNode esxManager) throws Exception {
		return browseMgr().getESXHostDataStoreList(esxManager);
	}

	@Override
	public ArrayList<ESXDatastore> getESXHostDataStoreListWithDetail(ESXNode esxManager) throws Exception {
		return browseMgr().getESXHostDataStoreListWithDetail(esxManager);
	}

	@Override
	public int getDataStoreBlockSize(ESXNode esxManager, String dataStoreName) throws Exception {
		return browseMgr().getDataStoreBlockSize(esxManager, dataStoreName);
	}

	@Override
	public int getDataStoreVMFSVersion(ESXNode esxManager, String dataStoreName) throws Exception {
		return browseMgr().getDataStoreVMFSVersion(esxManager, dataStoreName);
	}

	@Override
	public DatastoreConfig getDataStoreDetails(ESXNode esxNode, String dataStoreName) throws Exception {
		return browseMgr().getDataStoreDetails(esxNode, dataStoreName);
	}

	@Override
	public String getESXMaxFreeDataStore(ESXNode esxNode) throws Exception {
		return browseMgr().getESXMaxFreeDataStore(esxNode);
	}

	@Override
	public List<String> getESXHostsByDatastoreMoRef(String datastoreMoRef) throws Exception {
		// The host property lists the datastore's mounts; each mount's key is a host reference,
		// whose name is read.
		List<DatastoreHostMount> mounts = (List<DatastoreHostMount>) vmPropManager.getDynamicProperty(toMor("Datastore", datastoreMoRef), "host");
		if (mounts == null) {
			log.error("Datastore " + datastoreMoRef + " not found");
			return null;
		}
		List<String> hosts = new ArrayList<String>();
		for (DatastoreHostMount mount : mounts) {
			hosts.add(vmPropManager.getProp(mount.getKey(), "name"));
		}
		return hosts;
	}

	@Override
	public ArrayList<VMMRHostFileSystemMountInfo> getHostFileSystemMountInfo(ESXNode hostName, String guestVMName) throws Exception {
		return browseMgr().getHostFileSystemMountInfo(hostName, guestVMName);
	}

	@Override
	public Map<String, List<VMwareStorage>> getHostStorageMap() throws Exception {
		return browseMgr().getHostStorageMap();
	}

	// datastores of the whole cluster (or standalone host)
	@Override
	public VMwareStorage[] getVMwareStorages(ESXNode esxManager, String[] commaSeparatedDatastoresFilter) throws Exception {
		return browseMgr().getVMwareStorages(esxManager, commaSeparatedDatastoresFilter, false);
	}

	// datastores of the one host named by the node (EsxMoID)
	@Override
	public VMwareStorage[] getVMwareEsxStorages(ESXNode esxManager, String[] commaSeparatedDatastoresFilter) throws Exception {
		return browseMgr().getVMwareStorages(esxManager, commaSeparatedDatastoresFilter, true);
	}

	@Override
	public VMwareStorage[] getVMwareStoragesPerVM(ESXNode esxManager, String vmName, String uuid) throws Exception {
		return browseMgr().getVMwareStoragesPerVM(esxManager, uuid, vmName);
	}

	@Override
	public List<ExternalDiskStorageVendors> GetExternalDiskDriveVendors(ArrayList<ESXNode> esxNodeList) throws Exception {
		List<ExternalDiskStorageVendors> vendors = new ArrayList<ExternalDiskStorageVendors>();
		List<String> diskNames = new ArrayList<String>();
		for (ESXNode esxNode : esxNodeList) {
			ManagedObjectReference hostMor = getHostMor(esxNode.getEsxName());
			// Hosts not found by name are skipped.
			if (hostMor == null) {
				continue;
			}
			List<ScsiLun> luns = (List<ScsiLun>) vmPropManager.getDynamicProperty(hostMor, "config.storageDevice.scsiLun");
			for (ScsiLun lun : luns) {
				// disks of the host's own controllers are not external; a LUN shared by several hosts is listed once
				if (lun instanceof HostScsiDisk && !Boolean.TRUE.equals(((HostScsiDisk) lun).isLocalDisk())
						&& !diskNames.contains(lun.getCanonicalName())) {
					// diskNames spans all hosts, so the first host listing a LUN supplies its
					// vendor. isLocalDisk null is treated as not local.
					diskNames.add(lun.getCanonicalName());
					ExternalDiskStorageVendors vendor = new ExternalDiskStorageVendors();
					vendor.setDiskName(lun.getCanonicalName());
					vendor.setDiskVendorName(lun.getVendor());
					vendors.add(vendor);
				}
			}
		}
		return vendors;
	}

	@Override
	public String createNasDatastore(final ESXNode esxManager, final NasDatastore nasDatastore) throws Exception {
		// createNfsDataStore is called for any NasDatastore given.
		return browseMgr().createNfsDataStore(esxManager, nasDatastore);
	}

	@Override
	public boolean removeDatastore(final ESXNode esxManager, final String datastoreName) throws Exception {
		return browseMgr().removeDatastore(esxManager, datastoreName);
	}

	@Override
	public void refreshDatastore(ESXNode esxManager, String datastorename) throws Exception {
		browseMgr().refreshDatastore(esxManager, datastorename);
	}

	@Override
	public boolean UnmountDatastore(ESXNode esxNode, String dataStoreName) throws Exception {
		return browseMgr().UnmountDatastore(esxNode, dataStoreName);
	}

	@Override
	public String addCloneDatastore(ESXNode esxNode, String dataStoreGUID) throws Exception {
		return browseMgr().addCloneDataStore(esxNode, dataStoreGUID);
	}

	// all hosts of the node's datacenter, or the node's host only
	@Override
	public void rescanAllHBA(ESXNode esxNode, Boolean allNodes) throws Exception {
		// allNodes is unboxed, so a null Boolean throws NullPointerException.
		if (allNodes) {
			browseMgr().rescanHBAForAllESX(esxNode);
		} else {
			browseMgr().rescanAllHBA(esxNode);
		}
	}

	@Override
	public VMNetworkConfigInfo createHostNetwork(String hostName, String networkName) throws Exception {
		ManagedObjectReference hostMor = getHostMor(hostName);
		if (hostMor == null) {
			return null;
		}
		// the new port group goes on the standard switch of the host's first port group
		List<HostPortGroup> portGroups = (List<HostPortGroup>) vmPropManager.getDynamicProperty(hostMor, "config.network.portgroup");
		HostPortGroupSpec spec = new HostPortGroupSpec();
		spec.setName(networkName);
		// get(0) needs at least one port group on the host. The new group takes VLAN 0 and an
		// empty HostNetworkPolicy.
		spec.setVswitchName(portGroups.get(0).getSpec().getVswitchName());
		spec.setVlanId(0);
		spec.setPolicy(new HostNetworkPolicy());
		// The port group is added through the host's network system, read from
		// configManager.networkSystem.
		vmPropManager.getServiceInstance().addPortGroup(vmPropManager.getMoRefProp(hostMor, "configManager.networkSystem"), spec);
		log.debug("Port group " + networkName + " added to " + spec.getVswitchName() + " of " + hostName);
		VMNetworkConfigInfo networkInfo = new VMNetworkConfigInfo();
		// Only the device name is set on the returned info, equal to the new port group's name.
		networkInfo.setDeviceName(networkName);
		return networkInfo;
	}

	@Override
	public boolean removeHostNetwork(String hostName, String networkName) throws Exception {
		ManagedObjectReference hostMor = getHostMor(hostName);
		if (hostMor == null) {
			return false;
		}
		List<HostPortGroup> portGroups = (List<HostPortGroup>) vmPropManager.getDynamicProperty(hostMor, "config.network.portgroup");
		for (HostPortGroup portGroup : portGroups) {
			// The first port group with exactly that name, compared case-sensitively, is removed
			// and true returned at once.
			if (portGroup.getSpec().getName().equals(networkName)) {
				vmPropManager.getServiceInstance().removePortGroup(vmPropManager.getMoRefProp(hostMor, "configManager.networkSystem"),
						networkName);
				return true;
			}
		}
		log.error("Port group " + networkName + " not found on " + hostName);
		return false;
	}

	// ---- storage policies

	@Override
	public List<VMwareStoragePolicy> getVMwareStoragePolicies(ESXNode esxNode) throws Exception {
		// Policies come from the profile-based management connection that the property manager
		// gives, not from the vim25 service.
		return new VMwareStoragePolicyManager(vmPropManager.getPbmConnection()).getStoragePolicies();
	}

	@Override
	public VMStoragePolicySettings getVMStoragePolicySettings(String vmMoref) throws Exception {
		ManagedObjectReference vmMor = toMor("VirtualMachine", vmMoref);
		VMwareStoragePolicyManager policyMgr = new VMwareStoragePolicyManager(vmPropManager.getPbmConnection());
		// the manager hands the settings out through its settings file (save, then load) in a folder of our own
		File dir = Files.createTempDirectory("spbm").toFile();
		try {
			// The path ends with the separator, so the manager's file lands inside the temporary
			// folder.
			String path = dir.getPath() + File.separator;
			policyMgr.saveVMStoragePolicySettings(path, vmMor, vmPropManager.getVMConfigInfo(vmMor));
			return policyMgr.loadVMStoragePolicySettings(path);
		} finally {
			// Runs whether loading succeeds or throws, removing the folder's files and then the
			// folder.
			for (File file : dir.listFiles()) {
				file.delete();
			}
			dir.delete();
		}
	}

	// the VM and disk policies (disks in the order of the new VM's disk list) that the next createVMwareVM applies
	@Override
	public int setVMStoragePolicySettings(VMwareStoragePolicy vmSp, ArrayList<VMwareStoragePolicy> vmSpList) throws Exception {
		VMStoragePolicySettings settings = new VMStoragePolicySettings();
		settings.setVmStoragePolicy(vmSp);
		if (vmSpList != null) {
			for (VMwareStoragePolicy diskSp : vmSpList) {
				// Each disk policy is added with a null key, so disks are matched only by order. A
				// null vmSpList leaves just the VM policy set.
				settings.addDiskStoragePolicy(null, diskSp);
			}
		}
		// Replaces any earlier settings in createVMConfigInfo; the method always returns 0.
		createVMConfigInfo.setVmStoragePolicySettings(settings);
		return 0;
	}

	// ---- guest operations

	// opens the VM for guest operations, logs in to its guest, then acts: 0 on success, else the code of the step that failed
	private int inGuest(String vmName, String userName, String password, IntUnaryOperator operation) {
		// openVM's session number is shared by loginVM and the operation. The operation runs only
		// when loginVM returns 0; otherwise loginVM's code is returned and nothing is done in the
		// guest.
		int iVMSess = vmPropManager.openVM(vmName);
		int rc = vmPropManager.loginVM(vmName, null, iVMSess, userName, password, false);
		return rc == 0 ? operation.applyAsInt(iVMSess) : rc;
	}

	@Override
	public int createDirectoryInGuest(String esxName, String vmName, String userName, String password, String filePath) throws Exception {
		// The VM is found by name only; the result is the guest call's own code.
		return inGuest(vmName, userName, password, iVMSess -> vmPropManager.createDirectoryInGuest(iVMSess, filePath));
	}

	@Override
	public int deleteDirectoryInGuest(String esxName, String vmName, String userName, String password, String filePath) throws Exception {
		// As for creation, a failed login returns its code before any delete is tried.
		return inGuest(vmName, userName, password, iVMSess -> vmPropManager.deleteDirectoryInGuest(iVMSess, filePath));
	}
}
