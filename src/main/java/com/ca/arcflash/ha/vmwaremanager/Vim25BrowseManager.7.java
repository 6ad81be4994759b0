package com.ca.arcflash.ha.vmwaremanager;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.FileQueryFlags;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.ManagedByInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VmDiskFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager {
	
	private VMwarePropertyManager vmPropManager = null;	
	private static String vmdataStore = null;
	private static String vmFolder = null;
	
	private static Logger log = Logger.getLogger(FileManager.class);
	
	
	private static class VMStateUtil {
		public static int convertVMState2Int(String state) {
			state = state.toLowerCase();
			int intSate = 0;
			switch(state) {
			case "connected": intSate = 0; break;
			case "disconnected": intSate = 1; break;
			case "orphaned": intSate = 2; break;
			case "inaccessible": intSate = 3; break;
			case "invalid": default: intSate = 4; break;			
			}
			return intSate;
		}
		
		public static String getConnectionState(int state) {
			String result = "";
			switch (state) {
			case 0: result = "connected"; break;
			case 1: result = "disconnected"; break;
			case 2: result = "orphaned"; break;
			case 3: result = "inaccessible"; break;
			default: result = "invalid";	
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
			  long bRet = 0;
			  ManagedObjectReference dsMor = null;
			  ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
			  List<ManagedObjectReference> datastores = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(vmMor, "datastore");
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
			  vmdataStore = vmPropManager.getDataStoreinBracket(vmDStore);
			  VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty(vmMor, "config");
			  VirtualMachineFileInfo files = vmConfigInfo.getFiles();
			  String vmxPath = files.getVmPathName();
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
		    		 bRet += fileInfo2.getFileSize();
		    	 }
		    	 
			  return bRet;
		  }
	  }
	  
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
	
	
	
}
