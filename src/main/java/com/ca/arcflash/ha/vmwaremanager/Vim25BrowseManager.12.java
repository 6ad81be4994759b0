package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.NasDatastore;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostMountMode;
import com.vmware.vim25.HostNasVolumeSpec;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager {

    private VMwarePropertyManager vmPropManager = null;



    private static Logger log = Logger.getLogger(FileManager.class);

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
		for (int i = 0; i < (int)dcMors.size(); i++) {
			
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
		for (int i = 0; i < (int)dcMors.size(); i++) {
			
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
		for (int i = 0; i < (int)dcMors.size(); i++) {
			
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
		for (int i = 0; i < (int)dcMors.size(); i++) {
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
		for (int i = 0; i < (int)hostsmor.size(); i++) {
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
		host.setEsxName(hostName);
	}

	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntityEx(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cupMap, HashMap<String, Boolean> licenseMap, ArrayList<VM_Info> VMsUnderDatacenters) throws Exception {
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
					ManagedObjectReference hostFolderMor = (ManagedObjectReference)vmPropManager.getMoRefProp(current.getMor(),"hostFolder");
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
				
				if(current.getMor().getType().equalsIgnoreCase("ClusterComputeResource") && (Names!=null && !Names.isEmpty())) {
					resourcePoolMor = vmPropManager.getMoRefProp(current.getMor(),"resourcePool");
				}
				if(current.getMor().getType().equalsIgnoreCase("HostSystem")){
					if(current.getParent()==null || current.getParent().getMor()==null || current.getParent().getMor().getType()==null) {
						ManagedObjectReference temp_mor = (ManagedObjectReference)vmPropManager.getMoRefProp(current.getMor(),"parent");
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
						if(setVMInfoEx(temp1, cupMap, licenseMap))
							continue;
					}
				}
				else
					temp1.setName(VM_Info.decodeName((String)vmPropManager.getDynamicProperty(mor, "name")));
				
				current.AddChildren(temp1);
			}
			if(recursive){
				for(VMwareInfrastructureEntityInfo child:current.getChildren()){
					if(!child.getMor().getType().equalsIgnoreCase("VirtualMachine"))
						getVmwareTreeRootEntityEx(child, recursive, cupMap, licenseMap, VMsUnderDatacenters);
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
}
