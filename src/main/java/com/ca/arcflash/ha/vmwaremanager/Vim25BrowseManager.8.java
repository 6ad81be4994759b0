package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager {
    
    private VMwarePropertyManager vmPropManager = null;
    
    private static Logger log = Logger.getLogger(FileManager.class);
	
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
     * @param cupMap
     *            : passed on to fill in the VM info.
     * @param licenseMap
     *            : passed on to fill in the VM info.
     * @return root or current entity.
     */
    @SuppressWarnings("unchecked")
    @Override
    @Deprecated
    public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo current,
            boolean recursive,HashMap<String, Integer> cupMap, HashMap<String, Boolean> licenseMap) throws Exception {

        VMwareInfrastructureEntityInfo rootEntity = null;
        try {
            ArrayList<ManagedObjectReference> childRefs = null;
            ArrayList<ManagedObjectReference> otherNames = null;
    	
            if (current != null && current.getMor() != null) {                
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
                		setVMInfo(temp, cupMap, licenseMap);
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
                    getVmwareTreeRootEntity(temp, recursive, cupMap, licenseMap);
                }
            }

        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return rootEntity;
    }
    
    private static boolean hasBit(long bitmap, long bit)
    {
        return (bitmap & bit) == bit;
    }
    
    @SuppressWarnings("unchecked")
    public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo current,
            boolean recursive, HashMap<String, Integer> cupMap, HashMap<String, Boolean> licenseMap, long morType) throws Exception {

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
           			setVMInfo(temp, cupMap, licenseMap);
           			current.AddChildren(temp);
                }
                else
                {                	                	
                	current.AddChildren(temp);
                }
                
            }
            if (recursive) {
                for (VMwareInfrastructureEntityInfo temp : current.getChildren()) {
                    getVmwareTreeRootEntity(temp, recursive, cupMap, licenseMap, morType);
                }
            }

        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return rootEntity;
    }

}
