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

public class Vim25BrowseManager implements VMwareBrowseManager {
	private VMwarePropertyManager vmPropManager = null;

	private static String vmdataStore = null;

	private static String vmFolder = null;

	private static Logger log = Logger.getLogger(FileManager.class);

	public static final String UDP_IVM_NOTE = "UDP_IVM";

	public static final String UDP_ARVM_NOTE = "UDP_ARVM";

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
		String Build = Summary.getConfig().getProduct().getBuild();
		return Build;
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

		ManagedObjectReference networkSystem = (ManagedObjectReference) configManager.getNetworkSystem();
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
	
	public CAVirtualNICCard[] getNicObjects(String vmName) throws Exception{
		ManagedObjectReference _virtualMachine = vmPropManager.getDecendentMoRef(null, "VirtualMachine", vmName);
		// Get the VM Config Info
		com.vmware.vim25.VirtualMachineConfigInfo vmConfigInfo = (com.vmware.vim25.VirtualMachineConfigInfo) vmPropManager
		.getDynamicProperty(_virtualMachine, "config");
		
		int nicCount = 0;
		List<com.vmware.vim25.VirtualDevice> test = vmConfigInfo.getHardware().getDevice();
		for (int i=0 ; i< vmConfigInfo.getHardware().getDevice().size();i++)
		{
			if (((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualE1000"))|| 
					((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualE1000E")) ||
					((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualPCNet32")) ||
					((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualVmxnet2")) ||
					((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualVmxnet3")) ||
					((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualSriov"))
					)
			{
				nicCount = nicCount + 1;	
			}
		}
		
		CAVirtualNICCard[] nics = new CAVirtualNICCard[nicCount];

		VirtualEthernetCardNetworkBackingInfo virtualethBckInfo = new VirtualEthernetCardNetworkBackingInfo();
		for (int i = 0; i< vmConfigInfo.getHardware().getDevice().size(); i++) {
			if ((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualE1000")){
				// It is E1000
				nics[i].setadapterType("E1000");
				nics[i].setLabel(test.get(i).getDeviceInfo().getLabel());						
				VirtualE1000 nic = new VirtualE1000();
				nic = (VirtualE1000)test.get(i);
				nics[i].setAddressType(nic.getAddressType());
				virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) test.get(i).getBacking();
				nics[i].setNetworkName(virtualethBckInfo.getDeviceName());
			}
			else if ((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualE1000E")){
				// It is E1000E
				nics[i].setadapterType("E1000E");
				nics[i].setLabel(test.get(i).getDeviceInfo().getLabel());
				VirtualE1000E nic = new VirtualE1000E();
				nic = (VirtualE1000E)test.get(i);
				nics[i].setAddressType(nic.getAddressType());
				virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) test.get(i).getBacking();
				nics[i].setNetworkName(virtualethBckInfo.getDeviceName());
			}
			else if ((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualPCNet32")){
				// It is of Type Flexible
				nics[i].setadapterType("Flexible");
				nics[i].setLabel(test.get(i).getDeviceInfo().getLabel());
				VirtualPCNet32 nic = new VirtualPCNet32();
				nic = (VirtualPCNet32)test.get(i);
				nics[i].setAddressType(nic.getAddressType());						
				virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) test.get(i).getBacking();
				nics[i].setNetworkName(virtualethBckInfo.getDeviceName());
			}
			else if ((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualVmxnet2")){
				// It is of Type VMXNET2
				nics[i].setadapterType("VMXNET2");
				nics[i].setLabel(test.get(i).getDeviceInfo().getLabel());
				VirtualVmxnet2 nic = new VirtualVmxnet2();
				nic = (VirtualVmxnet2)test.get(i);
				nics[i].setAddressType(nic.getAddressType());
				virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) test.get(i).getBacking();
				nics[i].setNetworkName(virtualethBckInfo.getDeviceName());
			}
			else if ((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualVmxnet3")){
				// It is of Type VMXNET3
				nics[i].setadapterType("VMXNET3");
				nics[i].setLabel(test.get(i).getDeviceInfo().getLabel());
				VirtualVmxnet3 nic = new VirtualVmxnet3();
				nic = (VirtualVmxnet3)test.get(i);
				nics[i].setAddressType(nic.getAddressType());
				virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) test.get(i).getBacking();
				nics[i].setNetworkName(virtualethBckInfo.getDeviceName());
			}
			else if ((test.get(i).getBacking() != null) && (test.get(i).getBacking().getClass().toString()).contains("VirtualSriov")){
				// It is of Type SRIOV
				nics[i].setadapterType("SRIOV");
				nics[i].setLabel(test.get(i).getDeviceInfo().getLabel());
				VirtualSriovEthernetCard nic = new VirtualSriovEthernetCard();
				nic = (VirtualSriovEthernetCard)test.get(i);
				nics[i].setAddressType(nic.getAddressType());
				virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) test.get(i).getBacking();
				nics[i].setNetworkName(virtualethBckInfo.getDeviceName());
			}
		}
		return nics;
	}

}
