/*
 * Builds VMware virtual machine definitions and submits vSphere create-VM tasks through a
 * VMwarePropertyManager. There are two routes. The restore route takes an existing
 * VirtualMachineConfigInfo and copies it into a VirtualMachineConfigSpec, moving each non-default
 * device onto the target host and datastores. The build route starts from explicit memory, CPU,
 * disk and NIC values, records them in an ARCVmConfig and builds devices with DeviceSpecManager.
 * Both routes share mutable instance state: the ht key map, the KeyIndex counter, the chosen vDS
 * port and a cached host network list. Warnings that do not stop creation are ORed as bit flags
 * into CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes. The setters for mount info,
 * network lists, disk info, overrides and ESX host feed the restore route, so they must be called
 * before it.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanager.pbm.VMwareStoragePolicyManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.BootDevice;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVMDetails;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualCDRom;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.ca.arcflash.ha.vmwaremanagerIntf.CDRomType;
import com.vmware.vim25.DistributedVirtualPort;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.DistributedVirtualSwitchPortCriteria;
import com.vmware.vim25.FileTooLarge;
import com.vmware.vim25.InvalidDatastore;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.MethodFault;
import com.vmware.vim25.NoDiskSpace;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VAppConfigInfo;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromIsoBackingInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskCompatibilityMode;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskMode;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineBootOptions;
import com.vmware.vim25.VirtualMachineBootOptionsBootableCdromDevice;
import com.vmware.vim25.VirtualMachineBootOptionsBootableDevice;
import com.vmware.vim25.VirtualMachineBootOptionsBootableEthernetDevice;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachineVideoCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Each instance keeps per-creation state (ht, KeyIndex, vDSPortKeyUsed, currentNetworkInfoList)
 * that is never reset. A second VM built with the same instance therefore continues from the keys,
 * port index and cached networks left by the first one.
 */
public class VMcreate {
	
	/**
	 * VM_FIREWARE_UEFI is the value createVM writes as the spec firmware when a UEFI VM is
	 * requested. The key and the BIOS value are only published constants here.
	 */
	public static final String VM_FIRMWARE_KEY = "firmware";
	public static final String VM_FIREWARE_UEFI = "efi";
	public static final String VM_FIREWARE_BIOS = "bios";

	/**
	 * createVM adds this extraConfig key with value "true" to every VM it builds with isForVCM
	 * set.
	 */
	public static final String VSB_VM_TAG = "UDP_VSBVM";
	
	/**
	 * All vSphere lookups and tasks go through this manager. It is set by VMCreateInit or by the
	 * full build-route overload, and it must be set before any other method runs.
	 */
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(VMcreate.class);
    /**
     * Filled by the full build-route overload and read back by createVM and createVMConfigSpec,
     * which hold the name, sizing, datastore and chosen disk controller types.
     */
    private ARCVmConfig vmconfig;
    private ArcESXVCNode esxDetails;
    /**
     * nics, diskDevices, cdRom and bootDevice are captured by the build-route overload.
     * createVMConfigSpec turns them into device specs, and it dereferences cdRom without a null
     * check.
     */
    private ArrayList<CAVirtualNICCard> nics = null;
    private ArrayList<CAVirtualDisk> diskDevices = null;
    private CAVirtualCDRom cdRom;
    private BootDevice bootDevice;
  	/**
  	 * Bracketed datastore (for example "[ds1]") used as the default location for VM files, for
  	 * restored disks without a specific target and for ISO CD-ROM backings.
  	 */
  	private String datastoreInfo=null;
  	/**
  	 * Per-NIC network overrides set by setVMNetworkConfigInfoList. modifyNetworkCard matches
  	 * entries by device label.
  	 */
  	private ArrayList<VMNetworkConfigInfo> vmNetWorkConfigInfoList = new ArrayList<VMNetworkConfigInfo>();
  	/**
  	 * Network descriptions from the backup session. isNetworkExist uses them to find a vDS network
  	 * on the target host by name when its IDs do not match.
  	 */
  	private ArrayList<VMNetworkConfigInfo> vmNetworkConfigInfoList_FromSession = new ArrayList<VMNetworkConfigInfo>();
	/**
	 * Keyed by lowercase bracketed datastore name. Null until setHostFileSystemMountInfo is
	 * called, and while null every datastore counts as able to hold thick disks.
	 */
	private Map<String, VMMRHostFileSystemMountInfo> vmVMHostFileSystemMountInfoMap = null;
  	/**
  	 * Source disk details keyed by disk URL. Used to choose thin or eager-zeroed provisioning when
  	 * restoring a flat disk to an alternate datastore.
  	 */
  	private ArrayList<Disk_Info> vmDiskInfoList= new ArrayList<Disk_Info>();
  	
	/**
	 * Optional overrides (memory, CPUs, cores per socket, storage policy) applied by the restore
	 * route. Set through setVMConfigInfo.
	 */
	private VMConfigInfo createVMConfigInfo = null;
	/**
	 * -1 until getvDSInfo first selects a port. Afterwards it holds the parsed key of the last
	 * port chosen, and the next search starts scanning from there.
	 */
	private int vDSPortKeyUsed=-1;
	/**
	 * Host name passed to isNetworkExist. Its network list is loaded only when this is non-empty.
	 */
	private String esxHost = null;
	/**
	 * Lazily loaded once from the host named by esxHost and never refreshed, so later network
	 * checks reuse the first result.
	 */
	private ArrayList<VMNetworkConfigInfo> currentNetworkInfoList = null;
	
	/**
	 * Only stores the manager. The restore route and the snapshot helpers depend on this being
	 * called first.
	 */
	public void VMCreateInit(VMwarePropertyManager vmPropMgr) throws Exception
    {
    	vmPropManager=vmPropMgr;
    }
	
	/**
	 * Maps source device keys to new device keys. getNonDefaultDevices adds
	 * source-to-default-device mappings, and controllers handled in createVirtualDeviceConfigSpec
	 * add source-to-new mappings. Every later device looks up its controllerKey here.
	 */
	public Hashtable ht = new Hashtable();
	/**
	 * Incremented on every key assignment, so each new key is a per-kind base value minus a
	 * growing number. With base B, the first device gets B-1000 and the next of that kind gets
	 * B-1001.
	 */
	public int KeyIndex = 1000;
	public int diskUnitNumber = 0;
	
	/**
	 * Bit flags ORed into vmCreateMessageCodes. Each one reports a device that was skipped,
	 * converted or adjusted during creation without failing the whole operation.
	 */
	public static final int SKIP_VDS_DEVICE_CONSTANT = 1;
	public static final int SKIP_INDEPENDENT_DEVICE_CONSTANT = 1 << 1;
	public static final int SKIP_PHYSICAL_RDM_DEVICE_CONSTANT = 1 << 2;
	public static final int RESTORE_VIRTUAL_RDM_DEVICE_DISK_CONSTANT = 1 << 3;
	public static final int RESTORE_VIRTUAL_NETWORK_IS_NOT_AVAILABLE = 1 << 4;
	public static final int RESTORE_VFLASH_RESOURCE_NOT_SUFFICIENT = 1 << 5;
	public static final int RESTORE_VFLASH_CACHE_CLEARED = 1 << 6;
	public static final int RESTORE_VIRTUAL_DISK_TYPE_THICK_NOT_SUPPORTED = 1 << 7;
	public static final int RESTORE_STORAGE_POLICY_IS_NOT_AVAILABLE = 1 << 8;
	public static final int RESTORE_CANNOT_RESTORE_ENCRYPTED_VM_NVRAM = 1 << 9;
	
	/**
	 * Restore route. It resolves datacenter, host, compute resource and resource pool, builds the
	 * spec from the source config, and submits the create task. Task failures and timeouts are
	 * returned as an error string in CreateVM_Details with a null moref instead of being thrown.
	 * Lookup failures do throw.
	 */
	public CreateVM_Details createVMwareVM(VirtualMachineConfigInfo vmConfigInfo, String esxDC, String vmresPool,
			String dataStore, String[] diskList, 
			String[] datastoreList,
			Boolean keepIdentity, 
			String esxHost, 
			String vmNewName, 
			Boolean useVmNewName,
			Boolean recoverToOriginal, 
			Boolean useDatastoreList) throws Exception{
		
		CreateVM_Details vmDetails = new CreateVM_Details();
		ManagedObjectReference VMMoref = null;
		String dcName=null;
		
		// When recovering to the original location, the target datastore comes from the source
		// VM's .vmx path and overrides any dataStore argument.
		if(recoverToOriginal){
			String vmPath = vmConfigInfo.getFiles().getVmPathName();
			dataStore = vmPropManager.getDataStoreFromPath(vmPath);			
		}
		
		// An empty or null esxDC falls back to the datacenter that holds dataStore.
		if( (null != esxDC) && (esxDC.length() != 0)){
			dcName=esxDC;
		}else {
			dcName=vmPropManager.GetDatacenterNameEx(dataStore);
		}
		
	    //Find the datacentre
			ManagedObjectReference dcmor = null;
	        // The datacenter match compares each datacenter's managed object ID (getValue) with
	        // dcName, so dcName must hold that ID rather than a display name.
	        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
	        if(dcMors == null){
	        	log.error("No datacenters found.");
	        	CustomException.throwCantFindDc();
	        	
	        }
	    for(int i = 0; i < dcMors.size(); i++) {
	    	if(dcMors.get(i).getValue().contentEquals(dcName)) {
	    		dcmor = dcMors.get(i);
	    		break;
	    	}
	    }
	    if(dcmor == null){
	    	log.error("createVMwareVM Failed : Datacenter " + dcName + " not found.");
	    	CustomException.throwCantFindDc();
	    }
	    //Gets the host folders under the datacentre and find the specified esxhost under it.
	    ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
	    // If the named host is not found under the datacenter's host folder, the first HostSystem
	    // in the datacenter is used instead.
	    ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxHost);
	    if(hostmor == null){
	    	hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
	    	
	    }
	    ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
	    if(crmor == null){
	    	log.error("Virtual Machine Creation Failed: Computer Resource not found.");
	    	CustomException.throwCantFindComputeResource();
	    	        	
	    }
	    
	    ManagedObjectReference resourcePool = null;
	    // Both branches start from the compute resource's root pool. A named pool is looked up
	    // among its descendant pools by managed object ID, and if no ID matches the root pool is
	    // kept.
	    if ( vmresPool == null ) {
	    	resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
	    	
	    }else {
	    	resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
			if(resourcePool != null) {
				
				ArrayList<ManagedObjectReference> resPools = vmPropManager.getDecendentMoRefs(resourcePool, "ResourcePool");
			
				if(resPools != null) {
					ManagedObjectReference resIndxPool = null;
					String trgtPool=null;
					for(int index=0;index<resPools.size();index++) {
						resIndxPool=resPools.get(index);
						trgtPool=resIndxPool.getValue();
						if(trgtPool.contentEquals(vmresPool)) {
							resourcePool = resIndxPool;
							break;
						}
					}
				}
				
			}
	    } 
	    ManagedObjectReference vmFolderMor = vmPropManager.getMoRefProp(dcmor, "vmFolder");
		 // The spec is built before the vApp check. Building it also remaps device keys in ht and
		 // may set warning bits in vmCreateMessageCodes.
		 VirtualMachineConfigSpec vmConfigSpec = createVirtualMachineConfigSpecFromConfigInfo(vmConfigInfo, dataStore, diskList, datastoreList, keepIdentity, esxHost, crmor, hostmor, vmNewName, useVmNewName, recoverToOriginal, useDatastoreList); 
		if (vmConfigSpec == null) {
			log.error("vmConfigSpec is null");
    		throw new Exception("createVMwareVM Failed. vmConfigSpec is null");
		}
    	
		log.error("Attempting to create VM with resourcePool moref " + resourcePool.getValue());
		ManagedObjectReference taskmor;
		// A vApp or any pool inside one needs createChildVMTask. Ordinary pools use createVMTask
		// with the datacenter's VM folder.
		if (checkifvApp(resourcePool) ) {
			log.error(resourcePool.getValue() + " is a vApp or a child of vApp");
			taskmor = vmPropManager.getServiceInstance().createChildVMTask(resourcePool, vmConfigSpec, hostmor);
		} else {
			log.error(resourcePool.getValue() + " is not a vApp.");
			taskmor = vmPropManager.getServiceInstance().createVMTask(vmFolderMor, vmConfigSpec, resourcePool, hostmor);
		} 
		

		// getTaskError waits on the task and reports the outcome as text. Any text containing
		// "Success" counts as success, and the new VM moref is then read from the task's
		// info.result.
		String result = vmPropManager.getTaskError(taskmor, false ,"");
		if (result.contains("Success") ) {
	    	VMMoref = vmPropManager.getMoRefProp(taskmor, "info.result");
	    	if (VMMoref == null)
	    	{
	    		vmDetails.setErrorString("Unable to Retrieve VM moref. Virtual Machine  created.");
	    		vmDetails.setMoref(null);
	    	}
	    	else
	    	{
	    		vmDetails.setMoref(VMMoref);
	    		vmDetails.setErrorString(null);
	    	}
		} else if ((result.contains("timed out") ) || (result.contains("Operation timed out")) ) {
			vmDetails.setErrorString("VM creation task got timed out.");
    		vmDetails.setMoref(null);
			
		} else {
	    	log.error("Error: Failed to create virtual machine. ");
	    	vmDetails.setErrorString(result);
    		vmDetails.setMoref(null);
	    }
		return vmDetails;
	}

	/**
	 * Returns true if the pool has a vAppConfig, or if any ancestor pool does. The walk moves up
	 * through parent pools and stops at the pool whose parent is its owning compute resource.
	 */
	private boolean checkifvApp(ManagedObjectReference resourcePool) throws Exception
	{
		boolean bRet = false;
		VAppConfigInfo vappConfig = null;
		ManagedObjectReference parentPool = null;
		ManagedObjectReference owner = null;
		vappConfig = (VAppConfigInfo)vmPropManager.getDynamicProperty(resourcePool, "vAppConfig");
		if (vappConfig != null)
		{
			return true;
		}
		
		parentPool = vmPropManager.getMoRefProp(resourcePool, "parent");
		owner = vmPropManager.getMoRefProp(resourcePool, "owner");	
		// A root pool's parent is its owner (the compute resource), so recursion ends there.
		// Nested pools keep climbing.
		if(!parentPool.getValue().contentEquals(owner.getValue()))
		{
			bRet = checkifvApp(parentPool);
		}

		return bRet;
	}
	
	//VMware VM Creation
	public CAVMDetails createVMwareVM(VMwarePropertyManager propManager, String vmName, 
			long memoryMB , int cpuCount , String guestID, String vmVersion, String datastoreOfVM, 
			String esxHost, String dcName, ArrayList<CAVirtualDisk> arcVirtualDisks, 
			ArrayList<CAVirtualNICCard> arcvirtualNics, String resourcePool,Boolean isUEFI ) throws Exception 
	{
	   // Convenience overload for a VCM build (isForVCM true, vmType 0) with no boot device and a
	   // default-type CD-ROM.
	   CAVirtualCDRom cdRom = new CAVirtualCDRom();
	   cdRom.setType(CDRomType.OTHER);

	   return createVMwareVM(propManager, vmName, memoryMB, cpuCount, guestID,
		vmVersion, datastoreOfVM, esxHost, dcName, arcVirtualDisks, arcvirtualNics, resourcePool,isUEFI,null,
		cdRom, true, 0);
	}
	
	/**
	 * Same as the convenience overload, except isForVCM is false and vmType is passed through.
	 * vmType 1 clones an appliance from an existing VM's config, and vmType 2 uses fixed
	 * controllers.
	 */
	public CAVMDetails createAppVMwareVM(VMwarePropertyManager propManager, String vmName, 
			long memoryMB , int cpuCount , String guestID, String vmVersion, String datastoreOfVM, 
			String esxHost, String dcName, ArrayList<CAVirtualDisk> arcVirtualDisks, 
			ArrayList<CAVirtualNICCard> arcvirtualNics, String resourcePool,Boolean isUEFI, int vmType) throws Exception 
	{
	   CAVirtualCDRom cdRom = new CAVirtualCDRom();
	   cdRom.setType(CDRomType.OTHER);

	   return createVMwareVM(propManager, vmName, memoryMB, cpuCount, guestID,
		vmVersion, datastoreOfVM, esxHost, dcName, arcVirtualDisks, arcvirtualNics, resourcePool,isUEFI,null,
		cdRom, false, vmType);
	}
	
	//VMware VM Creation
	public CAVMDetails createVMwareVM(VMwarePropertyManager propManager, String vmName, 
			long memoryMB , int cpuCount , String guestID, String vmVersion, String datastoreOfVM, 
			String esxHost, String dcName, ArrayList<CAVirtualDisk> arcVirtualDisks, 
			ArrayList<CAVirtualNICCard> arcvirtualNics, String resourcePool,Boolean isUEFI,
			BootDevice bootDevice, CAVirtualCDRom cdRom, boolean isForVCM, int vmType) throws Exception
			{
			// Build route. It records the inputs in vmconfig and the instance fields, creates the
			// VM through createVM, then reads back disk URLs, instance UUID, final name and
			// resource pool. Any failure to obtain the VM or its UUID throws through
			// CustomException.
			CAVMDetails vmDetails = null;
	    	vmconfig = new ARCVmConfig();
	    	esxDetails = new ArcESXVCNode();
	    	
	    	ArrayList<String> vmDisks=null;
	    	diskDevices = arcVirtualDisks;
	    	nics=arcvirtualNics;
	    	this.bootDevice = bootDevice;
	    	this.cdRom = cdRom;
	    	vmPropManager=propManager;
	        
	  
	        //Initialize 
	        vmconfig.setCpuCount(cpuCount);
	        vmconfig.setDatastoreOfVM(datastoreOfVM);
	        vmconfig.setEsxHost(esxHost);
	        vmconfig.setGuestID(guestID);
	        vmconfig.setMemoryMB(memoryMB);
	        vmconfig.setVmName(vmName);
	        vmconfig.setVmVersion(vmVersion);
			
	        // Controller choices are reset here so createVM can set them afresh from the disks or
	        // the vmType.
	        vmconfig.setIDEDiskController(false);
		    vmconfig.setSCSIDiskController(null);
		    vmconfig.setSATADiskController(null);
		    vmconfig.setNVMEDiskController(null);
			
	        vmconfig.setDcNameString(dcName);
	        vmconfig.setresPoolString(resourcePool);
	        vmconfig.setIsUEFI(isUEFI);
		    
		    // createVM may rename the VM when the requested name exists, so the name is read back
		    // from the server below rather than taken from vmName.
		    ManagedObjectReference VMMoref = createVM(isForVCM, vmType);
			if (VMMoref != null)
			{	
				vmDisks= vmPropManager.getVMDiskUrls(VMMoref);
				
				// Disk URLs are paired with arcVirtualDisks by position. The list must have at
				// least as many entries as the server reports, and it is updated in place for the
				// caller.
				for(int i=0;i<vmDisks.size();i++)
				{
					arcVirtualDisks.get(i).setDiskURL(vmDisks.get(i));
					if (log.isDebugEnabled()) {
						log.debug("Disk "+i+":"+vmDisks.get(i));
					}
								
				}
				
				String vmInstUUID = vmPropManager.getProp(VMMoref, "config.instanceUuid");
			    if(vmInstUUID == null) 
			    {
			    	log.error("Unable to get instance UUID. Virtual Machine  Created.");
			    	CustomException.throwCantFindVm();
			    }
			    
			    //After successful creation of the Virtual machine get its new name. It might be same or some 
			    // different name if vm with same name already exists
			    String newvmName = vmPropManager.getProp(VMMoref, "config.name");
			    
			    ManagedObjectReference resPool = vmPropManager.getMoRefProp(VMMoref, "resourcePool");
			    String resPoolID = resPool.getValue();
			    String resPoolName = vmPropManager.getProp(resPool, "name");
			    
			    // vmconfig is updated to the server's name, which differs from the request when a
			    // timestamp suffix was added.
			    vmconfig.setVmName(newvmName);
			    vmDetails = new CAVMDetails();
			    vmDetails.setUuid(vmInstUUID);
			    vmDetails.setVmName(newvmName);
			    vmDetails.setResPoolID(resPoolID);
			    vmDetails.setResPoolName(resPoolName);
			    
			}
			else
			{
				log.error("Unable to Retrieve VMMoref");
				CustomException.throwCantFindVm();
			}

			return vmDetails;
		} 
	 
	/**
	 * Resolves placement the same way as the restore route, chooses controllers by vmType, builds
	 * the spec, makes the name unique, tags it and runs the create task. It waits for completion
	 * and converts task faults into VMwareVMCreationException codes.
	 */
	private ManagedObjectReference createVM(boolean isForVCM, int vmType) throws Exception 
	{
		ManagedObjectReference VMMoref = null;
		String dcName=vmconfig.getDcNameString();
		String resPool= vmconfig.getresPoolString();
	    //Find the datacentre
			ManagedObjectReference dcmor = null;
	        ArrayList<ManagedObjectReference> dcMors =  vmPropManager.getDecendentMoRefs(null, "Datacenter");
	        if(dcMors==null){
	        	log.error("No datacenters found.");
	        	CustomException.throwCantFindDc();
	        	        	
	        }
	    for(int i = 0; i < dcMors.size(); i++) {
	    	if(dcMors.get(i).getValue().contentEquals(dcName)) {
	    		dcmor = dcMors.get(i);
	    		break;
	    	}
	    }
	    if(dcmor==null){
	    	log.error("Virtual Machine Creation Failed: Datacenter " + dcName + " not found.");
	    	CustomException.throwCantFindDc();
	    }
	    //Gets the host folders under the datacentre and find the specified esxhost under it.
	    ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
	    // Unlike the restore route, there is no fallback here to the first host when the named
	    // host is missing.
	    ManagedObjectReference hostmor = vmPropManager.getHost(hfmor,vmconfig.getEsxHost());
	    ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
	    if(crmor==null){
	    	log.error("Virtual Machine Creation Failed: Computer Resource not found.");
	    	CustomException.throwCantFindComputeResource();
	    	        	
	    }
	    ManagedObjectReference resourcePool=null;
	    // A named resource pool is matched by managed object ID among the root pool's descendants.
	    // If it is not found the root pool is used.
	    if(resPool==null) {
	    	resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
	    }
	    else {
	    	resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
			if(resourcePool!=null) {				
				ArrayList<ManagedObjectReference> resPools = vmPropManager.getDecendentMoRefs(resourcePool, "ResourcePool");
				if(resPools!=null) {
					ManagedObjectReference resIndxPool=null;
					String trgtPool=null;
					for(int index=0; index<resPools.size(); index++) {
						resIndxPool=resPools.get(index);
						trgtPool=resIndxPool.getValue();
						if(trgtPool.contentEquals(resPool)) {
							resourcePool=resIndxPool;
							break;
						}
					}
				}
			}
	    }
	    
	    ManagedObjectReference vmFolderMor = vmPropManager.getMoRefProp(dcmor, "vmFolder");
	    VirtualMachineConfigSpec vmConfigSpec = null;
		
	    // vmType 1 builds an appliance spec from the config of an existing VM. That VM is found by
	    // stripping the snapshot prefix from this VM's name.
	    if (vmType == 1)
	    {
	    	vmconfig.setIDEDiskController(true);
	    	// The prefix has 20 characters and one more is skipped as a separator, so
	    	// "ARCSERVE_SNAP_BACKUP_web01" looks up "web01". A name shorter than 21 characters
	    	// throws StringIndexOutOfBoundsException.
	    	VirtualMachineConfigInfo config = vmPropManager.getVMConfigInfo(vmconfig.getVmName().substring("ARCSERVE_SNAP_BACKUP".length() + 1), null);
	    	vmConfigSpec = createVirtualMachineConfigSpecFromConfigInfoForAppliance(config, crmor, hostmor);
		}
	    else
	    {
		   // vmType 2 always gets IDE, an AHCI SATA controller and an LSI Logic SAS controller,
		   // plus an NVMe controller when the host supports it.
		   if (vmType == 2)   
		  {
		  	vmconfig.setIDEDiskController(true);
		  	vmconfig.setSATADiskController("VirtualAHCIController");
		  	vmconfig.setSCSIDiskController("VirtualLsiLogicSASController");
		  	boolean supportNVME = vmPropManager.isNVMESupported(hostmor);
			if(supportNVME){
				vmconfig.setNVMEDiskController("VirtualNVMEController");
			}
			
		}else
		{
			// For other types each disk's controller string picks a controller. Only one SCSI type
			// is kept, because a later disk overwrites the type set by an earlier one.
			boolean supportSATA = vmPropManager.isSATASupported(hostmor);
		    if(diskDevices!=null)
		    {
		    	for(int i =0;i<diskDevices.size();i++){
			    	CAVirtualDisk arcDiskDevice = diskDevices.get(i);
			    	// Controller names are compared case-insensitively. SATA is honoured only when
			    	// the host supports it.
			    	if (arcDiskDevice.getDiskController().equalsIgnoreCase("IDE")){
			    		vmconfig.setIDEDiskController(true);
			    		if(log.isDebugEnabled()){
			    			log.debug("Setting The IDE Controller");
			    		}
			    	}else if (arcDiskDevice.getDiskController().equalsIgnoreCase("SATA") && supportSATA){
		    			if(log.isDebugEnabled()){
		    				log.debug("Setting the VirtualAHCIController controller");
		    			}
		    			vmconfig.setSATADiskController("VirtualAHCIController");
					}else if (arcDiskDevice.getDiskController().equalsIgnoreCase("NVME")){
		    			if(log.isDebugEnabled()){
		    				log.debug("Setting the VirtualNVMEController controller");
		    			}
		    			vmconfig.setNVMEDiskController("VirtualNVMEController");
					}else{
			    		// Any other string, including "SATA" on a host without SATA support, is
			    		// stored as the SCSI controller type for DeviceSpecManager to interpret.
			    		vmconfig.setSCSIDiskController(arcDiskDevice.getDiskController());
		    			if(log.isDebugEnabled()){
		    				log.debug("Setting the VirtualLsiLogicController controller");
		    			}
			    	}
			    }
		    }
		}
	    
    	// Runs for every vmType except 1, using the controller choices set above and the
    	// instance's disks, NICs, CD-ROM and boot device.
    	vmConfigSpec = createVMConfigSpec(crmor, hostmor);
	    }
    	String vmFinalName = vmconfig.getVmName();
    	boolean foundVMName = false;
    	ManagedObjectReference vmMor = null;
    	// A lookup failure is only logged and treated as "name not in use", so creation proceeds
    	// with the requested name.
    	try {
    		vmMor = vmPropManager.getDecendentMoRef(dcmor, "VirtualMachine", vmconfig.getVmName());
		} catch (Exception e) {
			log.error("Failed to get vmMor.", e);
		}
    	if(vmMor != null){
    		foundVMName = true;
    	}
    	   	
    	if(foundVMName){
    		// A clash appends the current epoch milliseconds in parentheses, for example "web01"
    		// becomes "web01(<millis>)".
    		vmFinalName = vmFinalName + "(" + String.valueOf(System.currentTimeMillis()) + ")"; 
    		log.info("VM name is found. Creating the VM with new name " + vmFinalName);
    		
    	}
    	
		vmConfigSpec.setName(vmFinalName);
		vmConfigSpec.setAnnotation("VirtualMachine Annotation");
		vmConfigSpec.setMemoryMB(vmconfig.getMemoryMB());
		vmConfigSpec.setNumCPUs(vmconfig.getCpuCount());
		vmConfigSpec.setGuestId(vmconfig.getGuestID());
		// The hardware version is set only when one was given; otherwise the server chooses it.
		if((vmconfig.getVmVersion() != null) && !(vmconfig.getVmVersion().equals(""))){
			vmConfigSpec.setVersion(vmconfig.getVmVersion());
		}
		// EFI firmware is requested only for vmType 3 or VCM builds that asked for UEFI. Other
		// builds keep the server default.
		if(((vmType == 3 || isForVCM) &&
          vmconfig.getIsUEFI())) {
			vmConfigSpec.setFirmware(VM_FIREWARE_UEFI);
		}
		
		// VCM builds carry the VSB_VM_TAG marker and appliance types 1 and 2 carry an
		// HBBU_Appliance marker, both as extraConfig entries with value "true".
		if (isForVCM) {
			OptionValue[] options = new OptionValue[1];
			options[0] = new OptionValue();
			options[0].setKey(VSB_VM_TAG);
			options[0].setValue("true");
			if (options != null) {
				List<OptionValue> Options1 = new ArrayList<OptionValue>(Arrays.asList(options));
				vmConfigSpec.getExtraConfig().addAll(Options1);
			}
		}
		
		if(vmType == 1 || vmType == 2)
		{
			OptionValue[] options = new OptionValue [1];
			options[0] = new OptionValue();
			options[0].setKey("HBBU_Appliance");
			options[0].setValue("true");
			if (options != null) 
			{
				List<OptionValue> Options1 = new ArrayList<OptionValue>(Arrays.asList(options));
				vmConfigSpec.getExtraConfig().addAll(Options1);
			}			
		}
		
		log.info("Attmepting to create VM with resourcePool moref " + resourcePool.getValue());
		ManagedObjectReference taskmor;
		// Pools inside a vApp need createChildVMTask. Other pools use createVMTask, and its
		// exceptions are logged in detail and rethrown unchanged.
		if (checkifvApp(resourcePool) ) {
			log.info(resourcePool.getValue() + " is a vApp or a child of vApp");
			taskmor = vmPropManager.getServiceInstance().createChildVMTask(resourcePool, vmConfigSpec, hostmor);
		} else {
			log.info(resourcePool.getValue() + " is not a vApp.");
			try 
			{
				   taskmor = vmPropManager.getServiceInstance().createVMTask(vmFolderMor, vmConfigSpec, resourcePool, hostmor);
			}
			catch(Exception e)
			{
				log.info(e.getMessage());
				log.info(e.toString());
				log.info(String.valueOf(e.getCause()));
				log.info(e.getClass().toString());
				throw e;
		    }
			
		} 

		
	    // The task is waited on only while RUNNING or QUEUED. Its info is fetched again afterwards
	    // so the check below sees the final state.
	    TaskInfo taskInfo = vmPropManager.getTaskInfoObject(taskmor);
	    if(taskInfo.getState() == TaskInfoState.RUNNING || taskInfo.getState() == TaskInfoState.QUEUED)
	    	vmPropManager.waitTaskFinish(taskmor);
	    
		// On success the new VM is read from info.result. A success without a result still throws,
		// because the caller has no VM to work with.
		taskInfo = vmPropManager.getTaskInfoObject(taskmor);
	if(taskInfo.getState() == TaskInfoState.SUCCESS){
	    	log.info("Virtual Machine " + vmconfig.getVmName()+ " was created successfully");
	    	VMMoref = vmPropManager.getMoRefProp(taskmor, "info.result");
	    	if (VMMoref == null)
	    	{
	    		log.error("Unable to Retrieve Vmmor. Virtual Machine created.");
	    		CustomException.throwCantFindVm();
	    	}
	    }
	    else {
	    	
	    	// Task faults map to VMwareVMCreationException codes: 1 for NoDiskSpace, 2 for
	    	// InvalidDatastore, 3 for FileTooLarge and 4 for any other fault.
	    	LocalizedMethodFault fault = taskInfo.getError();
	    	if(fault != null) {
	    		MethodFault methodFault = fault.getFault();
	    		log.error("Create vm fault:" + fault.getLocalizedMessage());
	    		if(methodFault instanceof NoDiskSpace) {
	    			log.error("Failed to create vm reason: No disk space");
	    			throw new VMwareVMCreationException(1, 
	    					fault.getLocalizedMessage());
	    		}
	    		else if(methodFault instanceof InvalidDatastore) {
	    			log.error("Failed to create vm reason: invalid datastore");
	    			throw new VMwareVMCreationException(2,
	    					fault.getLocalizedMessage());
	    		}
	    		else if(methodFault instanceof FileTooLarge) {
	    			log.error("Failed to create vm reason: file too large");
	    			throw new VMwareVMCreationException(3,
	    					fault.getLocalizedMessage());
	    		}
	    		else {
	    			throw new VMwareVMCreationException(4, 
	    					fault.getLocalizedMessage());
	    		}
	    	}
	    	else
	        log.error("Error: Virtual Machine "+ vmconfig.getVmName() + " creation failed");
	    	// Reached only when the task failed without a fault, because every fault branch above
	    	// has already thrown.
	    	throw new Exception("Virtual Machine Creation Failed.");
	    }

	    return VMMoref;
	  }
	
	/**
	 * Converts the source VM's devices into ADD specs for the target. Devices the host already
	 * creates by default are filtered out first, and null specs (skipped disks, unhandled types)
	 * are dropped. Afterwards the disks' Virtual Flash Read Cache settings are checked against the
	 * host's vFlash capacity.
	 */
	public List<VirtualDeviceConfigSpec> getDeviceSpec(ManagedObjectReference computeResMor, ManagedObjectReference hostMor, 
			String datastoreVolume, String[] diskList, String[] datastoreList, List<VirtualDevice> vmConfigInfodevice, 
			Boolean keepIdentity, Boolean recoverToOriginal, Boolean useDatastoreList)
	{
		List<VirtualDevice> defaultDevices = vmPropManager.getDefaultDevices(computeResMor, hostMor);
		// Besides filtering, this call records in ht the source-to-default key mappings that later
		// devices need for their controllerKey lookups.
		List<VirtualDevice> devicesToCreate = getNonDefaultDevices(defaultDevices,vmConfigInfodevice);
		int noDevices = devicesToCreate.size();
		List<VirtualDeviceConfigSpec> list = new ArrayList<VirtualDeviceConfigSpec>();
		VirtualDeviceConfigSpec tempDeviceSpec = new VirtualDeviceConfigSpec();
		
		for(int i=0;i<noDevices;i++)
		{
			// Order matters: a controller must be converted before any device that uses it,
			// because that device's controllerKey lookup in ht depends on the controller's entry.
			tempDeviceSpec = createVirtualDeviceConfigSpec(devicesToCreate.get(i),datastoreVolume, diskList, datastoreList, recoverToOriginal, useDatastoreList, hostMor);
			if (tempDeviceSpec != null)
			{
				list.add(tempDeviceSpec);
			}
		}
		
		// A positive capacity keeps the cache settings and only warns when the total reservation
		// exceeds it. Zero or less clears the settings.
		long vFlashResourceCapacity = vmPropManager.getHostVFlashResourceCapacity(hostMor);
		log.debug("vFlashResourceCapacity = " + vFlashResourceCapacity + " bytes");
		if(vFlashResourceCapacity > 0)
		{
			long vmVFlashCache = 0;
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).getDevice() instanceof VirtualDisk)
				{
					VirtualDisk disk = (VirtualDisk)list.get(i).getDevice();
					if(disk.getVFlashCacheConfigInfo() != null)
					{
						// Reservations are in MB and converted to bytes by shifting left 20. The
						// cast to long first keeps values of 2048 MB and above from overflowing
						// int; 2048 MB becomes 2147483648 bytes.
						vmVFlashCache += ((long)disk.getVFlashCacheConfigInfo().getReservationInMB()) << 20;
					}
				}
			}
			
			log.debug("vmVFlashCache = " + vmVFlashCache + " bytes");
			// Exceeding the capacity does not block creation. It only sets
			// RESTORE_VFLASH_RESOURCE_NOT_SUFFICIENT.
			if(vmVFlashCache > vFlashResourceCapacity)
			{
				CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= RESTORE_VFLASH_RESOURCE_NOT_SUFFICIENT;
				log.warn("The Virtual Flash Resource on the target ESX host is not sufficient for the virtual disks. The VM cannot be powered on. Change the Virtual Flash Read Cache settings once the recovery is done.");
			}
		}
		else
		{
			//need to clear disk's virtual flash read cache
			boolean bNeedShowWarning = false;
			// Without vFlash on the host, every disk's cache config is removed. The warning bit is
			// set only if some disk actually reserved more than 0 MB.
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).getDevice() instanceof VirtualDisk)
				{
					VirtualDisk disk = (VirtualDisk)list.get(i).getDevice();
					if(disk.getVFlashCacheConfigInfo() != null &&
						disk.getVFlashCacheConfigInfo().getReservationInMB() > 0)
					{
						bNeedShowWarning = true;
					}
					
					disk.setVFlashCacheConfigInfo(null);
				}
			}
			
			if(bNeedShowWarning)
			{
				CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= RESTORE_VFLASH_CACHE_CLEARED;
				log.warn("There is no Virtual Flash Resource on the target ESX host, the virtual disks' Virtual Flash Read Cache will be set to 0.");
			}
		}
		return list;
		
	}
	
	/**
	 * Appliance version of getDeviceSpec. It converts only the device kinds
	 * createVirtualDeviceConfigSpecForAppliance handles and does no vFlash checks.
	 */
	public List<VirtualDeviceConfigSpec> getDeviceSpecForApplianceVM(ManagedObjectReference computeResMor, ManagedObjectReference hostMor, 
			String datastoreVolume, List<VirtualDevice> vmConfigInfodevice)
	{
		List<VirtualDevice> defaultDevices = vmPropManager.getDefaultDevices(computeResMor, hostMor);
		List<VirtualDevice> devicesToCreate = getNonDefaultDevices(defaultDevices,vmConfigInfodevice);
		int noDevices = devicesToCreate.size();
		List<VirtualDeviceConfigSpec> list = new ArrayList<VirtualDeviceConfigSpec>();
		VirtualDeviceConfigSpec tempDeviceSpec = new VirtualDeviceConfigSpec();
		
		for(int i=0;i<noDevices;i++)
		{
			// Devices other than controllers, NICs and CD-ROMs come back null here and are
			// dropped, so disks from the source config are not added.
			tempDeviceSpec = createVirtualDeviceConfigSpecForAppliance(datastoreVolume,devicesToCreate.get(i), hostMor);
			if (tempDeviceSpec != null)
			{
				list.add(tempDeviceSpec);
			}
		}
		
		return list;
	}

	/**
	 * Every device spec this class builds starts as an ADD operation. Disk specs additionally
	 * request file creation.
	 */
	public VirtualDeviceConfigSpec createConfigSpecObject()
	{
		VirtualDeviceConfigSpec deviceConfigSpec = new VirtualDeviceConfigSpec();
	    deviceConfigSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
	    return deviceConfigSpec;
	}

	/**
	 * Splits the source devices into those the host supplies by default (matched by exact class
	 * name) and those that must be created. Along the way it records in ht which default device
	 * key replaces each source key. A null source list returns null; a null default list returns
	 * the source list as is.
	 */
	public List<VirtualDevice> getNonDefaultDevices(List<VirtualDevice> defaultDevices,List<VirtualDevice> vmConfigInfodevice)
	{
		if(vmConfigInfodevice == null)
		{
			return null;
		}
		else if(defaultDevices == null)
		{
			return vmConfigInfodevice;
		}

		int totalDevLength = vmConfigInfodevice.size();

		VirtualDevice[] nonDefDevices = new VirtualDevice[totalDevLength];

		int nonIndex = 0;

		for (VirtualDevice vmDevice : vmConfigInfodevice)
        {
        	boolean isDefDevice = false;
        	String devType = vmDevice.getClass().getName();
        	int keyVal  =0;
    		// Scans every default device of the same class. The loop stops early when keys match,
    		// so keyVal ends as the matching default key, or as the last same-class default key
    		// otherwise.
    		for (VirtualDevice vmDefaultDevice : defaultDevices)
            {
            	if (!devType.equalsIgnoreCase(vmDefaultDevice.getClass().getName()))
            	{
            		continue;
            	}
            	
            	// Video cards are never treated as default, so they are always recreated with the
            	// source settings. Their key mapping is still recorded.
            	if(!(vmDevice instanceof VirtualMachineVideoCard) )
            	{
		    		isDefDevice = true;
            	}
		    	
            	// Example: a source IDE controller with key 200 and defaults with IDE keys 200 and
            	// 201 stops at 200 and maps 200 to 200. Without an equal key it would map to 201.
            	keyVal = vmDefaultDevice.getKey();
            	if(vmDefaultDevice.getKey() == vmDevice.getKey())
            	{
            		break;
            	}           		
            }
            
            // Only positive default keys are recorded. A source device with no same-class default
            // gets no entry here; if it is a controller, it gets one when converted.
            if(keyVal > 0 )
            {
		    	ht.put(vmDevice.getKey(), keyVal);
            }
            
            // Devices kept for creation keep their source order.
            if(!isDefDevice)
            {
	            nonDefDevices[nonIndex++] = vmDevice;
            }		    
        }
		// The used part of the array is copied so the returned list has exactly nonIndex entries.
		if (nonIndex > 0 )
		{
			VirtualDevice[] retNonDefDevices = new VirtualDevice[nonIndex];
			for (int i = 0; i < nonIndex; i++)
			{
				retNonDefDevices[i] = nonDefDevices[i];
			}
			return new ArrayList<VirtualDevice>(Arrays.asList(retNonDefDevices));
		}
		else
		{
	    	return new ArrayList<VirtualDevice>(Arrays.asList(nonDefDevices));
		}
		
	}
	
	//Return true only if the following 2 conditions are met:
	//  1. It is not NFS or 
	//  2. It is NFS and VAAI is supported.
	private boolean isSupportThickProvision(String datastore){
		// Without a datastore name or mount info, thick provisioning is assumed to be allowed, so
		// the source disk type is kept.
		if ( (null == datastore) || datastore.isEmpty() || null == vmVMHostFileSystemMountInfoMap) {
			log.error("data store or vmVMHostFileSystemMountInfoMap is empty.");
			//Return true so that thickProvision keeps thickProvision if vmVMHostFileSystemMountInfoMap is not initialized.
			return true;
		}
		
		// The lookup lowercases the datastore, matching keys built in setHostFileSystemMountInfo,
		// so "[DS1]" finds the entry stored for "DS1".
		VMMRHostFileSystemMountInfo item = vmVMHostFileSystemMountInfoMap.get(new String(datastore).toLowerCase());
		if(null == item){
			log.error("unable to get VMMRHostFileSystemMountInfo for data store: " + datastore);
			//Return true so that thickProvision keeps thickProvision if the map doesn't have the data store as key of it.
			return true;
		}
		
		// Only an NFS datastore without hardware acceleration (vStorage) rejects thick disks. Any
		// other datastore, or one not in the map, accepts them.
		if(item.isNFS() && !item.isvStorageSupported()){
			log.error("Thick disk type is NOT supported unless hardware acceleration is supported in the NFS data sote:" + datastore);
			return false;
		}
	
		return true;
	}

	/**
	 * Converts one source device into an ADD spec for the new VM and assigns it a fresh key from
	 * KeyIndex. Controllers are recorded in ht; dependent devices are re-parented through ht; disk
	 * backings are rebuilt onto the chosen datastore. It returns null for skipped disks and for
	 * unhandled device types, and records the reason in vmCreateMessageCodes where one applies.
	 */
	public VirtualDeviceConfigSpec createVirtualDeviceConfigSpec(VirtualDevice virtDevice,String datastoreVolume, 
			String[] diskList, String[] datastoreList, Boolean recoverToOriginal, Boolean useDatastoreList,
			ManagedObjectReference hostMor) 
	{
		VirtualDeviceConfigSpec virtualDeviceConfigSpec = null;

		log.debug("Virtual Device Class : " + virtDevice.getClass().getName());
		String devClassType = virtDevice.getClass().getName();
		boolean isVRDMDisk = false;
		String devType = vmPropManager.getDeviceType(devClassType);
		log.info("Device Type : "+devType);
		// Storage controllers are re-keyed and added first, so disks and CD-ROMs that point at
		// them can be remapped through ht.
		if((devType.equalsIgnoreCase("VirtualLsiLogicController"))
				|| (devType.equalsIgnoreCase("VirtualBusLogicController"))
				|| (devType.equalsIgnoreCase("VirtualLsiLogicSASController")) 
				|| (devType.equalsIgnoreCase("ParaVirtualSCSIController"))
				|| (devType.equalsIgnoreCase("VirtualAHCIController"))
				|| (devType.equalsIgnoreCase("VirtualNVMEController"))){

			log.debug("Handling Device Controller");
			int tempKey  =0;
			// SATA controllers take keys from the SATA base. SCSI and NVMe controllers share the
			// SCSI base, which keeps them distinct only through the shared KeyIndex counter.
			if(devType.equalsIgnoreCase("VirtualAHCIController")){
				tempKey = controllerKey.SATACONTROLLERKEY.keyValue - KeyIndex++;
			}
			else
				tempKey = controllerKey.SCSCICONTROLLERKEY.keyValue - KeyIndex++;
			
			// The old-to-new mapping is stored before the key is overwritten, so later devices
			// whose controllerKey is the old key find the new one.
			ht.put(virtDevice.getKey(), tempKey);
			virtDevice.setKey(tempKey);
			// The source VM's PCI slot assignment is dropped and not carried to the new VM.
			virtDevice.setSlotInfo(null);
			VirtualDeviceConfigSpec deviceConfigSpec = createConfigSpecObject();
			deviceConfigSpec.setDevice(virtDevice);		
			virtualDeviceConfigSpec = deviceConfigSpec;
		}
		else if((devType.equalsIgnoreCase("VirtualE1000")) 
				|| (devType.equalsIgnoreCase("VirtualE1000E")) 
				|| (devType.equalsIgnoreCase("VirtualPCNet32")) 
				|| (devType.equalsIgnoreCase("VirtualVmxnet")) 
				|| (devType.equalsIgnoreCase("VirtualVmxnet2"))
				|| (devType.equalsIgnoreCase("VirtualVmxnet3"))
				|| (devType.equalsIgnoreCase("VirtualSriov"))){
			log.debug("Handling Network Device");
			VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
			nicSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
			// The NIC's backing, controller key, device key and address type are all rewritten in
			// place by modifyNetworkCard.
			VirtualEthernetCard nic = (VirtualEthernetCard) virtDevice;
			modifyNetworkCard(nic);
			nicSpec.setDevice(nic);
			virtualDeviceConfigSpec = nicSpec;
		}
		else if(devType.equalsIgnoreCase("VirtualCdrom")){
			log.debug("Handling CDROM");
			VirtualDeviceConfigSpec cdSpec =createConfigSpecObject();
			VirtualCdrom cdrom = (VirtualCdrom)virtDevice;
			devClassType = cdrom.getBacking().getClass().getName();
			String cdromType = vmPropManager.getDeviceType(devClassType);
			// Only ISO-backed drives are re-pointed, to the bracketed datastore passed in. Other
			// CD-ROM backings are kept as they are.
			if(cdromType.equalsIgnoreCase("VirtualCdromIsoBackingInfo")){
				VirtualCdromIsoBackingInfo cdDeviceBacking = (VirtualCdromIsoBackingInfo)cdrom.getBacking();
				cdDeviceBacking.setFileName(datastoreVolume);
			}

			// The CD-ROM's controller must already be mapped in ht, either as a default device or
			// as a controller converted earlier. Without an entry, ht.get returns null and
			// toString throws NullPointerException.
			String strControllerkey =ht.get(virtDevice.getControllerKey()).toString();
			int tempKey  =0;
			cdrom.setControllerKey(Integer.parseInt(strControllerkey));
			// The new key comes from the CD-ROM base and the shared counter, so it never equals a
			// key handed to a device of another kind in the same run.
			tempKey = controllerKey.CDROMKEY.keyValue - KeyIndex++;
			cdrom.setKey(tempKey);
			
			cdSpec.setDevice(cdrom);
			virtualDeviceConfigSpec = cdSpec;
		}
		else if(devType.equalsIgnoreCase("VirtualFloppy") 
				|| devType.equalsIgnoreCase("VirtualUSBController") ){

			log.debug("Handling "+ devType);
			VirtualDeviceConfigSpec defaultSpec =createConfigSpecObject();
			// Floppies, USB controllers and video cards share the same handling: remap the
			// controller key through ht, then take a fresh key from the general device base.
			String strControllerkey =ht.get(virtDevice.getControllerKey()).toString();
			int tempKey  =0;
			tempKey  = Integer.parseInt(strControllerkey);
			virtDevice.setControllerKey(Integer.parseInt(strControllerkey));
			tempKey = controllerKey.DEVICEKEY.keyValue - KeyIndex++;
			virtDevice.setKey(tempKey);
			defaultSpec.setDevice(virtDevice);
			virtualDeviceConfigSpec = defaultSpec;
		}
		else if(devType.equalsIgnoreCase("VirtualMachineVideoCard") ){

			log.debug("Handling "+ devType);
			VirtualDeviceConfigSpec defaultSpec =createConfigSpecObject();
			String strControllerkey =ht.get(virtDevice.getControllerKey()).toString();
			int tempKey  =0;
			tempKey  = Integer.parseInt(strControllerkey);
			virtDevice.setControllerKey(Integer.parseInt(strControllerkey));
			tempKey = controllerKey.DEVICEKEY.keyValue - KeyIndex++;
			virtDevice.setKey(tempKey);
			defaultSpec.setDevice(virtDevice);
			virtualDeviceConfigSpec = defaultSpec;
		}
		else if(devType.equalsIgnoreCase("VirtualDisk")){
			// A new VirtualDisk is built instead of reusing the source one. Only the fields set
			// below carry over: backing file location and mode, thin or eager flags, capacity,
			// controller, unit number and vFlash config.
			log.debug("Handling Virtual Disk");
			VirtualDeviceConfigSpec diskSpec =createConfigSpecObject();
			diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.CREATE);
			// The placeholder backing stays in place for any backing type not listed below, so
			// such a disk is added without a file location.
			VirtualDisk disk = new VirtualDisk();
			VirtualDisk olddisk = (VirtualDisk)virtDevice;
			
			disk.setBacking(new VirtualDeviceBackingInfo());
			
			devClassType = olddisk.getBacking().getClass().getName();
			String diskType = vmPropManager.getDeviceType(devClassType);
			log.debug("Disk Type : "+ diskType);
			// Each supported backing type has its own branch. The order of preference for the
			// target location is the same in every branch: original datastore, then the per-disk
			// datastore list, then the default datastore.
			if((diskType.equalsIgnoreCase("VirtualDiskFlatVer1BackingInfo")) ||
					(diskType.equalsIgnoreCase("VirtualDiskFlatVer2BackingInfo")) ||
					(diskType.equalsIgnoreCase("VirtualDiskSeSparseBackingInfo")) ||
					(diskType.equalsIgnoreCase("VirtualDiskSparseVer1BackingInfo")) ||
					(diskType.equalsIgnoreCase("VirtualDiskSparseVer2BackingInfo")) ||
					(diskType.equalsIgnoreCase("VirtualDiskRawDiskMappingVer1BackingInfo"))){

				VirtualDiskFlatVer1BackingInfo vFlatVer1BackInfo = new VirtualDiskFlatVer1BackingInfo();
				VirtualDiskFlatVer2BackingInfo vFlatVer2BackInfo = new VirtualDiskFlatVer2BackingInfo();
				VirtualDiskSparseVer1BackingInfo vSparseVer1BackInfo = new VirtualDiskSparseVer1BackingInfo();
				VirtualDiskSparseVer2BackingInfo vSparseVer2BackInfo = new VirtualDiskSparseVer2BackingInfo();
				VirtualDiskSeSparseBackingInfo vDiskSeSparseBackInfo = new VirtualDiskSeSparseBackingInfo();
				
				if(diskType.equalsIgnoreCase("VirtualDiskFlatVer1BackingInfo")){
					String diskMode = ((VirtualDiskFlatVer1BackingInfo) olddisk.getBacking()).getDiskMode();
					// Independent disks (persistent or non-persistent) are not restored. Returning
					// null drops them from the spec list and sets
					// SKIP_INDEPENDENT_DEVICE_CONSTANT.
					if ((diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_NONPERSISTENT.value())) || 
						(diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_PERSISTENT.value())))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;
						log.debug("Skipping Independent disk");
						virtualDeviceConfigSpec = null;
						return	virtualDeviceConfigSpec;	
					}
					
					// The original datastore is taken from the source disk's own path and put in
					// brackets. Only a datastore is given as the file name, so the file name
					// itself is left to the server.
					if(recoverToOriginal)
					{
						String path = ((VirtualDiskFlatVer1BackingInfo) olddisk.getBacking()).getFileName();
						String origDatastore =  vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));	
						vFlatVer1BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if(useDatastoreList)					
					{ 
						// getDataStoreFromMatchingPath chooses a datastore from datastoreList
						// using the source path and diskList. When there is no match, the disk
						// goes to the default datastoreVolume.
						String path = ((VirtualDiskFlatVer1BackingInfo) olddisk.getBacking()).getFileName();
						String newDatastore =  vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);	
						if(newDatastore != null)
						{
							String newDatastoreInBracket =  vmPropManager.getDataStoreinBracket(newDatastore);
							vFlatVer1BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						}
						else
						{
							vFlatVer1BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vFlatVer1BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					// Parent and content ID are cleared so the new disk does not refer to the
					// source disk's chain.
					vFlatVer1BackInfo.setDiskMode(((VirtualDiskFlatVer1BackingInfo) olddisk.getBacking()).getDiskMode());
					vFlatVer1BackInfo.setParent(null);
					vFlatVer1BackInfo.setContentId(null);
					disk.setBacking(vFlatVer1BackInfo);
				}
				
				if(diskType.equalsIgnoreCase("VirtualDiskFlatVer2BackingInfo")){
					String diskMode = ((VirtualDiskFlatVer2BackingInfo) olddisk.getBacking()).getDiskMode();
					if ((diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_NONPERSISTENT.value())) || 
						(diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_PERSISTENT.value())))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;
						log.debug("Skipping Independent disk");
						virtualDeviceConfigSpec = null;
						return virtualDeviceConfigSpec;	
					}
					// The source thin flag is copied first. The target-datastore checks below may
					// still change it.
					vFlatVer2BackInfo.setThinProvisioned(( (VirtualDiskFlatVer2BackingInfo) olddisk.getBacking()).isThinProvisioned());
					if(recoverToOriginal)
					{
						String path = ((VirtualDiskFlatVer2BackingInfo) olddisk.getBacking()).getFileName();
						String origDatastore =  vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));	
						// When recovering to the original datastore, a thick source disk is
						// switched to thin if that datastore cannot hold thick disks, and
						// RESTORE_VIRTUAL_DISK_TYPE_THICK_NOT_SUPPORTED is set.
						if( ( !isSupportThickProvision(origDatastore)) && (!((VirtualDiskFlatVer2BackingInfo) olddisk.getBacking()).isThinProvisioned()) ){
							CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= RESTORE_VIRTUAL_DISK_TYPE_THICK_NOT_SUPPORTED;
							log.info("Org:Convert the disk type from thick to thin because thick is not supported in data store:" + origDatastore);
							vFlatVer2BackInfo.setThinProvisioned(true);
						}
						vFlatVer2BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if(useDatastoreList)					
					{ 
						String path = ((VirtualDiskFlatVer2BackingInfo) olddisk.getBacking()).getFileName();
						String newDatastore =  vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);	
						if(newDatastore != null)
						{
							String newDatastoreInBracket =  vmPropManager.getDataStoreinBracket(newDatastore);
							vFlatVer2BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						}
						else
						{
							vFlatVer2BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
						
						// For alternate datastores the source Disk_Info, matched by the source
						// disk path, decides provisioning. Thick is forced to thin where the
						// target refuses thick; otherwise the thin and eager-scrub flags come from
						// Disk_Info. With no Disk_Info the copied source flag stays.
						Disk_Info diskInfo = findDiskInfo(path);
						if( (null != diskInfo) ) {
							if( !isSupportThickProvision(vFlatVer2BackInfo.getFileName()) && (!VMwarePropertyManager.isThinProvision(diskInfo))){
								CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= RESTORE_VIRTUAL_DISK_TYPE_THICK_NOT_SUPPORTED;
								log.info("Alternative:Convert the disk type from thick to thin because thick is not supported in data store:" + vFlatVer2BackInfo.getFileName());
								vFlatVer2BackInfo.setThinProvisioned(true);
							}else{
								vFlatVer2BackInfo.setThinProvisioned(VMwarePropertyManager.isThinProvision(diskInfo));
								vFlatVer2BackInfo.setEagerlyScrub(VMwarePropertyManager.isEagerLyScrub(diskInfo));
							}
						}
					}
					else
					{
						vFlatVer2BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					vFlatVer2BackInfo.setDiskMode(((VirtualDiskFlatVer2BackingInfo) olddisk.getBacking()).getDiskMode());
					// The change ID is cleared along with parent and content ID, so the new disk
					// does not inherit the source disk's change-tracking identity.
					vFlatVer2BackInfo.setParent(null);
					vFlatVer2BackInfo.setContentId(null);
					vFlatVer2BackInfo.setChangeId(null);
					disk.setBacking(vFlatVer2BackInfo);
				}

				if(diskType.equalsIgnoreCase("VirtualDiskSparseVer1BackingInfo")){
					String diskMode = ((VirtualDiskSparseVer1BackingInfo) olddisk.getBacking()).getDiskMode();
					if ((diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_NONPERSISTENT.value())) || 
						(diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_PERSISTENT.value())))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;
						log.debug("Skipping Independent disk");
						virtualDeviceConfigSpec = null;
						return virtualDeviceConfigSpec;	
					}
					if(recoverToOriginal)
					{
						String path = ((VirtualDiskSparseVer1BackingInfo) olddisk.getBacking()).getFileName();
						String origDatastore =  vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));	
						vSparseVer1BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if(useDatastoreList)					
					{ 
						String path = ((VirtualDiskSparseVer1BackingInfo) olddisk.getBacking()).getFileName();
						String newDatastore =  vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);	
						if(newDatastore != null)
						{
							String newDatastoreInBracket =  vmPropManager.getDataStoreinBracket(newDatastore);
							vSparseVer1BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						}
						else
						{
							vSparseVer1BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vSparseVer1BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					vSparseVer1BackInfo.setDiskMode(((VirtualDiskSparseVer1BackingInfo) olddisk.getBacking()).getDiskMode());
					vSparseVer1BackInfo.setParent(null);
					vSparseVer1BackInfo.setContentId(null);
					disk.setBacking(vSparseVer1BackInfo);
				}
				
				if(diskType.equalsIgnoreCase("VirtualDiskSparseVer2BackingInfo")){
					String diskMode = ((VirtualDiskSparseVer2BackingInfo) olddisk.getBacking()).getDiskMode();
					if ((diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_NONPERSISTENT.value())) || 
						(diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_PERSISTENT.value())))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;
						log.debug("Skipping Independent disk");
						virtualDeviceConfigSpec = null;
						return virtualDeviceConfigSpec;	
					}
					
					if(recoverToOriginal)
					{
						String path = ((VirtualDiskSparseVer2BackingInfo) olddisk.getBacking()).getFileName();
						String origDatastore =  vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));	
						vSparseVer2BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if(useDatastoreList)					
					{ 
						String path = ((VirtualDiskSparseVer2BackingInfo) olddisk.getBacking()).getFileName();
						String newDatastore =  vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);	
						if(newDatastore != null)
						{
							String newDatastoreInBracket =  vmPropManager.getDataStoreinBracket(newDatastore);
							vSparseVer2BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						}
						else
						{
							vSparseVer2BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vSparseVer2BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					vSparseVer2BackInfo.setDiskMode(((VirtualDiskSparseVer2BackingInfo) olddisk.getBacking()).getDiskMode());
					vSparseVer2BackInfo.setParent(null);
					vSparseVer2BackInfo.setContentId(null);
					vSparseVer2BackInfo.setChangeId(null);
					disk.setBacking(vSparseVer2BackInfo);				
				}
				// Raw device mappings: physical-mode RDMs are skipped, independent ones are
				// skipped, and virtual-mode ones are recreated as ordinary thin flat disks on the
				// chosen datastore.
				if(diskType.equalsIgnoreCase("VirtualDiskRawDiskMappingVer1BackingInfo")){
					String compatibilityMode = ((VirtualDiskRawDiskMappingVer1BackingInfo) olddisk.getBacking()).getCompatibilityMode();
					// Physical compatibility RDMs return null and set
					// SKIP_PHYSICAL_RDM_DEVICE_CONSTANT, so they do not appear in the new VM.
					if (compatibilityMode.equalsIgnoreCase(VirtualDiskCompatibilityMode.PHYSICAL_MODE.value()))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_PHYSICAL_RDM_DEVICE_CONSTANT;
						log.debug("Skipping RDK disk in Physical Compatibility Mode");
						virtualDeviceConfigSpec = null;
						return virtualDeviceConfigSpec;	
					}
					String diskMode = ((VirtualDiskRawDiskMappingVer1BackingInfo) olddisk.getBacking()).getDiskMode();
					if ((diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_NONPERSISTENT.value())) || 
						(diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_PERSISTENT.value())))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;
						log.debug("Skipping Independent disk");
						virtualDeviceConfigSpec = null;
						return virtualDeviceConfigSpec;	
					}	
				
					// This flag later adds one KB to the disk capacity.
					// RESTORE_VIRTUAL_RDM_DEVICE_DISK_CONSTANT records the conversion for the
					// caller.
					isVRDMDisk = true;
					log.debug("Attempting to restore RDM disk in Virtual Compatibility Mode  as normal disk...");
					CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= RESTORE_VIRTUAL_RDM_DEVICE_DISK_CONSTANT;
	
					if(recoverToOriginal)
					{
						String path = ((VirtualDiskRawDiskMappingVer1BackingInfo) olddisk.getBacking()).getFileName();
						String origDatastore =  vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));	
						vFlatVer2BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if(useDatastoreList)					
					{ 
						String path = ((VirtualDiskRawDiskMappingVer1BackingInfo) olddisk.getBacking()).getFileName();
						String newDatastore =  vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);	
						if(newDatastore != null)
						{
							String newDatastoreInBracket =  vmPropManager.getDataStoreinBracket(newDatastore);
							vFlatVer2BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						}
						else
						{
							vFlatVer2BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vFlatVer2BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					
					vFlatVer2BackInfo.setDiskMode(((VirtualDiskRawDiskMappingVer1BackingInfo) olddisk.getBacking()).getDiskMode());
					vFlatVer2BackInfo.setParent(null);
					vFlatVer2BackInfo.setContentId(null);
					vFlatVer2BackInfo.setChangeId(null);
					// Converted RDM disks are always thin, whatever the source mapping was.
					vFlatVer2BackInfo.setThinProvisioned(true);
					
					disk.setBacking(vFlatVer2BackInfo);
					log.debug("Added VirtualDiskRawDiskMappingVer1BackingInfo as VirtualDiskFlatVer2BackingInfo");					
				}
				
				if(diskType.equalsIgnoreCase("VirtualDiskSeSparseBackingInfo")){
					String diskMode = ((VirtualDiskSeSparseBackingInfo) olddisk.getBacking()).getDiskMode();
					if ((diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_NONPERSISTENT.value())) || 
						(diskMode.equalsIgnoreCase(VirtualDiskMode.INDEPENDENT_PERSISTENT.value())))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;
						log.debug("Skipping Independent disk");
						virtualDeviceConfigSpec = null;
						return virtualDeviceConfigSpec;	
					}
					
					if(recoverToOriginal)
					{
						String path = ((VirtualDiskSeSparseBackingInfo) olddisk.getBacking()).getFileName();
						String origDatastore =  vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));	
						vDiskSeSparseBackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if(useDatastoreList)					
					{ 
						String path = ((VirtualDiskSeSparseBackingInfo) olddisk.getBacking()).getFileName();
						String newDatastore =  vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);	
						if(newDatastore != null)
						{
							String newDatastoreInBracket =  vmPropManager.getDataStoreinBracket(newDatastore);
							vDiskSeSparseBackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						}
						else
						{
							vDiskSeSparseBackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vDiskSeSparseBackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					vDiskSeSparseBackInfo.setDiskMode(((VirtualDiskSeSparseBackingInfo) olddisk.getBacking()).getDiskMode());
					vDiskSeSparseBackInfo.setParent(null);
					vDiskSeSparseBackInfo.setContentId(null);
					
					disk.setBacking(vDiskSeSparseBackInfo);
				}
			}
			
            // Disks are connected with guest control disabled.
            VirtualDeviceConnectInfo vdeviceConnectInfo = new VirtualDeviceConnectInfo();
            vdeviceConnectInfo.setConnected(true);
            vdeviceConnectInfo.setAllowGuestControl(false);
            vdeviceConnectInfo.setConnected(true);
            
            disk.setConnectable(vdeviceConnectInfo);
			
			// Converted RDM disks get one KB over the source capacity. Other disks keep the source
			// capacity. Both are then rounded by block size below.
			if (isVRDMDisk) {
				disk.setCapacityInKB(olddisk.getCapacityInKB() + 1);
			} else {
				disk.setCapacityInKB(olddisk.getCapacityInKB());
			}

			String dataStore = null;
			if(disk.getBacking() instanceof VirtualDeviceFileBackingInfo)
			{
				dataStore = ((VirtualDeviceFileBackingInfo)disk.getBacking()).getFileName();
			}
			// The block size is read for the datastore in the backing file name. A lookup failure
			// returns 0, which leaves the capacity unrounded.
			int	blockSizeMB = getDataStoreBlockSizeMB(hostMor, vmPropManager.getDataStoreFromPath(dataStore) );
			if (blockSizeMB > 0) {
			    long diskCapacityInKB = disk.getCapacityInKB();
				// Capacity is rounded up to a whole number of blocks. With 8 MB blocks (8192 KB),
				// 10000000 KB leaves remainder 5760 and becomes 10000000 + 8192 - 5760 = 10002432
				// KB, which is exactly 1221 blocks.
				long remainderKB = diskCapacityInKB % (blockSizeMB * 1024);	
				
				if ( remainderKB > 0 ) {
					diskCapacityInKB = diskCapacityInKB + (blockSizeMB * 1024) - remainderKB; 
					disk.setCapacityInKB(diskCapacityInKB);
				}	
			}
			
			
			// Disk shares are not copied, so the new disk gets the server default.
			disk.setShares(null);
			int tempKey  =0;
			tempKey = controllerKey.DISKKEY.keyValue - KeyIndex++;
			disk.setKey(tempKey);
			// The disk's controller must have an ht entry from a controller converted earlier, or
			// from the default-device mapping. A missing entry throws NullPointerException.
			String strControllerkey =ht.get(virtDevice.getControllerKey()).toString();
			disk.setControllerKey(Integer.parseInt(strControllerkey));
			// The unit number is kept from the source, so each disk keeps its position on its
			// controller.
			disk.setUnitNumber(virtDevice.getUnitNumber());
			disk.setVFlashCacheConfigInfo(olddisk.getVFlashCacheConfigInfo());
			diskSpec.setDevice(disk);
			// Storage policy changes are best effort: any exception is logged and the disk spec is
			// still returned without it.
			try
			{
				VMwareStoragePolicyManager storageProfileManager = new VMwareStoragePolicyManager(vmPropManager.getPbmConnection());
				storageProfileManager.modifyDiskStoragePolicy(createVMConfigInfo.getVmStoragePolicySettings(), diskSpec, olddisk, diskList, recoverToOriginal, useDatastoreList);
			}
			catch(Exception e)
			{
				log.error("Exception when modifyDiskStoragePolicy", e);
			}
			
			virtualDeviceConfigSpec = diskSpec;
		}

		return	virtualDeviceConfigSpec;
	}

	/**
	 * Appliance variant of createVirtualDeviceConfigSpec. It handles only controllers, NICs and
	 * CD-ROMs and returns null for every other device, so disks, floppies and video cards are
	 * dropped. Keys come from the same ht map and KeyIndex counter.
	 */
	public VirtualDeviceConfigSpec createVirtualDeviceConfigSpecForAppliance(String datastoreVolume, VirtualDevice virtDevice, ManagedObjectReference hostMor) 
	{
		VirtualDeviceConfigSpec virtualDeviceConfigSpec = null;

		log.debug("Virtual Device Class : " + virtDevice.getClass().getName());
		String devClassType = virtDevice.getClass().getName();
		boolean isVRDMDisk = false;
		String devType = vmPropManager.getDeviceType(devClassType);
		log.info("Device Type : "+devType);
		if((devType.equalsIgnoreCase("VirtualLsiLogicController"))
				|| (devType.equalsIgnoreCase("VirtualBusLogicController"))
				|| (devType.equalsIgnoreCase("VirtualLsiLogicSASController")) 
				|| (devType.equalsIgnoreCase("ParaVirtualSCSIController"))
				|| (devType.equalsIgnoreCase("VirtualAHCIController"))
				|| (devType.equalsIgnoreCase("VirtualNVMEController"))){

			log.debug("Handling Device Controller");
			int tempKey  =0;
			if(devType.equalsIgnoreCase("VirtualAHCIController")){
				tempKey = controllerKey.SATACONTROLLERKEY.keyValue - KeyIndex++;
			}
			else
				tempKey = controllerKey.SCSCICONTROLLERKEY.keyValue - KeyIndex++;
			
			ht.put(virtDevice.getKey(), tempKey);
			virtDevice.setKey(tempKey);
			virtDevice.setSlotInfo(null);
			VirtualDeviceConfigSpec deviceConfigSpec = createConfigSpecObject();
			deviceConfigSpec.setDevice(virtDevice);		
			virtualDeviceConfigSpec = deviceConfigSpec;
		}
		else if((devType.equalsIgnoreCase("VirtualE1000")) 
				|| (devType.equalsIgnoreCase("VirtualE1000E")) 
				|| (devType.equalsIgnoreCase("VirtualPCNet32")) 
				|| (devType.equalsIgnoreCase("VirtualVmxnet")) 
				|| (devType.equalsIgnoreCase("VirtualVmxnet2"))
				|| (devType.equalsIgnoreCase("VirtualVmxnet3"))
				|| (devType.equalsIgnoreCase("VirtualSriov"))){
			log.debug("Handling Network Device");
			VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
			nicSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
			// The NIC is first rewritten by modifyNetworkCard, which also sets its address type.
			VirtualEthernetCard nic = (VirtualEthernetCard) virtDevice;

			modifyNetworkCard(nic);
			// modifyNetworkCard assigns the literal "generated" when the MAC is not retained. This
			// comparison against the same literal therefore clears the copied MAC so the server
			// generates a new one.
			if(nic.getAddressType()=="generated")
			{
				nic.setMacAddress(null);

			}
			nicSpec.setDevice(nic);			
			virtualDeviceConfigSpec = nicSpec;
		}
		else if(devType.equalsIgnoreCase("VirtualCdrom")){
			log.debug("Handling CDROM");
			VirtualDeviceConfigSpec cdSpec =createConfigSpecObject();
			VirtualCdrom cdrom = (VirtualCdrom)virtDevice;
			devClassType = cdrom.getBacking().getClass().getName();
			String cdromType = vmPropManager.getDeviceType(devClassType);
			if(cdromType.equalsIgnoreCase("VirtualCdromIsoBackingInfo")){
				VirtualCdromIsoBackingInfo cdDeviceBacking = (VirtualCdromIsoBackingInfo)cdrom.getBacking();
				cdDeviceBacking.setFileName(datastoreVolume);
			}

			String strControllerkey =ht.get(virtDevice.getControllerKey()).toString();
			int tempKey  =0;
			cdrom.setControllerKey(Integer.parseInt(strControllerkey));
			tempKey = controllerKey.CDROMKEY.keyValue - KeyIndex++;
			cdrom.setKey(tempKey);
			
			cdSpec.setDevice(cdrom);
			virtualDeviceConfigSpec = cdSpec;
		}
		
		return	virtualDeviceConfigSpec;
	}
	
	/**
	 * Restore-route spec builder. It copies most settings from the source config, converts devices
	 * through getDeviceSpec, removes encryption bundle data, and applies the optional overrides
	 * from createVMConfigInfo and the storage policy manager. It also sets datastoreInfo, which
	 * getDeviceSpec uses as the default target.
	 */
	public VirtualMachineConfigSpec createVirtualMachineConfigSpecFromConfigInfo(VirtualMachineConfigInfo vmConfigInfo, 
			String dataStore, String[] diskList, String[] datastoreList, Boolean keepIdentity, String esxHost, ManagedObjectReference crmor, 
			ManagedObjectReference hostmor, String vmNewName, Boolean useVmNewName, Boolean recoverToOriginal, Boolean useDatastoreList) throws Exception{
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		if(vmConfigSpec == null){
			log.error("createVirtualMachineConfigSpecFromConfigInfo : New Failed: Error in creating VMConfigSpec.");
			throw new Exception("New Failed: Error in creating VMConfigSpec.\n");
		}
		// A given datastore is used in brackets. Otherwise the datastore from the source .vmx path
		// is used.
		if((dataStore != null) && (dataStore.length()>0))
		{
			datastoreInfo = vmPropManager.getDataStoreinBracket(dataStore);
		}
		else
		{
			// Takes from the first '[' through the last ']', so "[ds1] web01/web01.vmx" yields
			// "[ds1]". A path without brackets makes substring throw.
			String vmPath = vmConfigInfo.getFiles().getVmPathName();
			int beginIndex = vmPath.indexOf('[');
			int endIndex = vmPath.lastIndexOf(']');
			datastoreInfo = vmPath.substring(beginIndex, endIndex + 1);
		}
		vmConfigSpec.setAlternateGuestName(vmConfigInfo.getAlternateGuestName());
		vmConfigSpec.setAnnotation(vmConfigInfo.getAnnotation());
		vmConfigSpec.setBootOptions(vmConfigInfo.getBootOptions());
		vmConfigSpec.setChangeVersion(vmConfigInfo.getChangeVersion());
		vmConfigSpec.setConsolePreferences(vmConfigInfo.getConsolePreferences());
		
		
		vmConfigSpec.setCpuAffinity(vmConfigInfo.getCpuAffinity());
		vmConfigSpec.setCpuAllocation(vmConfigInfo.getCpuAllocation());
		// The source CPU feature mask is passed through the manager to get the form the spec list
		// accepts.
		vmConfigSpec.getCpuFeatureMask().addAll(vmPropManager.getCPUFeatureMask(vmConfigInfo.getCpuFeatureMask()));
		// Devices are converted here. This step also fills ht, advances KeyIndex and may set
		// warning bits.
		vmConfigSpec.getDeviceChange().addAll(getDeviceSpec(crmor,hostmor,datastoreInfo, diskList, datastoreList, 
				vmConfigInfo.getHardware().getDevice(), keepIdentity, recoverToOriginal, useDatastoreList));
		vmConfigSpec.getExtraConfig().addAll(vmConfigInfo.getExtraConfig());
		
		
		// change the extraConfig for encrypted VM
		List<OptionValue> extraConfig = vmConfigSpec.getExtraConfig();
		// Only the first entry whose key matches "encryption.bundle" case-insensitively is
		// removed; the loop stops after one removal.
		for(int ii=0; ii<extraConfig.size(); ii++) {	
			OptionValue ov = extraConfig.get(ii);
			if(ov != null) {
				if(ov.getKey().compareToIgnoreCase("encryption.bundle") == 0) {
					extraConfig.remove(ii);
					break;
				}
			}			
		}
		
		vmConfigSpec.setFirmware(vmConfigInfo.getFirmware());
		// The VM's files are placed at the bracketed datastore chosen above, not at the source
		// location.
		vmConfigSpec.setFiles(vmPropManager.getVMFiles(datastoreInfo));
		vmConfigSpec.setFlags(vmConfigInfo.getFlags());
		vmConfigSpec.setFtInfo(vmConfigInfo.getFtInfo());
		vmConfigSpec.setGuestId(vmConfigInfo.getGuestId());
		// The source BIOS UUID is copied only when identity is to be kept. Otherwise the server
		// assigns a new one.
		if(keepIdentity == true)
		{
			vmConfigSpec.setUuid(vmConfigInfo.getUuid());
		}
		vmConfigSpec.setMemoryAffinity(vmConfigInfo.getMemoryAffinity());
		vmConfigSpec.setMemoryAllocation(vmConfigInfo.getMemoryAllocation());
		
		long memoryMB = vmConfigInfo.getHardware().getMemoryMB();
		vmConfigSpec.setMemoryMB(memoryMB);
		
		String vmOldName = vmConfigInfo.getName();
		// Either the caller's new name or the source name is used. In this route, unlike createVM,
		// no check is made for an existing VM with that name.
		if(useVmNewName == true){
			vmConfigSpec.setName(vmNewName);
			log.debug("Setting the VM new name as " + vmNewName);
		}
		else{
			vmConfigSpec.setName(vmOldName);
			log.debug("Preserving the VM old name as " + vmOldName);	
		}		
		vmConfigSpec.setNetworkShaper(vmConfigInfo.getNetworkShaper());
		vmConfigSpec.getNpivNodeWorldWideName().addAll(vmConfigInfo.getNpivNodeWorldWideName());
		vmConfigSpec.getNpivPortWorldWideName().addAll(vmConfigInfo.getNpivPortWorldWideName());
		vmConfigSpec.setNpivWorldWideNameType(vmConfigInfo.getNpivWorldWideNameType());
		
		int NumCPUNeeded = vmConfigInfo.getHardware().getNumCPU();
		vmConfigSpec.setNumCPUs(NumCPUNeeded);
		
		vmConfigSpec.setPowerOpInfo(vmConfigInfo.getDefaultPowerOps());
		vmConfigSpec.setSwapPlacement(vmConfigInfo.getSwapPlacement());
		vmConfigSpec.setTools(vmConfigInfo.getTools());
		vmConfigSpec.setVersion(vmConfigInfo.getVersion());
		
		// Memory, CPU count and cores per socket override the source values only when they are
		// greater than 0. Cores per socket is considered only when a CPU override is present.
		if (this.createVMConfigInfo != null)
		{
			if (createVMConfigInfo.getMemoryMB() > 0 )
			{
				vmConfigSpec.setMemoryMB(createVMConfigInfo.getMemoryMB());
			}

			if (createVMConfigInfo.getNumCPU() > 0 )
			{
				int numCPU = createVMConfigInfo.getNumCPU();
				vmConfigSpec.setNumCPUs(numCPU);
				
				// The source cores per socket is used unless overridden, and falls back to 1 when
				// it does not divide the CPU count. For example 6 CPUs with 4 cores gives 1, and 8
				// CPUs with 4 cores keeps 4.
				int numCoresPerSocket = vmConfigInfo.getHardware().getNumCoresPerSocket();
				if (createVMConfigInfo.getNumCoresPerSocket() > 0 )
				{
					numCoresPerSocket = createVMConfigInfo.getNumCoresPerSocket();
				}
				if(numCPU % numCoresPerSocket != 0)
				{
					numCoresPerSocket = 1;
				}
				
				OptionValue coresPerSocket = null;
				// An existing cpuid.coresPerSocket extraConfig entry is updated in place.
				// Otherwise a new entry is appended.
				Iterator<OptionValue> values = vmConfigSpec.getExtraConfig().iterator();
				while(values.hasNext())
				{
					OptionValue option = values.next();
					if(option.getKey().equals("cpuid.coresPerSocket"))
					{
						coresPerSocket = option;
						break;
					}
				}
				
				if ( coresPerSocket != null )
				{
					coresPerSocket.setValue(numCoresPerSocket);
				}
				else
				{
					coresPerSocket = new OptionValue();
					coresPerSocket.setKey("cpuid.coresPerSocket");
					coresPerSocket.setValue(numCoresPerSocket);
					vmConfigSpec.getExtraConfig().add(coresPerSocket);
				}
			}
		}
		// Storage policy changes are best effort: exceptions are logged and the spec is returned
		// as already built.
		try
		{
			VMwareStoragePolicyManager storageProfileManager = new VMwareStoragePolicyManager(vmPropManager.getPbmConnection());
			storageProfileManager.modifyVMStoragePolicy(createVMConfigInfo.getVmStoragePolicySettings(), vmConfigSpec, recoverToOriginal, vmConfigInfo);
		}
		catch(Exception e)
		{
			log.error("Exception when modifyVMStoragePolicy", e);
		}
		
		return vmConfigSpec;
	}
	
	/**
	 * Builds a minimal appliance spec from another VM's config. Only the guest name and ID,
	 * memory, version, files on vmconfig's datastore, and the controllers, NICs and CD-ROM from
	 * getDeviceSpecForApplianceVM are copied. createVM then sets name, CPUs and the other fields.
	 */
	public VirtualMachineConfigSpec createVirtualMachineConfigSpecFromConfigInfoForAppliance(VirtualMachineConfigInfo vmConfigInfo, ManagedObjectReference crmor, ManagedObjectReference hostmor) throws Exception
	{
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		if(vmConfigSpec == null){
			log.error("createVirtualMachineConfigSpecFromConfigInfo : New Failed: Error in creating VMConfigSpec.");
			throw new Exception("New Failed: Error in creating VMConfigSpec.\n");
		}

		// The appliance's files go on the datastore recorded in vmconfig by the build-route
		// overload.
		datastoreInfo = vmPropManager.getDataStoreinBracket(vmconfig.datastoreOfVM);
		
		vmConfigSpec.setAlternateGuestName(vmConfigInfo.getAlternateGuestName());
		vmConfigSpec.getDeviceChange().addAll(getDeviceSpecForApplianceVM(crmor,hostmor,datastoreInfo, vmConfigInfo.getHardware().getDevice()));		
		vmConfigSpec.setFiles(vmPropManager.getVMFiles(datastoreInfo));
		vmConfigSpec.setGuestId(vmConfigInfo.getGuestId());
		
		long memoryMB = vmConfigInfo.getHardware().getMemoryMB();
		vmConfigSpec.setMemoryMB(memoryMB);
		
		vmConfigSpec.setVersion(vmConfigInfo.getVersion());
		
		return vmConfigSpec;
	}
	
	/**
	 * Build-route spec builder. Device specs come from DeviceSpecManager in this fixed order:
	 * SATA, SCSI and NVMe controllers, floppy, disks, CD-ROM, NICs. The array is sized from a
	 * count of the expected devices first.
	 */
	private VirtualMachineConfigSpec createVMConfigSpec(ManagedObjectReference computeResMor, ManagedObjectReference hostMor ){
		
		DeviceSpecManager devSpecManager = new DeviceSpecManager(computeResMor, hostMor, vmPropManager);
		VirtualMachineFileInfo vmfi = null;
		VirtualMachineBootOptions bootOptions = null;
		VirtualMachineConfigSpec configSpec = new VirtualMachineConfigSpec();
		// A boot device sets a one-entry boot order: CD-ROM for BootDevice.CD, network for any
		// other value.
		if((bootDevice != null))
		{
			VirtualMachineBootOptionsBootableDevice bootableDevice = null;
			if (bootDevice == BootDevice.CD) {
				bootableDevice = new VirtualMachineBootOptionsBootableCdromDevice();
			}
			else {
				bootableDevice = new VirtualMachineBootOptionsBootableEthernetDevice();
			} 

			bootOptions = new VirtualMachineBootOptions();
			bootOptions.getBootOrder().add(bootableDevice);
			configSpec.setBootOptions(bootOptions);
		}
		
		// Counts one slot for each controller type chosen, the floppy and the CD-ROM when present,
		// plus one per NIC and per disk. The array below is sized from this count.
		int MaxVirtualDeviceConfigSpec = 0;
		vmfi = new VirtualMachineFileInfo();
		String datastoreVolume = vmPropManager.getDataStoreinBracket(vmconfig.getDatastoreOfVM());
		vmfi.setVmPathName(datastoreVolume);
		configSpec.setFiles(vmfi);
		
		VirtualDeviceConfigSpec scsiAdapterConfigSpec = null;
		String scsiAdapterType = vmconfig.getSCSIDiskController();
		if(scsiAdapterType != null){
			if(log.isDebugEnabled()){
				log.debug("Addidng the SCSI controller");
			}
			scsiAdapterConfigSpec = devSpecManager.getSCSIAdapterDeviceConfigSpec(scsiAdapterType);
			MaxVirtualDeviceConfigSpec++;
		}
		
		VirtualDeviceConfigSpec nvmeAdapterConfigSpec = null;
		String nvmeAdapterType = vmconfig.getNVMEDiskController();
		if(nvmeAdapterType != null){
			if(log.isDebugEnabled()){
				log.debug("Addidng the NVME controller");
			}
			nvmeAdapterConfigSpec = devSpecManager.getNVMEAdapterDeviceConfigSpec(nvmeAdapterType);
			MaxVirtualDeviceConfigSpec++;
		}
		
		VirtualDeviceConfigSpec sataAdapterConfigSpec = null;
		String sataAdapterType = vmconfig.getSATADiskController();		
		if(sataAdapterType != null){
			if(log.isDebugEnabled()){
				log.debug("Addidng the SATA controller");
			}
			sataAdapterConfigSpec = devSpecManager.getSATAAdapterDeviceConfigSpec(sataAdapterType);
			MaxVirtualDeviceConfigSpec++;
		}
		
		VirtualDeviceConfigSpec floppyConfigSpec = devSpecManager.getFLOPPYDeviceConfigSpec(0);
		if(floppyConfigSpec != null){
			if(log.isDebugEnabled()){
				log.debug("Addidng the Floppy Device");
			}
			MaxVirtualDeviceConfigSpec++;
		}
		
		VirtualDeviceConfigSpec cdromConfigSpec = null;	
		// Only OTHER and ISO types produce a CD-ROM. Any other type leaves it out and takes no
		// slot.
		if(cdRom.getType() == CDRomType.OTHER) {
			cdromConfigSpec = devSpecManager.getCDROMDeviceConfigSpec(0);
		}
		else if (cdRom.getType() == CDRomType.ISO){
			cdromConfigSpec = devSpecManager.getCDROMISODeviceConfigSpec(hostMor, cdRom);
		}
		if(cdromConfigSpec != null){
			MaxVirtualDeviceConfigSpec++;
		}
		
		if(nics != null){
			MaxVirtualDeviceConfigSpec += nics.size();
		}
		
		if(diskDevices != null){
			MaxVirtualDeviceConfigSpec += diskDevices.size();
		}

		// Slots stay null if a disk spec comes back null, because the count assumed one spec per
		// disk.
		VirtualDeviceConfigSpec[] deviceConfigSpec = new VirtualDeviceConfigSpec[MaxVirtualDeviceConfigSpec];

		int deviceIndex = 0;
		
		if(sataAdapterConfigSpec != null){
			deviceConfigSpec[deviceIndex++] = sataAdapterConfigSpec;
		}
		
		if(scsiAdapterConfigSpec != null){
			deviceConfigSpec[deviceIndex++] = scsiAdapterConfigSpec;
		}
		
		if(nvmeAdapterConfigSpec != null){
			deviceConfigSpec[deviceIndex++] = nvmeAdapterConfigSpec;
		}
		
		if(floppyConfigSpec != null){
			deviceConfigSpec[deviceIndex++] = floppyConfigSpec;
		}
		
		// Each disk's controller string becomes a numeric type through getarcDiskControllerType.
		// The remaining disk settings are passed through to DeviceSpecManager unchanged.
		if(diskDevices != null){
			for(int i =0;i < diskDevices.size();i++){
				CAVirtualDisk arcDiskDevice = diskDevices.get(i);
				int diskControllerType = getarcDiskControllerType(arcDiskDevice.getDiskController());
				VirtualDeviceConfigSpec diskConfigSpec = devSpecManager.getVirtualDiskDeviceConfigSpec(arcDiskDevice.getDiskDataStore(),
						arcDiskDevice.getThinProvisioning(), diskControllerType, arcDiskDevice.getCapacityinKB(),
						arcDiskDevice.isUseExistingDiskFile(),arcDiskDevice.getDiskFile());
				if(diskConfigSpec != null){
					if(log.isDebugEnabled()){
						log.debug("Addidng DISK Device With Controller Type:"+diskControllerType);
					}
					deviceConfigSpec[deviceIndex++] = diskConfigSpec;
				}
			}
		}
		
		if(cdromConfigSpec != null){
			if(log.isDebugEnabled()){
				log.debug("Addidng the CDROM Device");
			}
			deviceConfigSpec[deviceIndex++] = cdromConfigSpec;
		}


		// Each NIC passes its label, network, MAC settings, vDS details and adapter type to
		// DeviceSpecManager. Every NIC always takes a slot.
		if(nics != null){
			for(int i =0;i<nics.size();i++){
				CAVirtualNICCard vNic = nics.get(i);
				VirtualDeviceConfigSpec nicConfigSpec = devSpecManager.getAddNICDeviceConfigSpec(vNic.getLabel(),vNic.getNetworkName(),
						vNic.getAddressType(),vNic.getMacAddress(),vNic.getVDSFlag(),vNic.getvdsSwitchuuid(),vNic.getvdsPortgroupKey(),vNic.getadapter());
				deviceConfigSpec[deviceIndex++] = nicConfigSpec;
				if(log.isDebugEnabled()){
					log.debug("Addidng The NIC Device:Label: "+vNic.getLabel() + "Network Name: " + vNic.getNetworkName() + "Address Type: " + vNic.getAddressType()+
					"Mac Address: " +  vNic.getMacAddress() + "Adapter Type" + vNic.getadapter() + "IS USE VDS" + vNic.getVDSFlag());
				}
			}
		}

		if(deviceConfigSpec != null){
			List<VirtualDeviceConfigSpec> vdSpec = new ArrayList<VirtualDeviceConfigSpec>(Arrays.asList(deviceConfigSpec));
			configSpec.getDeviceChange().addAll(vdSpec);
		}
		return configSpec;
		
	}

	// 1 = SCSI, 2 = IDE, 3 = SATA, 4 = NVMe
	private int getarcDiskControllerType(String controllerVal){
		// Any controller string other than IDE, SATA or NVME, compared case-insensitively, maps to
		// SCSI.
		int controllerType = ReconfigDeviceSpecManager.SCSIDiskController;
		if(controllerVal.equalsIgnoreCase("IDE")){
			controllerType = ReconfigDeviceSpecManager.IDEDiskController;
		}else if(controllerVal.equalsIgnoreCase("SATA")){
			controllerType = ReconfigDeviceSpecManager.SATADiskController;
		} else if (controllerVal.equalsIgnoreCase("NVME")){
			controllerType = ReconfigDeviceSpecManager.NVMEDiskController;
		}
		return controllerType;
	}
		
	/**
	 * Sets the manager, finds the VM by instance UUID and name, and returns SnapshotManager's
	 * snapshot map for it.
	 */
	public Map<String, String> listVMSnapshots(VMwarePropertyManager propManager, String vmname, String vmUUID) throws Exception
	{
		Map<String, String> snapList=null;
		VMCreateInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmname);
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		snapList = snapManager.getVMSnapshotList(vmMor);
		return snapList;		
	}
	
	/**
	 * Same as listVMSnapshots but takes the VM moref directly, so no lookup is made.
	 */
	public Map<String, String> listVMSnapshotsByMoref(VMwarePropertyManager propManager, String vmname, ManagedObjectReference vmMor) throws Exception
	{
		Map<String, String> snapList=null;
		VMCreateInit(propManager);
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		snapList = snapManager.getVMSnapshotList(vmMor);
		return snapList;		
	}
	
	/**
	 * Same VM lookup as listVMSnapshots, but returns SnapshotManager's map that includes snapshot
	 * GUIDs.
	 */
	public Map<String, String> listVMSnapshotswithGUID(VMwarePropertyManager propManager, String vmname, String vmUUID) throws Exception
	{
		Map<String, String> snapList=null;
		VMCreateInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmname);
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		snapList = snapManager.getVMSnapshotListwithGUID(vmMor);
		return snapList;		
	}
	
	/**
	 * Looks up the VM by instance UUID and name and asks SnapshotManager for the parent of the
	 * named snapshot.
	 */
	public String getParentSnapshot(VMwarePropertyManager propManager, String vmname, String vmUUID, String snapshotName) throws Exception
	{
		String parentSansphot=null;
		VMCreateInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmname);
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		parentSansphot = snapManager.getParentSnapshot(vmMor, snapshotName);
		return parentSansphot;		
	}
	
	/**
	 * Replaces the mount-info map, which isSupportThickProvision uses to decide thick versus thin.
	 * A null list leaves the current map unchanged; an empty list clears it.
	 */
	public void setHostFileSystemMountInfo(ArrayList<VMMRHostFileSystemMountInfo> arrayVMHostFileSystemMountInfo){
		if(null == arrayVMHostFileSystemMountInfo){
			return;
		}
		
		if(null == vmVMHostFileSystemMountInfoMap){
			vmVMHostFileSystemMountInfoMap = new HashMap<String,VMMRHostFileSystemMountInfo>();
		}
		
		vmVMHostFileSystemMountInfoMap.clear();		
		
		Iterator<VMMRHostFileSystemMountInfo> itor = arrayVMHostFileSystemMountInfo.iterator();
		while(itor.hasNext())
		{
			VMMRHostFileSystemMountInfo item = itor.next();
			// Volumes with an empty name are skipped. A later volume with the same name, ignoring
			// case, replaces an earlier one.
			String name = new String(item.getVolume().getName());
			if((null == name) || name.isEmpty()){
				continue;
			}
			// Keys are bracketed and lowercased, so "DS1" is stored as "[ds1]" and matches
			// bracketed datastore strings from getDataStoreinBracket.
			name = "[" + name + "]";
			vmVMHostFileSystemMountInfoMap.put(name.toLowerCase(), item);
		}		
	}
	
	/**
	 * Copies the entries into the instance's own list, so later changes to the caller's list have
	 * no effect. Null or empty input leaves the list empty.
	 */
	public void setVMNetworkConfigInfoList(ArrayList<VMNetworkConfigInfo> arrayVMNetworkConfigInfo){
		if(vmNetWorkConfigInfoList != null){
			vmNetWorkConfigInfoList.clear();
		}
		else{
			vmNetWorkConfigInfoList = new ArrayList<VMNetworkConfigInfo>();
		}
		
		if(arrayVMNetworkConfigInfo != null && !arrayVMNetworkConfigInfo.isEmpty()){
			vmNetWorkConfigInfoList.addAll( arrayVMNetworkConfigInfo);
		}
	}
	
	/**
	 * Copies the session network list in the same way. isNetworkExist searches it by portgroup key
	 * and switch UUID.
	 */
	public void setVMNetworkConfigInfoList_FromSession(List<VMNetworkConfigInfo> arrayVMNetworkConfigInfo){
		if(vmNetworkConfigInfoList_FromSession != null){
			vmNetworkConfigInfoList_FromSession.clear();
		}
		else{
			vmNetworkConfigInfoList_FromSession = new ArrayList<VMNetworkConfigInfo>();
		}
		
		if(arrayVMNetworkConfigInfo != null && !arrayVMNetworkConfigInfo.isEmpty()){
			vmNetworkConfigInfoList_FromSession.addAll(arrayVMNetworkConfigInfo);
		}
	}
	
	/**
	 * Searches every datacenter's network folder for a distributed switch matching the config by
	 * name or UUID. It picks a connected port with no connectee in the wanted portgroup and stores
	 * the port key in the config. The return code is always 0; failures leave an empty port key
	 * and are only logged.
	 */
	private int getvDSInfo(VMNetworkConfigInfo vmNetworkConfigInfo)
	{
		String vDSSwitchCreateVM = vmNetworkConfigInfo.getSwitchName();
		if(vDSSwitchCreateVM == null )
		{
			vDSSwitchCreateVM = "";
		}
		
		String vDSPortGroupCreateVM = vmNetworkConfigInfo.getPortgroupKey();		
		if(vDSPortGroupCreateVM  == null)
		{
			vDSPortGroupCreateVM = "";
		}
		
		String vDSSwitchUUIDCreateVM = vmNetworkConfigInfo.getSwitchUUID();
		if(vDSSwitchUUIDCreateVM == null )
		{
			vDSSwitchUUIDCreateVM = "";
		}
		
		String portKey = "";
		int return_code = 0;
		try {
			// A portgroup key and at least one of switch name or UUID are required. Otherwise the
			// exception goes straight to the catch block and the port key stays empty.
			if((vDSSwitchCreateVM.isEmpty() && vDSSwitchUUIDCreateVM.isEmpty()) || vDSPortGroupCreateVM.isEmpty()){
				portKey = "";
				throw new Exception("vDSSwitch name or vDSPortGroup name length is less than or equal to zero\n");
			}
			
			ArrayList<ManagedObjectReference> dcmors = vmPropManager.getDecendentMoRefs(vmPropManager.getRootFolder(),"Datacenter");
    		if(dcmors.size()<=0) {
    			CustomException.throwCantFindDc();
    		}
			for(int dcIndex=0; dcIndex < dcmors.size(); dcIndex++) {
				ManagedObjectReference dcmor = dcmors.get(dcIndex);
				ManagedObjectReference networfolder = (ManagedObjectReference) vmPropManager.getDynamicProperty(dcmor, "networkFolder");
				List<ManagedObjectReference> networkmors = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(networfolder, "childEntity");
				DistributedVirtualSwitchPortCriteria portCriteria = new DistributedVirtualSwitchPortCriteria();
	    		for (ManagedObjectReference networkmor : networkmors) {
		    		String vDSSwitch = (String) vmPropManager.getDynamicProperty(networkmor, "name");
		    		String vDSSwitchUUID = (String) vmPropManager.getDynamicProperty(networkmor, "uuid");
					// Only VmwareDistributedVirtualSwitch children count. Either the name or the
					// UUID matching is enough.
					if (networkmor.getType().equals("VmwareDistributedVirtualSwitch") 
							&& (vDSSwitch.equals(vDSSwitchCreateVM) || vDSSwitchUUID.equals(vDSSwitchUUIDCreateVM))) {
						portCriteria = new DistributedVirtualSwitchPortCriteria();
						// Only ports reported as connected are fetched. Among them, the loop below
						// takes the first one that has no connectee.
						portCriteria.setConnected(true);
						List<DistributedVirtualPort> port = vmPropManager.getServiceInstance().fetchDVPorts(networkmor, portCriteria);
						int i=0;
						// Once a port has been chosen, the scan resumes after the stored value, or
						// at it when it is not below the last index. This keeps repeated calls
						// from picking the same port.
						if (this.vDSPortKeyUsed != -1)
					    {
							if(this.vDSPortKeyUsed < port.size()-1)
					    	{
								i = this.vDSPortKeyUsed + 1;
					    	}
							else
							{
								i = this.vDSPortKeyUsed;
							}
					    }
						for (; i < port.size(); i++) {
							if(port.get(i).getConnectee() == null 
									&& port.get(i).getPortgroupKey().equals(vDSPortGroupCreateVM)){
								portKey = port.get(i).getKey();
								vDSSwitchUUID = port.get(i).getDvsUuid();
								assert vDSSwitchUUID == vDSSwitchUUIDCreateVM;
								// The chosen port key is parsed as an integer. A non-numeric key
								// throws, which the catch block logs, and the key found stays
								// empty because it is set only in the final step.
								this.vDSPortKeyUsed = Integer.parseInt(portKey);
								break;
							}
						} 	
						// Only the first matching switch in a datacenter is searched, even when it
						// has no free port.
						break;
					}			
				}	
	    		// Datacenters are searched only until one yields a port key.
	    		if( !portKey.isEmpty()) {
	    			break;
	    		}
			}
		} 
		catch (Exception e) {
			log.error(e.getMessage() == null ? e : e.getMessage());
		}
			vmNetworkConfigInfo.setPortKey(portKey);
			return return_code;
	}
	
	/**
	 * Returns true only when the registry value RetainMACForVDDK, after trimming, equals "1". Read
	 * errors are printed and count as false.
	 */
	private boolean isRetainNIC() {
		boolean result = false;
		String retainMac = null;
		try {
			RegUtils registry = new RegUtils();
			int handle = registry
					.openKey("SOFTWARE\\Arcserve\\Unified Data Protection\\Engine");
			if (handle != 0) {
				retainMac = registry.getValue(handle,
						"RetainMACForVDDK");
				registry.closeKey(handle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (retainMac != null && !retainMac.isEmpty() && ("1".equals(retainMac.trim()))) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Re-targets a restored NIC's network. It applies any override for its label, confirms the
	 * network exists on the target host, and falls back to a blank standard network when it does
	 * not. It then converts vDS to standard on non-vCenter servers, remaps the controller key
	 * through ht, assigns a new key and sets the MAC address type.
	 */
	private void modifyNetworkCard(VirtualEthernetCard nic)
	{
		if(nic != null )
        {
        	log.debug("Original network device: label = " + nic.getDeviceInfo().getLabel() 
        			+ "; backing = " + nic.getBacking().getClass().getSimpleName());
        	
        	// Overrides are matched by the NIC's label. No match means the source backing is kept,
        	// apart from clearing the vDS port key.
        	VMNetworkConfigInfo configInfo = VMNetworkConfigInfoManager.findByLabel(nic.getDeviceInfo().getLabel(), vmNetWorkConfigInfoList);
        	if(configInfo == null){
        		log.debug("VMNetworkConfigInfo is not found, use the original config");        		
        	}
        	else{
        		log.debug("VMNetworkConfigInfo is found: " + configInfo.toLogString());       		
        	}
        	
        	// Distributed-port backings: with no override, the port key is cleared. An override
        	// without switch UUID or portgroup key switches to a standard network named by its
        	// device name, if one is given.
        	if(nic.getBacking().getClass().getCanonicalName().indexOf("VirtualEthernetCardDistributedVirtualPortBackingInfo") != -1)
			{
				if(configInfo == null){					
					VirtualEthernetCardDistributedVirtualPortBackingInfo vDSBackInfo = (VirtualEthernetCardDistributedVirtualPortBackingInfo)nic.getBacking();
					vDSBackInfo.getPort().setPortKey("");
				}
				else if((configInfo.getSwitchUUID() == null || configInfo.getSwitchUUID().isEmpty()) 
				|| (configInfo.getPortgroupKey() == null || configInfo.getPortgroupKey().isEmpty())){
					// The override names a standard network, so the vDS backing is replaced with a
					// network backing of that name and the summary is updated to match.
					if(configInfo.getDeviceName() != null && !configInfo.getDeviceName().isEmpty()){
						String standardNetwork = configInfo.getDeviceName();
						nic.setBacking(new VirtualEthernetCardNetworkBackingInfo());
						nic.getDeviceInfo().setSummary(standardNetwork);
					    ((VirtualEthernetCardNetworkBackingInfo)nic.getBacking()).setDeviceName(standardNetwork);	
					}
					else{
						VirtualEthernetCardDistributedVirtualPortBackingInfo vDSBackInfo = (VirtualEthernetCardDistributedVirtualPortBackingInfo)nic.getBacking();
						vDSBackInfo.getPort().setPortKey(""); 	
					}
				}
				else{
					// A complete vDS override moves the NIC to that switch and portgroup. The port
					// key is cleared so a specific source port is not requested.
					VirtualEthernetCardDistributedVirtualPortBackingInfo vDSBackInfo = (VirtualEthernetCardDistributedVirtualPortBackingInfo)nic.getBacking();
					vDSBackInfo.getPort().setSwitchUuid(configInfo.getSwitchUUID());		
					vDSBackInfo.getPort().setPortgroupKey(configInfo.getPortgroupKey()); 
					vDSBackInfo.getPort().setPortKey("");  
				}
			}		
			else
			{	
				//Check vDS configuration if exist				
				if(configInfo != null){
					// Standard backings: a complete vDS override converts the NIC to a
					// distributed-port backing. Otherwise an existing network backing is renamed
					// to the override's device name.
					if((configInfo.getSwitchUUID() != null && !configInfo.getSwitchUUID().isEmpty()) 
					&& (configInfo.getPortgroupKey() != null && !configInfo.getPortgroupKey().isEmpty())){
						VirtualEthernetCardDistributedVirtualPortBackingInfo vDSBackInfo = new VirtualEthernetCardDistributedVirtualPortBackingInfo();
						vDSBackInfo.setPort(new DistributedVirtualSwitchPortConnection());
						vDSBackInfo.getPort().setSwitchUuid(configInfo.getSwitchUUID());
						vDSBackInfo.getPort().setPortgroupKey(configInfo.getPortgroupKey());
						nic.setBacking(vDSBackInfo);
					}					
					else if(nic.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo){
						String standardNetwork = configInfo.getDeviceName();
			    		nic.getDeviceInfo().setSummary(standardNetwork);
			    		((VirtualEthernetCardNetworkBackingInfo)nic.getBacking()).setDeviceName(standardNetwork);
					}		
				}	
			}
			// Name-based matching against session data is allowed only when no override was found.
			// isNetworkExist may also rewrite the vDS backing to the host's IDs.
			boolean isNetworkExist = isNetworkExist(nic, esxHost, configInfo == null);
			if(!isNetworkExist){
				CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= RESTORE_VIRTUAL_NETWORK_IS_NOT_AVAILABLE;
				log.debug("Specified network doesn't exist, use an empty network.");
				
				String standardNetwork = " ";
				nic.setBacking(new VirtualEthernetCardNetworkBackingInfo());
	    		nic.getDeviceInfo().setSummary(standardNetwork);
	    		((VirtualEthernetCardNetworkBackingInfo)nic.getBacking()).setDeviceName(standardNetwork);
			}
			
			// The default of virtualCenter stands when the type cannot be read, and in that case
			// vDS backings are kept.
			VMwareServerType serverType = VMwareServerType.virtualCenter;
			if(vmPropManager != null){
				try {
					serverType = vmPropManager.getVmwareServerType();
				}
				catch(Exception e){
					log.error("Failed to get VMWare Server Type" + e.getMessage() + e.getStackTrace());
				}
			}
			
			log.debug("VMWare Server type: label = " + serverType);
			//Standard Switch only support for ESX server
			if( (serverType != VMwareServerType.virtualCenter) &&
				nic.getBacking().getClass().getCanonicalName().indexOf("VirtualEthernetCardDistributedVirtualPortBackingInfo") != -1){
				// Outside vCenter the vDS backing is replaced by a blank standard network, and the
				// missing-network warning bit is set.
				log.debug("Convert the vDS network to Standard Network for ESX server");
				
				String standardNetwork = " ";				
				nic.setBacking(new VirtualEthernetCardNetworkBackingInfo());
	    		nic.getDeviceInfo().setSummary(standardNetwork);
	    		((VirtualEthernetCardNetworkBackingInfo)nic.getBacking()).setDeviceName(standardNetwork);
	    		
	    		CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= RESTORE_VIRTUAL_NETWORK_IS_NOT_AVAILABLE;
			}
			

			// The NIC's controller must have an ht entry. A missing one makes toString throw
			// NullPointerException.
			String strControllerkey =ht.get(nic.getControllerKey()).toString();
			int tempKey  =0;
			nic.setControllerKey(Integer.parseInt(strControllerkey));
			tempKey = controllerKey.NICKEY.keyValue - KeyIndex++;
			nic.setKey(tempKey);
			// The MAC is regenerated unless the registry setting asks to retain it, in which case
			// the address type becomes manual and the copied MAC stays.
			if (!isRetainNIC()) {
				nic.setAddressType("generated");
				log.warn("nic.setAddressType  generated");
			} else {
				nic.setAddressType("Manual");
				log.warn("nic.setAddressType  Manual");
			}			
        }	
	}
	
	/**
	 * Must be set before the first NIC is converted, because isNetworkExist loads and caches the
	 * host's networks only when this is non-empty.
	 */
	public void setEsxHost(String esxHost){
		this.esxHost = esxHost;
	}
	
	/**
	 * Reports whether the NIC's network exists on the target host. For vDS backings it can also
	 * repair the switch UUID and portgroup key by name lookup through the session list. Any
	 * backing that is neither vDS nor standard counts as not existing.
	 */
	private boolean isNetworkExist(VirtualEthernetCard nic, String esxHost, boolean matchName)
	{
		boolean result = false;
		// The host's networks are loaded once. With no host name or manager the cache stays null,
		// and the lookups below receive a null list.
		if(vmPropManager != null && (esxHost != null && !esxHost.isEmpty()) && currentNetworkInfoList == null)
		{
			currentNetworkInfoList = new ArrayList<VMNetworkConfigInfo>();
			currentNetworkInfoList.addAll(vmPropManager.enumerateHostNetworks(esxHost));
		}
		
		// A vDS backing is found directly when the host has the same portgroup key and switch
		// UUID.
		if(nic != null && nic.getBacking().getClass().getCanonicalName().indexOf("VirtualEthernetCardDistributedVirtualPortBackingInfo") != -1)
		{
			VirtualEthernetCardDistributedVirtualPortBackingInfo vDSBackInfo = (VirtualEthernetCardDistributedVirtualPortBackingInfo)nic.getBacking(); 
			VMNetworkConfigInfo config = VMNetworkConfigInfoManager.findById(vDSBackInfo.getPort().getPortgroupKey(), 
					vDSBackInfo.getPort().getSwitchUuid(), 
					currentNetworkInfoList);
			if(config != null){
				result = true;
			}
			else if(!result && matchName){
				// Otherwise the backing's IDs are looked up in the session list to get portgroup
				// and switch names. Those names are then searched on the host, and a found network
				// supplies new IDs with the port key cleared.
				config = VMNetworkConfigInfoManager.findById(vDSBackInfo.getPort().getPortgroupKey(), 
						vDSBackInfo.getPort().getSwitchUuid(), 
						vmNetworkConfigInfoList_FromSession);
				
				if(config == null){
					log.error(String.format("Cannot find the network from VMNetworkConfigInfo.xml. PortgroupKey = %s, SwitchUUID = %s"
							, vDSBackInfo.getPort().getPortgroupKey(), vDSBackInfo.getPort().getSwitchUuid()));
				}
				else{
					config = VMNetworkConfigInfoManager.findByName(config.getPortgroupName(), 
							config.getSwitchName(), 
							currentNetworkInfoList);
					
					if(config != null && (config.getPortgroupKey() != null && !config.getPortgroupKey().isEmpty())){
						vDSBackInfo.getPort().setSwitchUuid(config.getSwitchUUID());		
						vDSBackInfo.getPort().setPortgroupKey(config.getPortgroupKey()); 
						vDSBackInfo.getPort().setPortKey("");  
						result = true;
					}
				}
			}			
		}
		else if(nic.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo){			
			// A standard backing exists when the host has a network with the same device name.
			String standardNetwork = ((VirtualEthernetCardNetworkBackingInfo)nic.getBacking()).getDeviceName();
			VMNetworkConfigInfo config = VMNetworkConfigInfoManager.findByDeviceName(standardNetwork, 
					currentNetworkInfoList);
			
			if(config != null){
				result = true;
			}			
		}
		else{ 
			log.debug("isNetworkExist: Unknown BackingInfo " + nic.getBacking().getClass().getName());
		}
		
		return result;
	}
	
	/**
	 * Returns the datastore's block size in MB, or 0 when the manager or datastore is missing or
	 * the query fails. A 0 result disables capacity rounding.
	 */
	private int getDataStoreBlockSizeMB(ManagedObjectReference hostMor, String dataStore) {
		int dataStoreBlockSize = 0;
		try{
			if(vmPropManager != null && (dataStore != null && !dataStore.isEmpty())) {
				Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
				if(vim25BrowseMgr != null){
					dataStoreBlockSize = vim25BrowseMgr.getDataStoreBSize(hostMor, dataStore);
				}
			}
		}
		catch(Exception e){
			log.debug("Failed to getDataStoreBSize. DataStore = " + dataStore + "\n" + e.getMessage());
		}

		return dataStoreBlockSize;
	}
	
	/**
	 * Replaces the contents with a copy of the given list. Null or empty input leaves it empty, so
	 * no Disk_Info is found and the source thin flag stays.
	 */
	public void setVMDiskInfoList(ArrayList<Disk_Info> vmDiskInfoList){
		if(this.vmDiskInfoList != null)
		{
			this.vmDiskInfoList.clear();			
		}
		else
		{
			this.vmDiskInfoList = new ArrayList<Disk_Info>();
		}

		if(vmDiskInfoList != null && !vmDiskInfoList.isEmpty())
		{
			this.vmDiskInfoList.addAll(vmDiskInfoList);
		}
	}
	
	/**
	 * Returns the first entry whose disk URL equals diskUrl exactly, case-sensitive, or null when
	 * none matches or the input is empty.
	 */
	private Disk_Info findDiskInfo(String diskUrl)
	{
		Disk_Info result = null;
		if( (vmDiskInfoList == null) || (diskUrl == null) || diskUrl.isEmpty())
		{
			return result;
		}
		
		for(int i = 0; i < vmDiskInfoList.size(); i++)
		{
			if(diskUrl.equals(vmDiskInfoList.get(i).getdiskURL())){
				result = vmDiskInfoList.get(i);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * The stored overrides are read by createVirtualMachineConfigSpecFromConfigInfo and by the
	 * storage policy calls in both spec builders, so this must be set before the restore route
	 * runs.
	 */
	public void setVMConfigInfo(VMConfigInfo vmConfigInfo)
	{
		this.createVMConfigInfo = vmConfigInfo;
	}
}
