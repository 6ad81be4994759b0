package com.ca.arcflash.ha.vmwaremanager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.ca.arcflash.ha.vmwaremanagerIntf.ESXDatastore;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualE1000E;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualSriovEthernetCard;
import com.vmware.vim25.VirtualVmxnet2;
import com.vmware.vim25.VirtualVmxnet3;
import com.vmware.vim25.VmfsDatastoreInfo;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;
import com.vmware.vim25.ConfigTarget;
import com.vmware.vim25.DistributedVirtualPortgroupInfo;
import com.vmware.vim25.GuestOsDescriptor;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.VirtualMachineConfigOption;
import com.vmware.vim25.VirtualMachineNetworkInfo;
import com.vmware.vim25.ManagedByInfo;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineUsageOnDatastore;
import com.vmware.vim25.ArrayOfGuestNicInfo;
import com.vmware.vim25.ArrayOfOptionValue;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceDeviceBackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualMachineConnectionState;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.FileQueryFlags;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VmDiskFileInfo;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualMachineDefaultSetting;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import java.util.Map;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostFileSystemMountInfo;
import com.vmware.vim25.HostFileSystemVolume;
import com.vmware.vim25.HostFileSystemVolumeInfo;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostInternetScsiTargetTransport;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.HostNasVolume;
import com.vmware.vim25.HostPlugStoreTopologyPath;
import com.vmware.vim25.HostScsiDisk;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostScsiTopologyInterface;
import com.vmware.vim25.HostScsiTopologyTarget;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.HostVirtualNicManagerInfo;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.ScsiLunDurableName;
import com.vmware.vim25.VirtualNicManagerNetConfig;
import com.vmware.vim25.HostResignatureRescanResult;
import com.vmware.vim25.HostUnresolvedVmfsExtent;
import com.vmware.vim25.HostUnresolvedVmfsResignatureSpec;
import com.vmware.vim25.HostUnresolvedVmfsVolume;
import com.ca.arcflash.ha.vmwaremanagerIntf.NasDatastore;
import com.vmware.vim25.HostMountMode;
import com.vmware.vim25.HostNasVolumeSpec;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import com.ca.arcflash.ha.vmwaremanager.vapi.VMwareVapiTagManager;
import com.vmware.cis.tagging.CategoryModel;
import com.vmware.cis.tagging.TagModel;


/**
 * Browses a vSphere inventory through the VMwarePropertyManager given to init: datacenters, hosts,
 * clusters, datastores, networks and VMs, plus some datastore and host changes. Several methods
 * lock vmPropManager, so they run one at a time with each other and with any other code that locks
 * the same manager.
 */
public class Vim25BrowseManager implements VMwareBrowseManager {
	private VMwarePropertyManager vmPropManager = null;

	private String vmdataStore = null;

	private String vmFolder = null;

	/**
	 * Logs under FileManager's logger category.
	 */
	private static Logger log = Logger.getLogger(FileManager.class);

	public static final String UDP_IVM_NOTE = "UDP_IVM";

	public static final String UDP_ARVM_NOTE = "UDP_ARVM";

	/**
	 * Returns null when no property manager is given.
	 */
	public static Vim25BrowseManager getVim25BrowseMgrObj(VMwarePropertyManager vmPropManager) {
		if (vmPropManager == null) {
			return null;
		}
		Vim25BrowseManager vim25BrowseMgr = new Vim25BrowseManager();
		vim25BrowseMgr.init(vmPropManager);
		return vim25BrowseMgr;
	}

	public void init(VMwarePropertyManager vmPropMgr) {
		vmPropManager = vmPropMgr;
	}

	@Override
	public ArrayList<ESXNode> getESXNodeList() throws Exception {
		ArrayList<ESXNode> result = null;
		ManagedObjectReference rootFolder = vmPropManager.getRootFolder();
		ArrayList<ManagedObjectReference> dcmors = vmPropManager.getDecendentMoRefs(rootFolder, "Datacenter");
		if (dcmors == null) {
			log.error("DC more is null");
			return null;
		}

		if (dcmors.size() > 0) {
			result = new ArrayList<ESXNode>();
		}

		for (int dcIndex = 0; dcIndex < dcmors.size(); dcIndex++) {
			ArrayList<ESXNode> esxNode = null;
			esxNode = getESXNodeListPerDC(dcmors.get(dcIndex));
			if (esxNode != null) {
				result.addAll(esxNode);
			}
		}
		return result;
	}

	public ArrayList<ESXNodeDetailInfo> getESXNodeListFilterByClusterId(String dcName, String clusterRefId) throws Exception {
		ArrayList<ESXNodeDetailInfo> result = null;
		ManagedObjectReference rootFolder = vmPropManager.getRootFolder();
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(rootFolder, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		ManagedObjectReference dcmor = null;
		for (int i = 0; i < dcMors.size(); i++) {
			// Datacenters are matched on their MoRef value, not their display name;
			// ESXNode.getDataCenter holds that value.
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		result = getESXNodeListPerCluster(dcmor, clusterRefId);
		return result;
	}

	@Override
	public ArrayList<String> getESXHostDataStoreList(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}
		if((host.getDataCenter() == null) || host.getEsxName() == null){
			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		return getESXHostDataStoreList(hostmor);
	}

	public ArrayList<ESXDatastore> getESXHostDataStoreListWithDetail(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}
		if((host.getDataCenter() == null) || host.getEsxName() == null){
			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		return getESXHostDataStoreListWithDetail(hostmor);
	}

	public String getESXHostVersion(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}
		if((host.getDataCenter() == null) || host.getEsxName() == null){
			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
		return getESXHostVersion(hostmor);
	}

	public String getESXHostBuild(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}
		if((host.getDataCenter() == null) || host.getEsxName() == null){
			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
		return getESXHostBuild(hostmor);
	}

	@Override
	public int getDataStoreBlockSize(ESXNode host, String dataStoreName) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return 0;
		}
		if((host.getDataCenter() == null) || host.getEsxName() == null){
			log.error("data center or esxhost is null");
			return 0;
		}

		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return 0;
		}

		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
		//get the block size of the given datastore
		return getDataStoreBSize(hostmor, dataStoreName);
	}

	public int getDataStoreVMFSVersion(ESXNode host, String dataStoreName) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return 0;
		}
		if((host.getDataCenter() == null) || host.getEsxName() == null){
			log.error("data center or esxhost is null");
			return 0;
		}

		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return 0;
		}

		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
		//get the VMFS version of the given datastore
		return getDataStoreVMFS(hostmor, dataStoreName);
	}

	public ArrayList<String> getESXHostDataStoreList(ManagedObjectReference hostMor) throws Exception {
		if (hostMor == null) {
			return null;
		}

		ArrayList<String> result = null;

		List<ManagedObjectReference> datastores =
				(List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostMor, "datastore");

		// Returns null when the host has no datastores. Datastores whose name cannot be read are
		// skipped.
		if (datastores.size() != 0) {
			result = new ArrayList<String>();
		}

		for (int i = 0; i < datastores.size(); i++) {
			String dsName = (String) vmPropManager.getDynamicProperty(datastores.get(i), "name");
			if (dsName != null) {
				result.add(dsName);
			}
		}

		return result;
	}

	public ArrayList<ESXDatastore> getESXHostDataStoreListWithDetail(ManagedObjectReference hostMor) throws Exception {
		if (hostMor == null) {
			return null;
		}

		ArrayList<ESXDatastore> result = null;

		List<ManagedObjectReference> datastores =
				(List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostMor, "datastore");

		if (datastores.size() != 0) {
			result = new ArrayList<ESXDatastore>();
		}

		for (int i = 0; i < datastores.size(); i++) {
			ManagedObjectReference dataStore = datastores.get(i);
			DatastoreSummary dsSummary =
					(DatastoreSummary) vmPropManager.getDynamicProperty(datastores.get(i), "summary");
			if (dsSummary != null) {
				String dsName = (String) vmPropManager.getDynamicProperty(datastores.get(i), "name");
				if (dsName != null) {
					ESXDatastore ds = new ESXDatastore();
					ds.setName(dsName);
					ds.setAccessiable(dsSummary.isAccessible());
					ds.setCapacity(dsSummary.getCapacity());
					ds.setFreeSize(dsSummary.getFreeSpace());
					ds.setType(dsSummary.getType());
					// The device field holds the datastore's MoRef value.
					ds.setDevice(dataStore.getValue());

					result.add(ds);
				}
			}
		}
		return result;
	}

	public String getESXHostVersion(ManagedObjectReference hostMor) throws Exception {
		return vmPropManager.getESXHostVersion(hostMor);
	}

	public String getESXHostBuild(ManagedObjectReference hostMor) throws Exception {
		if (hostMor == null) {
			return null;
		}

		com.vmware.vim25.HostListSummary Summary = (com.vmware.vim25.HostListSummary) vmPropManager
				.getDynamicProperty(hostMor, "summary");
		return Summary.getConfig().getProduct().getBuild();
	}

	public ESXDNSConfig getESXDnsConfig(ManagedObjectReference hostMor) throws Exception {
		ESXDNSConfig config = new ESXDNSConfig();
		if (hostMor == null) {
			return null;
		}

		HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostMor,
				"configManager");
		if (configManager == null) {
			log.error("configManager is null");
			return null;
		}

		ManagedObjectReference networkSystem = configManager.getNetworkSystem();
		if (networkSystem == null) {
			log.error("networkSystem is null");
			return null;
		}

		HostDnsConfig dnsConfig = (HostDnsConfig) vmPropManager.getDynamicProperty(networkSystem, "dnsConfig");
		if (dnsConfig == null) {
			log.error("dnsConfig is null");
			return null;
		}

		config.setHostName(dnsConfig.getHostName());
		config.setDomainName(dnsConfig.getDomainName());

		return config;
	}

	public int getDataStoreBSize(ManagedObjectReference hostMor, String datastoreName) throws Exception {
		int blockSize = 0;
		if (hostMor == null) {
			return 0;
		}

		List<ManagedObjectReference> datastores =
				(List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostMor, "datastore");

		if (datastores.size() != 0) {
			for (int i = 0; i < datastores.size(); i++) {
				String dsName = (String) vmPropManager.getDynamicProperty(datastores.get(i), "name");
				if ((dsName != null) && (dsName.contentEquals(datastoreName))) {
					DatastoreSummary dsSummary =
							(DatastoreSummary) vmPropManager.getDynamicProperty(datastores.get(i), "summary");
					// Non-VMFS datastores report 0, and a name that is not found also returns 0.
					if (dsSummary.getType().equalsIgnoreCase("VMFS")) {
						VmfsDatastoreInfo dsInfo =
								(VmfsDatastoreInfo) vmPropManager.getDynamicProperty(datastores.get(i), "info");
						if (dsInfo != null) {
							blockSize = (int) dsInfo.getVmfs().getBlockSizeMb();
						}
					} else { // If it's not VMFS then the block size is set to zero
						blockSize = 0;
					}
					break;
				}
			}
		}

		return blockSize;
	}

	public int getDataStoreVMFS(ManagedObjectReference hostMor, String datastoreName) throws Exception {
		int vmfsVersion = 0;
		if (hostMor == null) {
			return 0;
		}

		List<ManagedObjectReference> datastores =
				(List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostMor, "datastore");

		if (datastores.size() != 0) {
			for (int i = 0; i < datastores.size(); i++) {
				String dsName = (String) vmPropManager.getDynamicProperty(datastores.get(i), "name");
				if ((dsName != null) && (dsName.contentEquals(datastoreName))) {
					DatastoreSummary dsSummary =
							(DatastoreSummary) vmPropManager.getDynamicProperty(datastores.get(i), "summary");
					if (dsSummary.getType().equalsIgnoreCase("VMFS")) {
						VmfsDatastoreInfo dsInfo =
								(VmfsDatastoreInfo) vmPropManager.getDynamicProperty(datastores.get(i), "info");
						if (dsInfo != null) {
							vmfsVersion = (int) dsInfo.getVmfs().getMajorVersion();
						}
					} else { // If it's not VMFS then its VMFS version is set to zero
						vmfsVersion = 0;
					}
					break;
				}
			}
		}

		return vmfsVersion;
	}
	
	/**
	 * Lists the VM's adapters of the six recognised types, each with its label, address type and,
	 * for network-backed adapters, the network name.
	 */
	public CAVirtualNICCard[] getNicObjects(String vmName) throws Exception{
		ManagedObjectReference _virtualMachine = vmPropManager.getDecendentMoRef(null, "VirtualMachine", vmName);
		// Get the VM Config Info
		com.vmware.vim25.VirtualMachineConfigInfo vmConfigInfo = (com.vmware.vim25.VirtualMachineConfigInfo) vmPropManager
		.getDynamicProperty(_virtualMachine, "config");
		
		int nicCount = 0;
		List<com.vmware.vim25.VirtualDevice> devices = vmConfigInfo.getHardware().getDevice();
		// Adapters are counted first so the array can be sized exactly. The filling loop below
		// must accept exactly the same device types as this one, or the array is left with null
		// slots or indexed past its end.
		for (int i=0 ; i< vmConfigInfo.getHardware().getDevice().size();i++)
		{
			if (((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualE1000"))|| 
					((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualE1000E")) ||
					((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualPCNet32")) ||
					((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualVmxnet2")) ||
					((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualVmxnet3")) ||
					((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualSriov"))
					)
			{
				nicCount = nicCount + 1;	
			}
		}
		
		CAVirtualNICCard[] nics = new CAVirtualNICCard[nicCount];

		VirtualEthernetCardNetworkBackingInfo virtualethBckInfo = new VirtualEthernetCardNetworkBackingInfo();
		int n = 0;
		for (int i = 0; i< vmConfigInfo.getHardware().getDevice().size(); i++) {
			// The class string ends with the simple class name, so endsWith is what keeps a
			// VirtualE1000E device out of this E1000 branch. The counting loop above uses
			// contains, which matches both names, but each device is still counted only once
			// because the conditions are joined with ||.
			if ((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).endsWith("VirtualE1000")){
				// It is E1000
				nics[n] = new CAVirtualNICCard();
				nics[n].setadapterType("E1000");
				nics[n].setLabel(devices.get(i).getDeviceInfo().getLabel());						
				VirtualE1000 nic = new VirtualE1000();
				nic = (VirtualE1000)devices.get(i);
				nics[n].setAddressType(nic.getAddressType());
				if (devices.get(i).getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
					virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices.get(i).getBacking();
					nics[n].setNetworkName(virtualethBckInfo.getDeviceName());
				}
				n++;
			}
			else if ((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualE1000E")){
				// It is E1000E
				nics[n] = new CAVirtualNICCard();
				nics[n].setadapterType("E1000E");
				nics[n].setLabel(devices.get(i).getDeviceInfo().getLabel());
				VirtualE1000E nic = new VirtualE1000E();
				nic = (VirtualE1000E)devices.get(i);
				nics[n].setAddressType(nic.getAddressType());
				if (devices.get(i).getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
					virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices.get(i).getBacking();
					nics[n].setNetworkName(virtualethBckInfo.getDeviceName());
				}
				n++;
			}
			else if ((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualPCNet32")){
				// It is of Type Flexible
				nics[n] = new CAVirtualNICCard();
				nics[n].setadapterType("Flexible");
				nics[n].setLabel(devices.get(i).getDeviceInfo().getLabel());
				VirtualPCNet32 nic = new VirtualPCNet32();
				nic = (VirtualPCNet32)devices.get(i);
				nics[n].setAddressType(nic.getAddressType());						
				if (devices.get(i).getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
					virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices.get(i).getBacking();
					nics[n].setNetworkName(virtualethBckInfo.getDeviceName());
				}
				n++;
			}
			else if ((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualVmxnet2")){
				// It is of Type VMXNET2
				nics[n] = new CAVirtualNICCard();
				nics[n].setadapterType("VMXNET2");
				nics[n].setLabel(devices.get(i).getDeviceInfo().getLabel());
				VirtualVmxnet2 nic = new VirtualVmxnet2();
				nic = (VirtualVmxnet2)devices.get(i);
				nics[n].setAddressType(nic.getAddressType());
				if (devices.get(i).getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
					virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices.get(i).getBacking();
					nics[n].setNetworkName(virtualethBckInfo.getDeviceName());
				}
				n++;
			}
			else if ((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualVmxnet3")){
				// It is of Type VMXNET3
				nics[n] = new CAVirtualNICCard();
				nics[n].setadapterType("VMXNET3");
				nics[n].setLabel(devices.get(i).getDeviceInfo().getLabel());
				VirtualVmxnet3 nic = new VirtualVmxnet3();
				nic = (VirtualVmxnet3)devices.get(i);
				nics[n].setAddressType(nic.getAddressType());
				if (devices.get(i).getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
					virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices.get(i).getBacking();
					nics[n].setNetworkName(virtualethBckInfo.getDeviceName());
				}
				n++;
			}
			else if ((devices.get(i).getBacking() != null) && (devices.get(i).getClass().toString()).contains("VirtualSriov")){
				// It is of Type SRIOV
				nics[n] = new CAVirtualNICCard();
				nics[n].setadapterType("SRIOV");
				nics[n].setLabel(devices.get(i).getDeviceInfo().getLabel());
				VirtualSriovEthernetCard nic = new VirtualSriovEthernetCard();
				nic = (VirtualSriovEthernetCard)devices.get(i);
				nics[n].setAddressType(nic.getAddressType());
				if (devices.get(i).getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
					virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices.get(i).getBacking();
					nics[n].setNetworkName(virtualethBckInfo.getDeviceName());
				}
				n++;
			}
		}
		return nics;
	}

    /**
     * This method gets the list of virtual networks available for
     * the given esx host.
     * @param host
     * @return
     * @throws Exception 
     */
	@Override
	public ArrayList<VirtualNetworkInfo> getVirtualNetworkList(ESXNode host) throws Exception
        {
		
		if (null == host){
    		log.error("esxNode is null");
    		return null;
    	}else if (null==host.getDataCenter() || host.getDataCenter().isEmpty()){
    		log.error("Data center is null");
    		return null;
    	}
    	
    	boolean isCluster = false;
    	
    	if (null != host.getClusterName() && !host.getClusterName().isEmpty())
    		isCluster = true;
    	
    	ArrayList<VirtualNetworkInfo> networkInfos = null;
    	
		String dcName = host.getDataCenter();
		
		//1.Get corresponding datacenter of given name
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors == null) {
			log.error("No datacenters found.");
			return null;
		}
		for(int i = 0; i < dcMors.size(); i++) {
			if(dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if(dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}
		
		//2.Get host list under given datacenter
		ArrayList<ManagedObjectReference> hmors = null;
		
		//2.1.First get the hostfolder mor under given datacenter
		ManagedObjectReference crmor = null;
		String esxName = host.getEsxName();
		if (isCluster){
			ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
	        crmor = vmPropManager.getDecendentMoRef(hfmor, "ClusterComputeResource", host.getClusterName());
	        
	        //2.2.Then get the host(s) mor(s) in given host folder
	    	if (null != esxName && !esxName.isEmpty()){
	    	
	    		ManagedObjectReference hostmor = vmPropManager.getDecendentMoRef(crmor, "HostSystem", esxName);	        
	    		if (hostmor != null){
	    			hmors = new ArrayList<ManagedObjectReference>();
	    			hmors.add(hostmor);
	    		}
	    	}else{
	    		hmors = vmPropManager.getDecendentMoRefs(crmor, "HostSystem");
	    	}
	    
		}else{
			ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
			ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);
			if (hostmor != null){
				hmors = new ArrayList<ManagedObjectReference>();
				hmors.add(hostmor);
			}
			crmor = vmPropManager.getCRMor(hostmor, hfmor);
		}
		// hmors stays null when the named host is not found. With an empty host list, networkInfos
		// stays null and null is returned.
		if (hmors == null) {
			log.error("Host " + esxName + " not found.");
			return null;
		}
		
		//3.For each host, get corresponding networks and do common calculation
		for(ManagedObjectReference hostmor : hmors) {
			ConfigTarget configTarget = vmPropManager.getConfigTargetForHost(crmor, hostmor);
			List<VirtualMachineNetworkInfo> networks = configTarget.getNetwork();
			ArrayList<VirtualNetworkInfo> tempList = new ArrayList<VirtualNetworkInfo>();
			
			//3.1.Add standard virtual networks
			if(networks != null) {
		        for (VirtualMachineNetworkInfo network : networks) {
		        	// Standard networks are keyed by the network's MoRef value.
		        	tempList.add(new VirtualNetworkInfo(network.getName(),
		        			network.getNetwork().getNetwork().getValue(), false, "", ""));
		        }
			}
			
			//3.2.Add VDS
			List<DistributedVirtualPortgroupInfo> vdsGroups = configTarget.getDistributedVirtualPortgroup();
			if(vdsGroups != null) {
				for(DistributedVirtualPortgroupInfo vds : vdsGroups) {
					if (!vds.isUplinkPortgroup()) {
						// Distributed port groups are labelled "portgroup (switch)", for example
						// "PG1 (dvs1)", and keyed by port group key. Uplink port groups are left
						// out.
						tempList.add(new VirtualNetworkInfo(String.format("%s (%s)",  vds.getPortgroupName(), vds.getSwitchName()),
								vds.getPortgroupKey(), true, vds.getSwitchName(), vds.getSwitchUuid()));
					}
				}
			}
			//3.3.Do compare for network list
			if (networkInfos == null){
				networkInfos = tempList;
			}
			else{
				// Keeps only networks present on every host, as judged by VirtualNetworkInfo
				// equality. The first host's list is the starting set.
				networkInfos.retainAll(tempList);
			}
			
		}

		return networkInfos;
	}

    /**
     * This method returns list containing the names of guest os supported by
     * given esx host and corresponding supported virtual nic cards. The string 
     * has the format os_name+nic1,nic2,...
     * 
     * @param host
     * @return
     * @throws Exception
     */
    public ArrayList<String> getOsSupportedVirtualNetworkAdapterMap(ESXNode host)
                    throws Exception {
        ArrayList<String> os_adapterList = new ArrayList<String>();
    			
    	if (null == host){
    		log.error("esxNode is null");
    		return null;
    	}else if (null==host.getDataCenter()){
    		log.error("data center is null");
    		return null;
    	}
    	boolean isCluster = isESXCluster(host);
    	if(false == isCluster && null == host.getEsxName()) {
    		log.error("ESX name is null");
    		return null;
    	}
    	String dcName = host.getDataCenter();
    	
    	// Get the managed object for the datacenter
    	ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for(int i = 0; i < dcMors.size(); i++) {
			if(dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if(dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		
		ManagedObjectReference clusterHostMor = null;
		if (isCluster) {
			String clusterName = host.getClusterName();			
			if (clusterName != null) { // cluster provided
				clusterHostMor = vmPropManager.getDecendentMoRef(hfmor, "ClusterComputeResource", host.getClusterName());
			} else { // esxname is provided
				ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
				clusterHostMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostmor, "parent");
			}
			if(null != host.getEsxName() && !host.getEsxName().isEmpty()){
				ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
				VirtualMachineConfigOption vmConfigOption = vmPropManager.getVirtualMachineConfigOptionForHost(clusterHostMor, hostmor);
				List<GuestOsDescriptor> osDescriptorList = vmConfigOption.getGuestOSDescriptor();
				for(GuestOsDescriptor osDescriptor : osDescriptorList) {
					// Each entry is the full OS name, '+', then the supported NIC types separated
					// by commas, for example "Other Linux (64-bit)+e1000,vmxnet3". An OS with no
					// listed NIC gives just the name followed by '+'.
					String os_adapter = osDescriptor.getFullName() + "+";
					for(int i=0; i<osDescriptor.getSupportedEthernetCard().size();i++){
						if(i==osDescriptor.getSupportedEthernetCard().size()-1) {										// If last one, no comma
							os_adapter = os_adapter + osDescriptor.getSupportedEthernetCard().get(i);
						}else{
							os_adapter = os_adapter + osDescriptor.getSupportedEthernetCard().get(i) + ",";
						}
					}
					os_adapterList.add(os_adapter);
				}
			}else{	// hosts in cluster
				ArrayList<ManagedObjectReference> hmors = vmPropManager.getDecendentMoRefs(clusterHostMor, "HostSystem");
				for(int i=0; i<hmors.size(); i++){
					ArrayList<String> temp_os_adapterList = new ArrayList<String>();
					VirtualMachineConfigOption vmConfigOption = vmPropManager.getVirtualMachineConfigOptionForHost(clusterHostMor, hmors.get(i));
					List<GuestOsDescriptor> osDescriptorList = vmConfigOption.getGuestOSDescriptor();
					for(GuestOsDescriptor osDescriptor : osDescriptorList) {
						String os_adapter = osDescriptor.getFullName() + "+";
						for(int j=0; j<osDescriptor.getSupportedEthernetCard().size();j++){
							if(j==osDescriptor.getSupportedEthernetCard().size()-1) {										// If last one, no comma
								os_adapter = os_adapter + osDescriptor.getSupportedEthernetCard().get(j);
							}else{
								os_adapter = os_adapter + osDescriptor.getSupportedEthernetCard().get(j) + ",";
							}
						}
						temp_os_adapterList.add(os_adapter);
						// The first host's entries seed the result, and each host's list is
						// intersected into it, so only OS/NIC strings identical on every host
						// remain.
						if(i==0){
							os_adapterList.add(os_adapter);
						}
					}
					os_adapterList.retainAll(temp_os_adapterList);
				}
			}
		}else{  // esxname provided
			ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
			ManagedObjectReference hmor = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostmor, "parent");
			VirtualMachineConfigOption vmConfigOption = vmPropManager.getVirtualMachineConfigOptionForHost(hmor, hostmor);
			List<GuestOsDescriptor> osDescriptorList = vmConfigOption.getGuestOSDescriptor();
			for(GuestOsDescriptor osDescriptor : osDescriptorList) {
				String os_adapter = osDescriptor.getFullName() + "+";
				for(int i=0; i<osDescriptor.getSupportedEthernetCard().size();i++){
					if(i==osDescriptor.getSupportedEthernetCard().size()-1) {										// If last one, no comma
						os_adapter = os_adapter + osDescriptor.getSupportedEthernetCard().get(i);
					}else{
						os_adapter = os_adapter + osDescriptor.getSupportedEthernetCard().get(i) + ",";
					}
				}
				os_adapterList.add(os_adapter);
			}
		}
		return os_adapterList;
	}
	
	/**
	 * This method returns list of ESXNode based on the given Datacenter
	 * @param dcMoRef mo-ref for datacenters.
	 * @return
	 * @throws Exception
	 */
	public ArrayList<ESXNode> getESXNodeListPerDC(ManagedObjectReference dcMoRef) throws Exception
	{
		ArrayList<ESXNode> result = null;
		ArrayList<String> clusterList = new ArrayList<String>();
		
		ArrayList<ManagedObjectReference> hostmors = vmPropManager.getDecendentMoRefs(dcMoRef, "HostSystem");
		if(hostmors == null || hostmors.size() <= 0) {
			return null;
		}
		result = new ArrayList<ESXNode>();
		for(int hostIndex = 0; hostIndex < hostmors.size(); hostIndex++) {
			boolean skip=false;
			boolean isCluster = false;
			ManagedObjectReference clusterMor = null;
			String clusterName = null;
			ManagedObjectReference hostMor = hostmors.get(hostIndex);
			
			clusterMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostMor, "parent");
            if (null != clusterMor && null != clusterMor.getType()) {            	
                if (clusterMor.getType().contains("ClusterComputeResource")) {
                	isCluster = true;
                	clusterName = (String) vmPropManager.getDynamicProperty(clusterMor, "name");
					// Each cluster name is recorded once. Only the first host met in a cluster
					// gets skipNode false; later hosts of the same cluster get true.
					if (clusterList.size() != 0)                                            //  no need to skip the first host
					{
						for (String clustName : clusterList)                      
						{
							if (clustName.contentEquals(clusterName))                   // we skip the same clusterName
							{
								skip=true;
								break;
							}
						}
						if (!skip)
						{
							clusterList.add(clusterName);
						}
					}else
					{
						clusterList.add(clusterName);
					}
                }
            }else{
            	log.info("Vim25BrowseManager:getESXNodeListPerDC clusterMor = null");
            }
            
			if(hostMor != null) {
				//  HostSystem
				String esxName = (String) vmPropManager.getDynamicProperty(hostMor, "name");
				
				//  Datacenter
				String dcName = dcMoRef.getValue();
				String dcDisplayName = vmPropManager.getProp(dcMoRef, "name");
				
				//  runtime data
				HostRuntimeInfo hostRuntimeInfo = (HostRuntimeInfo)vmPropManager.getDynamicProperty(hostMor, "runtime");
                                
		if(esxName != null || dcName != null) {
					ESXNode esxNode = new ESXNode();
					esxNode.setEsxName(esxName);
					esxNode.setEsxMoID(hostMor.getValue());
					esxNode.setDataCenter(dcName);
					esxNode.setDcDisplayName(dcDisplayName);
					esxNode.setConnectionState(hostRuntimeInfo.getConnectionState().toString());
					esxNode.setEsxVersion(getESXHostVersion(hostMor));
					if(isCluster){
						esxNode.setClusterName(clusterName);
					}else{
						esxNode.setClusterName("");
				    }
					if (skip){
						esxNode.setSkipNode(true);
					}else
					{
						esxNode.setSkipNode(false);
					}
					clusterName=null;
					skip = false;
					result.add(esxNode);
				}
			}
		}
		return result;
	}
	
	/**
	 * This method returns list of ESXNodeDetailInfo based on the given Datacenter and cluster reference id
	 * @param dcMoRef mo-ref for datacenters.
	 * @param clusterRefId mo-ref value of the cluster. 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<ESXNodeDetailInfo> getESXNodeListPerCluster(ManagedObjectReference dcMoRef, String clusterRefId) throws Exception
	{
		ArrayList<ESXNodeDetailInfo> result = null;
		ManagedObjectReference hfmor = null;		  
		
		  //Get the host folder MoRef
	       hfmor = vmPropManager.getHostFolder(dcMoRef);
	       if ((null == hfmor) || (! hfmor.getType().equals("Folder"))) {
	      	  return result; // return null
	       } 
		
	   // Get all the hosts of the cluster
		
	   ManagedObjectReference clusterHostMor = new ManagedObjectReference();
	   // The cluster reference is built from the id alone, without checking that such a cluster
	   // exists.
	   clusterHostMor.setType("ClusterComputeResource");
	   clusterHostMor.setValue(clusterRefId);
	   ArrayList<ManagedObjectReference> hostmors = vmPropManager.getDecendentMoRefs(clusterHostMor, "HostSystem");
	   if(hostmors == null || hostmors.size() <= 0) {
			return null;
	   }
	   result = new ArrayList<ESXNodeDetailInfo>();
	   for(int hostIndex = 0; hostIndex < hostmors.size(); hostIndex++) {			
			ManagedObjectReference hostMor = hostmors.get(hostIndex);			
			if(hostMor != null) {
				 HostSystemConnectionState connectionState =
		            		(HostSystemConnectionState)vmPropManager.getDynamicProperty(hostMor,
		            				"summary.runtime.connectionState");
		            // Only connected hosts are listed, and the node's cluster name is filled with
		            // the cluster's reference id.
		            if(connectionState == HostSystemConnectionState.CONNECTED) {
		            	int consumedMemory = 0;
						Short minCPU = 0;
	                    Long totalMemSize = 0l;
	                    Long maxAvailableMemory = 0l;
					
					//  HostSystem
					String esxName = (String) vmPropManager.getDynamicProperty(hostMor, "name");
					
					//  Datacenter
					String dcName = dcMoRef.getValue();
					String dcDisplayName = vmPropManager.getProp(dcMoRef, "name");
					
												
		if(esxName != null || dcName != null) 
		{
						    minCPU = (Short) vmPropManager.getDynamicProperty(hostMor,
		                            "summary.hardware.numCpuThreads");
		                    totalMemSize = (Long) vmPropManager.getDynamicProperty(hostMor,
		                            "summary.hardware.memorySize");
		                    consumedMemory =  (Integer) vmPropManager.getDynamicProperty(hostMor,
		                            "summary.quickStats.overallMemoryUsage");
		                    // overallMemoryUsage is in MB and memorySize is in bytes, so the usage
		                    // is scaled by 1024*1024 before subtracting. The long literals keep
		                    // the product from overflowing int. Example: 17179869184 bytes total
		                    // with 4096 MB used gives 17179869184 - 4294967296 = 12884901888 bytes
		                    // available.
		                    maxAvailableMemory = totalMemSize - (consumedMemory*1024L*1024L);
							ESXNodeDetailInfo esxNodedata = new ESXNodeDetailInfo();
							ESXNode esxNode = new ESXNode();
							esxNode.setEsxName(esxName);
							esxNode.setEsxMoID(hostMor.getValue());
							esxNode.setDataCenter(dcName);
							esxNode.setDcDisplayName(dcDisplayName);
							esxNode.setConnectionState(connectionState.toString());
							esxNode.setEsxVersion(getESXHostVersion(hostMor));
							esxNode.setClusterName(clusterRefId);		
							esxNodedata.setNode(esxNode);
							Host_Info hostinfo = new Host_Info();
							hostinfo.setAvailableMemorySize(maxAvailableMemory);
		                    hostinfo.setCpuCount(minCPU.shortValue());
		                    hostinfo.setMemorySize(totalMemSize);
							esxNodedata.setHostInfo(hostinfo);
							result.add(esxNodedata);
				}
			}
		}
	   }
		return result;
	}

	@Override
	public ArrayList<VM_Info> getVMNames(ESXNode host, boolean getAll) throws Exception {
		ArrayList<VM_Info> result = null;                          // returning list
		
		if (null == host){
    		log.error("esxNode is null");
    		return null;
    	}
    	
    	String esxName = host.getEsxName();                     // get ESX name
    	
    	if(null == esxName) {
    		log.error("esxhost is null");
    		return null;
    	}
		
		String dcName = host.getDataCenter();                    // get DC.
		
		if(null == dcName) {
    		log.error("datacenter is null");
    		return null;
    	}
		
		//1.Get corresponding datacenter of given name
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for(int i = 0; i < dcMors.size(); i++) {
			if(dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if(dcmor == null) {
			log.error("createVMwareVM Failed : Datacenter " + dcName + " not found.");
			CustomException.throwCantFindDc();
		}
		
		 // 2. Host list under given datacenter
        // 2.1 get the host folder mor under given datacenter
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);

        // If the named host is not under the datacenter's host folder, the first host found in the
        // datacenter is used instead.
        if (hostmor == null) {
            hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
        }
        ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
        if (crmor == null) {
            log.error("Virtual Machine Creation Failed: Computer Resource not found.");
            CustomException.throwCantFindComputeResource();
        }
		// For each esx retrieve the resource pool, recursively get the resource pool moref's
		// Retrieve the virtual machines for each resource pool moref
		ManagedObjectReference resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
		if(null != resourcePool){
		ArrayList<ManagedObjectReference> resPools = vmPropManager.getDecendentMoRefs(resourcePool, "ResourcePool");
		if(resPools != null) {
			result = new ArrayList<VM_Info>();
			for(int index = 0; index < resPools.size(); index++) {
				ManagedObjectReference resPool = resPools.get(index);
				List<ManagedObjectReference> vmMore = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPool, "vm");
				if(null != vmMore && vmMore.size() != 0) {
					for(int i = 0; i < vmMore.size(); i++) {
						VM_Info vminf = vmPropManager.getVMBasicInfo(vmMore.get(i),getAll);
	                     result.add(vminf);
					}
				}
			}
		}
	}
		// Returns null rather than an empty list when no VM is found.
		if(result != null && result.size() > 0) {
			return result;
		}
		return null;
	}
	
		@Override
		public ArrayList<ResPool_Info> getresPools(ESXNode host) throws Exception {
			ArrayList<String> result = null;
			ResPool_Info poolValue = null;
			ArrayList<ResPool_Info> poolList = null;
			
			if (null == host){
	    		log.error("esxNode is null");
	    		return null;
	    	}
	    	
	    	String esxName = host.getEsxName();                     // get ESX name
	    	
	    	if(null == esxName) {
	    		log.error("esxhost is null");
	    		return null;
	    	}
			
			String dcName = host.getDataCenter();                    // get DC.
			
			if(null == dcName) {
	    		log.error("datacenter is null");
	    		return null;
	    	}
			
			//1.Get corresponding datacenter of given name
			ManagedObjectReference dcmor = null;
			ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
			if(dcMors == null) {
				log.error("No datacenters found.");
				CustomException.throwCantFindDc();
			}
			for(int i = 0; i < dcMors.size(); i++) {
				if(dcMors.get(i).getValue().contentEquals(dcName)) {
					dcmor = dcMors.get(i);
					break;
				}
			}
			if(dcmor == null) {
				log.error("Datacenter " + dcName + " not found.");
				CustomException.throwCantFindDc();
			}
			
			// 2. Host list under given datacenter
	        // 2.1 Get corresponding ESX Moref from given datacenter
	        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
	        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);

	        if (hostmor == null)  {
	            hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
	        }
	        ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
	        if (crmor == null) {
	            log.error("Virtual Machine Creation Failed: Computer Resource not found.");
	            CustomException.throwCantFindComputeResource();
	        }
		//	For each esx retrieve the resource pool, recursively get the resource pool moref's
		//	Get the root resource pool and then get all other resource pools and their names. 
			ManagedObjectReference resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
			if(null != resourcePool){
			ArrayList<ManagedObjectReference> resPools = vmPropManager.getDecendentMoRefs(resourcePool, "ResourcePool");
			if(resPools != null) {
				result = new ArrayList<String>();
				poolList = new ArrayList<ResPool_Info>();
				for(int index = 0; index < resPools.size(); index++) {
					ManagedObjectReference resPool = resPools.get(index);
					poolValue = new ResPool_Info();
					String resPoolName = (String) vmPropManager.getDynamicProperty(resPool, "name");
					ManagedObjectReference owner = (ManagedObjectReference) vmPropManager.getDynamicProperty(resPool, "owner");
					ManagedObjectReference parent = (ManagedObjectReference) vmPropManager.getDynamicProperty(resPool, "parent");
					// When owner and parent are the same reference, the pool sits directly under
					// its compute resource and is recorded as its own parent pool.
					if(owner.getValue().contentEquals(parent.getValue())){				
						poolValue.setparentPoolMoref(resPool.getValue());
						poolValue.setpoolMoref(resPool.getValue());
						poolValue.setpoolName(resPoolName);
					}
					else{
						poolValue.setparentPoolMoref(parent.getValue());
						poolValue.setpoolMoref(resPool.getValue());
						poolValue.setpoolName(resPoolName);
					}
					poolList.add(poolValue);
					result.add(resPoolName);
				}
			}
		}
			if(poolList != null && poolList.size() > 0) {
				return poolList;
			}
			return null;			
		}


    // get detail vm info of the vms not managed by vcm
    public ArrayList<VM_Info> getnonVCMVMNames(ESXNode host) throws Exception {
        ArrayList<VM_Info> result = null;

        if (host == null) {
            log.error("esxNode is null");
            return null;
        }

        if ((host.getDataCenter() == null || host.getEsxName() == null)) {
            log.error("data center or esxhost is null");
            return null;
        }

        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

        if (dcMors == null) {
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }

        for (int i = 0; i < dcMors.size(); i++) {
            if (dcMors.get(i).getValue().contentEquals(dcName)) {
                dcmor = dcMors.get(i);
                break;
            }
        }

        if (dcmor == null) {
            log.error("Datacenter " + dcName + " not found.");
            return null;
        }

        ManagedObjectReference vmfmor = vmPropManager.getVMFolder(dcmor);
        result = getnonVCMVMDetails(vmfmor, host.getEsxName());
        return result;
    }

    private ArrayList<VM_Info> getVMDetails(ManagedObjectReference vmfmor, String esxHost) {
        ArrayList<VM_Info> result = null;
        short cpuCount = 0;
        boolean isEssentialLicense = false;

        try {
            List<ManagedObjectReference> vmNames = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(vmfmor, "childEntity");

            if (vmNames == null) {
                return null;
            }

            // The socket count and license type are looked up once per call and reused for every
            // VM at this folder level. Recursion repeats the lookup for each subfolder.
            if (esxHost != null) {
                cpuCount = (short) getCPUSockets(esxHost);
                isEssentialLicense = isVMwareEssentialLicense(esxHost);
            }

            if (vmNames.size() != 0) {
                result = new ArrayList<VM_Info>();

                for (int i = 0; i < vmNames.size(); i++) {
                    //check if current object is vm or folder
                    if (vmPropManager.getDynamicProperty(vmNames.get(i), "childEntity") != null) {
                        ArrayList<VM_Info> res = null;
                        res = getVMDetails(vmNames.get(i), esxHost);

                        if (res != null) {
                            result.addAll(res);
                        }
                    } else {
                        VM_Info vminf = new VM_Info();
                        ManagedObjectReference hostMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(vmNames.get(i), "runtime.host");
                        String esxSrver = (String) vmPropManager.getDynamicProperty(hostMor, "name");

                        if (esxSrver != null) {
                            //does current ESX hold the vm
                            if (esxSrver.equalsIgnoreCase(esxHost)) {
                                VirtualMachineFileInfo vmFiles = null;
                                String vmName = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "name");
                                String vmUUID = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.uuid");
                                String hostName = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "guest.hostName");
                                String hostIP = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "guest.ipAddress");
                                vmFiles = (VirtualMachineFileInfo) vmPropManager.getDynamicProperty(vmNames.get(i), "config.files");
                                String vmInstanceUUID = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.instanceUuid");
                                String vmEsxHost = esxHost;
                                String vmGuestOS = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.guestFullName");
                                ManagedByInfo managedByInfo = (ManagedByInfo) vmPropManager.getDynamicProperty(vmNames.get(i), "config.managedBy");
                                VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropManager.getDynamicProperty(vmNames.get(i), "runtime.powerState");

                                if (vmName != null) {
                                    vminf.setVMName(vmName);
                                } else {
                                    vminf.setVMName("");
                                }

                                if (powerState != null && powerState.value().equalsIgnoreCase("poweredOn")) {
                                    vminf.setPowerState(true);
                                } else {
                                    vminf.setPowerState(false);
                                }

                                if ((vminf != null) && (hostName != null)) {
                                    vminf.setVMHostName(hostName);
                                } else {
                                    vminf.setVMHostName("");
                                }

                                if ((vminf != null) && (hostIP != null)) {
                                    vminf.setVMIP(hostIP);
                                } else {
                                    vminf.setVMIP("");
                                }

                                if (vmInstanceUUID != null) {
                                    vminf.setvmInstanceUUID(vmInstanceUUID);
                                } else {
                                    vminf.setvmInstanceUUID("");
                                }

                                if (vmGuestOS != null) {
                                    vminf.setvmGuestOS(vmGuestOS);
                                } else {
                                    vminf.setvmGuestOS("");
                                }

                                if (vmEsxHost != null) {
                                    vminf.setvmEsxHost(vmEsxHost);
                                    vminf.setCpuSocketCount(cpuCount);
                                    vminf.setEssentialLicense(isEssentialLicense);
                                } else {
                                    vminf.setvmEsxHost("");
                                }

                                if ((vminf != null) && (vmFiles != null)) {
                                    vminf.setVMVMX(vmFiles.getVmPathName());
                                } else {
                                    vminf.setVMVMX("");
                                }

                                if ((vminf != null) && (vmUUID != null)) {
                                    vminf.setVMUUID(vmUUID);
                                } else {
                                    vminf.setVMUUID("");
                                }

                                if (managedByInfo != null) {
                                    if (managedByInfo.getExtensionKey().contains("vCloud")) {
                                        vminf.setManagedByVCloud(true);
                                    } else {
                                        vminf.setManagedByVCloud(false);
                                    }
                                } else {
                                    vminf.setManagedByVCloud(false);
                                }

                                if (vminf != null) {
                                    result.add(vminf);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return result;
    }

    // get non-vcm vm, which is not marked with a VCM or UDP_VSBVM extra config key
    private ArrayList<VM_Info> getnonVCMVMDetails(ManagedObjectReference vmfmor, String esxHost) {
        ArrayList<VM_Info> result = null;

        try {
            List<ManagedObjectReference> vmNames = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(vmfmor, "childEntity");

            if (vmNames == null) {
                return null;
            }

            if (vmNames.size() != 0) {
                result = new ArrayList<VM_Info>();

                for (int i = 0; i < vmNames.size(); i++) {
                    //check if current object is vm or folder
                    if (vmPropManager.getDynamicProperty(vmNames.get(i), "childEntity") != null) {
                        ArrayList<VM_Info> res = null;
                        res = getnonVCMVMDetails(vmNames.get(i), esxHost);

                        if (res != null) {
                            result.addAll(res);
                        }
                    } else {
                        VM_Info vminf = new VM_Info();
                        ManagedObjectReference hostMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(vmNames.get(i), "runtime.host");
                        String esxSrver = (String) vmPropManager.getDynamicProperty(hostMor, "name");

                        if (esxSrver != null) {
                            //does current ESX hold the vm
                            if (esxSrver.equalsIgnoreCase(esxHost)) {
                                //get optionValues to check if it is unmanaged by vcm
                                boolean bFound = false;
                                java.util.List<OptionValue> optionValues = (java.util.List<OptionValue>) vmPropManager.getDynamicProperty(vmNames.get(i), "config.extraConfig");

                                for (int j = 0; j < optionValues.size(); j++) {
                                    // VMs carrying the VCM or UDP_VSBVM marker are excluded.
                                    if (optionValues.get(j).getKey().contentEquals("VCM") || optionValues.get(j).getKey().contentEquals("UDP_VSBVM")) {
                                        bFound = true;
                                        break;
                                    }
                                }

                                //bFound == true means it is managed by vcm yet
                                if (bFound == false) {
                                    VirtualMachineFileInfo vmFiles = null;
                                    String vmName = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "name");
                                    String vmUUID = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.uuid");
                                    String hostName = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "guest.hostName");
                                    String hostIP = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "guest.ipAddress");
                                    vmFiles = (VirtualMachineFileInfo) vmPropManager.getDynamicProperty(vmNames.get(i), "config.files");
                                    String vmInstanceUUID = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.instanceUuid");
                                    String vmEsxHost = esxHost;
                                    String vmGuestOS = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.guestFullName");
                                    VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropManager.getDynamicProperty(vmNames.get(i), "runtime.powerState");

                                    if (vmName != null) {
                                        vminf.setVMName(vmName);
                                    } else {
                                        vminf.setVMName("");
                                    }

                                    if (powerState != null && powerState.value().equalsIgnoreCase("poweredOn")) {
                                        vminf.setPowerState(true);
                                    } else {
                                        vminf.setPowerState(false);
                                    }

                                    if ((vminf != null) && (hostName != null)) {
                                        vminf.setVMHostName(hostName);
                                    } else {
                                        vminf.setVMHostName("");
                                    }

                                    if ((vminf != null) && (hostIP != null)) {
                                        vminf.setVMIP(hostIP);
                                    } else {
                                        vminf.setVMIP("");
                                    }

                                    if (vmInstanceUUID != null) {
                                        vminf.setvmInstanceUUID(vmInstanceUUID);
                                    } else {
                                        vminf.setvmInstanceUUID("");
                                    }

                                    if (vmGuestOS != null) {
                                        vminf.setvmGuestOS(vmGuestOS);
                                    } else {
                                        vminf.setvmGuestOS("");
                                    }

                                    if (vmEsxHost != null) {
                                        vminf.setvmEsxHost(vmEsxHost);
                                        // Here the socket count and license are looked up
                                        // separately for every VM.
                                        vminf.setCpuSocketCount(getCPUSockets(vmEsxHost));
                                        vminf.setEssentialLicense(isVMwareEssentialLicense(vmEsxHost));
                                    } else {
                                        vminf.setvmEsxHost("");
                                    }

                                    if ((vminf != null) && (vmFiles != null)) {
                                        vminf.setVMVMX(vmFiles.getVmPathName());
                                    } else {
                                        vminf.setVMVMX("");
                                    }

                                    if ((vminf != null) && (vmUUID != null)) {
                                        vminf.setVMUUID(vmUUID);
                                    } else {
                                        vminf.setVMUUID("");
                                    }

                                    if (vminf != null) {
                                        result.add(vminf);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return result;
    }

    // get physical host information
    public Host_Info getPhysicalHostInfo(ESXNode host) throws Exception {
        Host_Info info = null;

        if (host == null) {

            log.error("esxNode is null");
            return null;

        }
        if (host.getDataCenter() == null) {

            log.error("data center is null");
            return null;
        }

        boolean isCluster = false;

        if (host.getClusterName() != null && !host.getClusterName().isEmpty()) {
            isCluster = true;

        }
        if (!isCluster && (host.getEsxName() == null || host.getEsxName().isEmpty())) {
            log.error("ESX host is null.");
            return null;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

        if (dcMors == null) {
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }

        for (int i = 0; i < dcMors.size(); i++) {
            if (dcMors.get(i).getValue().contentEquals(dcName)) {
                dcmor = dcMors.get(i);
                break;
            }
        }

        if (dcmor == null) {
            log.error("Datacenter " + dcName + " not found.");
            return null;
        }

        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        info = new Host_Info();

        int consumedMemory = 0;

        if (isCluster == true) {
            ManagedObjectReference clusterHostMor = vmPropManager.getDecendentMoRef(hfmor, "ClusterComputeResource", host.getClusterName());

            Short minCPU = 0;
            Long totalMemSize = 0l;
            long availableMemory = 0;
            Long maxAvailableMemory = 0l;
            boolean isFirst = true;

            if (host.getEsxName() != null && !host.getEsxName().isEmpty()) {
                ManagedObjectReference hmor = vmPropManager.getDecendentMoRef(clusterHostMor, "HostSystem", host.getEsxName());
                minCPU = (Short) vmPropManager.getDynamicProperty(hmor, "summary.hardware.numCpuThreads");
                totalMemSize = (Long) vmPropManager.getDynamicProperty(hmor, "summary.hardware.memorySize");
                consumedMemory = (int) vmPropManager.getDynamicProperty(hmor, "summary.quickStats.overallMemoryUsage");
                // The usage is widened to long before scaling from MB to bytes, so large hosts do
                // not overflow int.
                maxAvailableMemory = totalMemSize - (long) consumedMemory * 1024L * 1024L;
            } else {
                ArrayList<ManagedObjectReference> hmors = vmPropManager.getDecendentMoRefs(clusterHostMor, "HostSystem");

                // pick the lowest cpu count and the host with the most available memory among connected hosts
                for (int i = 0; i < hmors.size(); i++) {
                    if (hmors.get(i) == null) {
                        continue;
                    }
                    HostSystemConnectionState connectionState = (HostSystemConnectionState) vmPropManager.getDynamicProperty(hmors.get(i), "summary.runtime.connectionState");

                    if (connectionState == HostSystemConnectionState.CONNECTED) {
                        Short tempCPU = (Short) vmPropManager.getDynamicProperty(hmors.get(i), "summary.hardware.numCpuThreads");
                        Long tempMenSize = (Long) vmPropManager.getDynamicProperty(hmors.get(i), "summary.hardware.memorySize");
                        consumedMemory = (int) vmPropManager.getDynamicProperty(hmors.get(i), "summary.quickStats.overallMemoryUsage");
                        availableMemory = tempMenSize - (long) consumedMemory * 1024 * 1024;

                        if (isFirst == true) {
                            minCPU = tempCPU;
                            totalMemSize = tempMenSize;
                            maxAvailableMemory = availableMemory;
                            isFirst = false;

                        } else {
                            if (tempCPU < minCPU) {
                                minCPU = tempCPU;

                            }
                            if (availableMemory > maxAvailableMemory) {
                                // totalMemSize always follows the host picked for the most free
                                // memory, so the two memory figures describe the same host. minCPU
                                // may come from a different host.
                                totalMemSize = tempMenSize;
                                maxAvailableMemory = availableMemory;

                            }
                        }
                    }
                }
            }

            // If no host in the cluster is connected, the zero defaults are reported.
            info.setCpuCount(minCPU.shortValue());
            info.setMemorySize(totalMemSize);
            info.setAvailableMemorySize(maxAvailableMemory);
        } else {
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            Short cpuCount = (Short) vmPropManager.getDynamicProperty(hostmor, "summary.hardware.numCpuThreads");
            info.setCpuCount(cpuCount.shortValue());
            Long memSize = (Long) vmPropManager.getDynamicProperty(hostmor, "summary.hardware.memorySize");
            consumedMemory = (int) vmPropManager.getDynamicProperty(hostmor, "summary.quickStats.overallMemoryUsage");
            info.setMemorySize(memSize);
            info.setAvailableMemorySize(memSize - ((long) consumedMemory * 1024L * 1024L));
        }

        return info;
    }

    // check if host in maintainence mode
    public boolean checkifHostinMaintainenceMode(ESXNode host) throws Exception {

        if (host == null) {

            log.error("esxNode is null");
            return false;

        }
        if ((host.getDataCenter() == null || host.getEsxName() == null)) {

            log.error("data center or esxhost is null");
            return false;

        }

        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

        if (dcMors == null) {
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }

        for (int i = 0; i < dcMors.size(); i++) {
            if (dcMors.get(i).getValue().contentEquals(dcName)) {
                dcmor = dcMors.get(i);
                break;
            }
        }

        if (dcmor == null) {
            log.error("Datacenter " + dcName + " not found.");
            return false;
        }

        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        Boolean inMaintainence = (Boolean) vmPropManager.getDynamicProperty(hostmor, "runtime.inMaintenanceMode");
        return inMaintainence.booleanValue();
    }

    // get information for storages per esx
    public VMwareStorage[] getVMwareStorages(ESXNode host, String[] storageNames, boolean needFilter) throws Exception {
        VMwareStorage[] EMPTY = new VMwareStorage[0];

        ManagedObjectReference[] datastores = getESXHostDataStoreMorfs(host, needFilter);

        if (datastores == null) {

            return EMPTY;

        }

        List<VMwareStorage> storages = new ArrayList<VMwareStorage>();
        // If no storageName specified than populate list from vmware server.
        if (storageNames == null || storageNames.length == 0) {

            for (ManagedObjectReference datastore : datastores) {

                String name = (String) vmPropManager.getDynamicProperty(datastore, "name");

                Long totalSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.capacity");

                Long freeSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                Boolean accessible = (Boolean) vmPropManager.getDynamicProperty(datastore, "summary.accessible");
                long otherSize = 0l;

                VMwareStorage storage = new VMwareStorage();
                storage.setName(name);
                storage.setTotalSize(totalSize);
                storage.setFreeSize(freeSize);
                storage.setOtherSize(otherSize);
                // With no names given, the cold-standby size is the used space, because otherSize
                // is 0. For example, 100 GB total and 40 GB free give 60 GB. With names given, the
                // used space goes to otherSize instead and the cold-standby size is left unset.
                storage.setColdStandySize(totalSize - freeSize - otherSize);
                storage.setAccessible(accessible);
                storage.setDsRef(datastore.getValue());
                storages.add(storage);

            }
        } // else populate list with specified names and info found on vmware server
        else {
            // use names specified
            for (String storageName : storageNames) {

                for (ManagedObjectReference datastore : datastores) {

                    String name = (String) vmPropManager.getDynamicProperty(datastore, "name");

                    // Names must match exactly. A name listed twice yields two entries, and names
                    // that are not found are left out.
                    if (storageName.equals(name)){
                        Long totalSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.capacity");
                        Long freeSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                        Boolean accessible = (Boolean) vmPropManager.getDynamicProperty(datastore, "summary.accessible");

                        VMwareStorage storage = new VMwareStorage();
                        storage.setName(name);
                        storage.setTotalSize(totalSize);
                        storage.setFreeSize(freeSize);
                        storage.setOtherSize(totalSize - freeSize);
                        storage.setAccessible(accessible);
                        storage.setDsRef(datastore.getValue());
                        storages.add(storage);
                    }

                }

            }

        }
        return storages.toArray(EMPTY);

    }

    // get information for storage per vm
    public VMwareStorage[] getVMwareStoragesPerVM(ESXNode host, String vmuuid, String vmname) throws Exception {
        VMwareStorage[] EMPTY = new VMwareStorage[0];
        ManagedObjectReference[] datastoresMor = getESXHostDataStoreMorfs(host, false);

        //no datastore found on current physical host, then return empty.
        if (datastoresMor == null || datastoresMor.length == 0) {
            return EMPTY;

        }

        //get datastores in which vm resides
        ManagedObjectReference vmmor = vmPropManager.findUniqueVMByInstUuid_vmname(vmuuid, vmname);
        List<VirtualMachineUsageOnDatastore> dataStoresPerVM = (List<VirtualMachineUsageOnDatastore>) vmPropManager.getDynamicProperty(vmmor, "storage.perDatastoreUsage");

        //if datastore is not available, return empty
        if (dataStoresPerVM == null || dataStoresPerVM.size() == 0) {
            return EMPTY;

        }

        List<VMwareStorage> storages = new ArrayList<VMwareStorage>();

        for (VirtualMachineUsageOnDatastore dataStorePerVM : dataStoresPerVM) {
            ManagedObjectReference storeTmpObj = dataStorePerVM.getDatastore();
            String storeNameTmp = (String) vmPropManager.getDynamicProperty(storeTmpObj, "name");

            for (ManagedObjectReference datastore : datastoresMor) {

                String name = (String) vmPropManager.getDynamicProperty(datastore, "name");
                if (name.equals(storeNameTmp)) {
                    Long totalSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.capacity");
                    Long freeSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                    Boolean accessible = (Boolean) vmPropManager.getDynamicProperty(datastore, "summary.accessible");
                    Long vmCommitedSize = totalVMSize(vmname, vmuuid, storeNameTmp);
                    // otherSize is what remains after the free space and this VM's files, clamped
                    // at 0. For example, 500, 200 and 120 give 180. The cold-standby size holds
                    // the VM's own file total.
                    Long otherSize = totalSize - freeSize - vmCommitedSize;

                    VMwareStorage storage = new VMwareStorage();
                    storage.setName(name);
                    storage.setTotalSize(totalSize);
                    storage.setFreeSize(freeSize);

                    storage.setColdStandySize(vmCommitedSize);
                    storage.setAccessible(accessible);

                    if (otherSize > 0) {
                        storage.setOtherSize(otherSize);

                    } else {
                        storage.setOtherSize(0L);

                    }

                    storages.add(storage);
                    break;

                }
            }
        }

        return storages.toArray(new VMwareStorage[0]);
    }

	public void delCTKFileForVM(ESXNode host, String vmuuid, String vmname) throws Exception	{
		ManagedObjectReference vmmor = vmPropManager.findUniqueVMByInstUuid_vmname(vmuuid, vmname);
		if(vmmor == null){
			CustomException.throwCantFindVm();
		}
		
		ArrayList<String> vmDiskURLs = vmPropManager.getVMDiskUrls(vmmor);
	
		if(vmDiskURLs == null){
			log.error("vmDiskURLs is null");
			return;
		}
		
		for(String vmDiskURL:vmDiskURLs){
		    	deleteOneCTKfile(vmDiskURL);
		}
	}

	/**
	 * Delete the CTK file for a given disk 
	 * 
	 * @param vmDiskURL - url of the disk for which the CTK file is to be deleted 
	 * @return true if successful or else false
	 * @throws Exception
	 */
	public boolean deleteOneCTKfile(String vmDiskURL) throws Exception {
		// The vmPropManager monitor is held for the whole delete, so it does not interleave with
		// other methods that lock the same manager.
		synchronized(vmPropManager){
			boolean result = false;
			// The URL is split at its last '/'; for example, "[ds1] vm1/vm1.vmdk" gives "[ds1]
			// vm1" and "vm1.vmdk". The URL must contain a '/', or substring(0, -1) throws.
			String datastorePath = vmDiskURL.substring(0, vmDiskURL.lastIndexOf("/"));
			String diskFilename =  vmDiskURL.substring(vmDiskURL.lastIndexOf("/")+1);
			
			String ctkFileName = vmPropManager.GetCTKFileName(diskFilename);

			log.debug("Attempting to delete "+ ctkFileName);
			
			ManagedObjectReference taskmor = null;
			// The delete request is retried up to the configured count, with a pause between
			// attempts, and the last failure is rethrown. With a count of zero no request is sent
			// and false is returned.
			for (int i = 0; i < vmwareManagerProperties.vimServiceCallRetryCount(); i++) {
				try {
					taskmor = vmPropManager._service.deleteDatastoreFileTask(
							vmPropManager.getFileManager(),datastorePath+"/"+ctkFileName,null);
					break;
				} catch (Exception e) {
					log.error("deleteDatastoreFileTask threw an exception: ", e);
						if (i == vmwareManagerProperties.vimServiceCallRetryCount()-1) { 
						// We had exhausted our retries. Just throw the exception.
						throw e;
					}
					// Wait before the next attempt.
					Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
				}
			}

			if(taskmor==null){
				log.error("taskmor is null");
				return result;
			}
			result = vmPropManager.getTaskInfo(taskmor);
			if(result){
			    log.debug("Deleted ctk file "+ ctkFileName);
			}
			else{
			    log.debug("Ctk file deletion failed for "+ ctkFileName);
			}
			return result;
		}
	}
	
	private ManagedObjectReference[] getESXHostDataStoreMorfs(ESXNode host, boolean needHostFilter) throws Exception{
		// Bad input gives an empty array rather than null.
		ManagedObjectReference[] EMPTY = new ManagedObjectReference[0];
		
		if(host==null){
			log.error("esxNode is null");
			return EMPTY;
		}
		
		if(host.getDataCenter()==null){
			log.error("data center is null");
			return EMPTY;
		}
		
		boolean isCluster = false;
				
		if((host.getClusterName()!=null) && !host.getClusterName().isEmpty()){
			isCluster = true;
		}
		
		if(!isCluster){
			//We need the ESX path for standalone ESX server.
			if(host.getEsxName()==null){
				log.error("ESX name is null");
				return EMPTY;
			}
		}

		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor=null;
		
		//Fetch the dc mor.
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		
		if(dcMors==null){
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		
		for(int i=0;i<dcMors.size();i++){
			if(dcMors.get(i).getValue().contentEquals(dcName)){
				dcmor=dcMors.get(i);
				break;
			}
		}
		
		if(dcmor==null){
			//We have the dc name but still dc mor is null. Something is wrong.
			log.error("Datacenter "+dcName+" not found.");
			return EMPTY;
		}
		
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		List<ManagedObjectReference> datastores= new ArrayList<ManagedObjectReference>(); 
		
		if(isCluster){
			ManagedObjectReference clusterHostMor = vmPropManager.getDecendentMoRef(hfmor, "ClusterComputeResource", host.getClusterName());
			// Filtering to one host in a cluster needs both the ESX name and the MoRef id, and the
			// host is matched on the id. Otherwise the cluster's whole datastore list is used.
			if(needHostFilter && null != host.getEsxName() && !host.getEsxName().isEmpty() && null != host.getEsxMoID() && !host.getEsxMoID().isEmpty()){
				ArrayList<ManagedObjectReference> hostmors = vmPropManager.getDecendentMoRefs(clusterHostMor, "HostSystem");
				if(hostmors==null || hostmors.size()<=0){
					log.error("Hosts not found.");
					return EMPTY;
				}
				ManagedObjectReference hmor = null;
				for(int i=0;i<hostmors.size();i++){
					if(hostmors.get(i).getValue().contentEquals(host.getEsxMoID())){
						hmor = hostmors.get(i);
						break;
					}
				}
				datastores = (List)vmPropManager.getDynamicProperty(hmor, "datastore");
			}
			else{
				datastores = (List)vmPropManager.getDynamicProperty(clusterHostMor, "datastore");
			}
		}
		else{
			ManagedObjectReference hostmor=null;
			hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
			
			datastores = (List)vmPropManager.getDynamicProperty(hostmor, "datastore");
		}
		
		return datastores.toArray(new ManagedObjectReference[datastores.size()]);
	}
	
	/***
	 * get the datastore usage of virtual machine .
	 */
	
	private long getVirtualMachineUsageOnDatastore(ManagedObjectReference vmmor,String storage) throws Exception{
		
		List<VirtualMachineUsageOnDatastore> dataStores = (List)vmPropManager.getDynamicProperty(vmmor,"storage.perDatastoreUsage");
		if(dataStores == null||dataStores.size()==0){
			return 0;
		}
		long size = 0;
		for(VirtualMachineUsageOnDatastore dataStore : dataStores){
			ManagedObjectReference storeTmpObj = dataStore.getDatastore();
			String storeTmp = (String)vmPropManager.getDynamicProperty(storeTmpObj, "name");
			if(storage.equals(storeTmp))
			{
				// Sums the committed bytes of every usage entry whose datastore name matches.
				long tmp = dataStore.getCommitted();
				size+=tmp;
			}	
		}	
		return size;
	}
	
	/**
	 * check if the vm's extra configuration holds the VCM or UDP_VSBVM key
	 * @param vmname
	 * @return boolean
	 * @throws Exception
	 */
	public boolean checkifVCMvm(String vmname, String optUUID) throws Exception{
		boolean bFound = false;
		ManagedObjectReference vmmor = vmPropManager.findUniqueVMByInstUuid_vmname(optUUID,vmname);
		List<OptionValue> optionValues =  (List<OptionValue>) vmPropManager.getDynamicProperty(vmmor, "config.extraConfig");
		for(int j=0;j<optionValues.size();++j){
			if(optionValues.get(j).getKey().contentEquals("VCM") || optionValues.get(j).getKey().contentEquals("UDP_VSBVM")){
				bFound = true;
				break;
			}
		}
		return bFound;
	}		
	
	/**
	 * check if the vm's extra configuration holds the UDP_IVM key
	 * @param vmname
	 * @return boolean
	 * @throws Exception
	 */
	public boolean checkifIVMvm(String vmname, String optUUID) throws Exception{
		boolean bFound = false;
		ManagedObjectReference vmmor = vmPropManager.findUniqueVMByInstUuid_vmname(optUUID,vmname);
		List<OptionValue> optionValues =  (List<OptionValue>) vmPropManager.getDynamicProperty(vmmor, "config.extraConfig");
		for(int j=0;j<optionValues.size();++j){
			if(optionValues.get(j).getKey().contentEquals("UDP_IVM")){
				bFound = true;
				break;
			}
		}
		return bFound;
	}

	/**
	 * Maps VM connection state names to the integers stored in VM_Info and back: 0 connected, 1
	 * disconnected, 2 orphaned, 3 inaccessible, 4 invalid. Unrecognised names map to 4, and any
	 * integer outside 0-3 maps back to "invalid".
	 */
	private static class VMStateUtil {

		public static int convertVMState2Int(String state) {
			// Lower-casing lets both the enum constant name (toString, e.g. CONNECTED) and the
			// wire value (value(), e.g. connected) map to the same code.
			state = state.toLowerCase();
			int intSate = 4;

			switch (state) {
			case "connected":
				intSate = 0;
				break;
			case "disconnected":
				intSate = 1;
				break;
			case "orphaned":
				intSate = 2;
				break;
			case "inaccessible":
				intSate = 3;
				break;
			case "invalid":
				intSate = 4;
				break;
			default:
				intSate = 4;
				break;
			}

			return intSate;
		}

		public static String getConnectionState(int state) {
			String result = "";
			switch (state) {
			case 0:
				result = "connected";
				break;
			case 1:
				result = "disconnected";
				break;
			case 2:
				result = "orphaned";
				break;
			case 3:
				result = "inaccessible";
				break;
			default:
				result = "invalid";
				break;
			}

			return result;
		}
	}
	
	
	@Override
	public ArrayList<VM_Info> BrowseVMs(ESXNode host, boolean getAll, boolean forEdge)
			throws Exception {
		synchronized (vmPropManager) {
			ArrayList<VM_Info> result = null;

			// if not get all, we need the following info
			VM_Info vminf = null;
			String vmName = null;
			String vmInstanceUUID = null;
			String vmGuestOS = null;

			String vmVersion = null;
			String vmHostName = null;
			VirtualMachineConnectionState vmConnectionState = null;

			String vmxPath = null;
			String vmUUID = null;
			VirtualMachinePowerState powerState = null;
			String vmHostIP = null;
			String vmResPool = null;

			int totalVMCount = 0;
			int nonWindowsVM = 0;
			int windowsVM = 0;
			int hwIncompatable = 0;
			
			boolean isVCM = false; 
			boolean isIVM = false;
			boolean isARVM = false;
			boolean isIVMLinux = false;
			boolean isVSBVM = false;
			boolean isARVMLinux = false;
			boolean isManagedByVCloud = false;
			
			HashMap<String, Short> cpuCountMap = new HashMap<String, Short>();
			HashMap<String, Boolean> licenseMap = new HashMap<String, Boolean>();
			
			String vmEsxHost = null;
			List<CAVirtualNICCard> networkAdapters = null;

			if (host == null) {
				log.error("esxNode is null");
				return null;
			}

			String esxName = host.getEsxName(); 
			if (esxName == null) {
				log.error("esxhost is null");
				return null;
			}

			String dcName = host.getDataCenter();

			ManagedObjectReference dcmor = null;
			ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
			if (dcMors == null) {
				log.error("No datacenters found.");
				CustomException.throwCantFindDc();
			}
			for (int i = 0; i < dcMors.size(); ++i) {
				if (dcMors.get(i).getValue().contentEquals(dcName)) {
					dcmor = dcMors.get(i);
					break;
				}
			}
			if (dcmor == null) {
				log.error("createVMwareVM Failed : Datacenter " + dcName + " not found.");
				CustomException.throwCantFindDc();
			}

			ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
			ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);
			if (hostmor == null) {
				hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
			}
			ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
			if (crmor == null) {
				log.error("Virtual Machine Creation Failed: Computer Resource not found.");
				CustomException.throwCantFindComputeResource();
			}

			PropertySpec pSpec = new PropertySpec();
			pSpec.setType("VirtualMachine");
			pSpec.setAll(false);
			if (!getAll) {
				// get name and uuid for default behavior.
				if (forEdge) {
					pSpec.getPathSet().addAll(Arrays.asList( // pathSet member
						"name", "config.instanceUuid", "config.guestFullName", 
						"guest.hostName","config.version", "runtime.powerState", "runtime.connectionState",
						"guest.guestFullName"));
				}
				else{
					pSpec.getPathSet().addAll(Arrays.asList( // pathSet member
						"name", "config.instanceUuid", "config.guestFullName", 
						"runtime.connectionState", "runtime.host", "config.extraConfig", "guest.guestFullName"));
				}
			}
			else {
				pSpec.getPathSet().addAll(Arrays.asList( // pathSet member
						"resourcePool", "config.name", "config.instanceUuid",
						"config.uuid", "config.files.vmPathName", "guest.hostName",
						"guest.ipAddress", "runtime.powerState", "runtime.host", "config.guestFullName",
						"config.version", "runtime.connectionState", "config.extraConfig", 
						"guest.net", "config.hardware", "guest.guestFullName"));
			}

			// Walk: compute resource, then its root pool, then nested pools, then their VMs.
			// Selection specs resolve to traversal specs by name, so every name used in a
			// selectSet must match a TraversalSpec name exactly. The compute-resource traversal is
			// deliberately named "visitFolder" so that Rec_Spec resolves to it.
			SelectionSpec Rec_Spec = new SelectionSpec();
			Rec_Spec.setName("visitFolder");

			SelectionSpec ResPool2VM_Spec = new SelectionSpec();
			ResPool2VM_Spec.setName("ResPool2VM");

			SelectionSpec ResPool2ResPool_Spec = new SelectionSpec();
			ResPool2ResPool_Spec.setName("ResPool2ResPool");

			SelectionSpec comRes2ResPool_Spec = new SelectionSpec();
			comRes2ResPool_Spec.setName("comres2ResPool");

			TraversalSpec ResPool2VM_Tspec = new TraversalSpec();
			ResPool2VM_Tspec.setName("ResPool2VM");
			ResPool2VM_Tspec.setType("ResourcePool");
			ResPool2VM_Tspec.setPath("vm");
			ResPool2VM_Tspec.setSkip(false);
			ResPool2VM_Tspec.getSelectSet().addAll(
					Arrays.asList(Rec_Spec));

			TraversalSpec ResPool2ResPool_Tspec = new TraversalSpec();
			ResPool2ResPool_Tspec.setName("ResPool2ResPool");
			ResPool2ResPool_Tspec.setType("ResourcePool");
			ResPool2ResPool_Tspec.setPath("resourcePool");
			ResPool2ResPool_Tspec.setSkip(false);
			ResPool2ResPool_Tspec.getSelectSet().addAll(
					Arrays.asList(Rec_Spec, ResPool2ResPool_Spec, ResPool2VM_Spec));

			TraversalSpec comResToresPool_Tpec = new TraversalSpec();
			comResToresPool_Tpec.setName("visitFolder");
			comResToresPool_Tpec.setType("ComputeResource");
			comResToresPool_Tpec.setPath("resourcePool");
			comResToresPool_Tpec.setSkip(false);
			comResToresPool_Tpec.getSelectSet().addAll(
					Arrays.asList(Rec_Spec, ResPool2ResPool_Tspec, ResPool2VM_Tspec));

			ObjectSpec oSpec = new ObjectSpec();
			// With skip set, the compute resource itself is not reported. Only objects reached
			// through the traversal that match the VirtualMachine PropertySpec come back.
			oSpec.setSkip(true);
			oSpec.setObj(crmor);
			oSpec.getSelectSet().addAll(
					Arrays.asList(comResToresPool_Tpec));

			// Create PFspec using the PropertySpec and ObjectPec
			// created above.
			PropertyFilterSpec pfSpec = new PropertyFilterSpec();
			pfSpec.getPropSet().addAll(Arrays.asList(pSpec));
			pfSpec.getObjectSet().addAll(
					Arrays.asList(oSpec));

			List<ObjectContent> objContents = null;

			int i = 0;
			// Up to vimServiceCallRetryCount attempts are made, with a pause between them, and the
			// last failure is rethrown. With a count of zero no call is made, objContents stays
			// null, and null is returned.
			while (i < vmwareManagerProperties.vimServiceCallRetryCount()) {
				try {
					objContents = vmPropManager._service.retrieveProperties(
							vmPropManager.getPropertyCollector(),
							Arrays.asList(pfSpec));
					break;
				} catch (Exception e) {
					log.error("retrieveProperties threw an exception: ", e); 
					if (i == vmwareManagerProperties.vimServiceCallRetryCount() - 1) {
						throw e;
					}  
					Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
					i++;
				}
			}

			if (objContents != null) {
				result = new ArrayList<VM_Info>();

				// first purpose is to count VMs
				totalVMCount = objContents.size();

				for (int j = 0; j < objContents.size(); j++) {
					
					boolean isSkipHBBU_AppVM = false;
					
					String vmGuestOS_Real = null;
					
					List<DynamicProperty> vmPropSet = objContents.get(j).getPropSet();
					if (vmPropSet != null && vmPropSet.size() > 0) {
						List<String> ipAddresses = new LinkedList<String>();
						for(int i1 = 0; i1 < vmPropSet.size(); i1++) {
							if (vmPropSet.get(i1).getName().contains("name")) {
								vmName = (String) vmPropSet.get(i1).getVal();
							}

							else if (vmPropSet.get(i1).getName().contains("config.instanceUuid")) {
								vmInstanceUUID = (String) vmPropSet.get(i1).getVal();
							}

							else if (vmPropSet.get(i1).getName().contains("config.guestFullName")) {
								vmGuestOS = (String) vmPropSet.get(i1).getVal();
							}
							
							else if(vmPropSet.get(i1).getName().contains("guest.guestFullName")) {
								vmGuestOS_Real = (String) vmPropSet.get(i1).getVal();
							}
							
							else if (vmPropSet.get(i1).getName().contains("runtime.powerState")) {
								powerState = (VirtualMachinePowerState) vmPropSet.get(i1).getVal();
							}
							
							else if (vmPropSet.get(i1).getName().contains("runtime.connectionState")) {
								vmConnectionState = (VirtualMachineConnectionState) vmPropSet.get(i1).getVal();
							}
							
							else if (vmPropSet.get(i1).getName().contains("config.managedBy")) {
								
								ManagedByInfo managedByInfo = (ManagedByInfo)vmPropSet.get(i1).getVal();
								
								if(managedByInfo != null) {
									isManagedByVCloud = managedByInfo.getExtensionKey().contains("vCloud");
								}
							}
							
							else if (vmPropSet.get(i1).getName().contains("runtime.host")) {
								ManagedObjectReference hostMor = (ManagedObjectReference) vmPropSet.get(i1).getVal();
								if(hostMor != null) {
									List<ObjectContent> hostContents =  vmPropManager.getObjectProperties(null, hostMor, new String[]{"name"});
									if (hostContents != null && hostContents.size() > 0) {
										List<DynamicProperty> hostPropSet = hostContents.get(0).getPropSet();
										if (hostPropSet != null && hostPropSet.get(0).getName().contains("name")) {
											vmEsxHost = (String) hostPropSet.get(0).getVal();
											if(vmEsxHost != null){
												if(!cpuCountMap.containsKey(vmEsxHost)){
													cpuCountMap.put(vmEsxHost, (short)getCPUSockets(vmEsxHost));
												}
												if(!licenseMap.containsKey(vmEsxHost)){
													licenseMap.put(vmEsxHost, isVMwareEssentialLicense(vmEsxHost));
												}
											}
										}
									}
								}
							}
							
							else if(vmPropSet.get(i1).getName().contains("config.extraConfig")) {
								List<OptionValue> optionValues = ((ArrayOfOptionValue)vmPropSet.get(i1).getVal()).getOptionValue();
								// The loop stops at the first recognised marker key, so a VM whose
								// extraConfig holds several markers gets only the flag of the one
								// listed first.
								for(int k = 0; k < optionValues.size(); k++) {
									if(optionValues.get(k).getKey().contentEquals("VCM")) {
										isVCM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_IVM")) {
										isIVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_ARVM")) {
										isARVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_IVM_LINUX")) {
										isIVMLinux = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_VSBVM")) {
										isVSBVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_ARVM_LINUX")) {
										isARVMLinux = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("HBBU_Appliance")) {//hbbu appliance
										isSkipHBBU_AppVM = true;
										break;
									}
								}
							}

							// Once the appliance marker is seen, the VM count drops by one and the
							// rest of this VM's properties are not read. The VM is then skipped
							// below.
							if (!isSkipHBBU_AppVM) {
								if (forEdge) {
									if (vmPropSet.get(i1).getName().contains("guest.hostName")) {
										vmHostName = (String) vmPropSet.get(i1).getVal();

									} else if (vmPropSet.get(i1).getName().contains("config.version")) {
										vmVersion = (String) vmPropSet.get(i1).getVal();
									}
								}

								if (getAll) {
									if (vmPropSet.get(i1).getName().contains("resourcePool")) {
										ManagedObjectReference resPool = (ManagedObjectReference) vmPropSet.get(i1).getVal();
										vmResPool = (String) vmPropManager.getDynamicProperty(resPool, "name");
									} else if (vmPropSet.get(i1).getName().contains("config.version")) {
										vmVersion = (String) vmPropSet.get(i1).getVal();
									} else if (vmPropSet.get(i1).getName().contains("guest.hostName")) {
										vmHostName = (String) vmPropSet.get(i1).getVal();
									} else if (vmPropSet.get(i1).getName().contains(
											"guest.ipAddress")) {
										vmHostIP = (String) vmPropSet.get(i1).getVal();
									} else if (vmPropSet.get(i1).getName().contains("config.uuid")) {
										vmUUID = (String) vmPropSet.get(i1).getVal();
									} else if (vmPropSet.get(i1).getName().contains(
											"config.files.vmPathName")) {
										vmxPath = (String) vmPropSet.get(i1).getVal();
									}
									else if(vmPropSet.get(i1).getName().contains("config.hardware")) {
										VirtualHardware hardware = (VirtualHardware)vmPropSet.get(i1).getVal();
										if(hardware != null) {
											networkAdapters = new ArrayList<CAVirtualNICCard>();
											for(VirtualDevice vd : hardware.getDevice()) {
												if(vd instanceof VirtualEthernetCard) {
													CAVirtualNICCard card = new CAVirtualNICCard();
													card.setMacAddress(((VirtualEthernetCard) vd).getMacAddress());
													
													VirtualDeviceBackingInfo backingInfo = ((VirtualEthernetCard)vd).getBacking();
													if(backingInfo instanceof VirtualDeviceDeviceBackingInfo) {
														card.setNetworkName(((VirtualDeviceDeviceBackingInfo)backingInfo).getDeviceName());
													}
													
													networkAdapters.add(card);
												}
											}
										}
									}
									
									else if(vmPropSet.get(i1).getName().contains("guest.net")) {
										ArrayOfGuestNicInfo nicInfos = (ArrayOfGuestNicInfo)vmPropSet.get(i1).getVal();
										if(nicInfos != null) {
											for(GuestNicInfo info : nicInfos.getGuestNicInfo()) {
												if(info.getIpAddress() != null) {
													ipAddresses.addAll(info.getIpAddress());
												}
											}
										}
									}
								}
							} else { 								
								totalVMCount --; 								
								break;
							}
						}
						
						// the HBBU appliance VM is skipped and not counted
						if (isSkipHBBU_AppVM)
							continue;
						
						if((vmGuestOS_Real != null && !vmGuestOS_Real.isEmpty())) {
							// A guest OS name reported by the guest tools replaces the configured
							// one, unless isVMwareVMUseConfiguredOS is set.
							if(!VMwarePropertyManager.isVMwareVMUseConfiguredOS())
								vmGuestOS = vmGuestOS_Real;
						}

						// A VM is reported only when its name, instance UUID and guest OS are all
						// known.
						if (vmInstanceUUID != null && vmName != null
								&& vmGuestOS != null) {
							vminf = new VM_Info();
							vminf.setVMName(vmName);
							vminf.setvmInstanceUUID(vmInstanceUUID);
							vminf.setvmGuestOS(vmGuestOS);
							vminf.setVCM(isVCM);
							vminf.setIVM(isIVM);
							vminf.setIVM(isIVM);
							vminf.setARVM(isARVM);
							vminf.setIVMLinux(isIVMLinux);	
							vminf.setVSBVM(isVSBVM);
							vminf.setARVMLinux(isARVMLinux);
							vminf.setManagedByVCloud(isManagedByVCloud);

							if (vmEsxHost != null) {
								vminf.setvmEsxHost(vmEsxHost);
								vminf.setCpuSocketCount(cpuCountMap.get(vmEsxHost));
								vminf.setEssentialLicense(licenseMap.get(vmEsxHost));
							} else {
								vminf.setvmEsxHost("");
							}

							if (powerState != null
									&& powerState.value().equalsIgnoreCase("poweredOn")) {
								vminf.setPowerState(true);
							} else {
								vminf.setPowerState(false);
							}

							if (forEdge) {
								if (vmHostName != null) {
									vminf.setVMHostName(vmHostName);
								} else {
									vminf.setVMHostName("");
								}
								if (vmVersion != null) {
									vminf.setVmVersion(vmVersion);
								} else {
									vminf.setVmVersion("");
								}
							} 

							if (getAll) {
								if (vmVersion != null) {
									vminf.setVmVersion(vmVersion);
								} else {
									vminf.setVmVersion("");
								}
								if (vmHostName != null) {
									vminf.setVMHostName(vmHostName);
								} else {
									vminf.setVMHostName("");
								}
								if (vmResPool != null) {
									vminf.setVMresPool(vmResPool);
								} else {
									vminf.setVMresPool("");
								}
								if (vmHostIP != null) {
									vminf.setVMIP(vmHostIP);
								} else {
									vminf.setVMIP("");
								}
								if (vmxPath != null) {
									vminf.setVMVMX(vmxPath);
								} else {
									vminf.setVMVMX("");
								}
								if (vmUUID != null) {
									vminf.setVMUUID(vmUUID);
								} else {
									vminf.setVMUUID("");
								}
								if(networkAdapters != null) {
									vminf.setNetworkAdapters(networkAdapters);
								}
							}

							vmName = null;
							vmInstanceUUID = null;
							vmxPath = null;
							vmUUID = null;
							vmHostName = null;
							powerState = null;
							vmEsxHost = null;
							vmGuestOS = null;
							vmHostIP = null;
							vmVersion = null;
							
							isVCM = false; 
							isIVM = false;
							isARVM = false;
							isIVMLinux = false;
							isVSBVM = false;
							isARVMLinux = false;
							
							// For Edge, only VMs whose guest OS text contains "Microsoft", whose
							// hardware version is known and not vmx-04, and whose connection state
							// is not orphaned are returned. nonWindowsVM and hwIncompatable below
							// still count VMs that were left out here.
							if (forEdge) {
								if (vminf.getvmGuestOS().contains("Microsoft")
										&& vminf.getVmVersion().length() > 0
										&& !vminf.getVmVersion().contentEquals(
												"vmx-04")) {
									if (vmConnectionState != null
											&& !vmConnectionState.value().equalsIgnoreCase("orphaned")) {
										vminf.setConnectionState(VMStateUtil.convertVMState2Int(vmConnectionState.value()));
										result.add(vminf);

										windowsVM++;
									}
								}
							} else {
								if (vmConnectionState != null
										&& !vmConnectionState.value().equalsIgnoreCase("orphaned")) {
									vminf.setConnectionState(VMStateUtil.convertVMState2Int(vmConnectionState.value()));
									result.add(vminf);

									if (vminf.getvmGuestOS().contains("Microsoft")) {
										windowsVM++;
									}
								}
							}

							if (!vminf.getvmGuestOS().contains("Microsoft")) {
								nonWindowsVM++;
							}

							if (forEdge) {
								if (vminf.getVmVersion().contains("vmx-04")) {
									hwIncompatable++;
								}
							}
							
							vminf.setIpAddresses(ipAddresses);
						}
					}
				}
				
				// The VM counts are reported through the ESXNode passed in, not through the return
				// value.
				host.setiNoncompatableHW(hwIncompatable);
				host.setiNonWindows(nonWindowsVM);
				host.setiTotalVMCount(totalVMCount);
				host.setiWindows(windowsVM);

				return result; 
			} 
			log.error("Returning null vminfo");
			return result;
		}
	}

	@Override
	public ArrayList<VM_Info> BrowseVMs_Ex(ESXNode host, boolean getAll, boolean forEdge) throws Exception
	{
		synchronized(vmPropManager)
		{
			ArrayList<VM_Info> result = null;
			VM_Info vminf = null;
			String			vmName = null;
			String 			vmInstanceUUID = null;
			String			vmxPath = null;
			String			vmUUID = null;
			String 			vmHostName = null;
			VirtualMachinePowerState	powerState = null;
			String 			vmEsxHost = null;
			String 			vmGuestOS = null;
			String			vmHostIP = null;
			String			vmResPool = null;
			String			vmVersion = null;
			VirtualMachineConnectionState vmConnectionState = null;
			int		totalVMCount = 0;
			int		nonWindowsVM = 0;
			int		windowsVM = 0;
			int		hwIncompatable = 0;
			boolean isVCM = false;
			boolean isIVM = false;
			boolean isARVM = false;
			boolean isIVMLinux = false;
			boolean isVSBVM = false;
			boolean isARVMLinux = false;
			boolean isManagedByVCloud = false;
			HashMap<String, Short> cpuCountMap = new HashMap<String, Short>();
			HashMap<String, Boolean> licenseMap = new HashMap<String, Boolean>();
			List<CAVirtualNICCard> networkAdapters = null;
			
			if(host == null)
			{
				log.error("esxNode is null");
				return null;
			}
			
			//--- Get the reference to the host
			String esxName = host.getEsxName();
			if(esxName == null)
			{
				log.error("esxhost is null");
				return null;
			}
			
			String dcName = host.getDataCenter();
			
			ManagedObjectReference dcmor = null;
			ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
			if(dcMors == null)
			{
				log.error("No datacenters found.");
				CustomException.throwCantFindDc();
			}
			for(int i =0; i < dcMors.size(); i++)
			{
				if(dcMors.get(i).getValue().contentEquals(dcName))
				{
					dcmor = dcMors.get(i);
					break;
				}
			}
			if(dcmor == null)
			{
				log.error("createVMwareVM Failed : Datacenter " + dcName + " not found.");
				CustomException.throwCantFindDc();					
			}
			
			ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
			
			ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);
			// If the named host is not under the host folder, the first host found in the
			// datacenter is used instead.
			if(hostmor == null)
			{
				//host might not be under host folder. check the children of datacenter.
				hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
			}

			PropertySpec pSpec = new PropertySpec();
			pSpec.setType("VirtualMachine");
			pSpec.setAll(false);
			if(!getAll){
				if(forEdge){
					pSpec.getPathSet().addAll(Arrays.asList("name", "config.instanceUuid", "config.guestFullName", 
							"guest.hostName", "config.version", "runtime.powerState", "runtime.connectionState", "guest.guestFullName"));
				}
				else{
					pSpec.getPathSet().addAll(Arrays.asList("name", "config.instanceUuid", "config.guestFullName", "runtime.connectionState", "runtime.host", "config.extraConfig", "guest.guestFullName"));
				}
			}
			else
			{
				pSpec.getPathSet().addAll(Arrays.asList("resourcePool", "config.name", "config.instanceUuid",  
						"config.uuid", "config.files.vmPathName", "guest.hostName", "guest.ipAddress", "runtime.powerState", "runtime.host", "config.guestFullName", "config.version", "runtime.connectionState", "config.extraConfig", "guest.net", "config.hardware", "guest.guestFullName"));
			}
			
			// The walk starts from the host's vm property, so only VMs registered on that host are
			// returned. BrowseVMs, by contrast, walks every pool of the host's compute resource.
			SelectionSpec HostSystem2VM_Spec = new SelectionSpec();
			HostSystem2VM_Spec.setName("HostSystem2VM");
			
			TraversalSpec HostSystem2VM_Tspec = new TraversalSpec();
			HostSystem2VM_Tspec.setName("HostSystem2VM");
			HostSystem2VM_Tspec.setType("HostSystem");
			HostSystem2VM_Tspec.setPath("vm");
			HostSystem2VM_Tspec.setSkip(false);
			HostSystem2VM_Tspec.getSelectSet().addAll(Arrays.asList(HostSystem2VM_Spec));
	
			//traverse from esxhost
			ObjectSpec oSpec = new ObjectSpec();
			// Only the VMs reached from the host are reported, not the host itself.
			oSpec.setSkip(true);
			oSpec.setObj(hostmor);
			oSpec.getSelectSet().addAll(Arrays.asList(HostSystem2VM_Tspec));
			
			PropertyFilterSpec pfSpec = new PropertyFilterSpec();
			pfSpec.getPropSet().addAll(Arrays.asList(pSpec));
			pfSpec.getObjectSet().addAll(Arrays.asList(oSpec));

			List<ObjectContent> objContents = null;
			
			for( int i = 0; i < vmwareManagerProperties.vimServiceCallRetryCount(); i++){
				try{
					objContents = vmPropManager._service.retrieveProperties(vmPropManager.getPropertyCollector(), Arrays.asList(pfSpec));
					break;
				}
				catch(Exception e)
				{
					log.error("retrieveProperties(BrowseVMs_Ex) threw an exception: ", e);
					if(i == vmwareManagerProperties.vimServiceCallRetryCount() - 1){
						throw e;
					}
					Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
				}
			}
			
			if (objContents != null) 
			{
				result = new ArrayList<VM_Info>();
				totalVMCount = objContents.size();
				for(int j = 0; j < objContents.size(); j++)
				{
					List<DynamicProperty> vmPropSet = objContents.get(j).getPropSet();
					boolean isSkipHBBU_AppVM = false;
					String vmGuestOS_Real = null;
					if(vmPropSet!=null && vmPropSet.size() > 0)
					{
						List<String> ipAddresses = new LinkedList<String>();
						for(int i =0; i<vmPropSet.size(); i++)
						{
							if(vmPropSet.get(i).getName().contains("name"))
							{
								vmName = (String)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("config.instanceUuid"))
							{
								vmInstanceUUID = (String)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("config.guestFullName"))
							{
								vmGuestOS = (String)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("guest.guestFullName"))
							{
								vmGuestOS_Real = (String)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("runtime.powerState"))
							{
								powerState = (VirtualMachinePowerState)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("runtime.connectionState"))
							{
								vmConnectionState = (VirtualMachineConnectionState)vmPropSet.get(i).getVal();
								continue;
							}
							else if (vmPropSet.get(i).getName().contains("config.managedBy")){
								ManagedByInfo managedByInfo = (ManagedByInfo)vmPropSet.get(i).getVal();
								if(managedByInfo!=null){
									isManagedByVCloud= managedByInfo.getExtensionKey().contains("vCloud");
								}
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("runtime.host"))
							{
								ManagedObjectReference hostMor = (ManagedObjectReference)vmPropSet.get(i).getVal();
								if(hostMor != null)
								{
									List<ObjectContent> hostContents = vmPropManager.getObjectProperties(null, hostMor, new String[] {"name"});
						    		if(hostContents != null && hostContents.size() > 0)
						    		{
							    		List<DynamicProperty> hostPropSet =  hostContents.get(0).getPropSet();
							    		if(hostPropSet!=null && hostPropSet.get(0).getName().contains("name"))
							    		{
							    			vmEsxHost = (String)hostPropSet.get(0).getVal();
							    			if(vmEsxHost != null)
							    			{
							    				if(!cpuCountMap.containsKey(vmEsxHost))
							    				{
							    					short cpuNo = (short) getCPUSockets(vmEsxHost);
							    					cpuCountMap.put(vmEsxHost, cpuNo);
							    				}
							    				if(!licenseMap.containsKey(vmEsxHost))
							    				{
							    					boolean isEssentialLicense = isVMwareEssentialLicense(vmEsxHost);
							    					licenseMap.put(vmEsxHost, isEssentialLicense);
							    				}
							    			}
							    		}
						    		}
								}
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("config.extraConfig"))
							{
								ArrayOfOptionValue value = (ArrayOfOptionValue)vmPropSet.get(i).getVal();
								
								List<OptionValue> optionValues = value.getOptionValue();
								
								for(int k =0; k<optionValues.size(); k++)
								{
									if(optionValues.get(k).getKey().contentEquals("VCM"))
									{
										isVCM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_IVM"))
									{
										isIVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_ARVM"))
									{
										isARVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_IVM_LINUX"))
									{
										isIVMLinux = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_VSBVM"))
									{
										isVSBVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_ARVM_LINUX"))
									{
										isARVMLinux = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("HBBU_Appliance"))
									{
										isSkipHBBU_AppVM = true;
										break;
									}
								}
							}
							if(!isSkipHBBU_AppVM)
							{
								if(forEdge)
								{
									if(vmPropSet.get(i).getName().contains("guest.hostName"))
									{
										vmHostName = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.version"))
									{
										vmVersion = (String)vmPropSet.get(i).getVal();
										continue;
									}
								}
								
								if(getAll)
								{
									if(vmPropSet.get(i).getName().contains("resourcePool"))
									{
										ManagedObjectReference resPool =  (ManagedObjectReference)vmPropSet.get(i).getVal();
										vmResPool = (String)vmPropManager.getDynamicProperty(resPool, "name");
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.version"))
									{
										vmVersion = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("guest.hostName"))
									{
										vmHostName = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("guest.ipAddress"))
									{
										vmHostIP = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.uuid"))
									{
										vmUUID = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.files.vmPathName"))
									{
										vmxPath = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.hardware"))
									{
										VirtualHardware hardware = (VirtualHardware) vmPropSet.get(i).getVal();
										if ( hardware == null )
										{
											continue;
										}
										
										networkAdapters = new ArrayList<CAVirtualNICCard>();
										
										for ( VirtualDevice vd : hardware.getDevice() )
										{
											if (vd instanceof VirtualEthernetCard)
											{
												CAVirtualNICCard card = new CAVirtualNICCard();
												card.setMacAddress(((VirtualEthernetCard)vd).getMacAddress());
												VirtualDeviceBackingInfo backingInfo = ((VirtualEthernetCard)vd).getBacking();
												if( backingInfo instanceof VirtualDeviceDeviceBackingInfo)
												{
													card.setNetworkName(((VirtualDeviceDeviceBackingInfo)backingInfo).getDeviceName());
												}
												networkAdapters.add(card);
											}	
										}
									}
									else if (vmPropSet.get(i).getName().contains("guest.net"))
									{
										ArrayOfGuestNicInfo nicInfos = (ArrayOfGuestNicInfo) vmPropSet.get(i).getVal();
										if (nicInfos != null)
										{
											for (GuestNicInfo info : nicInfos.getGuestNicInfo())
											{
												if (info.getIpAddress() != null)
												{
													ipAddresses.addAll(info.getIpAddress());
												}
											}
										}
									}
								}
							}
							else
							{
								break;
							}
						}

						if(isSkipHBBU_AppVM)
						{
							totalVMCount--;
							continue;
						}
						
						//Use VM's guest OS if it is available from VM's tool
						if(null != vmGuestOS_Real
							&& 	!vmGuestOS_Real.isEmpty()
							&&	!VMwarePropertyManager.isVMwareVMUseConfiguredOS())
						{
							vmGuestOS = vmGuestOS_Real;
						}
						
						if(vmInstanceUUID != null && vmName != null && vmGuestOS != null)
						{
							vminf = new VM_Info();
							vminf.setVMName(vmName);
							vminf.setvmInstanceUUID(vmInstanceUUID);
							vminf.setvmGuestOS(vmGuestOS);
							vminf.setVCM(isVCM);	
							vminf.setIVM(isIVM);
							vminf.setARVM(isARVM);
							vminf.setIVMLinux(isIVMLinux);
							vminf.setVSBVM(isVSBVM);
							vminf.setARVMLinux(isARVMLinux);
							vminf.setManagedByVCloud(isManagedByVCloud);
							if(vmEsxHost != null)
							{
								vminf.setvmEsxHost(vmEsxHost);
								vminf.setCpuSocketCount(cpuCountMap.get(vmEsxHost));
								vminf.setEssentialLicense(licenseMap.get(vmEsxHost));
							}
							else
							{
								vminf.setvmEsxHost("");
							}
							
							if(powerState != null && powerState.value().equalsIgnoreCase("poweredOn"))
							{
								vminf.setPowerState(true);
							}
							else
							{
								vminf.setPowerState(false);
							}

							if(forEdge)
							{
								if(vmHostName != null)
								{
									vminf.setVMHostName(vmHostName);
								}
								else
								{
									vminf.setVMHostName("");
								}
								if(vmVersion != null)
								{
									vminf.setVmVersion(vmVersion);
								}
								else
								{
									vminf.setVmVersion("");
								}
							}
							
							if(getAll)
							{
								if(vmVersion != null)
								{
									vminf.setVmVersion(vmVersion);
								}
								else
								{
									vminf.setVmVersion("");
								}
								if(vmHostName != null)
								{
									vminf.setVMHostName(vmHostName);
								}
								else
								{
									vminf.setVMHostName("");
								}
								if(vmResPool != null)
								{
									vminf.setVMresPool(vmResPool);
								}
								else
								{
									vminf.setVMresPool("");
								}
								if(vmHostIP != null)
								{
									vminf.setVMIP(vmHostIP);
								}
								else
								{
									vminf.setVMIP("");
								}
								if(vmxPath != null)
								{
									vminf.setVMVMX(vmxPath);
								}
								else
								{
									vminf.setVMVMX("");
								}
								if(vmUUID != null)
								{
									vminf.setVMUUID(vmUUID);
								}
								else
								{
									vminf.setVMUUID("");
								}
								if (networkAdapters != null)
								{
									vminf.setNetworkAdapters(networkAdapters);
								}
							}
							
							vmName = null;
							vmInstanceUUID = null;
							vmxPath = null;
							vmUUID = null;
							vmHostName = null;
							powerState = null;
							vmEsxHost = null;
							vmGuestOS = null;
							vmHostIP = null;
							vmVersion = null;
							isVCM = false;
							isIVM = false;
							isARVM = false;
							isIVMLinux = false;
							isVSBVM = false;
							isARVMLinux = false;
							//add the vm to the list only if it is not orphaned; for Edge it also has to be a Windows VM with a supported hardware version
							if(forEdge && ((vminf.getvmGuestOS().contains("Microsoft")) && vminf.getVmVersion().length() > 0 && !vminf.getVmVersion().contentEquals("vmx-04") && vmConnectionState != null && !vmConnectionState.value().equalsIgnoreCase("orphaned")))
							{
								vminf.setConnectionState(VMStateUtil.convertVMState2Int(vmConnectionState.value()));
								result.add(vminf);
								windowsVM++;
							}
							if(!forEdge && (vmConnectionState != null && !vmConnectionState.value().equalsIgnoreCase("orphaned")))
							{
								vminf.setConnectionState(VMStateUtil.convertVMState2Int(vmConnectionState.value()));
								result.add(vminf);
								if(vminf.getvmGuestOS().contains("Microsoft")){
									windowsVM++;
								}
							}
							// These counters include every VM that was built, also those left out
							// of the result above.
							if(!vminf.getvmGuestOS().contains("Microsoft"))
							{
								nonWindowsVM++;
							}
							if(forEdge && vminf.getVmVersion().contains("vmx-04"))
							{
								hwIncompatable++;
							}
							
							vminf.setIpAddresses(ipAddresses);
						}

					}
				}
				host.setiNoncompatableHW(hwIncompatable);
				host.setiNonWindows(nonWindowsVM);
				host.setiTotalVMCount(totalVMCount);
				host.setiWindows(windowsVM);
			}
			else
			{
				log.error("Returning null vminfo");
			}
			return result;
		}
	}
	
	
	public boolean checkresPool(ESXNode host, String resPoolRef) throws Exception {
		boolean bFound = false;
		if (host == null){
			log.error("esxNode is null");
			return false;
		}
		String esxName = host.getEsxName();
		if (esxName == null){
			log.error("esxhost is null");
			return false;
		}
		
		String dcName = host.getDataCenter();
		
		if(dcName == null){
			log.error("datacenter is null");
			return false;
		}
		ManagedObjectReference hostmor = null;
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors == null){
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		
		for(int i=0; i < dcMors.size(); i++) {
			if(dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}				
		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			CustomException.throwCantFindDc();
		}
		
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		
		hostmor = vmPropManager.getHost(hfmor, esxName);
		if(hostmor == null){
			hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
		}
		
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor,hfmor);
		if (crmor == null){
			log.error("Virtual Machine Creation Failed: Computer Resource not found.");
			CustomException.throwCantFindComputeResource();
		}
		
		ManagedObjectReference resourcePool = null;
		// A null pool reference returns false without listing pools. Pools are compared by
		// reference value only.
		if(resPoolRef == null){
			return false;
		}
		else{
			resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
		}
		// Try to get th resource pool from mor
		if(resourcePool != null){
			ArrayList<ManagedObjectReference> resPools = vmPropManager.getDecendentMoRefs(resourcePool, "ResourcePool");
			if(resPools != null){
				for(int index = 0; index < resPools.size(); index++){
					ManagedObjectReference resIndxPool = resPools.get(index);
					String trgtPool = resIndxPool.getValue();
					if(trgtPool.contentEquals(resPoolRef)){
						bFound = true;
						return bFound;
					}
				}
			}
		}
		return bFound;
	}

	 public long totalVMSize(String vmName, String vmUUID, String vmDStore) throws Exception{
		  synchronized(vmPropManager){
			  long totalSize = 0;
			  ManagedObjectReference dsMor = null;
			  ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
			  List<ManagedObjectReference> datastores = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(vmMor, "datastore");
			  // The VM's datastores are searched by display name. If none matches,
			  // throwCantFindDataStore is called.
			  for (int i = 0; i < datastores.size(); ++i)
			  {
				  String dataStoreName = vmPropManager.getProp(datastores.get(i), "name");
				  if (dataStoreName.contentEquals(vmDStore)) {
					  dsMor = datastores.get(i);
					  break;
				  }
			  }
			  if (dsMor == null){
				  log.error("Unable to search any files in the VM folder.");
				  CustomException.throwCantFindDataStore();
			  }
			  // These values are stored in instance fields. The enclosing lock on vmPropManager
			  // keeps other callers that lock it from interleaving here.
			  vmdataStore = vmPropManager.getDataStoreinBracket(vmDStore);
			  VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty(vmMor, "config");
			  VirtualMachineFileInfo files = vmConfigInfo.getFiles();
			  String vmxPath = files.getVmPathName();
			  // Example: the vmxPath "[ds1] vm1/vm1.vmx" gives "vm1", because indexOf("]") + 2
			  // skips the "] ". The search folder becomes the bracketed datastore name, a space,
			  // and "vm1/". The sizes of the files found in that folder are summed, in bytes.
			  vmFolder = vmxPath.substring(vmxPath.indexOf("]") + 2, vmxPath.lastIndexOf("/"));
			  vmFolder = vmdataStore + " " + vmFolder + "/";
			  ManagedObjectReference DSBrowser = vmPropManager.getMoRefProp(dsMor, "browser");
			  HostDatastoreBrowserSearchSpec searchSpec = new HostDatastoreBrowserSearchSpec();
			  FileQueryFlags flags = new FileQueryFlags();
			  flags.setFileSize(true);
			  flags.setFileType(true);
			  flags.setFileOwner(true);
			  flags.setModification(true);
			  searchSpec.setDetails(flags);
			  ManagedObjectReference taskmor = null;
			  for (int i = 0; i < vmwareManagerProperties.vimServiceCallRetryCount(); i++) {
				  try {
					  taskmor = vmPropManager._service.searchDatastoreTask(DSBrowser, vmFolder,searchSpec);
					  break;
				  } catch (Exception e) {
					  log.error("searchDatastoreTask threw an exception: ",e);
					  if (i == vmwareManagerProperties.vimServiceCallRetryCount() - 1) {
						  throw e;
					  } else {
				          Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
					  }
				  }
			  }
					    
		      boolean result = vmPropManager.getTaskInfo(taskmor);
		      if (!result) {
				  log.error("Unable to search any files in the VM folder.");
		    	  throw new Exception("Unable to search any files in the VM folder.");
		      }
		      
		      HostDatastoreBrowserSearchResults searchResult = (HostDatastoreBrowserSearchResults) vmPropManager.getDynamicProperty(taskmor, "info.result");
		    	 if (searchResult == null) {
		    		 log.error("Unable to search any files in the VM folder.");
		    		 throw new Exception("Unable to search any files in the VM folder.");
		    	 }
		    	 List<FileInfo> fileInfo = searchResult.getFile();
		    	 for(FileInfo fileInfo2: fileInfo) {
		    		 totalSize += fileInfo2.getFileSize();
		    	 }
		    	 
			  return totalSize;
		  }
	  }
	  
	  /**
	   * Returns the disk file size in KB, or -1 when the backing, the search result or the file is
	   * missing, the task errors, or the task times out. The backing must be file-based for the
	   * cast below to succeed.
	   */
	  public long getVMDiskSizeInDatastoreInKB(VirtualDisk vDisk) throws Exception {
		  synchronized (vmPropManager) {
			  long sizeInDataStoreInKB = 0;
			  VirtualDeviceFileBackingInfo vDiskBackingInfo = null;
			  if (vDisk.getBacking() != null) {
				  vDiskBackingInfo = (VirtualDeviceFileBackingInfo) vDisk.getBacking();
				  String vDiskPath = vDiskBackingInfo.getFileName();
				  String vDiskFolder = vDiskPath.substring(0, vDiskPath.lastIndexOf("/"));
				  String vDiskFileName = vDiskPath.substring(vDiskPath.lastIndexOf("/") + 1);		  				  
				  ManagedObjectReference dsBrowser = vmPropManager.getMoRefProp(vDiskBackingInfo.getDatastore(), "browser");
				  HostDatastoreBrowserSearchSpec searchSpec = new HostDatastoreBrowserSearchSpec();
				  FileQueryFlags flags = new FileQueryFlags();
				  flags.setFileSize(true);
				  flags.setFileType(true);
				  flags.setFileOwner(true);
				  flags.setModification(true);
				  searchSpec.setDetails(flags);
				  searchSpec.getMatchPattern().add(vDiskFileName);
				  ManagedObjectReference taskMor = null;
				  for (int i = 0; i < vmwareManagerProperties.vimServiceCallRetryCount(); i++) {
					  try {
						  taskMor = vmPropManager._service.searchDatastoreTask(dsBrowser, vDiskFolder, searchSpec);
						  break;
					  } catch (Exception e) {
						  log.error("searchDatastoreTask(getVMDiskSizeInDatastoreInKB) threw an exception: ",e);
						  if (i == vmwareManagerProperties.vimServiceCallRetryCount() - 1) {
							  throw e;
						  } else {
					          Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
						  }
					  }
				  }
				  String taskResult = "";
				  int timeoutSec = 0;
				  if (taskMor != null) {
					  taskResult = "queued";
					  
					  // poll the search task every 5 seconds, for at most 30 seconds
					  do {
						  if (taskResult.equalsIgnoreCase("success") || taskResult.equalsIgnoreCase("error")) {
							  break;
						  }				
						  
						  try {
							  TaskInfo taskInfo = (TaskInfo)vmPropManager.getDynamicProperty(taskMor, "info");
							  taskResult = taskInfo.getState().value();
						  } catch (InterruptedException interruptedException) {
							  log.debug("Execption happened when searching virtual disk file:"+vDiskPath);
							  throw interruptedException;
						  }
						  
						  if (taskResult.equalsIgnoreCase("error")) {
							  log.debug("Failed to search virtual disk file:"+vDiskPath);
							  return -1;
						  } else if (taskResult.equalsIgnoreCase("success")) {
							  break;
						  }
						  
						  Thread.sleep(5*1000);
						  timeoutSec+=5;
					  } while (timeoutSec <= 30);				
					  
					  if (! taskResult.equalsIgnoreCase("success")) {
						  log.debug("Timeout to search virtual disk:"+vDiskPath);	
						  return -1;
					  }
				  }				
				  HostDatastoreBrowserSearchResults searchResult = (HostDatastoreBrowserSearchResults) vmPropManager.getDynamicProperty(taskMor, "info.result");
				  if (searchResult == null) {
					  log.debug("Unable to find virtual disk file: "+vDiskPath);
					  return -1;
				  }			
				  List<FileInfo> fileInfo = searchResult.getFile();
				  if (fileInfo.size() != 0) {
					  // FileInfo sizes are in bytes, and integer division truncates: 1536 bytes
					  // gives 1 KB.
					  sizeInDataStoreInKB = fileInfo.get(0).getFileSize()/1024;
				  } else {
					  log.debug("Unable to find virtual disk file: "+vDiskPath);
					  return -1;
				  }			
			  } else {				
				  log.debug("Unable to get virtual disk backing information.");
				  return -1;
			  }				
			  return sizeInDataStoreInKB;
		  }
	  }
	  /**
	   * Each distinct disk folder is searched once for *.vmdk files. The FileInfo paths returned
	   * are made absolute by prefixing the folder. Folders whose search cannot start or yields no
	   * result are logged and skipped, so the list may be partial.
	   */
	  public List<FileInfo> getVirtualDiskFileInfoInDatastore(List<VirtualDisk> vDiskList) throws Exception {			  
		  List<FileInfo> vmdkFiles = new ArrayList<FileInfo>();
		  List<String> vmFolders = new ArrayList<String>();
		  List<ManagedObjectReference> dsMors = new ArrayList<ManagedObjectReference>();
		  synchronized (vmPropManager) {
			  for (VirtualDisk vDisk: vDiskList) {
				  VirtualDeviceFileBackingInfo vDiskBackingInfo = null;
				  if (vDisk.getBacking() != null) {
					  vDiskBackingInfo = (VirtualDeviceFileBackingInfo) vDisk.getBacking();
					  String vDiskPath = vDiskBackingInfo.getFileName();
					  String vDiskFolder = vDiskPath.substring(0, vDiskPath.lastIndexOf("/"));
					  boolean found = false;
					  // Folders are compared case-insensitively. dsMors receives the datastore of
					  // the first disk seen in each folder, so the two lists stay index-aligned.
					  for (String folder: vmFolders) {
						  if (vDiskFolder.equalsIgnoreCase(folder)) {
							  found = true;
							  break;
						  }
					  }
					  if (!found) {
						  vmFolders.add(vDiskFolder);
						  dsMors.add(vDiskBackingInfo.getDatastore());
				  }
			  } else {				
				  log.debug("Unable to get virtual disk backing information.");
			  }				
		  }
		  // The timeout defaults to 60 seconds and can be overridden by a registry value in
		  // seconds. A missing key keeps the default, and a non-numeric value is caught below and
		  // also keeps it.
		  int searchTimeout = 1 * 60;
		  try
		  {
			  RegUtils registry = new RegUtils();
			  String tempTimeout = null;
			  int handle = registry.openKeyToRead("SOFTWARE\\Arcserve\\Unified Data Protection\\Engine");
			  if (handle != 0)
			  {
				  tempTimeout = registry.getValue(handle, "searchESXDatastoreTimeoutInSec");
				  registry.closeKey(handle);
			  }
			  if (tempTimeout != null)
			  {
				  searchTimeout = Integer.parseInt(tempTimeout);
			  }
		  } catch (Exception e)
		  {
			  log.error(e);
		  }
		  for (int i=0; i < vmFolders.size(); i++) 
		  {
			  ManagedObjectReference dsBrowser = vmPropManager.getMoRefProp(dsMors.get(i), "browser");
			  HostDatastoreBrowserSearchSpec searchSpec = new HostDatastoreBrowserSearchSpec();
			  FileQueryFlags flags = new FileQueryFlags();
			  flags.setFileSize(true);
			  flags.setFileType(true);
			  flags.setFileOwner(true);
			  flags.setModification(true);
			  searchSpec.setDetails(flags);
			  searchSpec.getMatchPattern().add("*.vmdk"); //only vmdk files
			  ManagedObjectReference taskMor = null;
			  try
			  {
				  taskMor = vmPropManager._service.searchDatastoreTask(dsBrowser, vmFolders.get(i), searchSpec);
			  } catch (Exception e)
			  {
				  log.error("Execption happened when invoking searchDatastoreTask()");
				  log.error("Execption is : "+e);
				  continue;
			  }
			  String taskResult = "";
			  int timeoutSec = 0;
			  // Every exit except the timeout leaves through break searchTask, which skips the
			  // timeout log line. info.result is read afterwards in every case, including after a
			  // timeout.
			  searchTask:
			  if (taskMor != null) 
			  {
				  taskResult = "queued";
				  do 
				  {
					  if (taskResult.equalsIgnoreCase("success") || taskResult.equalsIgnoreCase("error")) 
					  {
						  break searchTask;
					  }				
					  try 
					  {
						  TaskInfo taskInfo = (TaskInfo)vmPropManager.getDynamicProperty(taskMor, "info");
						  if (taskInfo == null) break searchTask;
						  taskResult = taskInfo.getState().value();
					  } catch (Exception e)
					  {
						  log.error("Execption happened when searching virtual disk files under: "+vmFolders.get(i));
						  log.error("Execption is : "+e);
						  break searchTask;
					  }
					  if (taskResult.equalsIgnoreCase("error")) 
					  {
						  log.error("Failed to search virtual disk files under:"+vmFolders.get(i));
						  break searchTask;
					  } 
					  else if (taskResult.equalsIgnoreCase("success")) 
					  {
						  break searchTask;
					  }					  
					  Thread.sleep(5*1000);
					  timeoutSec+=5;
				  } while (timeoutSec <= searchTimeout);				
				  log.error("Timeout to search virtual disk under:"+vmFolders.get(i));	
			  }				
			  HostDatastoreBrowserSearchResults searchResult = (HostDatastoreBrowserSearchResults)vmPropManager.getDynamicProperty(taskMor, "info.result");
			  if (searchResult == null) 
			  {
				  log.error("Unable to find virtual disk files under: "+vmFolders.get(i));
			  }
			  else
			  {
				  List<FileInfo> fileInfoList = searchResult.getFile();
				  for (FileInfo fileInfo: fileInfoList) 
				  {
					  if (fileInfo instanceof VmDiskFileInfo) 
					  {
						  String tmp = fileInfo.getPath();
						  // The path is rewritten to folder + "/" + name; for example, "[ds1] vm1"
						  // and "vm1.vmdk" give "[ds1] vm1/vm1.vmdk".
						  fileInfo.setPath(vmFolders.get(i)+"/"+tmp);
						  vmdkFiles.add(fileInfo);
					  }
				  }
			  }
		  }
	  }
	  return vmdkFiles;
	  }
	  
	  public ESXDNSConfig getESXDNSConfig(ESXNode host) throws Exception {
		  if (host == null){
			  log.error("esxNode is null");
			  return null;
		  }
		  if(host.getDataCenter() == null ||  host.getEsxName() == null){
			  log.error("data center or esxhost is null");
			  return null;
		  }
		  String dcName = host.getDataCenter();
		  ManagedObjectReference dcmor = null;
		  ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		  if(dcMors == null){
			  log.error("No datacenters found.");
			  CustomException.throwCantFindDc();
		  }
		  for(int i=0; i < dcMors.size(); i++) {
			  if(dcMors.get(i).getValue().contentEquals(dcName)) {
				  dcmor = dcMors.get(i);
				  break;
			  }
		  }
		  if(dcmor == null){
			  log.error("Datacenter " + dcName + " not found.");
			  return null;
		  }
		  
		  ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		  ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
		  
		  return getESXDnsConfig(hostmor);
	  }
	  
	  
	
	/**
	 * Fills the VM_Info for an entity. Socket counts and license types are cached per host name in
	 * the maps passed in, which callers share across the whole walk. Failures are logged and leave
	 * the entity without VM info.
	 */
	private void setVMInfo(VMwareInfrastructureEntityInfo info, HashMap<String,Integer> cpuMap, HashMap<String, Boolean> licenseMap) {
		if( info != null && info.getMor() != null ){
			try {
				VM_Info vminf = new VM_Info();
				VirtualMachineFileInfo vmFiles = null;
				String vmName = (String) vmPropManager.getDynamicProperty(info.getMor(), "name");
				String vmUUID = (String) vmPropManager.getDynamicProperty(info.getMor(), "config.uuid");
				String hostName = (String) vmPropManager.getDynamicProperty(info.getMor(), "guest.hostName");
				String hostIP = (String) vmPropManager.getDynamicProperty(info.getMor(), "guest.ipAddress");
				vmFiles = (VirtualMachineFileInfo) vmPropManager.getDynamicProperty(info.getMor(), "config.files");
				String vmInstanceUUID = (String) vmPropManager.getDynamicProperty(info.getMor(), "config.instanceUuid");
				String vmGuestOS = (String) vmPropManager.getDynamicProperty(info.getMor(), "config.guestFullName");
				String vmGuestOS_Real = (String) vmPropManager.getDynamicProperty(info.getMor(), "guest.guestFullName");
				if (vmGuestOS_Real != null && !vmGuestOS_Real.isEmpty() && !VMwarePropertyManager.isVMwareVMUseConfiguredOS()) {
					vmGuestOS = vmGuestOS_Real;
				}				
				VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropManager.getDynamicProperty(info.getMor(), "runtime.powerState");
				ManagedObjectReference esxHost = (ManagedObjectReference) vmPropManager.getDynamicProperty(info.getMor(), "runtime.host");
				VirtualMachineConnectionState connectionState =  (VirtualMachineConnectionState) vmPropManager.getDynamicProperty(info.getMor(), "runtime.connectionState");
				ManagedByInfo managedByInfo = (ManagedByInfo) vmPropManager.getDynamicProperty(info.getMor(), "config.managedBy");
				String esxHostName = "";
				if(esxHost != null){
					esxHostName = (String) vmPropManager.getDynamicProperty(esxHost, "name");
				}
				if(vmName != null){
					vminf.setVMName(vmName);
				}
				else{
					vminf.setVMName("");
				}
				
				if(esxHostName != null && !esxHostName.isEmpty()){
					if(!cpuMap.containsKey(esxHostName)){
						cpuMap.put(esxHostName, getCPUSockets(esxHostName));
					}
					if(!licenseMap.containsKey(esxHostName)){
						licenseMap.put(esxHostName, isVMwareEssentialLicense(esxHostName));
					}
					
					vminf.setCpuSocketCount(cpuMap.get(esxHostName));
					vminf.setEssentialLicense(licenseMap.get(esxHostName));
				}
				
				if(powerState != null && powerState.value().equalsIgnoreCase("poweredOn")){
					vminf.setPowerState(true);
				}
				else{
					vminf.setPowerState(false);
				}
				
				if(vminf != null && hostName != null){
					vminf.setVMHostName(hostName);
				}
				else{
					vminf.setVMHostName("");
				}
				
				if(vminf != null && hostIP != null){
					vminf.setVMIP(hostIP);
				}
				else{
					vminf.setVMIP("");
				}
				
				if(vmInstanceUUID != null){
					vminf.setvmInstanceUUID(vmInstanceUUID);
				}
				else{
					vminf.setvmInstanceUUID("");
				}
				
				if(vmGuestOS != null){
					vminf.setvmGuestOS(vmGuestOS);
				}
				else{
					vminf.setvmGuestOS("");
				}
				
				vminf.setvmEsxHost(esxHostName);
				
				if(vminf != null && vmFiles != null){
					vminf.setVMVMX(vmFiles.getVmPathName());
				}
				else{
					vminf.setVMVMX("");
				}
				
				if(vminf != null && vmUUID != null){
					vminf.setVMUUID(vmUUID);
				}
				else{
					vminf.setVMUUID("");
				}
				
				if(connectionState != null && connectionState.toString()!= null){
					vminf.setConnectionState(VMStateUtil.convertVMState2Int(connectionState.toString()));
				}
				
				if(managedByInfo != null && managedByInfo.getExtensionKey().contains("vCloud")){
					vminf.setManagedByVCloud(true);
				}
				else{
					vminf.setManagedByVCloud(false);
				}
				
				
				info.setVmInfo(vminf);
				
			} catch (Exception e) {
				log.error("setVMInfo error", e);
			}
		}
	}
	
    /**
     * Splices ComputeResource nodes out of the tree. Each child of a ComputeResource that has a
     * parent is moved to that parent, and the ComputeResource node is removed. A copy is iterated
     * because the child list changes during the loop.
     */
    public VMwareInfrastructureEntityInfo RemoveUselessNode(VMwareInfrastructureEntityInfo current)
    {
    	VMwareInfrastructureEntityInfo root = current;
    	
    	if((current == null) || (current.getChildren().size() == 0))
    	{
    		
    		return current;
    	}else
    	{
    		ArrayList<VMwareInfrastructureEntityInfo> tempList = (ArrayList<VMwareInfrastructureEntityInfo>)current.getChildren().clone();
    		for(VMwareInfrastructureEntityInfo currentChild:tempList)
    		{
    			if(current.getType()!=null && current.getType().equalsIgnoreCase("ComputeResource") && current.getParent()!=null)
    			{
    				currentChild.setParent(current.getParent());
    				current.getParent().AddChildren(currentChild);
    				current.getParent().getChildren().remove(current);
    			}
    			
    			RemoveUselessNode(currentChild);
    		}
    		
    		return root;
    	}    	
    }
    /**
     * Using for flatten the cluster view
     * @param current
     * @return
     */
    public VMwareInfrastructureEntityInfo FlattenClusterView(VMwareInfrastructureEntityInfo current)
    {
    	// For each ClusterComputeResource node with a parent, every grandchild is moved up into
    	// the cluster. Its direct children, such as hosts, are left without children. Copies are
    	// iterated because the lists change during the loop.
    	VMwareInfrastructureEntityInfo root = current;
    	
    	if((current == null) || (current.getChildren().size() == 0))
    	{
    		
    		return current;
    	}else
    	{
    		ArrayList<VMwareInfrastructureEntityInfo> tempList = (ArrayList<VMwareInfrastructureEntityInfo>)current.getChildren().clone();
    		for(VMwareInfrastructureEntityInfo currentChild:tempList)
    		{
    			if(current.getType()!=null && 
    					current.getType().equalsIgnoreCase("ClusterComputeResource") && 
    					current.getParent()!=null && 
    					currentChild.getChildren()!=null)
    			{
    				ArrayList<VMwareInfrastructureEntityInfo> tempChildList = (ArrayList<VMwareInfrastructureEntityInfo>)currentChild.getChildren().clone();
    				for(VMwareInfrastructureEntityInfo grandChild : tempChildList){
    					current.AddChildren(grandChild);
    					grandChild.setParent(current);
    					currentChild.getChildren().remove(grandChild);
    				}
    			}
    			
    			FlattenClusterView(currentChild);
    		}
    		
    		return root;
    	}    	
    }
    /**
     * Remove duplicated child node. 
     * @param root
     */
    public void RemoveDuplicateVMfromCluster(VMwareInfrastructureEntityInfo root)
    {
    	VMwareInfrastructureEntityInfo current = root;
    	
    	if((current == null) || (root.getChildren().size() == 0))
    	{    		
    		return;
    	}else
    	{    		    		
    		if(current.getType()!=null && 
					current.getType().equalsIgnoreCase("ClusterComputeResource"))
    		{
    			
				// Only the first child of each name is kept. The children are re-added from the
				// HashMap, so their original order is not preserved.
				HashMap<String, VMwareInfrastructureEntityInfo> map = new HashMap<String, VMwareInfrastructureEntityInfo>();
				for(VMwareInfrastructureEntityInfo child : current.getChildren())
				{					
					if(!map.containsKey(child.getName()))
					{
						map.put(child.getName(), child);
					}
					
				}
				current.getChildren().clear();
				current.getChildren().addAll(map.values());
    		}
    		//Recursively do this for each of childs.
    		for(VMwareInfrastructureEntityInfo child: current.getChildren())
    		{
    			RemoveDuplicateVMfromCluster(child);
    		}    		
    	}    	
    }
    /**
     * Remove disconnected hosts, and compute resources whose hosts are all disconnected, from the list.
     * @param vmRefs
     * @return
     */
    private ArrayList<ManagedObjectReference> RemoveDisconnectedHosts(ArrayList<ManagedObjectReference> vmRefs)
    {        
        // Removes entries in place and returns the same list. A host is dropped when it is
        // disconnected. A ComputeResource is dropped only when every one of its hosts is
        // disconnected. Because removal happens last, an exception leaves the list unchanged.
        if(vmRefs == null || vmRefs.isEmpty())
        {
            return vmRefs;            
        }
        
        //Put the disconnected hosts in a list, and remove them at once 
        // if you remove while you iterate, you will get a exception which 
        // may make you feel dizzy if you see it as the first time.
        ArrayList<ManagedObjectReference> disconnectedNames = new ArrayList<ManagedObjectReference>();
        
        
        try {
            for(ManagedObjectReference singleName: vmRefs)
            {                
                if(singleName == null) {
                    continue;
                }
                
                String type = singleName.getType();
                if("HostSystem".equalsIgnoreCase(type)) {
                    HostRuntimeInfo hostRuntimeInfo = (HostRuntimeInfo)vmPropManager.getDynamicProperty(singleName, "runtime");
                    if(hostRuntimeInfo != null) {
                        HostSystemConnectionState state = hostRuntimeInfo.getConnectionState();
                        if(state != null 
                                && state.toString().compareToIgnoreCase("DISCONNECTED")
                                ==  0) {
                            disconnectedNames.add(singleName);
                        }
                    }
                }else if("ComputeResource".equalsIgnoreCase(type)) {
                    //Get the mor of hosts and check each host status.
                    //If all are disconnected, remove it from the original list.
                    ArrayList<ManagedObjectReference> hostRefs = 
                        (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(singleName, "host");
                    if(hostRefs != null && !hostRefs.isEmpty()) {
                        int disconnectedCount = 0;
                        // Counting stops at the first host that is not disconnected or has no
                        // runtime info, so disconnectedCount reaches the list size only when every
                        // host is disconnected. An empty host list never removes the compute
                        // resource.
                        for(ManagedObjectReference hostRef : hostRefs) {
                            HostRuntimeInfo hostRuntimeInfo = (HostRuntimeInfo)vmPropManager.getDynamicProperty(hostRef, "runtime");
                            if(hostRuntimeInfo == null) {
                                break;
                            }
                            
                            HostSystemConnectionState state = hostRuntimeInfo.getConnectionState();
                            if(state != null 
                                    && state.toString().compareToIgnoreCase("DISCONNECTED")
                                    ==  0) {
                                disconnectedCount++;
                            }else {
                                break;
                            }                            
                        }
                        
                        //All the hosts are not connected.
                        if(disconnectedCount == hostRefs.size()) {
                            disconnectedNames.add(singleName);
                        }
                        
                    }
                }
            }
            //Do remove work.
            vmRefs.removeAll(disconnectedNames);
        }catch(Exception e) {
            log.warn(e.getMessage());
            log.warn(e.getStackTrace());
        }
        return vmRefs;
    }

    /**
     * Non-host references and failed lookups give UNKNOWN. For a connected host, maintenance mode
     * takes precedence over standby mode, and a null or unrecognised standby mode counts as
     * connected.
     */
    private VMwareInfrastructureEntityInfo.ESXStatus getESXStatusInfo(ManagedObjectReference mor)
    {
    	if(mor == null)
    	{
    		return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_UNKNOWN;
    	}
    	    	
    	String type = mor.getType();
    	if("HostSystem".equalsIgnoreCase(type))
    	{
    		HostRuntimeInfo hostRuntimeInfo = null;
    		try {
    			hostRuntimeInfo = (HostRuntimeInfo)vmPropManager.getDynamicProperty(mor, "runtime");
    		}catch(Exception e) {
    			log.warn(e.getMessage());
    			return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_UNKNOWN;
    		}
    		
            if(hostRuntimeInfo != null) {
            	//Get the host Runtime info.
            	if(hostRuntimeInfo.getConnectionState() == HostSystemConnectionState.DISCONNECTED) {
            		return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_DISCONNECTED;
            	}else if(hostRuntimeInfo.getConnectionState() == HostSystemConnectionState.NOT_RESPONDING) {
            		return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_NOTRESPONDING;
            	}else if(hostRuntimeInfo.getConnectionState() == HostSystemConnectionState.CONNECTED)
            	{
            		if(hostRuntimeInfo.isInMaintenanceMode())
            		{
            			return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_INMAINTENANCEMODE;
            		}else
            		{    
            			if(hostRuntimeInfo.getStandbyMode() == null)
            			{
            				//Standby mode is pretty weird: I can't find out a legal way to function this property.
            				//So I just code as this. 
            				return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_CONNECTED;
            			}else if(hostRuntimeInfo.getStandbyMode().equalsIgnoreCase("entering"))
            			{
            				return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_STANDBYMODE_ENTERING;
            			}else if(hostRuntimeInfo.getStandbyMode().equalsIgnoreCase("in"))
            			{
            				return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_STANDBYMODE_IN;
            			}else if(hostRuntimeInfo.getStandbyMode().equalsIgnoreCase("exiting"))
            			{
            				return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_STANDBYMODE_EXITING;
            			}else{
            				return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_CONNECTED;
            			}
            		}
            	}
            }
    	}
    	    	
    	return VMwareInfrastructureEntityInfo.ESXStatus.ESX_STATUS_UNKNOWN;
    }
    
    /**
     * Get the VMware Infrastructure Entities.
     * 
     * @param current
     *            : current entity.
     * @param recursive
     *            : get subtree.
     * @param cpuMap
     *            : passed on to fill in the VM info.
     * @param licenseMap
     *            : passed on to fill in the VM info.
     * @return root or current entity.
     */
    @SuppressWarnings("unchecked")
    @Override
    @Deprecated
    public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo current,
            boolean recursive,HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap) throws Exception {

        VMwareInfrastructureEntityInfo rootEntity = null;
        try {
            ArrayList<ManagedObjectReference> childRefs = null;
            ArrayList<ManagedObjectReference> otherNames = null;
    	
            if (current != null && current.getMor() != null) {                
                // Datacenters, folders and compute resources have their disconnected hosts removed
                // from their children. A HostSystem lists the contents of its parent's root pool.
                if (current.getMor().getType().equalsIgnoreCase("Datacenter")) {
                    ManagedObjectReference hostFolderMor = vmPropManager.getMoRefProp(current.getMor(), "hostFolder");
                    childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostFolderMor,
                            "childEntity");
                    childRefs = RemoveDisconnectedHosts(childRefs);
                } else if (current.getMor().getType().equalsIgnoreCase("folder")) {
                    childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(),
                    		"childEntity");
                    childRefs = RemoveDisconnectedHosts(childRefs);
                } else if (current.getMor().getType().contains("ComputeResource")) {
                    childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(),
                            "host");
                    childRefs = RemoveDisconnectedHosts(childRefs);
                } else if (current.getMor().getType().equalsIgnoreCase("hostsystem")) { 
                    ManagedObjectReference parentMor = vmPropManager.getMoRefProp(current.getMor(), "parent");
                    ManagedObjectReference resPoolMor = vmPropManager.getMoRefProp(parentMor, "resourcePool");
                    
                    childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPoolMor, "vm");
                    otherNames = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(resPoolMor, "resourcePool");
                    if(otherNames != null)
                    {
                    	for(ManagedObjectReference mor:otherNames)
                    	{
                    		childRefs.add(mor);
                    	}
                    }
                    
                    otherNames = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(resPoolMor, "virtualApp");
                    if(otherNames != null)
                    {
                    	for(ManagedObjectReference mor:otherNames)
                    	{
                    		childRefs.add(mor);
                    	}
                    }                    
                } else if (current.getMor().getType().equalsIgnoreCase("resourcePool") 
                		  || current.getMor().getType().equalsIgnoreCase("virtualApp")) {
                   	childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(),
                       "vm");
                   	otherNames = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "resourcePool");
                    if(otherNames != null)
                    {
                    	for(ManagedObjectReference mor:otherNames)
                    	{
                    		childRefs.add(mor);
                    	}
                    }
                    
                    otherNames = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "virtualApp");
                    if(otherNames != null)
                    {
                    	for(ManagedObjectReference mor:otherNames)
                    	{
                    		childRefs.add(mor);
                    	}
                    }
                    
                }
            } else {
                if (current == null) {
                    current = new VMwareInfrastructureEntityInfo();
                }
                current.setMor(vmPropManager.getRootFolder());
                rootEntity = current;
                childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(),
                        "childEntity");
            }
            if (childRefs == null) {
                return rootEntity;
            }
            for (ManagedObjectReference singleChild : childRefs) {
                
                VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();                
                temp.setName(VM_Info.decodeName((String) vmPropManager.getDynamicProperty(singleChild, "name")));
                temp.setType(singleChild.getType());
                temp.setMor(singleChild);
                temp.setParent(current);
                
                // Appliance VMs are left out of the tree entirely.
                if(temp.getType().equalsIgnoreCase("VirtualMachine"))
                {
                    boolean isSkipHBBU_AppVM = false;
                	List<OptionValue> optionValues = (List<OptionValue>)vmPropManager.getDynamicProperty(
                			temp.getMor(), "config.extraConfig");
                	if(optionValues != null)
                	{
	                	for( int k = 0 ; k < optionValues.size() ; k++){	                		
	                        if(optionValues.get(k).getKey().contentEquals("HBBU_Appliance")){
	                            isSkipHBBU_AppVM = true; // skip the appliance VM
	                            break;
	                        }
	                	}	                	
                	}
                	
                	if(!isSkipHBBU_AppVM)
                	{
                		setVMInfo(temp, cpuMap, licenseMap);
                		current.AddChildren(temp);
                	}
                }
                else
                {
                	current.AddChildren(temp);
                }
                
            }
            if (recursive) {
                for (VMwareInfrastructureEntityInfo temp : current.getChildren()) {
                    getVmwareTreeRootEntity(temp, recursive, cpuMap, licenseMap);
                }
            }

        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return rootEntity;
    }
    
    /**
     * True only when every bit of 'bit' is set in 'bitmap'. For example, bitmap 0b0110 with bit
     * 0b0100 gives true, and with bit 0b0011 gives false.
     */
    private static boolean hasBit(long bitmap, long bit)
    {
        return (bitmap & bit) == bit;
    }
    
    /**
     * Same walk as the deprecated overload, except that a node type whose bit is missing from
     * morType gets no children and becomes a leaf. Resource pools and vApps are expanded
     * regardless of their own bit, limited only by the VM, pool and vApp bits. Appliance VMs are
     * not filtered out here.
     */
    @SuppressWarnings("unchecked")
    public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo current,
            boolean recursive, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap, long morType) throws Exception {

        VMwareInfrastructureEntityInfo rootEntity = null;
        try {
            ArrayList<ManagedObjectReference> childRefs = null;
            ArrayList<ManagedObjectReference> otherNames = null;
    	
            if (current != null && current.getMor() != null) {                
                if (current.getMor().getType().equalsIgnoreCase("Datacenter")
                        && hasBit(morType, VMwareMorType.DATA_CENTER.getValue())) {
                    ManagedObjectReference hostFolderMor = vmPropManager.getMoRefProp(current.getMor(), "hostFolder");
                    childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostFolderMor,
                            "childEntity");
                    childRefs = RemoveDisconnectedHosts(childRefs);
                } else if (current.getMor().getType().equalsIgnoreCase("folder")
                        && hasBit(morType, VMwareMorType.FOLDER.getValue())) {
                    childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(),
                    		"childEntity");
                    childRefs = RemoveDisconnectedHosts(childRefs);
                } else if (current.getMor().getType().contains("ComputeResource")
                        && hasBit(morType, VMwareMorType.COMPUTER_RESOURCE.getValue())) {
                    childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(),
                            "host");
                    childRefs = RemoveDisconnectedHosts(childRefs);
                } else if (current.getMor().getType().equalsIgnoreCase("hostsystem")
                        && hasBit(morType, VMwareMorType.HOST_SYSTEM.getValue())) { 
                    ManagedObjectReference parentMor = vmPropManager.getMoRefProp(current.getMor(), "parent");
                    ManagedObjectReference resPoolMor = vmPropManager.getMoRefProp(parentMor, "resourcePool");
                    
                    if (hasBit(morType, VMwareMorType.VIRTUAL_MACHINE.getValue())) {
                        childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPoolMor, "vm");
                    }
                    
                    if (hasBit(morType, VMwareMorType.RESOURCE_POOL.getValue())) {
                        otherNames = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(resPoolMor, "resourcePool");
                        // The first list found is copied, so later add() calls extend the copy
                        // rather than the list returned by getDynamicProperty.
                        if (childRefs == null && otherNames != null)
                            childRefs = (ArrayList<ManagedObjectReference>) otherNames.clone();
                        else if(otherNames != null) {
                            for(ManagedObjectReference mor:otherNames) {
                                childRefs.add(mor);
                            }
                        }
                    }
                    
                    if (hasBit(morType, VMwareMorType.VIRTUAL_APP.getValue())) {
                        otherNames = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(resPoolMor, "virtualApp");
                        if (childRefs == null && otherNames != null)
                            childRefs = (ArrayList<ManagedObjectReference>) otherNames.clone();
                        else if(otherNames != null) {
                            for(ManagedObjectReference mor:otherNames) {
                                childRefs.add(mor);
                            }
                        }
                    }
                } else if (current.getMor().getType().equalsIgnoreCase("resourcePool") 
                		  || current.getMor().getType().equalsIgnoreCase("virtualApp")) {
                    if (hasBit(morType, VMwareMorType.VIRTUAL_MACHINE.getValue())) {
                        childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(),
                       "vm");
                    }
                    
                    if (hasBit(morType, VMwareMorType.RESOURCE_POOL.getValue())) {
                        otherNames = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "resourcePool");
                        if (childRefs == null && otherNames != null)
                            childRefs = (ArrayList<ManagedObjectReference>) otherNames.clone();
                        else if(otherNames != null) {
                            for(ManagedObjectReference mor:otherNames) {
                                childRefs.add(mor);
                            }
                        }
                    }                    
                    
                    if (hasBit(morType, VMwareMorType.VIRTUAL_APP.getValue())) {
                        otherNames = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "virtualApp");
                        if (childRefs == null && otherNames != null)
                            childRefs = (ArrayList<ManagedObjectReference>) otherNames.clone();
                        else if(otherNames != null) {
                            for(ManagedObjectReference mor:otherNames) {
                                childRefs.add(mor);
                            }
                        }
                    }
                    
                }
            } else {
                if (current == null) {
                    current = new VMwareInfrastructureEntityInfo();
                }
                current.setMor(vmPropManager.getRootFolder());
                rootEntity = current;
                childRefs = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(),
                        "childEntity");
            }
            if (childRefs == null) {
                return rootEntity;
            }
            for (ManagedObjectReference singleChild : childRefs) {
                
                VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();                
                temp.setName(VM_Info.decodeName((String) vmPropManager.getDynamicProperty(singleChild, "name")));
                temp.setType(singleChild.getType());
                temp.setMor(singleChild);
                temp.setParent(current);
                
                if(temp.getType().equalsIgnoreCase("VirtualMachine"))
                {                	
           			setVMInfo(temp, cpuMap, licenseMap);
           			current.AddChildren(temp);
                }
                else
                {                	                	
                	current.AddChildren(temp);
                }
                
            }
            if (recursive) {
                for (VMwareInfrastructureEntityInfo temp : current.getChildren()) {
                    getVmwareTreeRootEntity(temp, recursive, cpuMap, licenseMap, morType);
                }
            }

        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return rootEntity;
    }

	@Override
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntityWithStatus(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap, long morType) throws Exception {
		// Like the morType overload, except that disconnected hosts are kept and tagged with a
		// status from getESXStatusInfo.
		VMwareInfrastructureEntityInfo rootEntity = null;
		try {
			ArrayList<ManagedObjectReference> Names = null;
			ArrayList<ManagedObjectReference> otherNames = null;

			if ((current == null) || (current.getMor() == null)) // top level entity
			{
				//
				// 1- Create fake entity for root folder so the service will
				// work on it.
				// 2- Get the children of the root folder.
				//
				if (current == null) {
					current = new VMwareInfrastructureEntityInfo();
				}

				current.setMor(vmPropManager.getRootFolder());
				rootEntity = current;

				Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
			} else {
				if (current.getMor().getType().equalsIgnoreCase("Datacenter") && hasBit(morType, VMwareMorType.DATA_CENTER.getValue())) {
					ManagedObjectReference hostFolderMor = vmPropManager.getMoRefProp(current.getMor(), "hostFolder");
					Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostFolderMor, "childEntity");
				} else if (current.getMor().getType().equalsIgnoreCase("folder") && hasBit(morType, VMwareMorType.FOLDER.getValue())) {
					Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
				} else if (current.getMor().getType().contains("ComputeResource") && hasBit(morType, VMwareMorType.COMPUTER_RESOURCE.getValue())) {
					Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "host");
				} else if (current.getMor().getType().equalsIgnoreCase("hostsystem") && hasBit(morType, VMwareMorType.HOST_SYSTEM.getValue())) {
					ManagedObjectReference parentMor = vmPropManager.getMoRefProp(current.getMor(), "parent");
					ManagedObjectReference resPoolMor = vmPropManager.getMoRefProp(parentMor, "resourcePool");

					if (hasBit(morType, VMwareMorType.VIRTUAL_MACHINE.getValue())) {
						Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPoolMor, "vm");
					}

					if (hasBit(morType, VMwareMorType.RESOURCE_POOL.getValue())) {
						otherNames = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPoolMor, "resourcePool");
						if (Names == null && otherNames != null)
							Names = (ArrayList<ManagedObjectReference>) otherNames.clone();
						else if (otherNames != null) {
							for (ManagedObjectReference mor : otherNames) {
								Names.add(mor);
							}
						}
					}

					if (hasBit(morType, VMwareMorType.VIRTUAL_APP.getValue())) {
						otherNames = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPoolMor, "virtualApp");
						if (Names == null && otherNames != null)
							Names = (ArrayList<ManagedObjectReference>) otherNames.clone();
						else if (otherNames != null) {
							for (ManagedObjectReference mor : otherNames) {
								Names.add(mor);
							}
						}
					}
				} else if (current.getMor().getType().equalsIgnoreCase("resourcePool") || current.getMor().getType().equalsIgnoreCase("virtualApp")) {
					if (hasBit(morType, VMwareMorType.VIRTUAL_MACHINE.getValue())) {
						Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "vm");
					}

					if (hasBit(morType, VMwareMorType.RESOURCE_POOL.getValue())) {
						otherNames = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "resourcePool");
						if (Names == null && otherNames != null)
							Names = (ArrayList<ManagedObjectReference>) otherNames.clone();
						else if (otherNames != null) {
							for (ManagedObjectReference mor : otherNames) {
								Names.add(mor);
							}
						}
					}

					if (hasBit(morType, VMwareMorType.VIRTUAL_APP.getValue())) {
						otherNames = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "virtualApp");
						if (Names == null && otherNames != null)
							Names = (ArrayList<ManagedObjectReference>) otherNames.clone();
						else if (otherNames != null) {
							for (ManagedObjectReference mor : otherNames) {
								Names.add(mor);
							}
						}
					}
				}
			}

			if (Names == null) {
				return rootEntity;
			}

			// config tree
			for (ManagedObjectReference mor : Names) {
				final VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();
				temp.setName(VM_Info.decodeName((String) vmPropManager.getDynamicProperty(mor, "name")));

				temp.setType(mor.getType());
				temp.setMor(mor);
				temp.setParent(current);

				temp.setEsxStatus(getESXStatusInfo(mor));

				if (temp.getType().equalsIgnoreCase("VirtualMachine")) {
					setVMInfo(temp, cpuMap, licenseMap);
					current.AddChildren(temp);
				} else {
					current.AddChildren(temp);
				}
			}

			// recursive
			if (recursive) {
				for (VMwareInfrastructureEntityInfo temp : current.getChildren()) {
					getVmwareTreeRootEntityWithStatus(temp, recursive, cpuMap, licenseMap, morType);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return rootEntity;
	}

	@Override
	public int getCPUSockets(String host) throws Exception {
		short cpuCount = 0;
		// Against a vCenter, the host is found by name, case-insensitively, among all hosts.
		// Against a single ESX server, the first host is used whatever name is given. Returns 0
		// when nothing matches.
		if (vmPropManager.getVmwareServerType() == VMwareServerType.virtualCenter) {
			ArrayList<ManagedObjectReference> hostMors = vmPropManager.getDecendentMoRefs(null, "HostSystem");

			for (ManagedObjectReference hostMor : hostMors) {

				String hostName = (String) vmPropManager.getDynamicProperty(hostMor, "name");
				if (host.equalsIgnoreCase(hostName)) {
					cpuCount = (Short) vmPropManager.getDynamicProperty(hostMor, "summary.hardware.numCpuPkgs");
					return cpuCount;
				}
			}
		} else {
			ArrayList<ManagedObjectReference> hostMors = vmPropManager.getDecendentMoRefs(null, "HostSystem");
			if (hostMors.size() > 0) {
				cpuCount = (Short) vmPropManager.getDynamicProperty(hostMors.get(0), "summary.hardware.numCpuPkgs");
				return cpuCount;
			}
		}
		log.info("can't find CPU socket for ESX:" + host);
		return 0;
	}

	public boolean isVMwareEssentialLicense(String esxHost) {
		try {
			List<String> result = new LinkedList<String>();

			// Only the first license name collected decides the result; it counts as Essentials
			// when it contains "essentials" in any case. For a vCenter, only licenses whose entity
			// display name equals esxHost exactly are collected. Any failure returns false.
			if (vmPropManager.getVmwareServerType() == VMwareServerType.virtualCenter) {
				ManagedObjectReference licMgr = vmPropManager._serviceContent.getLicenseManager();
				ManagedObjectReference LicenseAssignmentManager     = vmPropManager.getMoRefProp(licMgr, "licenseAssignmentManager");
				List<LicenseAssignmentManagerLicenseAssignment> 	licenses = vmPropManager._service.queryAssignedLicenses(LicenseAssignmentManager, null);

				for (LicenseAssignmentManagerLicenseAssignment assignedLicense : licenses) {
					if (esxHost.equals(assignedLicense.getEntityDisplayName())) {
						result.add(assignedLicense.getAssignedLicense().getName());
					}
				}
			} else {
				ManagedObjectReference licenseManager = vmPropManager._serviceContent.getLicenseManager();
				if(licenseManager == null)
					return false;
				
				List<LicenseManagerLicenseInfo> licenses = (List<LicenseManagerLicenseInfo>) vmPropManager.getDynamicProperty(licenseManager, "licenses");

				for (LicenseManagerLicenseInfo license : licenses) {
					result.add(license.getName());
				}
			}

			String[] licenseTypes = result.toArray(new String[] {});
			if (licenseTypes == null || licenseTypes.length == 0) {
				return false;
			}

			String license = licenseTypes[0];
			boolean isEssential = license.toLowerCase().contains("essentials");
			return isEssential;
		} catch (Exception e) {
			log.error("Failed to get ESX license type.", e);
			return false;
		}

	}

	@Override
	public CAVirtualMachineDefaultSetting getVirtualMachineDefaultSetting(ESXNode host, String guestOS) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		VirtualMachineConfigOption vmConfigOption = vmPropManager.getVirtualMachineConfigOptionForHost(crmor, hostmor);

		CAVirtualMachineDefaultSetting vmDefaultSetting = null;
		for (GuestOsDescriptor vmConfig : vmConfigOption.getGuestOSDescriptor()) {
			// The first matching descriptor wins. guestOS may be an id, an exact full name, or
			// text that contains a full name. Returns null when nothing matches.
			if (vmConfig.getId().equals(guestOS) || vmConfig.getFullName().equals(guestOS) || guestOS.contains(vmConfig.getFullName())) {

				vmDefaultSetting = new CAVirtualMachineDefaultSetting();
				vmDefaultSetting.setNetworkAdapterType(vmConfig.getRecommendedEthernetCard());
				vmDefaultSetting.setScsiController(vmConfig.getRecommendedSCSIController());
				vmDefaultSetting.setGuestOsID(vmConfig.getId());
				vmDefaultSetting.setSupportedMaxVMVersion(vmConfigOption.getVersion());
				vmDefaultSetting.setSupportedDiskControllerList(vmConfig.getSupportedDiskControllerList());
				break;
			}
		}

		return vmDefaultSetting;
	}

	@Override
	public ArrayList<VMMRHostFileSystemMountInfo> getHostFileSystemMountInfo(ESXNode host, String name) throws Exception {

		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		 return getHostFileSystemMountInfo(hostmor,name);
	}


	@Override
	public DatastoreConfig getDataStoreDetails(final ESXNode host, final String dataStoreName) throws Exception {

		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		// While no config is found, the lookup is retried up to 10 more times, 10 seconds apart:
		// at most 11 lookups and 100 seconds of waiting. Datastore types the lookup returns null
		// for also wait the full time.
		final int nRetryCount = 10, nInterval = 10;		// seconds
		int iRetryCount = 0;
		DatastoreConfig dsConfig = getDataStoreDetails(hostmor,dataStoreName);
		while ((dsConfig == null) &&  (++iRetryCount <= nRetryCount) ) {
			Thread.sleep(nInterval*1000);
			dsConfig = getDataStoreDetails(hostmor,dataStoreName);
		}
		 return dsConfig;
	}


	@Override
	public ArrayList<HostIpConfig> getHostAllNetworkDetails(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		final int nRetryCount = 10, nInterval = 10;		// seconds
		int iRetryCount = 0;
		ArrayList<HostIpConfig> ipConfig = getHostNetworkDetails(hostmor);
		// The lookup is retried the same way when it returns an empty list, not only when it
		// returns null.
		while ((ipConfig == null  || ipConfig.size() == 0)&& (++iRetryCount <= nRetryCount) ) {
			Thread.sleep(nInterval*1000);
			ipConfig = getHostNetworkDetails(hostmor);
		}
		 return ipConfig;
	}


	@Override
	public String ModifyHostKernelAdapterTag(ESXNode  host, String vmKernel, Boolean enableFlag) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		int iRetryCount = 0;
		return ModifyHostVSphereBackupNFCTag(hostmor,vmKernel, enableFlag);
	}


	@Override
	public Map<String, HostIpConfig> getHostAllKernelAdapters(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		int iRetryCount = 0;
		return getHostkernelAdaptersIP(hostmor,false);
	}


	@Override
	public Map<String, HostIpConfig> getHostKernelAdaptersEnabled(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		int iRetryCount = 0;
		return getHostkernelAdaptersIP(hostmor, true);
	}

	private VMMRHostFileSystemMountInfo HostFileSystemMountInfo2VMMRHostFileSystemMountInfo(
			HostFileSystemMountInfo mount) {
		VMMRHostFileSystemMountInfo vmrMount = new VMMRHostFileSystemMountInfo();
		VMMRHostFileSystemMountInfo.MountInfo innerMount = vmrMount.new MountInfo();
		VMMRHostFileSystemMountInfo.Volume innerVolume = vmrMount.new Volume();

		vmrMount.setvStorageSupport(mount.getVStorageSupport());

		HostMountInfo mountInfo = mount.getMountInfo();
		if (null != mountInfo) {
			innerMount.setAccessMode(mountInfo.getAccessMode());
			innerMount.setMounted(mountInfo.isMounted());
			innerMount.setPath(mountInfo.getPath());
		}

		HostFileSystemVolume fsVolume = mount.getVolume();
		if (null != fsVolume) {
			innerVolume.setName(fsVolume.getName());
			innerVolume.setType(fsVolume.getType());
		}

		vmrMount.setMountInfo(innerMount);
		vmrMount.setVolume(innerVolume);

		return vmrMount;
	}

	/*
	 * Method to get the file system mount info of the host: all of them when
	 * no name is given, otherwise the one whose volume has that name.
	 */
	private ArrayList<VMMRHostFileSystemMountInfo> getHostFileSystemMountInfo(ManagedObjectReference hostMor,
			String name) throws Exception {
		if (hostMor == null) {
			return null;
		}
		boolean isGetAll = false;
		// A null or empty name returns every mount.
		if (name == null || name.isEmpty()) {
			isGetAll = true;
		}

		HostConfigInfo config = (HostConfigInfo) vmPropManager.getDynamicProperty(hostMor, "config");
		if (null == config) {
			log.error("Failed to get the host config");
			return null;
		}

		HostFileSystemVolumeInfo fsVolumeInfo = config.getFileSystemVolume();
		if (null == fsVolumeInfo) {
			log.error("Failed to get HostFileSystemVolumeInfo");
			return null;
		}

		List<HostFileSystemMountInfo> mountInfo = fsVolumeInfo.getMountInfo();
		if (null == mountInfo) {
			log.error("Failed to get HostFileSystemMountInfo");
			return null;
		}

		ArrayList<VMMRHostFileSystemMountInfo> vmrMountInfo = new ArrayList<VMMRHostFileSystemMountInfo>();
		for (HostFileSystemMountInfo mount : mountInfo) {
			if (isGetAll) {
				vmrMountInfo.add(HostFileSystemMountInfo2VMMRHostFileSystemMountInfo(mount));
			} else {
				// Volume names are compared case-insensitively. At most one entry is returned, and
				// an empty list when nothing matches.
				if (name.equalsIgnoreCase(mount.getVolume().getName())) {
					vmrMountInfo.add(HostFileSystemMountInfo2VMMRHostFileSystemMountInfo(mount));
					break;
				}
			}
		}

		return vmrMountInfo;
	}

	/**
	 * A ':' is inserted between each pair of characters; for example, "20000025b500a00f" becomes
	 * "20:00:00:25:b5:00:a0:0f". The input must have an even length, or the last pair reads past
	 * the end.
	 */
	private String ConvertStringtoWWN(String AdapterID) {
		char adapterString[] = AdapterID.toCharArray();
		String wwnID = "";
		for (int i = 0; i < adapterString.length; i = i + 2) {
			if (i != 0) {
				wwnID = wwnID + ':';
			}
			wwnID = wwnID + adapterString[i] + adapterString[i + 1];
		}
		return wwnID;
	}

	/*
	 * Method to get the Network address details.
	 */
	private ArrayList<HostIpConfig> getHostNetworkDetails(ManagedObjectReference hostMor) throws Exception {

		if (hostMor == null) {
			return null;
		}

		DatastoreConfig dsConfig = null;
		ArrayList<HostIpConfig> hotipConfig = new ArrayList<HostIpConfig>();

		HostConfigInfo configInfo = (HostConfigInfo) vmPropManager.getDynamicProperty(hostMor, "config");
		List<HostVirtualNic> nics = configInfo.getNetwork().getVnic();
		for (int j = 0; j < nics.size(); j++) {
			// Entries are kept when their class name contains HostVirtualNic.
			if (nics.get(j).getClass().getCanonicalName().indexOf("HostVirtualNic") != -1) {
				HostVirtualNic vnic = nics.get(j);

				hotipConfig.add(vnic.getSpec().getIp());
			}
		}

		return hotipConfig;
	}

	/*
	 * Method to get the Network address details.
	 */
	private Map<String, HostIpConfig> getHostkernelAdaptersIP(ManagedObjectReference hostMor, boolean tagEnabled)
			throws Exception {

		if (hostMor == null) {
			return null;
		}

		DatastoreConfig dsConfig = null;
		Map<String, HostIpConfig> hotipConfig = new HashMap<String, HostIpConfig>();

		HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostMor,
				"configManager");
		if (configManager == null) {
			log.error("Failed to get reference of Configuration Manager");
			return null;
		}

		ManagedObjectReference vNICManager = configManager.getVirtualNicManager();
		if (vNICManager == null) {
			log.error("Failed to get reference of Virtual NIC Manager");
			return null;
		}

		HostVirtualNicManagerInfo vNicQueryInfo = (HostVirtualNicManagerInfo) vmPropManager
				.getDynamicProperty(vNICManager, "info");
		List<VirtualNicManagerNetConfig> vNetConfig = vNicQueryInfo.getNetConfig();

		if (!tagEnabled) {
			// Without the tag filter, only the candidate adapters of the first net config are
			// returned, keyed by device name.
			List<HostVirtualNic> vhNIC = vNetConfig.get(0).getCandidateVnic();
			for (int j = 0; j < vhNIC.size(); j++) {
				if (vhNIC.get(j).getClass().getCanonicalName().indexOf("HostVirtualNic") != -1) {
					hotipConfig.put(vhNIC.get(j).getDevice(), vhNIC.get(j).getSpec().getIp());
				}
			}
		} else {
			List<String> selectedVNics = null;
			// With the filter, only the vSphereBackupNFC config is read, and a candidate is kept
			// when its key is in the selected list. If that nic type is absent the map comes back
			// empty; if it has no selection, null is returned.
			for (int j = 0; j < vNetConfig.size(); j++) {
				if (vNetConfig.get(j).getNicType().compareTo("vSphereBackupNFC") == 0) {
					selectedVNics = vNetConfig.get(j).getSelectedVnic();
					if (selectedVNics == null) {
						log.info("No VMkernel adapter was tagged with vSphereBackupNFC");
						return null;
					}
					List<HostVirtualNic> vhNIC = vNetConfig.get(j).getCandidateVnic();
					for (int jj = 0; jj < vhNIC.size(); jj++) {
						for (String t : selectedVNics) {
							if (t.compareTo(vhNIC.get(jj).getKey()) == 0) {
								hotipConfig.put(vhNIC.get(jj).getDevice(), vhNIC.get(jj).getSpec().getIp());
							}
						}
					}
				}
			}
			if (hotipConfig.size() <= 0 || selectedVNics == null) {
				log.info("Either vSphereBackupNFC is not supported or, No VMkernel adapter was tagged.");
			}
		}

		return hotipConfig;
	}

	/**
	 * Returns a status string; "success" is also returned when the adapter already had the wanted
	 * state. vmKernel must not be null. The adapter is found by device name, its selection is
	 * checked by its key, and select or deselect is called with the device name.
	 */
	private String ModifyHostVSphereBackupNFCTag(ManagedObjectReference hostMor, String vmKernel, boolean tagEnabled)
			throws Exception {

		if (hostMor == null || vmKernel.isEmpty()) {
			return "Input parameters are empty";
		}
		HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostMor,
				"configManager");
		if (configManager == null) {
			log.error("Failed to get reference of Configuration Manager");
			return "Failed to get reference of Configuration Manager";
		}

		ManagedObjectReference vNICManager = configManager.getVirtualNicManager();
		if (vNICManager == null) {
			log.error("Failed to get reference of Virtual NIC Manager");
			return "Failed to get reference of Virtual NIC Manager";
		}

		VirtualNicManagerNetConfig vNetConfig = vmPropManager.getServiceInstance().queryNetConfig(vNICManager,
				"vSphereBackupNFC");

		List<HostVirtualNic> vhNIC = vNetConfig.getCandidateVnic();
		String deviceKey = null;
		boolean isValid = false;
		for (int jj = 0; jj < vhNIC.size(); jj++) {
			if (vmKernel.compareTo(vhNIC.get(jj).getDevice()) == 0) {
				isValid = true;
				deviceKey = vhNIC.get(jj).getKey();
			}
		}

		if (!isValid) {
			log.error(vmKernel + "is not a valid kernel adapter.");
			return vmKernel + "is not a valid kernel adapter.";
		}

		boolean isSelected = false;
		List<String> selectedVNics = vNetConfig.getSelectedVnic();

		if (selectedVNics.size() > 0) {
			for (String t : selectedVNics) {
				if (t.compareTo(deviceKey) == 0) {
					isSelected = true;
				}
			}
		}

		if (tagEnabled) {
			if (!isSelected) {
				vmPropManager.getServiceInstance().selectVnicForNicType(vNICManager, "vSphereBackupNFC", vmKernel);
			}
		} else {
			if (isSelected) {
				vmPropManager.getServiceInstance().deselectVnicForNicType(vNICManager, "vSphereBackupNFC", vmKernel);
			}
		}

		return "success";
	}

	/*
	 * Method to get the datastore details.
	 */
	private DatastoreConfig getDataStoreDetails(ManagedObjectReference hostMor, String dataStoreName) throws Exception {

		if (hostMor == null) {
			return null;
		}

		DatastoreConfig dsConfig = null;

		List<ManagedObjectReference> datastores = (List<ManagedObjectReference>) vmPropManager
				.getDynamicProperty(hostMor, "datastore");
		int i = 0;
		if (datastores.size() == 0) {
			log.error("Datastore size of ds " + dataStoreName + " is set to null.");
			return null;
		}
		while (i < datastores.size()) {
			String dsName = (String) vmPropManager.getDynamicProperty(datastores.get(i), "name");
			if ((dsName != null) && (dsName.contentEquals(dataStoreName))) {
				DatastoreSummary dsSummary = (DatastoreSummary) vmPropManager.getDynamicProperty(datastores.get(i),
						"summary");

				log.error("Data store " + dataStoreName + " is of type " + dsSummary.getType());

				if (dsSummary.getType().equalsIgnoreCase("VMFS")) {
					VmfsDatastoreInfo dsInfo = (VmfsDatastoreInfo) vmPropManager.getDynamicProperty(datastores.get(i),
							"info");
					if (dsInfo != null) {
						HostVmfsVolume hvmfsVol = dsInfo.getVmfs();
						if (hvmfsVol != null) {
							dsConfig = new DatastoreConfig();
							dsConfig.setDsType(dsSummary.getType());
							dsConfig.setDataStoreName(dsSummary.getName());
							dsConfig.setDsGUID(hvmfsVol.getUuid());

							List<HostScsiDiskPartition> scsidiskPart = hvmfsVol.getExtent();
							if (scsidiskPart != null) {
								// Only the first extent's disk is used to locate the LUN.
								dsConfig.setDiskName(scsidiskPart.get(0).getDiskName());
							}

							HostConfigInfo configInfo = (HostConfigInfo) vmPropManager.getDynamicProperty(hostMor,
									"config");
							List<ScsiLun> luns = configInfo.getStorageDevice().getScsiLun();

							String scsiDiskKey = null;
							for (int j = 0; j < luns.size(); j++) {
								// Only LUNs whose class name contains HostScsiDisk are examined.
								// They are matched by canonical name against the extent's disk
								// name.
								if (luns.get(j).getClass().getCanonicalName().indexOf("HostScsiDisk") != -1) {
									HostScsiDisk scsiDisk = (HostScsiDisk) luns.get(j);
									if (scsiDisk.getCanonicalName().contentEquals(dsConfig.getDiskName())) {
										dsConfig.setVendorName(scsiDisk.getVendor());
										
										List<ScsiLunDurableName> listScsiLunDurableName  = scsiDisk.getAlternateName();
										for (int k = 0; k < listScsiLunDurableName.size(); k++) {
											if (listScsiLunDurableName.get(k).getNamespace()
													.equalsIgnoreCase("SERIALNUM")) {

												List<Byte> serinum = listScsiLunDurableName.get(k).getData();
												// The serial number bytes are decoded with the
												// platform default charset, and surrounding
												// whitespace is trimmed.
												byte[] byteArray = new byte[serinum.size()];
												for (int index = 0; index < serinum.size(); index++) {
													byteArray[index] = serinum.get(index);
												}
												String value = new String(byteArray);
												value = value.trim();
												log.info("Data store name::" + dataStoreName);
												log.info("Data store's array serial number::" + value);
												dsConfig.setSerialNum(value);
											}
										}

										scsiDiskKey = scsiDisk.getKey();
										break;
									}
								}
							}

							if (scsiDiskKey != null) {
								int TargetNumber = 0;
								String adapter = null;
								List<HostPlugStoreTopologyPath> path = configInfo.getStorageDevice()
										.getPlugStoreTopology().getPath();
								// The disk key and the plug-store device key differ only in a type
								// segment. Swapping it lets the disk be matched to its path entry,
								// which supplies the adapter, the LUN number and the target
								// number.
								String scsiDiskKeyTopology = scsiDiskKey.replace("ScsiDisk",
										"PlugStoreTopology.Device");

								for (int j = 0; j < path.size(); j++) {
									String scsiDisk = path.get(j).getDevice();
									if ((scsiDisk != null) && (scsiDisk.contentEquals(scsiDiskKeyTopology))) {
										adapter = path.get(j).getAdapter();
										String TargetName = path.get(j).getName();
										dsConfig.setLunNumber(path.get(j).getLunNumber());
										TargetNumber = path.get(j).getTargetNumber();
										break;
									}
								}

								if (adapter != null) {
									List<HostScsiTopologyInterface> scsiTopologyIntf = configInfo.getStorageDevice()
											.getScsiTopology().getAdapter();
									// In the same way, the adapter key is rewritten to the SCSI
									// topology interface key to find that adapter's targets.
									String adapterScsiTopology = adapter.replace("PlugStoreTopology.Adapter",
											"ScsiTopology.Interface");
									for (int j = 0; j < scsiTopologyIntf.size(); j++) {
										boolean isTargetSCSIInterface = scsiTopologyIntf.get(j).getKey()
												.contentEquals(adapterScsiTopology);
										if (isTargetSCSIInterface) {
											List<HostScsiTopologyTarget> target = scsiTopologyIntf.get(j).getTarget();
											boolean isAtleastOneTransportFound = false;
											for (int k = 0; k < target.size(); k++) {
												if (target.get(k).getTransport().getClass().getCanonicalName()
														.indexOf("HostInternetScsiTargetTransport") != -1
														&& target.get(k).getTarget() == TargetNumber) {

													HostInternetScsiTargetTransport transport = (HostInternetScsiTargetTransport) target
															.get(k).getTransport();
													if (transport.getAddress() != null) {
														// adapterScsiTopology is rewritten again, into the
														// HBA key form for the transport found, so the host
														// bus adapter loop below can match it. If no
														// transport branch runs, it keeps the interface
														// form, no HBA matches, and the WWN is left unset.
														adapterScsiTopology = adapter.replace(
																"PlugStoreTopology.Adapter", "InternetScsiHba");
														dsConfig.setSrvAddress(transport.getAddress().get(0).substring(
																0, transport.getAddress().get(0).indexOf(':')));
														dsConfig.srvAddressList.add(dsConfig.getSrvAddress());
														dsConfig.setExternalStorage(true);
														log.info("Data store " + dsConfig.dataStoreName
																+ " is marked as external storage.");
														isAtleastOneTransportFound = true;
														dsConfig.setiScsiName(transport.getIScsiName());
													} else {
														if (isAtleastOneTransportFound != true) {
															log.info("Data store " + dsConfig.dataStoreName
																	+ " is marked as internal storage.");
															dsConfig.setExternalStorage(false);
															break;
														}
													}
												} else if (target.get(k).getTransport().getClass()
														.getCanonicalName()
														.indexOf("HostFibreChannelTargetTransport") != -1
														&& target.get(k).getTarget() == TargetNumber) {
													if (isAtleastOneTransportFound != true) {
														adapterScsiTopology = adapter
																.replace("PlugStoreTopology.Adapter", "FibreChannelHba");
														dsConfig.setExternalStorage(true);
														log.info("Data store " + dsConfig.dataStoreName
																+ " is marked as external storage.");
														break;
													}
												} else if (target.get(k).getTransport().getClass()
														.getCanonicalName()
														.indexOf("HostFibreChannelOverEthernetTargetTransport") != -1
														&& target.get(k).getTarget() == TargetNumber) {
													log.info("inside HostFibreChannelOverEthernetTargetTransport");
													if (isAtleastOneTransportFound != true) {
														adapterScsiTopology = adapter
																.replace("PlugStoreTopology.Adapter",
																		"FibreChannelOverEthernetHba");
														dsConfig.setExternalStorage(true);
														log.info("Data store " + dsConfig.dataStoreName
																+ " is marked as external storage.");
														break;
													}
												}
											}

											log.info("dsConfig.srvAddressList : "
													+ dsConfig.srvAddressList.toString());

											break;
										}
									}

									List<HostHostBusAdapter> hostBusAdapter = configInfo.getStorageDevice()
											.getHostBusAdapter();
									for (int j = 0; j < hostBusAdapter.size(); j++) {
										if (hostBusAdapter.get(j).getClass().getCanonicalName()
												.indexOf("HostInternetScsiHba") != -1
												&& hostBusAdapter.get(j).getKey().contentEquals(adapterScsiTopology)) {
											HostInternetScsiHba hbaDetails = (HostInternetScsiHba) hostBusAdapter
													.get(j);
											dsConfig.setWwnID(hbaDetails.getIScsiName());
											break;
										} else if (hostBusAdapter.get(j).getClass().getCanonicalName()
												.indexOf("HostFibreChannelHba") != -1
												&& hostBusAdapter.get(j).getKey().contentEquals(adapterScsiTopology)) {
											long wwnNamelong = ((HostFibreChannelHba) hostBusAdapter.get(j))
													.getPortWorldWideName();
											log.info("wwnNamelonge :" + wwnNamelong);
											String wwnName = Long.toHexString(wwnNamelong);
											log.info("after conversion to hex :" + wwnName);
											dsConfig.setWwnID(ConvertStringtoWWN(wwnName));
											break;
										} else if (hostBusAdapter.get(j).getClass().getCanonicalName()
												.indexOf("HostFibreChannelOverEthernetHba") != -1
												&& hostBusAdapter.get(j).getKey().contentEquals(adapterScsiTopology)) {
											long wwnNamelong = ((HostFibreChannelHba) hostBusAdapter.get(j))
													.getPortWorldWideName();
											log.info("wwnNamelonge :" + wwnNamelong);
											String wwnName = Long.toHexString(wwnNamelong);
											log.info("after conversion to hex :" + wwnName);
											dsConfig.setWwnID(ConvertStringtoWWN(wwnName));
											break;
										}
									}
								} else {
									log.error("adapter is not valid for Data store " + dataStoreName);
									return null;
								}
							} else {
								log.error("scsidiskKey is not valid for Data store " + dataStoreName);
								return null;
							}
						} else {
							log.error("hvmfsVol is not valid for Data store " + dataStoreName);
							return null;
						}
					} else {
						log.error("dsInfo is not valid for Data store " + dataStoreName);
						return null;
					}
				} else if (dsSummary.getType().contains("NFS")) {
					dsConfig = new DatastoreConfig();
					dsConfig.setDsType(dsSummary.getType());
					dsConfig.setDataStoreName(dsSummary.getName());
					dsConfig.setExternalStorage(true);
					log.error("Data store " + dataStoreName + " is marked as external storage.");

					NasDatastoreInfo dsInfo = (NasDatastoreInfo) vmPropManager.getDynamicProperty(datastores.get(i),
							"info");
					if (dsInfo != null) {
						HostNasVolume nasVolume = dsInfo.getNas();
						dsConfig.setSrvAddress(nasVolume.getRemoteHost());
						dsConfig.srvAddressList.add(dsConfig.getSrvAddress());
						dsConfig.setWwnID(nasVolume.getRemotePath());
					}
				} else if (dsSummary.getType().equalsIgnoreCase("vvol")) {
					dsConfig = new DatastoreConfig();
					dsConfig.setDsType(dsSummary.getType());
					dsConfig.setDataStoreName(dsSummary.getName());
					dsConfig.setExternalStorage(false);
					log.error("Data store " + dataStoreName + " is vvol storage.");
				} else {
					log.error("Data store " + dataStoreName + " is marked as internal storage.");
					return null;
				}
				break;
			}
			i++;
		}

		return dsConfig;
	}

    public void rescanAllHBA(ESXNode host) throws Exception
    {
        synchronized(vmPropManager)
        {
            if(host==null){
                log.error("esxNode is null");
                return;
            }
            // Without a data center the node is looked up by its ESX name
            if(host.getDataCenter()== null || host.getDataCenter().isEmpty()){
                // getEsxName must not be null here. An empty name falls through to the checks
                // below.
                if(host.getEsxName().length() > 0){
                    // The nested call locks vmPropManager again. Java monitors are reentrant, so
                    // the thread already holding the monitor is not blocked.
                    rescanAllHBA(host.getEsxName());
                    return;
                }
            }
            if(host.getDataCenter()==null || host.getEsxName()==null){
                log.error("data center or esxhost is null");
                return;
            }
            String dcName = host.getDataCenter();
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
            if(dcMors==null){
                log.error("No datacenters found.");
                CustomException.throwCantFindDc();
            }
            for(int i = 0; i < dcMors.size(); i++){
                if(dcMors.get(i).getValue().contentEquals(dcName)){
                    dcmor = dcMors.get(i);
                    break;
                }
            }
            if(dcmor==null){
                log.error("Datacenter "+dcName+" not found.");
                return;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostmor, "configManager");
            ManagedObjectReference storageSystem = configManager.getStorageSystem();
            try
            {
                // Rescan failures are logged, not thrown.
                vmPropManager.getServiceInstance().rescanAllHba(storageSystem);
            } catch (Exception e)
            {
                log.error("Exception occured while rescanning ESX  "+host.getEsxName()+". Exception is "+e.getLocalizedMessage());
            }
        }
    }

    public void rescanAllHBA(String esxName) throws Exception
    {
        synchronized(vmPropManager)
        {
            ESXNode host = null;
            ArrayList<ESXNode> esxList = getESXNodeList();
            // The first node with a matching ESX name wins. getESXNodeList must return a list
            // here.
            for(int esxIndex = 0; esxIndex < esxList.size(); esxIndex++)
            {
                if(esxList.get(esxIndex).getEsxName().contentEquals(esxName))
                {
                    host = esxList.get(esxIndex);
                    break;
                }
            }
            if(host==null){
                log.error("esxNode is null");
                return;
            }
            if(host.getDataCenter()==null || host.getEsxName()==null){
                log.error("data center or esxhost is null");
                return;
            }
            String dcName = host.getDataCenter();
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
            if(dcMors==null){
                log.error("No datacenters found.");
                CustomException.throwCantFindDc();
            }
            for(int i = 0; i < dcMors.size(); i++){
                if(dcMors.get(i).getValue().contentEquals(dcName)){
                    dcmor = dcMors.get(i);
                    break;
                }
            }
            if(dcmor==null){
                log.error("Datacenter "+dcName+" not found.");
                return;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostmor, "configManager");
            ManagedObjectReference storageSystem = configManager.getStorageSystem();
            try
            {
                vmPropManager.getServiceInstance().rescanAllHba(storageSystem);
            } catch (Exception e)
            {
                log.error("Exception occured while rescanning ESX  "+host.getEsxName()+". Exception is "+e.getLocalizedMessage());
            }
        }
    }

    public void rescanHBAForAllESX(ESXNode host) throws Exception
    {
      synchronized(vmPropManager)
      {
        if(host==null){
            log.error("esxNode is null");
            return;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

        ArrayList<ManagedObjectReference> hostmor =vmPropManager.getHosts(hfmor);
        for (ManagedObjectReference objMor : hostmor)
        {
            HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(
                objMor, "configManager");
            ManagedObjectReference storageSystem = configManager.getStorageSystem();
            try
            {
                vmPropManager.getServiceInstance().rescanAllHba(storageSystem);
            } catch (Exception e)
            {
                log.error("Exception occured while rescanning ESX with reference " + objMor.getValue()
                    + ". Exception is " + e.getLocalizedMessage());
            }
        }
      }
    }

    public String addCloneDataStore(ESXNode host, String DSGuid) throws Exception
    {
        if(host==null){
            log.error("esxNode is null");
            return null;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return null;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return null;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostmor, "configManager");

        ManagedObjectReference HostDatastoreSystemRef = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostmor, "configManager.datastoreSystem");

        String devicePath = null;
        List<HostUnresolvedVmfsVolume> unResolvedVolumes = vmPropManager.getServiceInstance().queryUnresolvedVmfsVolumes(HostDatastoreSystemRef);
        log.error("Unresolve volume size for DSGuid " +DSGuid+ " is " + unResolvedVolumes.size());
        // The first extent's VMFS UUID is matched against DSGuid. Failing that, a volume is
        // accepted when its extent UUID is empty, its own UUID matches, and its extent reports
        // uuidConflict, but only if it is resolvable. The loop stops at the first candidate of
        // either kind, even an unresolvable one.
        for(int j = 0; j < unResolvedVolumes.size(); j++){
            log.error((unResolvedVolumes.get(j).getExtent().get(0)).getVmfsUuid());
            if(unResolvedVolumes.get(j).getExtent().get(0).getVmfsUuid().contentEquals(DSGuid)){
                devicePath = unResolvedVolumes.get(j).getExtent().get(0).getDevicePath();
                log.info("Unresolve volume extent VmfsUuid is equal to DSGuid. Device path is " + devicePath);
                break;
            }else if(unResolvedVolumes.get(j).getExtent().get(0).getVmfsUuid().isEmpty()&&
                    unResolvedVolumes.get(j).getVmfsUuid().contentEquals(DSGuid) &&
                    unResolvedVolumes.get(j).getExtent().get(0).getReason().compareToIgnoreCase("uuidConflict") == 0){
                if(!unResolvedVolumes.get(j).getResolveStatus().isResolvable()){
                    log.error("Unresolved volume with Device path "+unResolvedVolumes.get(j).getExtent().get(0).getDevicePath()+" is not resolvable.");
                }else{
                    devicePath = unResolvedVolumes.get(j).getExtent().get(0).getDevicePath();
                    log.info("Unresolved volume extent VmfsUuid is empty. Device path is " + devicePath);
                }
                break;
            }
        }
        if(devicePath == null){
            log.error("Device path is null");
            return null;
        }

        HostUnresolvedVmfsResignatureSpec fResignatureSpec = new HostUnresolvedVmfsResignatureSpec();
        fResignatureSpec.getExtentDevicePath().add(devicePath);

        ManagedObjectReference taskmor = vmPropManager.getServiceInstance().resignatureUnresolvedVmfsVolumeTask(
              HostDatastoreSystemRef , fResignatureSpec);

        boolean result = vmPropManager.getTaskInfo(taskmor);

        if(!result)
        {
            log.error("renameManagedObject Failed");
            return null;
        }

        HostResignatureRescanResult resigResult = (HostResignatureRescanResult) vmPropManager.getDynamicProperty(taskmor, "info.result");

        ManagedObjectReference DataStore = resigResult.getResult();

        VmfsDatastoreInfo dsInfo = (VmfsDatastoreInfo) vmPropManager.getDynamicProperty(DataStore, "info");

        // After the resignature, storage is refreshed only on this host when the registry flag
        // disables all-host refresh. Otherwise it is refreshed on every host in the datacenter's
        // host folder. Refresh failures are logged per host and do not stop the loop.
        ArrayList<ManagedObjectReference> hostsmor = new ArrayList<ManagedObjectReference>();
        if(isDisableAllESXNodeRefresh()){
            try{
                hostsmor.add(hostmor);
            }catch(Exception e){
                log.error(e.getLocalizedMessage());
                log.error(e.getMessage());
            }
        }else{
            hostsmor =vmPropManager.getHosts(hfmor);
        }
        if (hostsmor.size() > 0){
            for (ManagedObjectReference objMor : hostsmor)
            {
                HostConfigManager configHostManager = (HostConfigManager) vmPropManager.getDynamicProperty(
                    objMor, "configManager");
                ManagedObjectReference storageSystem = configHostManager.getStorageSystem();
                try
                {
                    vmPropManager.getServiceInstance().refreshStorageSystem(storageSystem);
                } catch (Exception e)
                {
                    log.error("Exception occured while refreshing storage system of ESX with reference " + objMor.getValue()
                        + ". Exception is " + e.getLocalizedMessage());
                }
            }
        }
        // Returns the name of the datastore created by the resignature.
        return dsInfo.getName();
    }

    public boolean isDisableAllESXNodeRefresh(){
        boolean result = false;
        String isDisableAllRefresh = "1";
        try
        {
          RegUtils registry = new RegUtils();
          String tempAllRefresh = null;
          int handle = registry.openKeyToRead("SOFTWARE\\Arcserve\\Unified Data Protection\\Engine");
          if (handle != 0) {
              tempAllRefresh = registry.getValue(handle, "DisableAllESXNodeRefresh");
            registry.closeKey(handle);
          }
          if (tempAllRefresh != null)
              isDisableAllRefresh = tempAllRefresh;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Only the value "1" (after trimming) disables refreshing all hosts. A missing or
        // unreadable registry value falls back to the "1" default, so all-host refresh is disabled
        // unless the value says otherwise.
        if ((isDisableAllRefresh != null) && (!isDisableAllRefresh.isEmpty()) && ("1".equals(isDisableAllRefresh.trim())))
        {
          result = true;
        }
        return result;
    }

    public boolean UnmountDatastore(ESXNode host, String dataStoreName) throws Exception
    {
       boolean isUnmounted = false;
        if(host==null){
            log.error("esxNode is null");
            return false;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return false;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return false;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        if(hostmor == null)
        {
          return false;
        }
        DatastoreConfig datstoreConfig = new DatastoreConfig();

        List<ManagedObjectReference> Datastores = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostmor, "datastore");

        HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostmor, "configManager");

        ManagedObjectReference HostStorageSystemRef = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostmor, "configManager.storageSystem");
        ManagedObjectReference HostDatastoreSystemRef = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostmor, "configManager.datastoreSystem");
        if(Datastores.size()!=0)
        {
          for(int i=0;i<Datastores.size();i++)
          {
            String DSName = (String)vmPropManager.getDynamicProperty(Datastores.get(i), "name");
            if(DSName!=null && DSName.contentEquals(dataStoreName))
            {
               String DataStoreUUID = Datastores.get(i).getValue();
               // The datastore's reference value is passed as the volume identifier. The volume
               // state is deleted first, then the datastore is removed.
               vmPropManager.getServiceInstance().deleteVmfsVolumeState(HostStorageSystemRef,DataStoreUUID);
               vmPropManager.getServiceInstance().removeDatastore(HostDatastoreSystemRef,Datastores.get(i));
               isUnmounted = true;
               break;
            }
          }
        }
        return isUnmounted;
    }

    public String getESXMaxFreeDataStore(ManagedObjectReference hostMor) throws Exception
    {
        if(hostMor==null)
            return null;
        long iMaxFreeDataStoreFreeSize = 0;
        String maxFreeDataStoreName = null;
        List<ManagedObjectReference> Datastores = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostMor, "datastore");
        if(Datastores.size()!=0)
        {
            for(int i=0; i<Datastores.size(); i++)
            {
                DatastoreSummary dsSummary = (DatastoreSummary) vmPropManager.getDynamicProperty(Datastores.get(i), "summary");
                // Only accessible datastores are considered. The strict '>' keeps the earlier
                // datastore when free space is tied.
                if(dsSummary.getFreeSpace() > iMaxFreeDataStoreFreeSize && dsSummary.isAccessible()){
                    String tempDataStoreName = (String) vmPropManager.getDynamicProperty(Datastores.get(i), "name");
                    // Skip resignatured copies named like "snap-xxx-..."
                    if(!tempDataStoreName.startsWith("snap-") || tempDataStoreName.length() <= 14 || tempDataStoreName.indexOf("-", 5) != 13)
                    {
                        maxFreeDataStoreName = tempDataStoreName;
                        iMaxFreeDataStoreFreeSize = dsSummary.getFreeSpace();
                    }
                }
            }
        }
        return maxFreeDataStoreName;
    }

    public String getESXMaxFreeDataStore(ESXNode host) throws Exception
    {
        if(host==null){
            log.error("esxNode is null");
            return null;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return null;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return null;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        return getESXMaxFreeDataStore(hostmor);
    }

    public boolean isESXPartofVC(ManagedObjectReference hostMor) throws Exception
    {
        if(hostMor==null)
            return false;
        // True whenever the host's parent has a type; false only when the parent is missing or has
        // no type.
        boolean isPart = true;
        ManagedObjectReference container = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostMor, "parent");
        if(container==null || container.getType() == null)
        {
            return false;
        }
        return isPart;
    }

    public boolean isESXPartofVC(ESXNode host) throws Exception
    {
        if(host==null){
            log.error("esxNode is null");
            return false;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return false;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return false;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        return isESXPartofVC(hostmor);
    }

    public boolean isESXCluster(ManagedObjectReference hostMor) throws Exception
    {
        if(hostMor==null)
            return false;
        ManagedObjectReference parentMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostMor, "parent");
        if(parentMor==null || parentMor.getType() == null)
        {
            return false;
        }
        return parentMor.getType().equalsIgnoreCase("ClusterComputeResource");
    }

    public boolean isESXCluster(ESXNode host) throws Exception
    {
        if(host==null){
            log.error("esxNode is null");
            return false;
        }
        String clusterName = host.getClusterName();
        // A non-empty cluster name is taken as proof of clustering without querying the server.
        if(clusterName!=null && !clusterName.isEmpty())
            return true;
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return false;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return false;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        return isESXCluster(hostmor);
    }

	public String createNfsDataStore(ESXNode host, NasDatastore datastore) throws Exception {
		if(host==null){
			log.error("esxNode is null");
			return null;
		}
		if((host.getDataCenter()==null)||((host.getEsxName()==null))){
			log.error("data center or esxhost is null");
			return null;
		}
		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor=null;
		ArrayList<ManagedObjectReference>  dcMors =  vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors==null){
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (int i = 0; i < dcMors.size(); i++) {
			
			if(dcMors.get(i).getValue().contentEquals(dcName)){
				dcmor=dcMors.get(i);
				break;
			}
		}
		if(dcmor== null){
			log.error("Datacenter " +dcName+ " not found.");
			return null;
		}
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
		ManagedObjectReference HostDatastoreSystemRef = (ManagedObjectReference)vmPropManager.getDynamicProperty(hostmor,"configManager.datastoreSystem");
		 HostNasVolumeSpec spec=new HostNasVolumeSpec();
		 String type="NFS";
		 // A type of 1 means CIFS, and any other value means NFS. An access mode of 0 means
		 // read-only, and any other value means read-write. The datastore name becomes the local
		 // path.
		 if(datastore.getType()==1)
		 {
			 type="CIFS";
		 }
		 spec.setType(type);
		 spec.setRemoteHost(datastore.getRemoteHost());
		 spec.setRemotePath(datastore.getRemotePath());
		 spec.setUserName(datastore.getUsername());
		 spec.setPassword(datastore.getPassword());
		 String accessMode=HostMountMode.READ_WRITE.value();
		 if(datastore.getAccessMode()==0){
			 accessMode=HostMountMode.READ_ONLY.value();
		 }
		 spec.setAccessMode(accessMode);
		 spec.setLocalPath(datastore.getDataStoreName());
		 ManagedObjectReference taskmor = vmPropManager.getServiceInstance().createNasDatastore(HostDatastoreSystemRef, spec);
		 
		 if(taskmor==null){
			 return null;
		 }
		 // Returns the value of the reference returned by createNasDatastore, or null when it
		 // returns none.
		 return taskmor.getValue();
	}

	public boolean removeDatastore(ESXNode host, String dataStoreName) throws Exception {
		boolean result=false;
		if(host==null){
			log.error("esxNode is null");
			return false;
		}
		if((host.getDataCenter()==null)||((host.getEsxName()==null))){
			log.error("data center or esxhost is null");
			return false;
		}
		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor=null;
		ArrayList<ManagedObjectReference>  dcMors =  vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors==null){
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (int i = 0; i < dcMors.size(); i++) {
			
			if(dcMors.get(i).getValue().contentEquals(dcName)){
				dcmor=dcMors.get(i);
				break;
			}
		}
		if(dcmor== null){
			log.error("Datacenter " +dcName+ " not found.");
			return false;
		}
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
		
		if(hostmor== null){
            return false;
        }

		DatastoreConfig datastoreconfig = new DatastoreConfig();
		
		List<ManagedObjectReference>  datastores = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostmor,"datastore");
		HostConfigManager configManager =  (HostConfigManager) vmPropManager.getDynamicProperty(hostmor,"configManager");
		ManagedObjectReference HostStorageSystemRef = (ManagedObjectReference)vmPropManager.getDynamicProperty(hostmor,"configManager.storageSystem");
		ManagedObjectReference HostDatastoreSystemRef = (ManagedObjectReference)vmPropManager.getDynamicProperty(hostmor,"configManager.datastoreSystem");

		if(datastores.size()==0){
			return result;
		} 
		
		for (int i = 0; i < datastores.size(); i++) {
			String dsName=(String) vmPropManager.getDynamicProperty(datastores.get(i),"name");
			if(dsName!= null && dsName.contentEquals(dataStoreName)){
				vmPropManager.getServiceInstance().removeDatastore(HostDatastoreSystemRef, datastores.get(i));
				result=true;
				break;
			}
		}
		return result;
	}

	public void refreshDatastore(ESXNode host, String dataStoreName)
			throws Exception {
		if(host==null){
			log.error("esxNode is null");
			return;
		}
		if((host.getDataCenter()==null)||((host.getEsxName()==null))){
			log.error("data center or esxhost is null");
			return;
		}
		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor=null;
		ArrayList<ManagedObjectReference>  dcMors =  vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors==null){
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (int i = 0; i < dcMors.size(); i++) {
			
			if(dcMors.get(i).getValue().contentEquals(dcName)){
				dcmor=dcMors.get(i);
				break;
			}
		}
		if(dcmor== null){
			log.error("Datacenter " +dcName+ " not found.");
			return;
		}
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
		
		if(hostmor== null){
            return;
        }

		DatastoreConfig datastoreconfig = new DatastoreConfig();
		
		List<ManagedObjectReference>  datastores = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostmor,"datastore");
		if(datastores.size()==0){
			return;
		} 
		
		for (int i = 0; i < datastores.size(); i++) {
			String dsName=(String) vmPropManager.getDynamicProperty(datastores.get(i),"name");
			if(dsName!= null && dsName.contentEquals(dataStoreName)){
				vmPropManager.getServiceInstance().refreshDatastoreStorageInfo(datastores.get(i));
				return;
			}
		}
	}

	public void updateESXHostName(ESXNode host) throws Exception {
		if(host==null){
			log.error("esxNode is null");
			return;
		}
		if((host.getDataCenter()==null)||((host.getEsxMoID()==null))){
			log.error("data center or esxhost is null");
			return;
		}
		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor=null;
		ArrayList<ManagedObjectReference>  dcMors =  vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors==null){
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (int i = 0; i < dcMors.size(); i++) {
			if(dcMors.get(i).getValue().contentEquals(dcName)){
				dcmor=dcMors.get(i);
				break;
			}
		}
		if(dcmor== null){
			log.error("Datacenter " +dcName+ " not found.");
			return;
		}
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ArrayList<ManagedObjectReference> hostsmor = vmPropManager.getHosts(hfmor);
		ManagedObjectReference hostmor=null;
		for (int i = 0; i < hostsmor.size(); i++) {
			if(hostsmor.get(i).getValue().contentEquals(host.getEsxMoID())){
				hostmor=hostsmor.get(i);
				break;
			}
		}
		if(hostmor== null){
			log.error("host " +host.getEsxMoID()+ " not found.");
			return;
		}
		String hostName=(String) vmPropManager.getDynamicProperty(hostmor,"name");
		// The node is located by its MoRef id, and its current name is written back into it.
		host.setEsxName(hostName);
	}

	/**
	 * Builds one level of the host-and-cluster tree, or the whole subtree when recursive is set.
	 * VM details come from VMsUnderDatacenters, which is filled whenever a Datacenter node is
	 * visited, so only VMs missing from it are queried one by one. Errors are logged, and the
	 * partly filled node is returned.
	 */
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntityEx(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap, ArrayList<VM_Info> VMsUnderDatacenters) throws Exception {
		try {
			ArrayList<ManagedObjectReference> Names=new ArrayList<ManagedObjectReference>();
			ArrayList<ManagedObjectReference> temp=null;
			if((current==null)||(current.getMor()==null)){
				// no entity given: start from the inventory root folder
				if(current==null)
					current=new VMwareInfrastructureEntityInfo(); 
				current.setMor(vmPropManager.getRootFolder());
				temp=(ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
				if(temp!=null)
					Names.addAll(temp);
			}
			else{
				if(current.getMor().getType().equalsIgnoreCase("Datacenter")){
					ManagedObjectReference hostFolderMor = vmPropManager.getMoRefProp(current.getMor(),"hostFolder");
					temp=(ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(hostFolderMor, "childEntity");
					if(temp!=null)
						Names.addAll(temp);
					
					ArrayList<VM_Info> temparr=getAllVMsUnderDatacenter(current.getMor());
					if(temparr!=null)
						VMsUnderDatacenters.addAll(temparr);
				}
				if(current.getMor().getType().equalsIgnoreCase("Folder")){
					temp=(ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
					if(temp!=null)
						Names.addAll(temp);
				}
				if( (current.getMor().getType().equalsIgnoreCase("ComputeResource"))||
					(current.getMor().getType().equalsIgnoreCase("ClusterComputeResource")) ){
					temp=(ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "host");
					if(temp!=null)
						Names.addAll(temp);
				}
				
				Names = RemoveDisconnectedHosts(Names);
				
				ManagedObjectReference resourcePoolMor = null;
				
				// A cluster lists the pools, vApps and VMs of its root pool itself, but only while
				// it still has connected hosts.
				if(current.getMor().getType().equalsIgnoreCase("ClusterComputeResource") && (Names!=null && !Names.isEmpty())) {
					resourcePoolMor = vmPropManager.getMoRefProp(current.getMor(),"resourcePool");
				}
				// A host takes children from its parent's root pool only when that parent is not a
				// cluster. Clustered VMs therefore appear once, under the cluster, rather than
				// under each host.
				if(current.getMor().getType().equalsIgnoreCase("HostSystem")){
					// When the node arrives without a parent, one is built from the "parent"
					// property so the cluster check below can be made.
					if(current.getParent()==null || current.getParent().getMor()==null || current.getParent().getMor().getType()==null) {
						ManagedObjectReference temp_mor = vmPropManager.getMoRefProp(current.getMor(),"parent");
						if(temp_mor!=null) {
							VMwareInfrastructureEntityInfo temp_entity=new VMwareInfrastructureEntityInfo();
							temp_entity.setType(temp_mor.getType());
							temp_entity.setMor(temp_mor);
							current.setParent(temp_entity);
						}
					}
					
					
					if(current.getParent()!=null && current.getParent().getMor()!=null && current.getParent().getMor().getType()!=null && !current.getParent().getMor().getType().equalsIgnoreCase("ClusterComputeResource")){
						resourcePoolMor = vmPropManager.getMoRefProp(current.getParent().getMor(),"resourcePool");
					}
				}
				if(current.getMor().getType().equalsIgnoreCase("ResourcePool") ||
				   current.getMor().getType().equalsIgnoreCase("virtualApp")){
					resourcePoolMor = current.getMor();
				}
				if(resourcePoolMor!=null){
					temp=(ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(resourcePoolMor, "resourcePool");
					if(temp!=null)
						Names.addAll(temp);
					temp=(ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(resourcePoolMor, "virtualApp");
					if(temp!=null)
						Names.addAll(temp);
					temp=(ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(resourcePoolMor, "vm");
					if(temp!=null)
						Names.addAll(temp);
				}
			}
			if(Names==null || Names.isEmpty())
				return current;
			for(ManagedObjectReference mor:Names){
				VMwareInfrastructureEntityInfo temp1=new VMwareInfrastructureEntityInfo();
				temp1.setType(mor.getType());
				temp1.setMor(mor);
				temp1.setParent(current);
				if(temp1.getType().equalsIgnoreCase("VirtualMachine")){
					boolean found=false;
					// The cached list is searched linearly for each VM, matching on the MoRef
					// value case-insensitively.
					for(VM_Info vm:VMsUnderDatacenters){
						if(vm.getVmMoRef().equalsIgnoreCase(temp1.getMorId())){
							found=true;
							temp1.setVmInfo(vm);
							temp1.setName(VM_Info.decodeName(vm.getVMName()));
							break;
						}
					}
					if(found){
						if(skipVM(temp1))
							continue;
					}
					else{
						temp1.setName(VM_Info.decodeName((String)vmPropManager.getDynamicProperty(mor, "name")));
						if(setVMInfoEx(temp1, cpuMap, licenseMap))
							continue;
					}
				}
				else
					temp1.setName(VM_Info.decodeName((String)vmPropManager.getDynamicProperty(mor, "name")));
				
				current.AddChildren(temp1);
			}
			if(recursive){
				for(VMwareInfrastructureEntityInfo child:current.getChildren()){
					// VMs are leaves. Recursion descends only into other node types.
					if(!child.getMor().getType().equalsIgnoreCase("VirtualMachine"))
						getVmwareTreeRootEntityEx(child, recursive, cpuMap, licenseMap, VMsUnderDatacenters);
				}
			}
		}
		catch(Exception e){
			String description = null;
			if(current!=null) {
				description = "Name = "+ current.getName() + " Type = " +current.getType();
			}
			log.error(description, e);
		}
		return current;
	}


	/*
	 * Fills the VM info of the entity. Returns true if the VM is to be skipped.
	 */
	private boolean setVMInfoEx(VMwareInfrastructureEntityInfo info, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap)
	{
		// Returns true when the VM should be left out of the tree: either it carries the appliance
		// marker or skipVM rejects it. Every marker key in extraConfig is applied, not only the
		// first one found.
		boolean result = false;
		if(info == null || info.getMor() == null)
		{
			return result;
		}

		try{
			VM_Info vminf = null;
			List<ObjectContent> objContents = vmPropManager.getObjectProperties(null,
					info.getMor(), new String[] {
					"resourcePool",
					"config.name",
					"config.instanceUuid", "config.guestFullName", "config.uuid", "config.extraConfig",
					"config.files.vmPathName", "guest.hostName", "guest.ipAddress", "runtime.powerState",
					"runtime.host", "runtime.connectionState", "config.managedBy", "config.template"
			});


			ObjectContent objContent = null;
			if(objContents != null && !objContents.isEmpty())
			{
				objContent = objContents.get(0);
				List<DynamicProperty> vmPropSet = objContent.getPropSet();
				if (vmPropSet != null && !vmPropSet.isEmpty())
				{
					vminf = new VM_Info();
					vminf.initialize();
					String vmGuestOS_Real = null;
					for (int i = 0; i < vmPropSet.size(); i++)
					{
						if (vmPropSet.get(i).getName().contains("guest.hostName"))
						{
							String vmHostName = (String) vmPropSet.get(i).getVal();
							if (vmHostName != null)
								vminf.setVMHostName(vmHostName);
						}
						else if (vmPropSet.get(i).getName().contains("resourcePool"))
						{
							ManagedObjectReference resPool = (ManagedObjectReference) vmPropSet.get(i).getVal();
							String vmResourcePool = resPool.getValue();
							if (vmResourcePool != null)
								vminf.setVMresPool(vmResourcePool);
						}
						else if (vmPropSet.get(i).getName().contains("guest.ipAddress"))
						{
							String vmHostIP = (String) vmPropSet.get(i).getVal();
							if (vmHostIP != null)
								vminf.setVMIP(vmHostIP);
						}
						else if (vmPropSet.get(i).getName().contains("config.name"))
						{
							String vmName = (String) vmPropSet.get(i).getVal();
							if (vmName != null)
								vminf.setVMName(vmName);
						}
						else if (vmPropSet.get(i).getName().contains("config.instanceUuid"))
						{
							String vmInstanceUUID = (String) vmPropSet.get(i).getVal();
							if (vmInstanceUUID != null)
								vminf.setvmInstanceUUID(vmInstanceUUID);
						}
						else if (vmPropSet.get(i).getName().contains("config.uuid"))
						{
							String vmUUID = (String) vmPropSet.get(i).getVal();
							if (vmUUID != null)
								vminf.setVMUUID(vmUUID);
						}
						else if (vmPropSet.get(i).getName().contains("config.guestFullName"))
						{
							String vmGuestOS = (String) vmPropSet.get(i).getVal();
							if (vmGuestOS != null)
								vminf.setvmGuestOS(vmGuestOS);
						}
						else if (vmPropSet.get(i).getName().contains("guest.guestFullName"))
						{
							vmGuestOS_Real = (String) vmPropSet.get(i).getVal();
						}
						else if (vmPropSet.get(i).getName().contains("config.files.vmPathName"))
						{
							String vmxPath = (String) vmPropSet.get(i).getVal();
							if (vmxPath != null)
								vminf.setVMVMX(vmxPath);
						}
						else if (vmPropSet.get(i).getName().contains("runtime.powerState"))
						{
							VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropSet.get(i).getVal();
							if (powerState != null && powerState.value().equalsIgnoreCase("poweredOn"))
								vminf.setPowerState(true);
							else
								vminf.setPowerState(false);
						}
						else if (vmPropSet.get(i).getName().contains("runtime.host"))
						{
							ManagedObjectReference hostMor = (ManagedObjectReference) vmPropSet.get(i).getVal();
							if (hostMor != null)
							{
								List<ObjectContent> hostContents = vmPropManager.getObjectProperties(null, hostMor, new String[] { "name" });
								if(hostContents != null && hostContents.size() > 0)
								{
									List<DynamicProperty> hostPropSet = hostContents.get(0).getPropSet();
									if (hostPropSet != null && hostPropSet.get(0).getName().contains("name"))
									{
										 String vmEsxHost = (String) hostPropSet.get(0).getVal();
										 if(vmEsxHost != null)
											 vminf.setvmEsxHost(vmEsxHost);
									}
								}

							}
						}
						if(vmPropSet.get(i).getName().contains("config.extraConfig"))
						{
							int foundItems = 0;
							Object obj = vmPropSet.get(i).getVal();
							if(obj != null && obj instanceof ArrayOfOptionValue)
							{
								ArrayOfOptionValue optionValues = (ArrayOfOptionValue)obj;
								for (OptionValue optionValue : optionValues.getOptionValue())
								{
									if (optionValue.getKey().equals("firmware"))
									{
										String firmware = optionValue.getValue().toString();
										// Only the value "efi" marks the VM as UEFI.
										if (firmware != null && firmware.equals("efi"))
										{
											vminf.setUEFI(true);
										}
										else
										{
											vminf.setUEFI(false);
										}
										++foundItems;
									}
									if(optionValue.getKey().contentEquals("HBBU_Appliance"))
									{
										result = true;
										++foundItems;
									}

									if(optionValue.getKey().contentEquals("VCM"))
									{
										vminf.setVCM(true);
									}

									if(optionValue.getKey().contentEquals("UDP_IVM"))
									{
										vminf.setIVM(true);
									}
									if(optionValue.getKey().contentEquals("UDP_ARVM"))
									{
										vminf.setARVM(true);
									}
									if(optionValue.getKey().contentEquals("UDP_IVM_LINUX"))
									{
										vminf.setIVMLinux(true);
										if(optionValue.getValue() != null)
										{
											String value = optionValue.getValue().toString();
											// A value of "FALSE", in any case, clears the flag
											// that the key's presence has just set.
											if(value != null && value.equalsIgnoreCase("FALSE"))
											{
												vminf.setIVMLinux(false);
											}
										}
									}
									if(optionValue.getKey().contentEquals("UDP_VSBVM"))
									{
										vminf.setVSBVM(true);
									}
									if(optionValue.getKey().contentEquals("UDP_ARVM_LINUX"))
									{
										vminf.setARVMLinux(true);
									}
									if(optionValue.getKey().contentEquals("UDP_ARIVM_LINUX"))
									{
										vminf.setARIVMLinux(true);
									}

								}
							}
						}
						else if(vmPropSet.get(i).getName().contains("runtime.connectionState"))
						{
							VirtualMachineConnectionState connectionState = (VirtualMachineConnectionState) vmPropSet.get(i).getVal();
							if(connectionState != null && connectionState.toString() != null)
							{
								vminf.setConnectionState(VMStateUtil.convertVMState2Int(connectionState.toString()));
							}
						}
						else if (vmPropSet.get(i).getName().contains("config.managedBy"))
						{
							ManagedByInfo managedByInfo = (ManagedByInfo) vmPropSet.get(i).getVal();
							if (managedByInfo != null && managedByInfo.getExtensionKey().contains("vCloud"))
								vminf.setManagedByVCloud(true);
							else
								vminf.setManagedByVCloud(false);
						}
						else if(vmPropSet.get(i).getName().contains("config.template"))
						{
							Boolean temp = (Boolean)vmPropSet.get(i).getVal();
							if(temp != null)
							{
								vminf.setTemplate(temp.booleanValue());
							}
						}
					}

					if( vmGuestOS_Real != null && vmGuestOS_Real.isEmpty() == false && VMwarePropertyManager.isVMwareVMUseConfiguredOS() == false)
						vminf.setvmGuestOS(vmGuestOS_Real);
					// getVmwareTreeRootEntityEx matches cached VM entries on this reference value.
					vminf.setVmMoRef(info.getMor().getValue());

				}
				else
				{
					log.error ("Returning null vminfo");
				}
			}
			else
			{
				// if virtual machine not exist, return no info
				log.error ("Returning null vminfo");
			}

			if( vminf != null) {
				String esxHostName = vminf.getvmEsxHost();
				if (esxHostName != null && !esxHostName.isEmpty()) {
					if (!cpuMap.containsKey(esxHostName)) {
						int sockets = getCPUSockets(esxHostName);
						cpuMap.put(esxHostName, sockets);
					}
					if (!licenseMap.containsKey(esxHostName)) {
						boolean b = isVMwareEssentialLicense(esxHostName);
						licenseMap.put(esxHostName, b);
					}

					vminf.setCpuSocketCount(cpuMap.get(esxHostName));
					vminf.setEssentialLicense(licenseMap.get(esxHostName));
				}
				info.setVmInfo(vminf);
			}
		}
		catch(Exception e) {
			log.error("setVMInfoEx error", e);
		}

		if(!result)
		{
			result = skipVM(info);
		}

		return result;
	}

	/**
	 * Rejects, in this order: a null entity, missing VM info, an empty name, a disconnected VM
	 * (state 1), a Linux IVM or ARIVM, and an appliance VM.
	 */
	private boolean skipVM(VMwareInfrastructureEntityInfo info)
	{
		boolean result = false;
		if(info == null)
		{
			result = true;
			log.error(String.format("null VMwareInfrastructureEntityInfo"));
		}
		else if(info.getVmInfo() == null)
		{
			result = true;
			log.warn(String.format("VM %s doesn't exist now", info.getMor().getValue()));
		}
		else if(info.getVmInfo().getVMName() == null || info.getVmInfo().getVMName().isEmpty())
		{
			result = true;
			log.warn(String.format("VM %s has no name, ConnectionState = %s", info.getMor().getValue(),
					VMStateUtil.getConnectionState(info.getVmInfo().getConnectionState())));
		}
		else if(info.getVmInfo() != null && info.getVmInfo().getConnectionState() == 1)
		{
			result = true;
			log.warn(String.format("VM %s (%s) is disconnected, ConnectionState = %s", info.getVmInfo().getVMName(),
					info.getMor().getValue(), VMStateUtil.getConnectionState(info.getVmInfo().getConnectionState())));
		}
		else if(info.getVmInfo().isIVMLinux() || info.getVmInfo().isARIVMLinux())
		{
			result = true;
			log.info(String.format("VM %s (%s) is Linux IVM", info.getVmInfo().getVMName(),
					info.getMor().getValue()));
		}
		else if(info.getVmInfo().isApplianceVM())
		{
			result = true;
			log.info(String.format("VM %s (%s) is Appliance VM", info.getVmInfo().getVMName(),
					info.getMor().getValue()));
		}

		return result;
	}




	public String getManagementServerIp(String esxHost) throws Exception {
		return vmPropManager.getManagementServerIp(esxHost);

	}

	/**
	 * For example, a datacenter "DC1" inside folder "Prod" gives "Prod/DC1"; a datacenter directly
	 * under the root gives "DC1".
	 */
	public String getDcPath(ESXNode host) throws Exception
	{
		if(host == null)
		{
			log.error("esxNode is null");
			return null;
		}
		if(host.getDataCenter() == null || host.getEsxName() == null) {
			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs (null, "Datacenter");
		if(dcMors == null)
		{
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (int i = 0; i < dcMors.size(); i++){
			if (dcMors.get(i).getValue().contentEquals(dcName)){
				dcmor = dcMors.get(i);
				break;
			}
		}
		if (dcmor == null){
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		String dcDisplayName = VM_Info.decodeName((String)vmPropManager.getDynamicProperty(dcmor, "name"));
		String parentPath = getDcPath (vmPropManager.getRootFolder(), dcmor);

		if(parentPath == null || parentPath.equals(""))
		{
			return dcDisplayName;
		}
		return getDcPath (vmPropManager.getRootFolder(), dcmor) + "/" + dcDisplayName;

	}

	/**
	 * Description : Get data center path
	 * @param:rootmor
	 * @return:String
	 */
	private String getDcPath(ManagedObjectReference rootmor, ManagedObjectReference mor){

		try{
			ManagedObjectReference temp_mor = vmPropManager.getMoRefProp(mor, "parent");

			if (temp_mor == null){
				return "";
			}else if (temp_mor.getType().equalsIgnoreCase("folder") || temp_mor.getType().equalsIgnoreCase("Datacenter")){

				String name = VM_Info.decodeName((String)vmPropManager.getDynamicProperty(temp_mor, "name"));

				// The walk stops when a folder's name equals the root folder's reference value.
				// Folders named "Datacenters" or "host" are passed through without being added to
				// the path.
				if (name.equals(rootmor.getValue())){
					return "";
				}else if ("Datacenters".equalsIgnoreCase(name) || "host".equalsIgnoreCase(name)){
					return getDcPath(rootmor, temp_mor);

				}else{
					String dcPath = getDcPath(rootmor, temp_mor);
					if(dcPath.equals("")){
						return name;
					}else{
						return dcPath + "/" + name;
					}
				}
			}else{
				return getDcPath(rootmor, temp_mor);
			}

		}catch(Exception e){
			log.error("Failed to get dc path.", e);
			return "";
		}
	}


	public VMwareInfrastructureEntityInfo browseVMsAndTemplates(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap) throws Exception {
		try {
			ArrayList<ManagedObjectReference> childMors = new ArrayList<ManagedObjectReference>();

			if (current != null && current.getMor() != null) {
				if (current.getMor().getType().equalsIgnoreCase("Datacenter")) {
					ManagedObjectReference vmFolderMor = vmPropManager.getMoRefProp(current.getMor(), "vmFolder");
					ArrayList<ManagedObjectReference> temp = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(vmFolderMor, "childEntity");
					if (temp != null) {
						childMors.addAll(temp);
					}
				} else {
					ArrayList<ManagedObjectReference> temp = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
					if (temp != null) {
						childMors.addAll(temp);
					}
				}
			} else {
				if (current == null) {
					current = new VMwareInfrastructureEntityInfo();
				}
				current.setMor(vmPropManager.getRootFolder());
				ArrayList<ManagedObjectReference> temp = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
				if (temp != null) {
					childMors.addAll(temp);
				}
			}

			if (childMors != null && !childMors.isEmpty()) {
				for (ManagedObjectReference mor : childMors) {
					VMwareInfrastructureEntityInfo temp =  new VMwareInfrastructureEntityInfo();

					temp.setName(VM_Info.decodeName((String) vmPropManager.getDynamicProperty(mor, "name")));
					temp.setType(mor.getType());
					temp.setMor(mor);
					temp.setParent(current);
					// A folder whose child types include VirtualMachine is relabelled
					// "VirtualMachine-Folder".
					if (temp.getType().compareToIgnoreCase("Folder") == 0) {
						ArrayList<String> childType = (ArrayList<String>) vmPropManager.getDynamicProperty(temp.getMor(), "childType");
						if (childType != null && childType.size() > 0) {
							Iterator<String> iterator = childType.iterator();
							while (iterator.hasNext()) {
								String type = iterator.next();
								if (type.compareToIgnoreCase("VirtualMachine") == 0) {
									temp.setType("VirtualMachine-Folder");
									break;
								}
							}
						}
					}

					if (temp.getType().equalsIgnoreCase("VirtualMachine")) {
						boolean skip = setVMInfoEx(temp, cpuMap, licenseMap);
						if(!skip)
							current.AddChildren(temp);
					}
					else {
						current.AddChildren(temp);
					}
				}

				if (recursive == true) {
					for (VMwareInfrastructureEntityInfo temp : current.getChildren()) {
						if (temp.getMor().getType().equalsIgnoreCase("VirtualMachine") || temp.getMor().getType().equalsIgnoreCase("VirtualApp")) {
							// we don't care about vm inside vm or virtual app.
						}
						else {
							browseVMsAndTemplates(temp, recursive, cpuMap, licenseMap);
						}
					}
				}
			}
		} catch(Exception e) {
			String description = null;
			if(current != null) {
				description = "Name = " + current.getName() + " Type = " + current.getType();
			}

			log.error( description, e);
		}

		return current;
	}

	public VMwareInfrastructureEntityInfo browseDatastores(VMwareInfrastructureEntityInfo current , boolean recursive, boolean browseVM, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap) throws Exception
	{
		try {
			ArrayList<ManagedObjectReference> childMors  = new ArrayList<ManagedObjectReference>();

			if(current != null && current.getMor() != null)
			{
				String propertyName = null;
				String type = current.getMor().getType();
				// A datacenter's children are its datastores, and a datastore's children are its
				// VMs only when browseVM is set. Every other node uses childEntity.
				if(type.equalsIgnoreCase("Datacenter"))
				{
					propertyName = "datastore";
				}
				else if(type.equalsIgnoreCase("Datastore") && browseVM)
				{
					propertyName = "vm";
				}
				else
				{
					propertyName = "childEntity";
				}
				ArrayList<ManagedObjectReference> temp  = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), propertyName);
				if(temp != null)
				{
					childMors.addAll(temp);
				}
			}
			else
			{
				if(current == null)
				{
					current = new VMwareInfrastructureEntityInfo();
				}

				current.setMor(vmPropManager.getRootFolder());
				ArrayList<ManagedObjectReference> temp = null;

				temp = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "childEntity");

				if(temp != null)
				{
					childMors.addAll(temp);
				}
			}

			if(childMors != null && !childMors.isEmpty() )
			{
				for(ManagedObjectReference mor : childMors)
				{
					VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();

					temp.setName(VM_Info.decodeName((String)vmPropManager.getDynamicProperty(mor, "name")));
					temp.setType(mor.getType());
					temp.setMor(mor);
					temp.setParent(current);

					if(temp.getType().equalsIgnoreCase("VirtualMachine"))
					{
						boolean skip = setVMInfoEx(temp, cpuMap, licenseMap);
						if(!skip)
							current.AddChildren(temp);
					}
					else
					{
						current.AddChildren(temp);
					}
				}

				if(recursive == true)
				{
					for(VMwareInfrastructureEntityInfo temp : current.getChildren())
					{
						if(temp.getMor().getType().equalsIgnoreCase("VirtualMachine") || temp.getMor().getType().equalsIgnoreCase("VirtualApp") )
						{
							// we don't care about vm inside vm or virtual app.

						}
						else
						{
							browseDatastores(temp, recursive, browseVM, cpuMap, licenseMap);
						}
					}
				}
			}
		} catch(Exception e) {
			String description = null;
			if(current != null) {
				description = "Name = " + current.getName() + " Type = " + current.getType();
			}

			log.error( description, e);
		}

		return current;
	}

	private void sortEntityList(List<VMwareInfrastructureEntityInfo> entityList)
	{
		if(entityList != null && !entityList.isEmpty())
		{
			// Nodes without a name sort first; the rest sort by name, ignoring case.
			Collections.sort(entityList, new Comparator<VMwareInfrastructureEntityInfo>()
			{
				@Override
				public int compare(VMwareInfrastructureEntityInfo o1, VMwareInfrastructureEntityInfo o2) {
					int result = 0;
					String str1 = o1 != null && o1.getName() != null ? o1.getName() : null;
					String str2 = o2!= null && o2.getName() != null ? o2.getName() : null;
					if (str1 == null && str2 == null) result = 0;
					else if (str1 == null && str2 != null) result = -1;
					else if (str1 != null && str2== null) result = 1;
					else if (str1 != null && str2 != null) result = str1.compareToIgnoreCase(str2);
					return result;
				}
			});
		}
	}
        
	/**
	 * @Desc Browse the VMs and tags from the vcenter
	 * @param current - caller at the VMwareInfrastructureEntityInfo level
	 * @param recursive - if need browse recursively
	 * @return returns the VMwareInfrastructureEntityInfo object, which contains the information not only about current level but also all the children
	 */
	@Override
	public VMwareInfrastructureEntityInfo browseVMsAndTags(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap) throws Exception {
	
	    try {
	        VMwareVapiTagManager tagManager = new VMwareVapiTagManager(vmPropManager.getVapiConnection());
				
	        if(current == null || current.getMor() == null) {
				// if no incoming entity or it has no mor, we need to get all the category list to build the top tree nodes
				if(current == null) {
	                current = new VMwareInfrastructureEntityInfo();
	            }
				
				ManagedObjectReference mor = new ManagedObjectReference();
				mor.setValue(vmPropManager.getRootFolder().getValue());
				// The root node reuses the root folder's reference value, with type HostSystem for
				// a direct ESX connection and vCenter otherwise.
				mor.setType(vmPropManager.getVmwareServerType() == VMwareServerType.esxServer? "HostSystem" : "vCenter");
				current.setMor(mor);
				current.setType(current.getMor().getType());
				
				// get all the category list and add them to current entity
				List<CategoryModel> list = tagManager.getCategoryList();
				if (list != null && !list.isEmpty()) {
	                for (CategoryModel model : list) {
	                    VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();
	                    temp.setName(VM_Info.decodeName(model.getName()));
	                    temp.setMor(VMwareVapiTagManager.getMor(model.getId()));
	                    temp.setType(temp.getMor().getType());
	                    temp.setParent(current);
	                    current.AddChildren(temp);
	                }
	            }
			} else if(VMwareVapiTagManager.isCategory(current.getMor().getValue())) {
				// if the current entity is category, get the associated tag list of the category and add them to the current entity
				List<TagModel> list = tagManager.getTagList(current.getMor().getValue());
				if (list != null && !list.isEmpty()) {
	                for (TagModel model : list) {
	                    VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();
	                    temp.setName(VM_Info.decodeName(model.getName()));
	                    temp.setMor(VMwareVapiTagManager.getMor(model.getId()));
	                    temp.setType(temp.getMor().getType());
	                    temp.setParent(current);
	                    current.AddChildren(temp);
	                }
	            }
			} else if(VMwareVapiTagManager.isTag(current.getMor().getValue())) {
				// if the current entity is tag, get the associated mor list of the tag
				List<ManagedObjectReference> list = tagManager.getTaggedObjectList(current.getMor().getValue());
	            
				// create vm mor map to filter out the duplicated vm items
				Map<String, ManagedObjectReference> vmMorMap = new HashMap<>();
				
				// VMs tagged directly and VMs under tagged containers are merged by MoRef value,
				// so each VM appears once.
				if (list != null && !list.isEmpty()) {
	                for (ManagedObjectReference mor : list) {
	                    if(VMwareVapiTagManager.isVirtualMachine(mor)) {
	                        vmMorMap.put(mor.getValue(), mor);
	                    } else {
	                        // get all the VM under current mor
	                        ArrayList<ManagedObjectReference> vmMorList = vmPropManager.getDecendentMoRefs(mor, "VirtualMachine");
	                        
	                        for(ManagedObjectReference vmMor : vmMorList)    {
	                            vmMorMap.put(vmMor.getValue(), vmMor);
	                        }
	                    }
	                }
	            }
				
				// for the items in vmMorMap, get information of the vm and add them to the current entity as children nodes
				for (ManagedObjectReference vmMor : vmMorMap.values()) {
	                VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();
	                temp.setMor(vmMor);
	                temp.setType(temp.getMor().getType());
	                temp.setParent(current);
					
	                // fill in the vm information; a true result skips the vm
	                if (setVMInfoEx(temp, cpuMap, licenseMap)) {
	                    continue;
	                }
	                temp.setName(VM_Info.decodeName(temp.getVmInfo().getVMName()));
	                current.AddChildren(temp);
	            }
			} 
		
			if(recursive) {
				for(VMwareInfrastructureEntityInfo temp: current.getChildren()) {
					if(!temp.getMor().getType().equalsIgnoreCase("VirtualMachine")) {
						browseVMsAndTags(temp, recursive, cpuMap, licenseMap);
					}
				}
			}
	    } catch(Exception e) {
	        String description = null;
	        if(current != null) {
	            description = "Name = " + current.getName() + " Type = " + current.getType();
	        }
	        log.error(description, e);
	        // Unlike the other browse methods, this one rethrows failures after logging them.
	        throw e;
	    }
	    
	    // Children are sorted at every level, including the levels added by recursion.
	    sortEntityList(current.getChildren());
	    
		return current;
	}
        
    /**
     * @Desc Get a list of vms within current datacenter
     * @param takes datacenter mor as input parameter
     * @returns ArrayList of VM_Info objects
     */
    public ArrayList<VM_Info> getAllVMsUnderDatacenter(ManagedObjectReference dataCenterMor) throws Exception{

        ArrayList<VM_Info> result = null;
        VM_Info vminf = null;

        if (dataCenterMor == null) {
        	log.error("getAllVMsUnderDatacenter - datacenter MOR is null");
            return null;
        }

        // Create Property Spec
        PropertySpec pSpec = new PropertySpec();
        pSpec.setType("VirtualMachine");
        pSpec.setAll(false);
        pSpec.getPathSet().addAll(Arrays.asList(new String[] {
                "resourcePool",
                "config.name",
                "config.instanceUuid",
                "config.guestFullName",
                "config.uuid",
                "config.extraConfig",
                "config.files.vmPathName",
                "guest.hostName",
                "guest.ipAddress",
                "runtime.powerState",
                "runtime.host",
                "runtime.connectionState",
                "config.managedBy",
                "config.template"
                }));

        // Create Object Spec
        SelectionSpec Datacenter2VmFolder_Spec = new SelectionSpec();
        Datacenter2VmFolder_Spec.setName("Datacenter2VmFolder");

        SelectionSpec VmFolder2ChildEntity_Spec = new SelectionSpec();
        VmFolder2ChildEntity_Spec.setName("VmFolder2ChildEntity");

        // Walk: datacenter, then its vmFolder, then childEntity, repeated through nested folders
        // because the folder spec refers to itself by name. The datacenter itself is not reported.
        TraversalSpec Datacenter2VmFolder_Tspec = new TraversalSpec();
        Datacenter2VmFolder_Tspec.setName("Datacenter2VmFolder");
        Datacenter2VmFolder_Tspec.setType("Datacenter");
        Datacenter2VmFolder_Tspec.setPath("vmFolder");
        Datacenter2VmFolder_Tspec.setSkip(false);
        Datacenter2VmFolder_Tspec.getSelectSet().addAll(Arrays.asList(new SelectionSpec[] {
                Datacenter2VmFolder_Spec
                }));

        TraversalSpec VmFolder2ChildEntity_Tspec = new TraversalSpec();
        VmFolder2ChildEntity_Tspec.setName("VmFolder2ChildEntity");
        VmFolder2ChildEntity_Tspec.setType("Folder");
        VmFolder2ChildEntity_Tspec.setPath("childEntity");
        VmFolder2ChildEntity_Tspec.setSkip(false);
        VmFolder2ChildEntity_Tspec.getSelectSet().addAll(Arrays.asList(new SelectionSpec[] {
                VmFolder2ChildEntity_Spec
                }));

        // Adding the folder traversal to the datacenter's spec lets the walk continue past the
        // vmFolder.
        Datacenter2VmFolder_Tspec.getSelectSet().add(VmFolder2ChildEntity_Tspec);


        ObjectSpec oSpec = new ObjectSpec();
        oSpec.setSkip(true);
        oSpec.setObj(dataCenterMor);
        oSpec.getSelectSet().addAll(Arrays.asList(new TraversalSpec[] {
                Datacenter2VmFolder_Tspec
                }));

        // Create PropertyFilter Spec
        PropertyFilterSpec pfSpec = new PropertyFilterSpec();
        pfSpec.getPropSet().addAll(Arrays.asList(new PropertySpec[] {
                pSpec
                }));
        pfSpec.getObjectSet().addAll(Arrays.asList(new ObjectSpec[] {
                oSpec
                }));

        List<ObjectContent> objContents = null;
        for (int i = 0; i < vmwareManagerProperties.vimServiceCallRetryCount(); i++) {
            try {
                objContents = vmPropManager._service.retrieveProperties(vmPropManager.getPropertyCollector(), Arrays.asList(pfSpec));
                break;
            } catch (Exception e) {
            	log.error("retrieveProperties threw an exception: ", e);
                if (i == vmwareManagerProperties.vimServiceCallRetryCount() - 1) {
                    throw e;
                } else {
                    Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
                }
            }
        }

        if(objContents != null && !objContents.isEmpty()){
            result = new ArrayList<VM_Info>();

            List<DynamicProperty> vmPropSet = null;

            for(int j = 0; j < objContents.size(); j++){
                vmPropSet = objContents.get(j).getPropSet();
                if(vmPropSet != null && !vmPropSet.isEmpty()){

                    vminf = new VM_Info();
                    vminf.initialize();
                    String vmGuestOS_Real = null;

                    // Get all the properties of this VM
                    for(int k = 0; k < vmPropSet.size(); k++){

                        // Set VM host name
                        if(vmPropSet.get(k).getName().contains("guest.hostName")){
                            String vmHostName = (String) vmPropSet.get(k).getVal();
                            if(vmHostName != null) {
                                vminf.setVMHostName(vmHostName);
                            }
                        }
                        // Set VM resource pool
                        else if(vmPropSet.get(k).getName().contains("resourcePool")){
                            ManagedObjectReference resPool = (ManagedObjectReference) vmPropSet.get(k).getVal();
                            String vmResourcePool = resPool.getValue();
                            if(vmResourcePool != null) {
                                vminf.setVMresPool(vmResourcePool);
                            }
                        }
                        // Set VM IP Address
                        else if(vmPropSet.get(k).getName().contains("guest.ipAddress")){

                            String vmHostIP = (String) vmPropSet.get(k).getVal();
                            if(vmHostIP != null) {
                                vminf.setVMIP(vmHostIP);
                            }
                        }
                        // Set VM name
                        else if(vmPropSet.get(k).getName().contains("config.name")){
                            String vmName = (String) vmPropSet.get(k).getVal();
                            if(vmName != null) {
                                vminf.setVMName(vmName);
                            }
                        }
                        // Set VM instance UUID name
                        else if(vmPropSet.get(k).getName().contains("config.instanceUuid"))
                        {
                            String vmInstanceUUID = (String) vmPropSet.get(k).getVal();
                            if(vmInstanceUUID != null)
                                vminf.setvmInstanceUUID(vmInstanceUUID);
                        }
                        // Set VM UUID
                        else if (vmPropSet.get(k).getName().contains("config.uuid")){
                            String vmUUID = (String) vmPropSet.get(k).getVal();
                            if (vmUUID != null )
                                vminf.setVMUUID(vmUUID);
                        }
                        // Set VM guest OS
                        else if(vmPropSet.get(k).getName().contains("config.guestFullName")){
                            String vmGuestOS = (String) vmPropSet.get(k).getVal();
                            if(vmGuestOS != null) {
                                vminf.setvmGuestOS(vmGuestOS);
                            }

                        }
                        else if(vmPropSet.get(k).getName().contains("guest.guestFullName")){
                            vmGuestOS_Real = (String) vmPropSet.get(k).getVal();
                        }
                        // Set VM vmx path
                        else if(vmPropSet.get(k).getName().contains("config.files.vmPathName")){
                            String vmxPath = (String) vmPropSet.get(k).getVal();
                            if(vmxPath != null) {
                                vminf.setVMVMX(vmxPath);
                            }
                        }
                        // Set VM power state
                        else if(vmPropSet.get(k).getName().contains("runtime.powerState")){
                            VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropSet.get(k).getVal();
                            if(powerState != null && powerState.value().equalsIgnoreCase("poweredOn")){
                                vminf.setPowerState(true);
                            }
                            else{
                                vminf.setPowerState(false);
                            }

                        }
                        // Set VM ESX host
                        else if(vmPropSet.get(k).getName().contains("runtime.host")){
                            ManagedObjectReference hostMor = (ManagedObjectReference) vmPropSet.get(k).getVal();
                            if(hostMor != null){
                                List<ObjectContent> hostContents = vmPropManager.getObjectProperties(null,
                                        hostMor, new String[] {"name"});
                                if( hostContents != null && hostContents.size() >0){
                                    List<DynamicProperty> hostPropSet = hostContents.get(0).getPropSet();
                                    if(hostPropSet != null && hostPropSet.get(0).getName().contains("name")){
                                        String vmEsxHost = (String) hostPropSet.get(0).getVal();
                                        if(vmEsxHost != null)
                                            vminf.setvmEsxHost(vmEsxHost);
                                    }
                                }
                            }
                        }

                        // Get ExtraConfig
                        if(vmPropSet.get(k).getName().contains("config.extraConfig")){
                            
                            Object obj = vmPropSet.get(k).getVal();
                            if (obj != null && obj instanceof ArrayOfOptionValue) {
                            	// these are the keys we check:
                            	// efi OptionValue:
                            	// optionValue[0] -- key: firmware, value:bios or efi. 
                            	// if we can find the value is efi, we need to set this vm is uefi
                            	// "HBBU_Appliance"  is for for Appliance Specific VM
                            	// "VCM" is for linkage, this key will exist when this vm create by link
                            	// "UDP_IVM" is for IVM Specific VM
                            	// "UDP_ARVM" is for ARVM Specific VM
                            	// "UDP_IVM_LINUX" is for linux IVM Specific VM
                            	// "UDP_VSBVM" is for the VSB Specific VMs
                            	// "UDP_ARVM_LINUX" is for Linux ARVM Specific VM
                            	// "UDP_ARIVM_LINUX" is for Linux ARIVM Specific VM
                            	ArrayOfOptionValue optionValues = (ArrayOfOptionValue)obj;
                            	List<OptionValue> optionValList = optionValues.getOptionValue();
                            	for(OptionValue optionValue : optionValList){
                            		// Get UEFI
		                        	if(optionValue.getKey().equals("firmware"))
		                        	{
		                            	String firmware = optionValue.getValue().toString();
		                            	if(firmware != null && firmware.equals("efi"))
		                            	{
		                            		vminf.setUEFI(true);
		                            	}
		                            	else{
		                            		vminf.setUEFI(false);
		                            	}
		                        	}
		                        	
		                        	// Check VM is Appliance or not
		                        	if (optionValue.getKey().contentEquals("HBBU_Appliance")) {
		                        		// Appliance VMs are only flagged here; skipVM leaves them
		                        		// out later.
		                        		vminf.setApplianceVM(true);
		                        	}
		                        	
		                        	// Check VM is VCM or not
		                        	if (optionValue.getKey().contentEquals("VCM")) {
		                        		vminf.setVCM(true);
		                        	}
		                        	
		                        	// Check VM is IVM or not
		                        	if (optionValue.getKey().contentEquals("UDP_IVM")) {
		                        		vminf.setIVM(true);
		                        	}
		                        	// Check VM is ARVM or not
		                        	if (optionValue.getKey().contentEquals("UDP_ARVM")) {
		                        		vminf.setARVM(true);
		                        	}
		                        	
		                        	// Check VM is IVM Linux or not
		                        	if (optionValue.getKey().contentEquals("UDP_IVM_LINUX")) {
		                        		vminf.setIVMLinux(true);
		                        		if (optionValue.getValue() != null) {
		                        			String value = optionValue.getValue().toString();
		                        			if(value != null && value.equalsIgnoreCase("FALSE"))
		                        			{
		                        				vminf.setIVMLinux(false);
		                        			}
		                        		}
		                        	}
		                        	// Check VM is VSBVM or not
		                        	if (optionValue.getKey().contentEquals("UDP_VSBVM")) {
		                        		vminf.setVSBVM(true);
		                        	}
		                        	// Check VM is ARVM Linux or not
		                        	if (optionValue.getKey().contentEquals("UDP_ARVM_LINUX")) {
		                        		vminf.setARVMLinux(true);
		                        	}
		                        	// Check VM is ARIVM Linux or not
		                        	if (optionValue.getKey().contentEquals("UDP_ARIVM_LINUX")) {
		                        		vminf.setARIVMLinux(true);
		                        	}
                            	}
                            }
                        }
                        
                        // Get vm connection state
                        else if (vmPropSet.get(k).getName().contains("runtime.connectionState")){
                            VirtualMachineConnectionState connectionState = 
                                    (VirtualMachineConnectionState)vmPropSet.get(k).getVal();
                            if (connectionState != null && connectionState.toString() != null){
                                vminf.setConnectionState(VMStateUtil.convertVMState2Int(connectionState.toString()));
                            }
                        }
                        
                        // Populate ManagedBy information
                        else if (vmPropSet.get(k).getName().contains("config.managedBy")) {
                            ManagedByInfo managedByInfo = (ManagedByInfo) vmPropSet.get(k).getVal();
                            if (managedByInfo != null && managedByInfo.getExtensionKey().contains("vCloud"))
                            {
                                vminf.setManagedByVCloud(true);
                            }
                            else {
                                vminf.setManagedByVCloud(false);
                            }                          
                        }
                        
                        // Set whether the VM is a template
                        else if (vmPropSet.get(k).getName().contains("config.template")) {
                            Boolean temp = (Boolean)vmPropSet.get(k).getVal();
                            if (temp != null) {
                                vminf.setTemplate(temp);
                            }                          
                        }
                    }

                    if (vmGuestOS_Real != null && !vmGuestOS_Real.isEmpty() && !VMwarePropertyManager.isVMwareVMUseConfiguredOS()) {
                        vminf.setvmGuestOS(vmGuestOS_Real);
                    }
                    
                    vminf.setVmMoRef(objContents.get(j).getObj().getValue());

                    result.add(vminf);
                }
            }
        } else {
        	// Returns null when no VM is found.
        	log.error("getAllVMsUnderDatacenter - no VM is found");
            return result;
        }

        return result;
    }
    
	/**
	 * Get storage map (host <=> storage list)
	 * @return
	 */
	@Override
	public Map<String, List<VMwareStorage>> getHostStorageMap() {
		return vmPropManager.getHostStorageMap();
	}

}
