package com.ca.arcflash.ha.vmwaremanager;
import com.vmware.vim25.ConfigTarget;
import com.vmware.vim25.DistributedVirtualPortgroupInfo;
import com.vmware.vim25.GuestOsDescriptor;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachineConfigOption;
import com.vmware.vim25.VirtualMachineNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager {
    private VMwarePropertyManager vmPropManager = null;
    private static Logger log = Logger.getLogger(FileManager.class);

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
		
		//3.For each host, get corresponding networks and do common calculation
		for(ManagedObjectReference hostmor : hmors) {
			ConfigTarget configTarget = vmPropManager.getConfigTargetForHost(crmor, hostmor);
			List<VirtualMachineNetworkInfo> networks = configTarget.getNetwork();
			ArrayList<VirtualNetworkInfo> tempList = new ArrayList<VirtualNetworkInfo>();
			
			//3.1.Add standard virtual networks
			if(networks != null) {
		        for (VirtualMachineNetworkInfo network : networks) {
		        	tempList.add(new VirtualNetworkInfo(network.getName(),
		        			network.getNetwork().getNetwork().getValue(), false, "", ""));
		        }
			}
			
			//3.2.Add VDS
			List<DistributedVirtualPortgroupInfo> vdsGroups = configTarget.getDistributedVirtualPortgroup();
			if(vdsGroups != null) {
				for(DistributedVirtualPortgroupInfo vds : vdsGroups) {
					if (!vds.isUplinkPortgroup()) {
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
		                            "summary.quickStats.overallCpuUsage");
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
}
