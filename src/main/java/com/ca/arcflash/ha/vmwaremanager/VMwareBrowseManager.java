package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;
import java.util.HashMap;

public interface VMwareBrowseManager {

	// get ESX Node list
	public ArrayList<ESXNode> getESXNodeList() throws Exception;
	
	// get Esx DataStores for a given Esx Node
	public ArrayList<String> getESXHostDataStoreList(ESXNode esxNode) throws Exception;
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
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo esx, boolean isScopeAllObjsUnderEsx, 
			HashMap<String, Integer> essCounter, HashMap<String, Boolean> essentialLicenseEsxMap) throws Exception;
}
