package com.ca.arcflash.ha.vmwaremanager;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualMachineUsageOnDatastore;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager{
    private VMwarePropertyManager vmPropManager = null;
    private static Logger log = Logger.getLogger(FileManager.class);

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
		synchronized(vmPropManager){
			boolean result = false;
			String datastorePath = vmDiskURL.substring(0, vmDiskURL.lastIndexOf("/"));
			String diskFilename =  vmDiskURL.substring(vmDiskURL.lastIndexOf("/")+1);
			
			String ctkFileName = vmPropManager.GetCTKFileName(diskFilename);

			log.debug("Attempting to delete "+ ctkFileName);
			
			ManagedObjectReference taskmor = null;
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
}
