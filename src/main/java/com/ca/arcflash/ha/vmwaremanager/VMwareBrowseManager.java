/*
 * Declares the browsing and configuration operations run against a VMware endpoint, each given as
 * an ESXNode, which the resource pool comment says may be a vCenter or a single ESX host. Callers
 * get host, datastore, network, resource pool and virtual machine listings. They also build
 * VMwareInfrastructureEntityInfo trees and read or change host network and kernel adapter
 * settings. Every method but getHostStorageMap declares throws Exception, so callers must handle a
 * failure from each query.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualMachineDefaultSetting;
import com.vmware.vim25.HostIpConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface VMwareBrowseManager {

	// get ESX Node list
	public ArrayList<ESXNode> getESXNodeList() throws Exception;
	
	// get Esx DataStores for a given Esx Node
	public ArrayList<String> getESXHostDataStoreList(ESXNode esxNode) throws Exception;
	/**
	 * Identifies the datastore by name, the same String form that getESXHostDataStoreList returns.
	 */
	public int getDataStoreBlockSize(ESXNode esxNode, String dataStoreName) throws Exception;
	
	// get virtual network for a given Esx Node
	public ArrayList<VirtualNetworkInfo> getVirtualNetworkList(ESXNode esxNode) throws Exception;
	
	// get resource pool info
    // Input:  esxNode: could be VC or ESX
    // Output: ArrayList of resource pool
	public ArrayList<ResPool_Info> getresPools(ESXNode esxNode) throws Exception;
	
	// get Esx virtual machine list for a given Esx Node
	public ArrayList<VM_Info> getVMNames(ESXNode esxNode, boolean getVMDetails) throws Exception;
	public ArrayList<VM_Info> BrowseVMs(ESXNode esxNode, boolean getVMHostInfo, boolean considerUserScope) throws Exception;
	/**
	 * Takes an existing tree node and returns a VMwareInfrastructureEntityInfo, the type whose
	 * children and parent links form the browse tree; the two HashMap arguments are supplied by
	 * the caller and map String keys to counts and to flags.
	 */
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo esx, boolean isScopeAllObjsUnderEsx, 
			HashMap<String, Integer> essCounter, HashMap<String, Boolean> essentialLicenseEsxMap) throws Exception;

	public ArrayList<VM_Info> BrowseVMs_Ex(ESXNode host, boolean getAll, boolean forEdge) throws Exception;
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntityWithStatus(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap, long morType) throws Exception;
	public int getCPUSockets(String host) throws Exception;
	public CAVirtualMachineDefaultSetting getVirtualMachineDefaultSetting(ESXNode host, String guestOS) throws Exception;
	public ArrayList<VMMRHostFileSystemMountInfo> getHostFileSystemMountInfo(ESXNode host, String name) throws Exception;
	public DatastoreConfig getDataStoreDetails(ESXNode host, String dataStoreName) throws Exception;
	public ArrayList<HostIpConfig> getHostAllNetworkDetails(ESXNode host) throws Exception;
	public String ModifyHostKernelAdapterTag(ESXNode host, String vmKernel, Boolean enableFlag) throws Exception;
	public Map<String, HostIpConfig> getHostAllKernelAdapters(ESXNode host) throws Exception;
	/**
	 * Has the same key and value types as getHostAllKernelAdapters, so the two results can be
	 * compared key by key.
	 */
	public Map<String, HostIpConfig> getHostKernelAdaptersEnabled(ESXNode host) throws Exception;
	public VMwareInfrastructureEntityInfo browseVMsAndTags(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap) throws Exception;
	/**
	 * Takes no host and declares no exception, unlike the other methods.
	 */
	public Map<String, List<VMwareStorage>> getHostStorageMap();
}
