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
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.SessionManagerHttpServiceRequestSpec;
import com.vmware.vim25.VirtualAHCIController;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualSCSISharing;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	private VMwarePropertyManager vmPropManager = null;

	private String serverName = null;

	private VMEventsMonitor vmEventsMonitor = null;

	/**
	 * Connects to the server and keeps the connection alive.
	 * @return 0 on success
	 */
	public int init(String esxVCServer, String userName, String password, String protocol, boolean ignoreCert, long viPort) throws Exception {
		serverName = esxVCServer;
		String urlString = VMwareHostConnection.getURL(protocol, esxVCServer, viPort);
		log.debug("Connecting to " + urlString + " as " + userName);
		// a wrong password raises InvalidLoginException, an unreachable server its own exception: V2P_Export tells them apart
		vmPropManager = VMwarePropertyManager.GetVMwarePropertyManager(urlString, userName, password, ignoreCert);
		KeepAliveHelper.keepAlive(vmPropManager);
		return 0;
	}

	public int init2(String esxVCServer, String userName, String password, String protocol, boolean ignoreCert, long viPort) throws Exception {
		return init(esxVCServer, userName, password, protocol, ignoreCert, viPort);
	}

	@Override
	public void close() throws Exception {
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

	private Vim25BrowseManager browseMgr() {
		return Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
	}

	private SnapshotManager snapshotMgr() throws Exception {
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		return snapManager;
	}

	private ReconfigVM reconfigVM() throws Exception {
		ReconfigVM reconfig = new ReconfigVM();
		reconfig.VMreconfigInit(vmPropManager);
		return reconfig;
	}

	private ManagedObjectReference getVMMor(String vmName, String vmUUID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		if (vmMor == null) {
			log.error("Unable to find VM with name " + vmName + " and UUID " + vmUUID);
			CustomException.throwCantFindVm();
		}
		return vmMor;
	}

	// the datacenter whose MoRef value or name is dcName
	private ManagedObjectReference getDcMor(String dcName) throws Exception {
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if (dcMors != null) {
			for (ManagedObjectReference dcMor : dcMors) {
				if (dcMor.getValue().equals(dcName) || dcName.equals(vmPropManager.getProp(dcMor, "name"))) {
					return dcMor;
				}
			}
		}
		log.error("Datacenter " + dcName + " not found.");
		CustomException.throwCantFindDc();
		return null;
	}

	private ManagedObjectReference getHostMor(String esxName, String dcName) throws Exception {
		return vmPropManager.getHost(vmPropManager.getHostFolder(getDcMor(dcName)), esxName);
	}

	private static ManagedObjectReference toMor(String type, String value) {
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
		return acquireGenericServiceTicket(vmPropManager._urlString).getSslThumbprint();
	}

	@Override
	public String getVmwareGenericServiceTicket(String shell) throws Exception {
		return acquireGenericServiceTicket(shell).getId();
	}

	private com.vmware.vim25.SessionManagerGenericServiceTicket acquireGenericServiceTicket(String url) throws Exception {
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
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public int enumerateStandardNetworkInfo(String targetEsx, ArrayList<StandardNetworkInfo> stdNtwrkInfList) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public int enumeratevDSSwitchInfo(String targetEsx, ArrayList<vDSSwitchInfo> vDSSwitches) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public int enumeratevDSPortGroupInfo(String targetEsx, ArrayList<vDSPortGroupInfo> vDSPortGroups) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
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
		return vmPropManager.isNVMESupported(toMor("HostSystem", moRef));
	}

	@Override
	public boolean isESXHostSupportSATA(String esxHost, String moRef) throws Exception {
		return vmPropManager.isSATASupported(toMor("HostSystem", moRef));
	}

	@Override
	public boolean isESXHostSupportUEFI(ESXNode esxManager) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// esxHost and its datacenter, as V2P_Export passes them
	@Override
	public long getESXVFlashResource(String esxHost, String esxDC) throws Exception {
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
		return browseMgr().BrowseVMs(esxManager, true, true);
	}

	@Override
	public ArrayList<VM_Info> getnonVCMVMNames(ESXNode esxManager) throws Exception {
		return browseMgr().getnonVCMVMNames(esxManager);
	}

	@SuppressWarnings("deprecation")
	@Override
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers) throws Exception {
		return browseMgr().getVmwareTreeRootEntity(rootEntity, bIncludeHyperVServers, new HashMap<String, Integer>(), new HashMap<String, Boolean>());
	}

	@Override
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers, long timeoutSeconds) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntityWithStatus(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers, long timeoutInSeconds) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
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
				if (vmName.equals(vm.getVMName())) {
					return vm;
				}
			}
		}
		log.error("VM " + vmName + " not found in datacenter " + dcName);
		return null;
	}

	@Override
	public VM_Info getVMInfoWithOriginal(String targetEsx, String guestVMName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public boolean getVMByIP(ArrayList<String> ipAddr, String esxHost, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public VM_Info getVMInfoByIP(ArrayList<String> ipAddr, String esxHost, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// the first VM whose guest NICs hold one of the addresses
	@SuppressWarnings("unchecked")
	@Override
	public VM_Info getVMInfoByIP_Ex(ArrayList<String> ipAddresses) throws Exception {
		ArrayList<ManagedObjectReference> vmMors = vmPropManager.getDecendentMoRefs(null, "VirtualMachine");
		if (vmMors != null) {
			for (ManagedObjectReference vmMor : vmMors) {
				List<GuestNicInfo> nics = (List<GuestNicInfo>) vmPropManager.getDynamicProperty(vmMor, "guest.net");
				if (nics != null) {
					for (GuestNicInfo nic : nics) {
						if (!Collections.disjoint(nic.getIpAddress(), ipAddresses)) {
							return vmPropManager.getVMInfo(vmMor);
						}
					}
				}
			}
		}
		log.error("No VM found with IP addresses " + ipAddresses);
		return null;
	}

	@Override
	public String getVMNameFromInstUUID(String instanceUuid) throws Exception {
		return (String) vmPropManager.getDynamicProperty(getVMMor("", instanceUuid), "name");
	}

	@Override
	public String getVMMorefID(String vmName, String vmUUID) throws Exception {
		return getVMMor(vmName, vmUUID).getValue();
	}

	@Override
	public boolean isVMExistWithUuid(String targetEsx, String vmUUID) throws Exception {
		return vmPropManager.findVMInstUuid_vmname(vmUUID, "") != null;
	}

	@Override
	public Object findVMInstObjectByUuidAndvmname(String uuid, String vmname) throws Exception {
		return vmPropManager.findVMInstUuid_vmname(uuid, vmname);
	}

	// 1 if a VM of that name exists, else 0
	@Override
	public int isVMnameUsed(String vmName) throws Exception {
		ArrayList<ManagedObjectReference> vmMors = vmPropManager.getDecendentMoRefs(null, "VirtualMachine");
		if (vmMors != null) {
			for (ManagedObjectReference vmMor : vmMors) {
				if (vmName.equals(vmPropManager.getDynamicProperty(vmMor, "name"))) {
					return 1;
				}
			}
		}
		return 0;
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
		return getVMPowerstateByMoref(vmName, getVMMor(vmName, vmUUID));
	}

	@Override
	public powerState getVMPowerstateByMoref(String vmName, Object vmMor) throws Exception {
		VirtualMachinePowerState state = (VirtualMachinePowerState) vmPropManager.getDynamicProperty((ManagedObjectReference) vmMor, "runtime.powerState");
		return powerState.valueOf(state.value());
	}

	@Override
	public List<String> getVMQueuedTasks(String targetEsx, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public List<Disk_Info> getVMDiskInfo(String vmName) throws Exception {
		return VMwarePropertyManager.getVMDiskInfo(vmPropManager.getVMConfigInfo(vmName, null));
	}

	@Override
	public ArrayList<Disk_Info> getCurrentDiskInfo(String vmName, String vmUUID) throws Exception {
		return new ArrayList<Disk_Info>(VMwarePropertyManager.getVMDiskInfo(vmPropManager.getVMConfigInfo(getVMMor(vmName, vmUUID))));
	}

	@Override
	public ArrayList<String> getCurrentDiskUrls(String vmName, String vmUUID) throws Exception {
		return vmPropManager.getVMDiskUrls(getVMMor(vmName, vmUUID));
	}

	@Override
	public ArrayList<Disk_Info> getDiskInfoForEdge(String esxName, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public ArrayList<Disk_Info> getDiskInfoForEdge_Ex(String esxName, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public ArrayList<AdrDisk_Info> getADRDiskInfo(String vmName, String vmUUID, String snapshotURL) throws Exception {
		return snapshotMgr().getSnapshotADRDisksInfo(vmName, vmUUID, snapshotURL);
	}

	@Override
	public boolean CheckifVMHasSharedSCSI(String vmName, String vmUUID) throws Exception {
		for (VirtualDevice device : vmPropManager.getVMConfigInfo(getVMMor(vmName, vmUUID)).getHardware().getDevice()) {
			if (device instanceof VirtualSCSIController && ((VirtualSCSIController) device).getSharedBus() != VirtualSCSISharing.NO_SHARING) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean CheckifVMHasIDEDisks(String vmName, String vmUUID) throws Exception {
		return hasDiskOnController(vmName, vmUUID, VirtualIDEController.class);
	}

	@Override
	public boolean CheckifVMHasSATADisks(String vmName, String vmUUID) throws Exception {
		return hasDiskOnController(vmName, vmUUID, VirtualAHCIController.class);
	}

	private boolean hasDiskOnController(String vmName, String vmUUID, Class<? extends VirtualController> controllerClass) throws Exception {
		List<VirtualDevice> devices = vmPropManager.getVMConfigInfo(getVMMor(vmName, vmUUID)).getHardware().getDevice();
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

	@Override
	public boolean CheckifVMHasSCSISlots(String esxName, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public boolean hasSufficientPermission() throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public boolean hasSufficientPermissionEx(List<String> privileges) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// guest credentials checked by logging in to the VM's guest: 0 when they are valid
	@Override
	public int validateVMCredential(String esxName, String vmName, String userName, String password) throws Exception {
		return vmPropManager.loginVM(vmName, null, vmPropManager.openVM(vmName), userName, password, false);
	}

	// ---- VM power and lifecycle

	@Override
	public boolean powerOnVM(String vmName, String vmUUID) throws Exception {
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().powerOnVMTask(getVMMor(vmName, vmUUID), null);
		return vmPropManager.getTaskInfo(taskMor);
	}

	@Override
	public void powerOffVM(String vmName, String vmUUID) throws Exception {
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().powerOffVMTask(getVMMor(vmName, vmUUID));
		if (!vmPropManager.getTaskInfo(taskMor)) {
			log.error("Failed to power off VM " + vmName);
			throw new Exception(vmPropManager.getTaskError(taskMor, false, ""));
		}
	}

	@Override
	public void powerOffVM(String targetEsx, String vmName, boolean fromFRAgent) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public void rebootVM(String vmName, String vmUUID) throws Exception {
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
		return reconfigVM().markAsTemplate(getVMMor("", vmInstanceUuid));
	}

	// arguments as V2P_Export passes them: (vm instance uuid, resource pool MoRef value, datacenter, host name)
	@Override
	public boolean markAsVirtualMachine(String vmInstanceUuid, String resourcePoolMoid, String dataCenterMoid, String esxHostName) throws Exception {
		return reconfigVM().markAsVirtualMachine(getVMMor("", vmInstanceUuid), toMor("ResourcePool", resourcePoolMoid),
				getHostMor(esxHostName, dataCenterMoid));
	}

	@Override
	public boolean consolidateVMDisks(String vmInstanceUuid) throws Exception {
		return reconfigVM().consolidateVMSnapshot(vmInstanceUuid);
	}

	@Override
	public void mountVMwareToolsImage(String vmName, String vmUUID) throws Exception {
		vmPropManager.getServiceInstance().mountToolsInstaller(getVMMor(vmName, vmUUID));
	}

	@Override
	public boolean moveVMIntoResourcePool(String esxHost, String resourcePoolName, String vmName, String hardwareVersion) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public boolean updateResourcePool(String eszName, String oldResPoolName, String clusterName, String newResPoolName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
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
		return new VMcreate().listVMSnapshots(vmPropManager, vmName, vmUUID);
	}

	@Override
	public Map<String, String> listVMSnapShotsByMoref(String vmName, Object vmMor) throws Exception {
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
	public String getCurrentSnapshotforVCM(String targetEsx, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public String getParentSnapshot(String vmName, String vmUUID, String snapshotName) throws Exception {
		return new VMcreate().getParentSnapshot(vmPropManager, vmName, vmUUID, snapshotName);
	}

	@Override
	public String getSnpashotDescription(String vmName, String vmUUID, String snapshotURL) throws Exception {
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
	public int checkForHWSnaphostSupport(String targetEsx, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// V2P_Export passes (esx host, proxy VM IPs, disk URLs hot-added to the proxy, protected VM instance uuid):
	// the disks are detached from the proxy VM (files kept), then the protected VM's disks are consolidated
	@Override
	public boolean cleanupHotAddedDisksAndConsolidateSnapshot(String esxHost, List<String> proxyVMIPList, List<String> proxyHotAddedDiskURLs,
			String protectedVMInstanceUUID) throws Exception {
		VM_Info proxyVM = getVMInfoByIP_Ex(new ArrayList<String>(proxyVMIPList));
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

	@Override
	public List<String> removeAllVirtualNics(String targetEsx, String vmName, String vmMor) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// ---- changed block tracking

	@Override
	public int CheckAndEnableCBT(String targetEsx, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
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
		return cbManager.getUsedDiskBlocks(vmUUID, vmName, snapshotId, diskChangeId, diskDeviceKey);
	}

	@Override
	public long getUsedBlocksForDiskL(String vmName, String vmUUID, String snapshotId, String diskURL,
			Integer diskDeviceKey, Integer chunkSize, Integer sectorSize) throws Exception {
		ChangeBlockManager cbManager = new ChangeBlockManager();
		cbManager.ChangBlockManagerInit(vmPropManager, null, chunkSize, sectorSize, false);
		return cbManager.getUsedDiskBlocksL(vmUUID, vmName, snapshotId, diskURL, diskDeviceKey);
	}

	@Override
	public void delCTKFileForVM(ESXNode esxManager, String vmUUID, String vmName) throws Exception {
		browseMgr().delCTKFileForVM(esxManager, vmUUID, vmName);
	}

	// ---- VM files

	@Override
	public boolean getVMManifestFile(String targetEsx, String vmName, String fileAccessHost, String destinationManifestFilePath) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public String getVMNVRAMFile(String targetEsx, String vmName, String destinationFilePath) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public boolean setVMNVRAMFile(String targetEsx, String vmName, String nvramFilePath) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// files in the VM's folder: (vm name, vm uuid, file name[, local file]) as V2P_Export passes them

	private FileManager fileMgr() {
		FileManager fileManager = new FileManager();
		fileManager.FileManagerInit(vmPropManager);
		return fileManager;
	}

	@Override
	public boolean putVMConfig(String vmName, String vmUUID, String fileName, String localPath) throws Exception {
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
			ins.transferTo(out);
		} finally {
			out.close();
		}
		int code = conn.getResponseCode();
		conn.disconnect();
		if (code / 100 != 2) {
			log.error("Failed to put " + fileName + " of VM " + vmName + ": HTTP " + code);
			return false;
		}
		return true;
	}

	@Override
	public boolean getVMConfig(String vmName, String vmUUID, String fileName, String localPath) throws Exception {
		InputStream ins = getVMConfig(vmName, vmUUID, fileName);
		try {
			Files.copy(ins, Paths.get(localPath), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			ins.close();
		}
		return true;
	}

	@Override
	public InputStream getVMConfig(String vmName, String vmUUID, String fileName) throws Exception {
		FileManager fileManager = fileMgr();
		return fileManager.getHTTPConnectionForGet(fileManager.getHTTPURL(vmName, vmUUID, fileName)).getInputStream();
	}

	@Override
	public InputStream getVMConfigByMoref(String vmName, Object vmMor, String fileName) throws Exception {
		return getVMConfig(vmName, (String) vmPropManager.getDynamicProperty((ManagedObjectReference) vmMor, "config.instanceUuid"), fileName);
	}

	@Override
	public boolean deleteVMConfig(String vmName, String vmUUID, String fileName) throws Exception {
		String vmxPath = (String) vmPropManager.getDynamicProperty(getVMMor(vmName, vmUUID), "config.files.vmPathName");
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().deleteDatastoreFileTask(vmPropManager.getFileManager(),
				vmxPath.substring(0, vmxPath.lastIndexOf('/') + 1) + fileName, null);
		return vmPropManager.getTaskInfo(taskMor);
	}

	@Override
	public boolean getSnapshotConfigInfo(String targetEsx, String vmName, String snapshotName, String snapshotConfigXMLFullPath) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public VMConfigInfo getVMConfigInfoFromSession(String guestVMName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public String getSourceVMVersionFromSession(String guestVMName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public String getGuestOSIdFromSerializedFile(String filePat) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public boolean getGuestOSIsUefiFromSerializedFile(String filePat) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public int getVMNetworkConfigInfo(String targetEsx, ArrayList<VMNetworkConfigInfo> vmNtwrkConfigInf) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public int setVMNetworkConfigInfo(ArrayList<VMNetworkConfigInfo> vmNtwrkConfigInf) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public long getVMVFlashReadCache(String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// ---- VM creation

	@Override
	public CAVMDetails createVMwareVM(final String vmName, final long memoryMB, final int numCpus, final String guestOsId,
			final String fileOperationsVmDatastoreName, final String fileOperationsVmDirectoryName, final String targetEsx,
			final String resPoolName, ArrayList<CAVirtualDisk> disks, ArrayList<CAVirtualNICCard> nics, String version,
			Boolean keepVMPowerState) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public VM_Info createVMwareVM(final String vmName, final String memoryMB, final String numCpus, final String guestOsId,
			final String dataStoreName, final String resPoolName, String[] disks, String[] nics, Boolean vmPowerState,
			String hardwareversion, Boolean bCBT, Boolean bEnableDiskUUID, Boolean bAddToInventory) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public CAVMDetails createVMwareVM(final String vmName, final long memoryMB, final int numCpus, final String guestOsId,
			final String dataStoreName, final String directoryName, final String resPoolName, final String hostName,
			ArrayList<CAVirtualDisk> disks, ArrayList<CAVirtualNICCard> nics, String version, Boolean powerOnAfterCreation,
			BootDevice bootDevice, final CAVirtualCDRom cdrom, int bootDelay) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public String createApplianceVM(ESXNode esxNode, String guestVersion) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public String createApplianceStandAloneVM(ESXNode esxNode) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public boolean deleteApplianceVM(ESXNode esxNode, String vmName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public void setVMDiskInfo(List<Disk_Info> diskInfo) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public void setVMCpuMemory(int vmCpu, int vmMvmHotAddedMemoryInMB, long vmTotalMemoryInMB) {
		throw new UnsupportedOperationException("not yet joined");
	}

	// ---- events and monitoring

	// (vm name, vm uuid, message) as V2P_Export passes them; without a VM the event goes to the root folder
	@Override
	public void logUserEvent(String vmName, String vmUUID, String evntMessage) throws Exception {
		ManagedObjectReference entity = (vmName == null && vmUUID == null) ? vmPropManager.getRootFolder() : getVMMor(vmName, vmUUID);
		eventMgr().LogUserEvent(entity, evntMessage);
	}

	private EventManager eventMgr() throws Exception {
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
		vmEventsMonitor = new VMEventsMonitor();
		vmEventsMonitor.VMEventsMonitorInit(vmPropManager);
		final VMEventsMonitor monitor = vmEventsMonitor;
		Thread monitorThread = new Thread(new Runnable() {
			@Override
			public void run() {
				monitor.monitorVMHB();
			}
		}, "VMEventsMonitor-" + serverName);
		monitorThread.setDaemon(true);
		monitorThread.start();
	}

	@Override
	public void stopVMMonitorThread() {
		if (vmEventsMonitor != null) {
			vmEventsMonitor.terminateMonitoring();
			vmEventsMonitor = null;
		}
	}

	// ---- licences

	@Override
	public int CheckESXLicense(ESXNode node) throws Exception {
		LicenseManager licenseManager = new LicenseManager();
		licenseManager.LicenseManagerInit(vmPropManager);
		return licenseManager.initialize(node);
	}

	@Override
	public int CheckESXLicenseforESX() throws Exception {
		LicenseManager licenseManager = new LicenseManager();
		licenseManager.LicenseManagerInit(vmPropManager);
		return licenseManager.initialize_esx();
	}

	@Override
	public String[] getESXLicenseType(String targetESX) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public void getVMInfoForSpecifyLicense(List<VMInfoForSpecifyHypervisor> listOfVmInfo) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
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
		throw new UnsupportedOperationException("not yet joined");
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
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public String createNasDatastore(final ESXNode esxManager, final NasDatastore nasDatastore) throws Exception {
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
		if (allNodes) {
			browseMgr().rescanHBAForAllESX(esxNode);
		} else {
			browseMgr().rescanAllHBA(esxNode);
		}
	}

	@Override
	public VMNetworkConfigInfo createHostNetwork(String hostName, String networkName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public boolean removeHostNetwork(String hostName, String networkName) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// ---- storage policies

	@Override
	public List<VMwareStoragePolicy> getVMwareStoragePolicies(ESXNode esxNode) throws Exception {
		return new VMwareStoragePolicyManager(vmPropManager.getPbmConnection()).getStoragePolicies();
	}

	@Override
	public VMStoragePolicySettings getVMStoragePolicySettings(String vmMoref) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	@Override
	public int setVMStoragePolicySettings(VMwareStoragePolicy vmSp, ArrayList<VMwareStoragePolicy> vmSpList) throws Exception {
		throw new UnsupportedOperationException("not yet joined");
	}

	// ---- guest operations: open the VM, log in to its guest, then act

	@Override
	public int createDirectoryInGuest(String esxName, String vmName, String userName, String password, String filePath) throws Exception {
		int iVMSess = vmPropManager.openVM(vmName);
		int rc = vmPropManager.loginVM(vmName, null, iVMSess, userName, password, false);
		if (rc == 0) {
			rc = vmPropManager.createDirectoryInGuest(iVMSess, filePath);
		}
		return rc;
	}

	@Override
	public int deleteDirectoryInGuest(String esxName, String vmName, String userName, String password, String filePath) throws Exception {
		int iVMSess = vmPropManager.openVM(vmName);
		int rc = vmPropManager.loginVM(vmName, null, iVMSess, userName, password, false);
		if (rc == 0) {
			rc = vmPropManager.deleteDirectoryInGuest(iVMSess, filePath);
		}
		return rc;
	}
}
