package com.ca.arcflash.ha.vmwaremanager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public class V2P_Export
{
	private CAVirtualInfrastructureManager vmwareObj = null;
	private String esxName = null;
	private String user = null;
	private String pass = null;
	private String Protocol = null;
	private Boolean iCert = false;
	private Long Port;
	private static Logger log;
	
	/*****************************************************************/
	/*Functions Related to CBT (Change Block Tracking)*/
	/*****************************************************************/

	/*
	 *	Function to enable CBT if not already enabled
	 */
	public int CheckAndEnableCBT(String vmname,String optVmUUID)
	{
		log.debug("Attempting to enable CBT for VM " + vmname + " with UUID " + optVmUUID);
		int ret = 0;
		try {
			ret = vmwareObj.CheckAndEnableCBT(vmname,optVmUUID);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.CheckAndEnableCBT(vmname,optVmUUID);
						log.error("Exception occured and handled while CheckAndEnableCBT");
					} catch(Exception e1) {
						log.error("Exception occured while CheckAndEnableCBT");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while CheckAndEnableCBT : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from CheckAndEnableCBT");
		return ret;
		
	}
	
	/*	Function to enable Disk UUID for perticular VM
	 */
	public boolean enableDiskUUIDForVM(String vmname, String optVmUUID)
	{
		log.debug("Attempting to enable disk UUID for VM " + vmname + " with UUID " + optVmUUID);
		boolean ret = false;
		try{
			ret = vmwareObj.enableDiskUUIDForVM(vmname,optVmUUID);
		}catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.enableDiskUUIDForVM(vmname,optVmUUID);
						log.error("Exception occured and handled while enableDiskUUIDForVM");
					} catch(Exception e1) {
						log.error("Exception occured while enableDiskUUIDForVM");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while enableDiskUUIDForVM : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from enableDiskUUIDForVM");
		return ret;
	}
	
	/**
	 *	Enables CBT for the VM
	 */
	public int enableChangeTracking(String vmname,String optVmUUID)
	{
		log.debug("Attempting to enable CBT for VM " + vmname + " with UUID " + optVmUUID);
		int ret = 0;
		try {
			ret = vmwareObj.enableChangeTracking(vmname,optVmUUID);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.enableChangeTracking(vmname,optVmUUID);
						log.error("Exception occured and handled while enableChangeTracking");
					} catch(Exception e1) {
						log.error("Exception occured while enableChangeTracking");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while enableChangeTracking : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from enableChangeTracking");
		return ret;
		
	}
	
	/**
	 * Disables CBT for the VM
	 * @param vmname
	 * @param optVmUUID
	 * @return
	 */
	public boolean disableChangeTracking(String vmname, String optVmUUID)
	{
		log.debug("Attempting to disable CBT for VM " + vmname + " with UUID " + optVmUUID);
		boolean ret = false;
		try {
			ret = vmwareObj.disableChangeTracking(vmname,optVmUUID);
		}catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.disableChangeTracking(vmname,optVmUUID);
					}catch(Exception e1) {
						log.error("Exception occured while disableChangeTracking");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while disableChangeTracking : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from disableChangeTracking");
		return ret;
	}
	
	/**
	 * Downloads Snapshot related information from client to given path
	 * @param vmName:
	 * @param vmUUID:
	 * @param snapURL:
	 * @param localPath : local path where Manifest files needs to be downloaded
	 * @return:
	 */
	public boolean getVMManifestFile(String vmName, String vmUUID,String snapURL,String localPath)
	{
		log.debug("Attempting to get VSS Manifest files for VM " + vmName + " with UUID " + vmUUID);
		log.debug("Snapshot ID : " + snapURL + " LocalPath : " + localPath);
		boolean ret = false;
		
		try {
			ret = vmwareObj.getVMManifestFile(vmName, vmUUID, snapURL, localPath);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.getVMManifestFile(vmName, vmUUID, snapURL, localPath);
					} catch(Exception e) {
						log.error("Exception occured while getting VMManifestFile");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while VMManifestFile : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		
		log.debug("Returning " + ret + " from getVMManifestFile");
		return ret;
	}
	
	/**
	 * Downloads Snapshot related information from client to given path
	 * @param vmname:
	 * @param uuid:
	 * @param snapshotId:
	 * @param filePath : local path where VMX files needs to be downloaded 
	 * @return:
	 */
	public boolean getSnapshotConfigInfo(String vmname,String uuid,String snapshotId,String filePath) throws Exception{
		
		log.debug("Attempting to get config info for VM " + vmname + " with UUID " + uuid);
		boolean ret = false;
		try {
			ret = vmwareObj.getSnapshotConfigInfo(vmname, uuid, snapshotId, filePath);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.getSnapshotConfigInfo(vmname, uuid, snapshotId, filePath);
					} catch(Exception e) {
						log.error("Exception occured while getting VMManifestFile");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while getSnapshotConfigInfo : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		log.debug("Returning " + ret + " from getSnapshotConfigInfo");
		return ret;
	}
	
	public boolean setVMNVRamFile(String vmName, String vmUUID,String localPath){
		
		log.debug("Attempting to set nvram file for VM " + vmName + " with UUID " + vmUUID);
		boolean ret = false; 
		try {
			ret = vmwareObj.setVMNVRAMFile(vmName, vmUUID, localPath);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.setVMNVRAMFile(vmName, vmUUID, localPath);
					} catch(Exception e) {
						log.error("Exception occured while setting nvram File");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while setting nvram File : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		log.debug("Returning " + ret + " from setnvramfile");
		return ret;
	}

	public String getVMNVRAMFile(String vmName,String vmUUID,String localPath) throws InterruptedException
	{
		log.debug("Attempting to get NVRAM file for VM " + vmName + " with UUID " + vmUUID);
		String ret = null;
		try {
			ret = vmwareObj.getVMNVRAMFile(vmName, vmUUID, localPath);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.getVMNVRAMFile(vmName, vmUUID, localPath);
					} catch(Exception e) {
						log.error("Exception occured while getting NVRAM file");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while getting NVRAM file : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		return ret;
	}
	
	public static void main(String args[]) throws Exception
	{
			VixTest();
	}
	/**
	 * Function to creates a new VM with virtual hard disks
	 * 
	 * @param String:serializedFilePath (file path from which this VM should be created)
	 * @param String:vCenter (vCenter IP or Hostname)
	 * @param String:esxHost (esx where VM needs to be created)
	 * @param String:esxDC Datacenter name
	 * @param String:vmresPool VM Resource Pool
	 * @param String:dataStore Data store
	 * @param String[]:diskList list of disks
	 * @param String[]:datastoreList list of DataStore locations
	 * 
	 * @param Boolean: keepIdentity (retain identity information like VMMoref,VMHostName,VMPowerstate
	 * @param String:vmNewName (new name and if this not matching with older one, 
	 * 							then extra work will be done to rename the VM)
	 * @param Boolean:useVmNewName  true if given VM name should be used as new VM name, no matter whatever other name is chosen
	 * @param Boolean:recoverToOriginal  true if VM should be recovered to original location, else to new location
	 * @param Boolean:useDatastoreList
	 * 
	 * @return VM_Info
	 */	
	public VM_Info createVMwareVM(String serializedFilePath,String vCenter,
					String esxHost,String esxDC,
					String vmresPool,String dataStore,
					String[] diskList,String[] datastoreList,
					Boolean keepIdentity,String vmNewName,
					Boolean useVmNewName,Boolean recoverToOriginal,
					Boolean useDatastoreList) throws Exception
	{
		log.debug("Attempting to create VM with serializedFilePath " + serializedFilePath);
		log.debug("vCenter : "+vCenter+" esxHost : "+esxHost+" keepIdentity : "+keepIdentity+
				" useVmNewName : "+useVmNewName+" recoverToOriginal : "+recoverToOriginal+
				" useDatastoreList : "+useDatastoreList);
		VM_Info ret = null;
		try{
			ret =  vmwareObj.createVMwareVM(serializedFilePath, vCenter, esxHost, esxDC, vmresPool, dataStore,
					diskList,datastoreList,keepIdentity,vmNewName,useVmNewName,
					recoverToOriginal,useDatastoreList);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.createVMwareVM(serializedFilePath, vCenter, esxHost, esxDC, vmresPool, dataStore,
								diskList,datastoreList,keepIdentity,vmNewName,useVmNewName,
								recoverToOriginal,useDatastoreList);
					}catch(Exception e) {
						if (ret == null) {
							ret = new VM_Info();
							ret.initialize();
						}
						ret.setErrorString(e.toString());
						log.error("Exception occured while getting createVMwareVM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}else {
				if (ret == null) {
					ret = new VM_Info();
					ret.initialize();
				}
				ret.setErrorString(e1.toString());
				log.error("Exception occured while createVMwareVM : " + e1.toString());
				log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
			}
		}
		if(ret!=null){
			log.debug("Returning VM_Info from createVMwareVM");
			log.debug("UUID : "+ret.getVMUUID());
			log.debug("VMName : "+ret.getVMName());
			log.debug("VMHostName : "+ret.getVMHostName());
			log.debug("VMVMX : "+ret.getVMVMX());
			log.debug("VMPowerstate : "+ret.getVMPowerstate());
			log.debug("VM Message Code : "+ret.getMessageCode());
		}else{
			log.debug("Returning NULL VM_Info from createVMwareVM");
		}
		return ret;
	}

	
	public boolean deleteVM(String vmName, String vmUUID){
		log.debug("Attempting to delete vm whose name and uuid are "+vmName +", "+vmUUID);
		boolean ret = false;
		try {
			ret = vmwareObj.deleteVM(vmName, vmUUID);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.deleteVM(vmName, vmUUID);
					}catch (Exception e) {
						log.error("Exception occured while deleting the VM.");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while deleting the VM : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		log.debug("Returning " + ret + " from deleteVM");
		return ret;
	}
	
	
	public boolean renameVM(String vmname,String optVmUUID, String vmNewname)
	{
		log.debug("Attempting to rename VM " + vmname + " with UUID " + optVmUUID);
		log.debug("vmNewname : " + vmNewname);
		boolean ret = false;
		try {
			ret = vmwareObj.renameVM(vmname,optVmUUID,vmNewname);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.renameVM(vmname,optVmUUID,vmNewname);
						log.error("Exception occured and handled while renameVM");
					} catch(Exception e1) {
						log.error("Exception occured while renameVM");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while renameVM : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from renameVM");
		return ret;
		
	}
	
private void Reconnect() throws Exception{
		
		log.debug("Reconnecting to " + esxName);
		//To reconnect if connection is lost
				vmwareObj  = CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager(esxName, user, pass,Protocol,iCert,Port);
			
	}
	
	/**
	 * Gets the disk information of a snapshot of the vm
	 * @param vmName
	 * @param vmUUID
	 * @param snapshotURL
	 * @return
	 */
	public Disk_Info[] getSnapShotDiskInfoByID(String vmName, String vmUUID,String snapshotURL)
	{
		ArrayList<Disk_Info> dskInfo = null;
		Disk_Info[] diskInf = null;
		
		
		log.debug("Getting snapshot diskURL's list of snapshot " + snapshotURL + " of VM " + vmName + " with UUID " + vmUUID);
		try{
			dskInfo =  vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
					}catch(Exception e) {
						log.error("Exception occured while getsnapShotDiskInfo");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while getsnapShotDiskInfo : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		if(dskInfo == null)
		{
			log.error("Failed to get the snap shot diskURL's of snapshot "+snapshotURL+" of vm "+vmName);
			return diskInf;
		}
		diskInf = new Disk_Info[dskInfo.size()];
		for(int i = 0;i < dskInfo.size();i++)
			diskInf[i] = dskInfo.get(i);
		return diskInf;
		
	}
	
	/**
	 * Removes a snapshot with the given URL
	 * @param vmName
	 * @param vmUUID
	 * @param snapShotURL
	 * @return
	 */
	public boolean removeSnapShotByID(String vmName, String vmUUID,String snapShotURL)
	{
		log.debug("Deleting snap shot URL"+snapShotURL+" of vm whose name and uuid are "+vmName +", "+vmUUID);
		boolean bResult = false;
		try{
			bResult =  vmwareObj.removeSnapshot(vmName, vmUUID, snapShotURL);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bResult = vmwareObj.removeSnapshot(vmName, vmUUID, snapShotURL);
					}catch (Exception e) {
						log.error("Exception occured while removeSnapShot");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while removeSnapShot : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		return bResult;
	}
	
	public boolean  removeSnapShotByName(String vmName, String vmUUID, String snapShotName)
	{
		log.debug("Deleting snap shot name"+snapShotName +" of vm whose name and uuid are "+vmName +", "+vmUUID);
		boolean bResult = false;		
		try{
			bResult =  vmwareObj.removeSnapshotByName(vmName, vmUUID, snapShotName);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bResult = vmwareObj.removeSnapshotByName(vmName, vmUUID, snapShotName);
					}catch (Exception e) {
						log.error("Exception occured while removeSnapShot");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while removeSnapShot : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		return bResult;
	}
	
	/**
	 * Reverts a vm to a snapshot with the given URL
	 * If the URL is given as null, VM reverts to its current snapshot
	 * @param vmName
	 * @param vmUUID
	 * @param snapShotURL
	 * @return
	 */
	public boolean revertSnapShotByID(String vmName, String vmUUID,String snapShotURL)
	{
		log.debug("Reverting the vm whose name and uuid are "+vmName +", "+vmUUID +" to the snapshot whose URL is "+snapShotURL);
		boolean bResult = false;
		
		try{
			if(snapShotURL != null)
				bResult =  vmwareObj.revertToSnapshot(vmName, vmUUID, snapShotURL);
			else
				bResult =  vmwareObj.revertToCurrentSnapshot(vmName, vmUUID);
			
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if(snapShotURL != null)
							bResult =  vmwareObj.revertToSnapshot(vmName, vmUUID, snapShotURL);
						else 
							bResult =  vmwareObj.revertToCurrentSnapshot(vmName, vmUUID);
					}catch (Exception e) {
						log.error("Exception occured while revertSnapShot");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while revertSnapShot : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		return bResult;
	}
	
		
	/**
	 * @param i_Esx_Info ->  provides the esx details with which we need to fetch the vendor information
	 * @param vendorsInfo -> It is a hashmap in which we will be storing the 
	 * 							vendornames and corresponding versions
	 */
	public void getVendorInfoTest(ESXNode i_Esx_Info,HashMap<String, String> vendorsInfo)
	{
		try
		{
			HashMap<String, String> vInfo = new HashMap<String, String>();				
			if(vInfo == null)
				return;
			vendorsInfo.putAll(vInfo);	
			vInfo.clear();
			return;
		}
		catch(Exception e)
		{
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		return;
	}
	public String getVMMORefIDFromName(String VMName)
	{
		String VMMORefID = "";
		try {
			VMMORefID = vmwareObj.getVMMorefID(VMName, null);
			log.error("VM MORef ID obtained from VM name is : " + VMMORefID);
		} catch(Exception e) {
			log.error("Exception occured while getApplianceVMMORefID");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));	
		}
		return VMMORefID;
	}
	
	
	
	
	/**
	 * returns the snapshot details of existing snapshots from VMware.
	 * @param vmName 
	 * @param VMUUID
	 * @param afguid
	 * @return
	 */
	private SortedSet<VMSnapshotsInfo> getSnapshotWithRealSnapshot(String vmName, String VMUUID, String afguid) {
		SortedSet<VMSnapshotsInfo> repositorySnapshots = null;
		try {
			Map<String, String> vmSnapshots = vmwareObj.listVMSnapShotswithGUID(vmName, VMUUID);
			Set<String> keys = vmSnapshots.keySet();
			repositorySnapshots = VMwareSnapshotModelManager.getManagerInstance(vmwareObj, vmName, VMUUID).getSnapshots(afguid);
			ArrayList<VMSnapshotsInfo> tmp = new ArrayList<VMSnapshotsInfo>();
			for(VMSnapshotsInfo vm : repositorySnapshots) {
				if(!keys.contains(vm.getSessionGuid())) {
					tmp.add(vm);
				}
			}
			if(tmp.size() > 0) {
				try{
					repositorySnapshots.removeAll(tmp);
				} catch (Exception e){
					log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				}
			}
			
		} catch (Exception e) {
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		if(repositorySnapshots == null)
			repositorySnapshots = new TreeSet<VMSnapshotsInfo>();
		
		return repositorySnapshots;
	}
	
}
