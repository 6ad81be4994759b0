/*
 * Declares the contract for driving a VMware ESX host or vCenter. It covers creating, deleting and
 * reconfiguring VMs; snapshots and power state; moving vmx and NVRAM files; listing hosts,
 * datastores, networks, resource pools and storage policies; and logging events. Most calls name
 * their target by a server string plus a VM name, or by an ESXNode. A few take a UUID, a moref
 * string or an untyped Object reference instead. Every method except stopVMMonitorThread,
 * setVMCpuMemory and getServerName declares throws Exception, so callers must be ready for any
 * other call to fail. Two event queues declared on the interface are shared by every
 * implementation and caller in the JVM.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

import com.ca.arcflash.ha.vmwaremanager.AdrDisk_Info;
import com.ca.arcflash.ha.vmwaremanager.DatastoreConfig;
import com.ca.arcflash.ha.vmwaremanager.Disk_Info;
import com.ca.arcflash.ha.vmwaremanager.Disk_Sector_Info;
import com.ca.arcflash.ha.vmwaremanager.ESXDNSConfig;
import com.ca.arcflash.ha.vmwaremanager.ESXNode;
import com.ca.arcflash.ha.vmwaremanager.ESXNodeDetailInfo;
import com.ca.arcflash.ha.vmwaremanager.ExternalDiskStorageVendors;
import com.ca.arcflash.ha.vmwaremanager.Host_Info;
import com.ca.arcflash.ha.vmwaremanager.ResPool_Info;
import com.ca.arcflash.ha.vmwaremanager.StandardNetworkInfo;
import com.ca.arcflash.ha.vmwaremanager.VMConfigInfo;
import com.ca.arcflash.ha.vmwaremanager.VMInfoForSpecifyHypervisor;
import com.ca.arcflash.ha.vmwaremanager.VMMRHostFileSystemMountInfo;
import com.ca.arcflash.ha.vmwaremanager.VMNetworkConfigInfo;
import com.ca.arcflash.ha.vmwaremanager.VM_Info;
import com.ca.arcflash.ha.vmwaremanager.VMwareInfrastructureEntityInfo;
import com.ca.arcflash.ha.vmwaremanager.VMwareServerType;
import com.ca.arcflash.ha.vmwaremanager.VMwareStorage;
import com.ca.arcflash.ha.vmwaremanager.VirtualNetworkInfo;
import com.ca.arcflash.ha.vmwaremanager.pbm.VMStoragePolicySettings;
import com.ca.arcflash.ha.vmwaremanager.pbm.VMwareStoragePolicy;
import com.ca.arcflash.ha.vmwaremanager.powerState;
import com.ca.arcflash.ha.vmwaremanager.snaperrorInfo;
import com.ca.arcflash.ha.vmwaremanager.vDSPortGroupInfo;
import com.ca.arcflash.ha.vmwaremanager.vDSSwitchInfo;
import com.vmware.vim25.HostIpConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public interface CAVirtualInfrastructureManager {

    // queue for VM offline events
    public static BlockingQueue<String> pOffqueue = new LinkedBlockingQueue<String>();
            

    // queue for VM online events        
    public static BlockingQueue<String> pOnqueue = new LinkedBlockingQueue<String>();
    
	/**
     * Create a VM with given name
     * @param vmName
     * @param memoryMB
     * @param numCpus
     * @param guestOsId
     * @param fileOperationsVmDatastoreName
     * @param fileOperationsVmDirectoryName
     * @param targetEsx
     * @param resPoolName
     * @param disks
     * @param nics
     * @param version
     * @param keepVMPowerState
     * @return
     * @throws Exception
     */
	public CAVMDetails createVMwareVM (
			        final String vmName,
			        final long memoryMB,
			        final int numCpus,
			        final String guestOsId,
			        final String fileOperationsVmDatastoreName,
			        final String fileOperationsVmDirectoryName,
			        final String targetEsx,
			        final String resPoolName,
			        ArrayList<CAVirtualDisk> disks,
			        ArrayList<CAVirtualNICCard> nics,
			        String version,
			        Boolean keepVMPowerState
			) throws Exception;
    
	/**
	 * Reconfigure VM disks
	 * @param hostName
	 * @param vmName
	 * @param diskSpec
	 * @param vmdkDiskUrls
	 * @throws Exception
	 */
	public ArrayList<String> reconfigureVMDisks(String hostName, String vmName, String diskSpec, ArrayList<String> vmdkDiskUrls) throws Exception;
	
	/**
	 * Reconfigure VM Nics
	 * @param hostName
	 * @param vmName
	 * @param nicSpec
	 * @param vlanId
	 * @param adapter
	 * @throws Exception
	 */
	public String reconfigureVMNics(String hostName, String vmName, String nicSpec, String vlanId, String adapter) throws Exception;
	
	/**
	 * Create VM Snapshot
	 * @param vmName
	 * @param snapshotName
	 * @param snapshotDescription
	 * @return
	 */
    public String createSnapshot(String targetEsx, String vmName, String snapshotName, String snapshotDescription) throws Exception;

    /**
     * Unlike createSnapshot, which returns a String, this variant takes a quiesce flag and reports
     * its outcome as a snaperrorInfo object.
     */
    public snaperrorInfo createNativeSnapshot(String targetEsx, String vmName, String snapshotName, String snapshotDescription, boolean quiesce) throws Exception;

    /**
     * Extends createNativeSnapshot with a retry count and retry interval, flags for including
     * memory and for consolidating, and a free-form snapshotOptions string.
     */
    public snaperrorInfo createNativeSnapshotEx(String targetEsx, String vmName, String snapshotName, String snapshotDescription, boolean quiesce,
            int retryCount, int retryInterval, boolean includeMemory, boolean consolidate, String snapshotOptions) throws Exception;

    /**
	 * Revert to Snapshot
	 * @param vmName
	 * @param snapshotName
	 * @return
	 */
    public boolean revertToSnapshot(String targetEsx, String vmName, String snapshotName) throws Exception;
	
	/**
	 * Remove Snapshot
	 * @param vmName
	 * @param snapshotName
	 * @return
	 */
    public boolean removeSnapshot(String targetEsx, String vmName, String snapshotName) throws Exception;
    
    /**
     * Takes the same arguments as removeSnapshot, so callers can switch between the two without
     * changing how they identify the snapshot.
     */
    public boolean removeSnapshotAsync(String targetEsx, String vmName, String snapshotName) throws Exception;
    
    /**
     * Addresses the VM only by target server and name; no snapshot name is given.
     */
    public boolean removeAllSnapshots(String targetEsx, String vmName) throws Exception;
    
    /**
     * Revert to current snapshot of VM
     * @param vmName
     * @return
     */
    public boolean revertToCurrentSnapshot(String targetEsx, String vmName) throws Exception;
    
    /**
     * Returns the disk URLs as a list of strings, where revertToCurrentSnapshot returns only a
     * boolean.
     */
    public ArrayList<String> revertToCurSnapGetDiskUrls(String targetEsx, String vmName) throws Exception;
    
    /**
     * Gives the current disks as URL strings; getCurrentDiskInfo below takes the same arguments
     * and returns Disk_Info objects instead.
     */
    public ArrayList<String> getCurrentDiskUrls(String targetEsx, String vmName) throws Exception;
    
    public ArrayList<Disk_Info> getCurrentDiskInfo(String targetEsx, String vmName) throws Exception;
    
    /**
     * Returns the VM's managed object reference id as a String. addNicCard, addVirtualDisk,
     * attachVirtualDisk and removeAllVirtualNics each take a vmMor string alongside the VM name.
     */
    public String getVMMorefID(String targetESX, String vmName) throws Exception;
	/**
	 * Power Off VM
	 * @param targetEsx
	 * @param vmName
	 * @throws Exception
	 */
    public void powerOffVM(String targetEsx, String vmName) throws Exception;
    
    
    /**
     * Overload that adds the fromFRAgent flag; the two-argument form above carries no such flag.
     */
    public void powerOffVM(String targetEsx, String vmName, boolean fromFRAgent) throws Exception;
    
    /**
     * powerOffVM, rebootVM and shutdownVM return void and signal problems only through exceptions,
     * whereas powerOnVM also returns a boolean.
     */
    public boolean powerOnVM(String targetEsx, String vmName) throws Exception;

    public void rebootVM(String targetEsx, String vmName) throws Exception;

    public void shutdownVM(String targetEsx, String vmName) throws Exception;
    /*
     * Get the hardware version of VM
     */
    public String getVMVersion(String targetEsx, String vmName) throws Exception;
    
    /**
     * 
     * @param ipAddr
     * @param esxHost
     * @return
     * @throws Exception
     */
    public boolean getVMByIP(ArrayList<String> ipAddr, String esxHost, String vmName) throws Exception;
    /**
     * Takes the same inputs as getVMByIP but returns a VM_Info instead of a boolean.
     * getVMInfoByIP_Ex takes only the address list, with no host or VM name.
     */
    public VM_Info getVMInfoByIP(ArrayList<String> ipAddr, String esxHost, String vmName) throws Exception;
    public VM_Info getVMInfoByIP_Ex(ArrayList<String> ipAddresses) throws Exception;
    
    /**
     * Log User defined events
     * @param targetEsx
     * @param evenetDescritpion
     * @throws Exception
     */
    public void logUserEvent(String targetEsx, String evenetDescritpion, String evenetDescritpion2) throws Exception;
    /**
     * The four logVCM methods share one signature, a target server plus actualTargetUniqueID, and
     * differ only in the stage they name: started, failed, cancelled or completed.
     */
    public void logVCMStarted(String targetEsx, String actualTargetUniqueID) throws Exception;
    public void logVCMFailed(String targetEsx, String actualTargetUniqueID) throws Exception;
    public void logVCMCancelled(String targetEsx, String actualTargetUniqueID) throws Exception;
    public void logVCMCompleted(String targetEsx, String actualTargetUniqueID) throws Exception;

    /**
     * Get VMWare server type. i.e. esx/vc, ESXi
     * @return
     * @throws Exception
     */
    public VMwareServerType getVMwareServerType() throws Exception;
    
    /**
     * Looks the guest up by name. getVMPowerstateByMoref further down returns the same powerState
     * type from an Object reference instead.
     */
    public powerState getVMPowerstate(String esxName,String guestVMName) throws Exception;
    
    public List<String> getVMQueuedTasks(String targetEsx, String vmName) throws Exception;
    
    /**
     * Takes no host argument, unlike getESXHostVersion and getESXHostBuild, which take an ESXNode.
     */
    public String GetESXServerVersion() throws Exception;
    public String GetESXServerBuild() throws Exception;
    
    /**
     * addNicCard and removeNicCard identify the VM both by name and by vmMor. removeNicCard picks
     * the card by MAC address, while removeNicCardByNetworkName picks it by network name and also
     * takes an osVersion string.
     */
    public String addNicCard(String targetESX, String vmName, String vmMor,  CAVirtualNICCard nic) throws Exception;
    public String removeNicCard(String targetESX, String vmName, String vmMor, String macAddress) throws Exception;
    public String removeNicCardByNetworkName(String targetESX,String guestVMName, String osVersion, String nicName) throws Exception;
    
    /**
     * Returns a Disk_Info, while the other disk and CPU/memory reconfiguration calls that follow
     * return a String.
     */
    public Disk_Info addVirtualDisk(String targetEsx, String vmName, String vmMor,CAVirtualDisk disk) throws Exception;
    public String removeVirtualDisk(String targetEsx, String vmName, String disk) throws Exception;
    /**
     * Takes both a UNC path to the vmdk and a disk URL, whereas detachVirtualDisk and
     * detachVirtualDiskFromAppliance take only the disk URL.
     */
    public String attachVirtualDisk(String targetEsx, String vmName, String vmMor,String vmdkUNCPath, String diskUrl) throws Exception;
    public String detachVirtualDisk(String targetEsx, String vmName, String diskUrl) throws Exception;
    public String detachVirtualDiskFromAppliance(String targetEsx, String vmName, String diskUrl) throws Exception;
    /**
     * The CPU count is an int and the memory size a long. This signature does not state the unit
     * of size, unlike createVMwareVM, which names its argument memoryMB.
     */
    public String reconfigVMCPUCount(String targetESX, String vmName, int number) throws Exception;
    public String reconfigVMMemory(String targetESX, String vmName, long size) throws Exception;
    
    /**
     * Returns snapshots as a String-to-String map; listVMSnapShotswithGUID below has the same
     * signature and return type.
     */
    public Map<String, String >listVMSnapShots(String targetEsx, String vmName)throws Exception;
    
	@SuppressWarnings("finally")
	public Map<String,String> listVMSnapShotswithGUID(String targetEsx, String vmName) throws Exception;
	/**
	 * Takes a snapshot name and returns a String for its parent.
	 */
	public String getParentSnapshot(String targetESX, String vmName, String snapshotName ) throws Exception;
	
	public void mountVMwareToolsImage(String targetEsx, String vmName) throws Exception ;
    /**
     * Returns an int, while mountVMwareToolsImage above returns nothing.
     */
    public int checkVMToolsVersion(String targetEsx, String vmName)  throws Exception;
    
    /**
     * These four host network calls take an ESXNode and work with vim25 HostIpConfig, either as a
     * list or keyed by String in a map.
     */
    public  ArrayList<HostIpConfig> getHostAllNetworkDetails (ESXNode esxManager) throws Exception;
    public  Map<String, HostIpConfig> getHostAllKernelAdapters(ESXNode esxManager) throws Exception;
    public  Map<String, HostIpConfig> getHostKernelAdaptersEnabled(ESXNode esxManager) throws Exception;
    /**
     * Although it has no access modifier, this member is still public, as every interface method
     * is.
     */
    String ModifyHostKernelAdapterTag(ESXNode esxManager, String nicDeviceName, Boolean enable) throws Exception;
    /**
     * getVMNames and getVMNames_Ex have identical signatures, including the bIncludeHyperVServers
     * flag.
     */
    public ArrayList<VM_Info> getVMNames(ESXNode esxManager, boolean bIncludeHyperVServers) throws Exception;
    public ArrayList<VM_Info> getVMNames_Ex(ESXNode esxManager, boolean bIncludeHyperVServers) throws Exception;
    
 
    /**
     * The Edge, Windows and nonVCM listing variants take only the ESXNode and have no include
     * flag.
     */
    public ArrayList<VM_Info> getVMNamesforEdge(ESXNode esxManager) throws Exception;
    public ArrayList<VM_Info> getWindowsVMNames(ESXNode esxManager) throws Exception;
    public ArrayList<VM_Info> getnonVCMVMNames(ESXNode esxManager) throws Exception;
    public ArrayList<VirtualNetworkInfo> getVirtualNetworkList(ESXNode esxManager) throws Exception;
    public ArrayList<String> getAdapterList(ESXNode esxManager) throws Exception;
    /**
     * Returns an ArrayList<String>, not a map.
     */
    public ArrayList<String> getOsSupportedVirtualNetworkAdapterMap(final ESXNode esxManager)  throws Exception;
    public ArrayList<ESXNode> getESXNodeList() throws Exception;
    /**
     * Unlike getESXNodeList, which takes no arguments, this takes a cluster id and a time zone
     * string and returns ESXNodeDetailInfo rather than ESXNode.
     */
    public ArrayList<ESXNodeDetailInfo> getESXNodeListByClusterId(String clusterId, String timeZone) throws Exception;
    /**
     * Returns datastore names as strings; getESXHostDataStoreListWithDetail takes the same host
     * and returns ESXDatastore objects.
     */
    public ArrayList<String> getESXHostDataStoreList(ESXNode esxManager)  throws Exception;
    public ArrayList<ESXDatastore> getESXHostDataStoreListWithDetail(ESXNode esxManager)  throws Exception;
    public String getESXHostVersion(ESXNode esxManager)  throws Exception;
    public String getESXHostBuild(ESXNode esxManager)  throws Exception;    
    /**
     * Finds the VM by datastore and directory name, not by VM name.
     */
    public void delCTKFileForVM(ESXNode esxManager, String vmDatastore, String vmDirName) throws Exception ;
    
    /**
     * get BlockSize of Datastore
     * @param esxManager
     * @param dataStoreName
     * @return
     * @throws Exception
     */
    public int getDataStoreBlockSize(ESXNode esxManager, String dataStoreName) throws Exception; 
    /**
     * 
     * @param esxManager
     * @param dataStoreName
     * @return
     * @throws Exception
     */
    public int getDataStoreVMFSVersion(ESXNode esxManager, String dataStoreName) throws Exception; 
 
    /**
     * These three take a snapshot name as well as target and VM. They return Disk_Info,
     * AdrDisk_Info, and a single URL string, in that order.
     */
    public ArrayList<Disk_Info> getsnapDiskInfo(String targetEsx, String vmName, String snapshotName)throws Exception;
    
    public ArrayList<AdrDisk_Info> getADRDiskInfo(String targetEsx, String vmName, String snapshotName)throws Exception;

    public String getTargetSnapURL(String targetEsx, String vmName, String snapshotName)throws Exception;
    
    /**
     * The interface extends nothing, so it is not AutoCloseable, and a reference of this type
     * cannot be used in try-with-resources. close must be called explicitly.
     */
    public void close() throws Exception;
    
    /**
     * Get manifest.txt file from specified location
     * @return
     * @throws Exception
     */
    public boolean getVMManifestFile(String targetEsx, String vmName, String fileAccessHost, String destinationManifestFilePath) throws Exception;
    
    /**
     * Get NVRAM of VM from specified location
     * @return
     * @throws Exception
     */
    public String getVMNVRAMFile(String targetEsx, String vmName, String destinationFilePath) throws Exception;
    
    /**
     * Set NVRAM of VM from specified location
     * @return
     * @throws Exception
     */
    public boolean setVMNVRAMFile(String targetEsx, String vmName,String nvramFilePath) throws Exception;
    
    
    /**
     * Put vmx file to specified location
     * @return
     * @throws Exception
     */
    public boolean putVMConfig(String targetEsx, String vmName, String targetVMXFileFullPath, String sourceVMXFileFullPath) throws Exception;
    
    /**
     * Overload that receives the vmx content as an InputStream instead of a source file path.
     */
    public boolean putVMConfig(String targetEsx, String vmName, String targetVMXFileFullPath,  InputStream ins) throws Exception;
    
   
    /**
     * Get vmx file from specified location
     * @return
     * @throws Exception
     */
    public boolean getVMConfig(String targetEsx, String vmName, String destinationVMXFileFullPath, String sourceVMXFileFullPath) throws Exception;
    
    /**
     * Overload that hands the vmx content back as an InputStream instead of writing it to a
     * destination path and returning a boolean.
     */
    public InputStream getVMConfig(String targetEsx, String vmName, String sourceVMXFileFullPath) throws Exception;
    
    /**
     * Delete vmx file from specified location
     * @return
     * @throws Exception
     */
    public boolean deleteVMConfig(String targetEsx, String vmName, String targetVMXFileFullPath) throws Exception;
    
    /**
     * Gets Snapshot description
     * @param targetEsx
     * @param vmName
     * @param snapshotName
     * @return
     * @throws Exception
     */
    public String getSnpashotDescription(String targetEsx, String vmName, String snapshotName) throws Exception;
    
    /**
     * Returns true if VM with the specified uuid was found on the VC/ESX
     * @param targetEsx
     * @param vmUUID
     * @return
     * @throws Exception
     */
    public boolean isVMExistWithUuid(String targetEsx, String vmUUID) throws Exception;
    /**
     * Takes no server or VM argument, so nothing in its signature limits it to one target.
     */
    public void monitorVMHealth() throws Exception;
    
    /**
     * Returns 0 if the ES has license to perform VCM operations 
     * @param node
     * @return
     * @throws Exception
     */
    public int CheckESXLicense(ESXNode node) throws Exception;
    /**
     * Returns an int code like CheckESXLicense but takes no ESXNode.
     */
    public int CheckESXLicenseforESX() throws Exception;
    
    /**
     * Identifies the VM by UUID and directory, not by name. It takes a sector range, a block size
     * and previouschangeId. The boxed Integer arguments can be null at the call site.
     */
    public Disk_Sector_Info getUsedDiskBlocks(String targetEsx, String vmUUID,String vmDirectory, String diskname,
            Integer startSector, String previouschangeId,Integer onCount, Integer blocksize) throws Exception;
    
    /**
     * Takes the same range arguments as getUsedDiskBlocks but no change id, and returns a single
     * long instead of Disk_Sector_Info.
     */
    public long getUsedBlocksForDiskL(String targetEsx, String vmUUID,String vmDirectory, String diskname,
            Integer startSector,Integer onCount, Integer blocksize)throws Exception;
    
    /**
     * Addresses the VM by UUID and returns an int code, while disableChangeTracking below returns
     * a boolean.
     */
    public int enableChangeTracking(String targetEsx, String vmUUID) throws Exception;
    
    public boolean disableChangeTracking(String targetEsx, String vmUUID) throws Exception;
    
    /**
     * Takes the full path of a snapshot configuration XML file and returns a boolean.
     */
    public boolean getSnapshotConfigInfo(String targetEsx, String vmName, String snapshotName, String snapshotConfigXMLFullPath) throws Exception;

    
    public Host_Info getHostInfo(ESXNode esxManager)  throws Exception;
    
    
    /**
     * Second createVMwareVM overload. Memory and CPU count are passed as strings and disks and
     * NICs as String arrays, and it returns VM_Info rather than CAVMDetails. Its Boolean flags are
     * boxed, so null is a legal argument.
     */
    public VM_Info createVMwareVM (
	        final String vmName,
	        final String memoryMB,
	        final String numCpus,
	        final String guestOsId,
	        final String dataStoreName,
	        final String resPoolName,
	        String[] disks,
	        String[] nics,
	        Boolean vmPowerState,
	        String hardwareversion,
	        Boolean bCBT,
            Boolean bEnableDiskUUID, 
            Boolean bAddToInventory) throws Exception;
    
    /**
     * deleteVM and renameVM both report their outcome as a boolean.
     */
    public boolean deleteVM(String targetEsx, String vmName) throws Exception;
    
    /*
     * Rename VM
     */
    public boolean renameVM(String targetEsx, String vmName, String newVMName)  throws Exception;
    
   
    
   
    /**
     * CheckAndEnableCBT and checkForHWSnaphostSupport return int codes rather than booleans.
     */
    public int CheckAndEnableCBT(String targetEsx, String vmName)  throws Exception;
    
    
    public int checkForHWSnaphostSupport(String targetEsx, String vmName)  throws Exception;
    
  
    /**
     * Takes vmMor alongside the VM name, as addNicCard does, and returns a List<String>.
     */
    public List<String> removeAllVirtualNics(String targetEsx, String vmName, String vmMor)  throws Exception;
    
    /**
     * getVMwareStorages and getVMwareEsxStorages share one signature, including a String array
     * filter named for comma-separated datastores. getVMwareStoragesPerVM takes a VM name and uuid
     * instead.
     */
    public VMwareStorage[] getVMwareStorages(ESXNode esxManager, String[] commaSeparatedDatastoresFilter) throws Exception;
    public VMwareStorage[] getVMwareEsxStorages(ESXNode esxManager, String[] commaSeparatedDatastoresFilter) throws Exception;
    public VMwareStorage[] getVMwareStoragesPerVM(ESXNode esxManager, String vmName, String uuid) throws Exception;

    /*
     * Get the current snapshot 
     */
    public String getCurrentSnapshot(String targetEsx, String vmName) throws Exception ;
    /**
     * Same arguments and return type as getCurrentSnapshot.
     */
    public String getCurrentSnapshotforVCM(String targetEsx, String vmName) throws Exception ;
    
    /*
     * Checks if the guest is VCM
    */
    public boolean isvmVCM(String esx, String Guestname)  throws Exception;
    
    /*
     * Checks if the guest is IVM
    */
   public boolean isvmIVM(String esx, String Guestname) throws Exception;
    
   /**
    * Returns a boolean for one VM on the named server.
    */
   public boolean enableDiskUUIDForVM(String eszName, String vmName) throws Exception;
   
   /**
    * Because the argument is typed Object, any value compiles; a mismatched type can only be
    * detected at run time.
    */
   public VM_Info getVMInfo(Object vmResponseObj) throws Exception;
   
   public VM_Info getVMInfo(String targetEsx,String guestVMName) throws Exception;
   /**
    * Same arguments as getVMInfo(String, String), with the same return type.
    */
   public VM_Info getVMInfoWithOriginal(String targetEsx,String guestVMName) throws Exception;
   
    /**
     * Takes only a VM name, with no target server, and returns an int rather than a boolean.
     */
    public int isVMnameUsed(String vmName) throws Exception;
    
    /**
     * getresPool lists resource pools on one host, and checkResPool tests a single pool name
     * there.
     */
    public ArrayList<ResPool_Info> getresPool(ESXNode esxManager)  throws Exception;
    
    public boolean checkResPool(ESXNode esxManager, String resPoolName) throws Exception;
   
    /**
     * Declares no checked exception, unlike most members here.
     */
    public void stopVMMonitorThread();
    
    /**
     * getVMNameFromInstUUID maps an instance UUID to a name, and setInstanceUUID assigns a new one
     * to a named VM.
     */
    public String getVMNameFromInstUUID(String instanceUuid) throws Exception;
    
    public boolean setInstanceUUID(String eszName, String vmName, String newUUID) throws Exception;
    
    /**
     * Reads from a serialized file path with no server argument;
     * getGuestOSIsUefiFromSerializedFile takes the same kind of path.
     */
    public String getGuestOSIdFromSerializedFile(String filePat) throws Exception;
    
    public boolean VMHasSnapshot(String targetEsx, String vmName) throws Exception;
    
    /**
     * The enumerate and getVMNetworkConfigInfo methods each return an int and take a
     * caller-supplied ArrayList of the matching info type.
     */
    public int enumeratevDSSwitchInfo(String targetEsx,ArrayList<vDSSwitchInfo> vDSSwitches)  throws Exception;
    
    public int enumeratevDSPortGroupInfo(String targetEsx,ArrayList<vDSPortGroupInfo> vDSPortGroups)  throws Exception;
    
    public int enumerateStandardNetworkInfo(String targetEsx,ArrayList<StandardNetworkInfo> stdNtwrkInfList) throws Exception;
    
    public int getVMNetworkConfigInfo(String targetEsx, ArrayList<VMNetworkConfigInfo> vmNtwrkConfigInf)  throws Exception;
    
    /**
     * Takes the list as its only argument, with no target server.
     */
    public int setVMNetworkConfigInfo( ArrayList<VMNetworkConfigInfo> vmNtwrkConfigInf)  throws Exception;
    
    /**
     * getDiskInfoForEdge and getDiskInfoForEdge_Ex share one signature.
     */
    public ArrayList<Disk_Info> getDiskInfoForEdge(String esxName,String vmName) throws Exception;
    public ArrayList<Disk_Info> getDiskInfoForEdge_Ex(String esxName,String vmName) throws Exception;
    
    /**
     * The four CheckifVMHas methods each answer one boolean question about a VM's disk
     * controllers.
     */
    public boolean CheckifVMHasSharedSCSI(String esxName,String vmName) throws Exception;
   
    public boolean CheckifVMHasIDEDisks(String esxName,String vmName) throws Exception;
    
    public boolean CheckifVMHasSATADisks(String esxName,String vmName) throws Exception;
    
    public boolean CheckifVMHasSCSISlots(String esxName,String vmName) throws Exception;
    
    /**
     * Takes an ESXNode, while the SATA and NVME checks below take a host string plus a moRef.
     */
    public boolean isESXHostSupportUEFI(ESXNode esxManager) throws Exception;
    
    public boolean isESXHostSupportSATA(String esxHost,String moRef) throws Exception; 
    
    public boolean isESXHostSupportNVME(String esxHost,String moRef) throws Exception; 
    
    public boolean isESXinMaintainenceMode(ESXNode esxManager) throws Exception;
    
    public ESXDNSConfig getESXDNSConfig(ESXNode esxManager) throws Exception;
    
    public boolean getGuestOSIsUefiFromSerializedFile(String filePat) throws Exception;
    
     /**
      * Same signature as removeSnapshot.
      */
     public boolean removeSnapshotByName(String targetEsx, String vmName, String snapshotName) throws Exception;
    
     public boolean updateResourcePool(String eszName, String oldResPoolName,  String clusterName, String newResPoolName) throws Exception;
    
     /**
      * Three tree-browsing variants each take and return a VMwareInfrastructureEntityInfo root.
      * The second adds timeoutSeconds, and the third, WithStatus, adds timeoutInSeconds.
      */
     public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers) throws Exception;
     
     public VMwareInfrastructureEntityInfo getVmwareTreeRootEntity(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers, long timeoutSeconds) throws Exception;
     
     public  VMwareInfrastructureEntityInfo getVmwareTreeRootEntityWithStatus(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers, long timeoutInSeconds) throws Exception;
 
     public boolean hasSufficientPermission() throws Exception;
     
     /*
      *@param - List<String> privileges -> privileges list to be validated
      */ 
     public boolean hasSufficientPermissionEx(List<String> privileges) throws Exception;
     
     /**
      * Takes a plain host name string rather than an ESXNode.
      */
     public int getESXCPUSockets(String hostName) throws Exception;
     
     public boolean moveVMIntoResourcePool(String esxHost, String resourcePoolName, String vmName, String hardwareVersion) throws Exception;
    
     /**
      * Returns license types as a String array; the two VFlash calls below return long values.
      */
     public String[] getESXLicenseType(String targetESX) throws Exception;
     public long getVMVFlashReadCache(String vmName) throws Exception;
     public long getESXVFlashResource(String targetESX, String storageName) throws Exception;
   
     public VM_Info getVMInfoByMoId(String vmLocalUUID) throws Exception;
   
     /**
      * Takes separate lists of vmdk URLs and disk label names plus a snapshot name, and returns a
      * boolean.
      */
     public boolean cleanupHotAddedDisksAndConsolidateSnapshot(String targetESX, List<String> vmdkUrls, List<String> disksLabelName,String snapshotName) throws Exception;
    
     /**
      * Third createVMwareVM overload. It adds a directory, a host name, a BootDevice, a
      * CAVirtualCDRom and an int bootDelay, and powerOnAfterCreation takes the place of
      * keepVMPowerState.
      */
     public CAVMDetails createVMwareVM (
             final String vmName,
             final long memoryMB,
             final int numCpus,
             final String guestOsId,
             final String dataStoreName,
             final String directoryName,
             final String resPoolName,
             final String hostName,
             ArrayList<CAVirtualDisk> disks,
             ArrayList<CAVirtualNICCard> nics,
             String version,
             Boolean powerOnAfterCreation,
             BootDevice bootDevice,
             final CAVirtualCDRom cdrom,
             int bootDelay) throws Exception;
     
     /**
      * Returns a CAVirtualMachineDefaultSetting for one guest OS id on the given host.
      */
     public CAVirtualMachineDefaultSetting getVMDefaultSetting(ESXNode esxNode, String guestOSId) throws Exception;
    
     /**
      * reconfigVMCDRom and reconfigBootOrder take the same CAVirtualCDRom and BootDevice types
      * that the third createVMwareVM overload accepts.
      */
     public String reconfigVMCDRom(String hostName, String vmName, CAVirtualCDRom cdrom) throws Exception; 
     
     public boolean reconfigBootOrder(String hostName, String vmName, BootDevice bootDevice) throws Exception;
    
     /**
      * Creating a host network returns a VMNetworkConfigInfo, while removing one returns only a
      * boolean.
      */
     public VMNetworkConfigInfo createHostNetwork(String hostName,String networkName) throws Exception;
     
     public boolean removeHostNetwork(String hostName,String networkName) throws Exception;
     
     /**
      * Neither the getter nor the setter takes a server argument, and setVMDiskInfo takes no VM
      * name, so the list is its whole input.
      */
     public List<Disk_Info> getVMDiskInfo(String vmName) throws Exception;
     
     public void setVMDiskInfo(List<Disk_Info> diskInfo) throws Exception;
     
     public List<String> getESXHostsByDatastoreMoRef(String datastoreMoRef) throws Exception;
     
     public ESXNode getESXNodeByName(String name) throws Exception;
     
     public VMConfigInfo getVMConfigInfoFromSession(String guestVMName) throws Exception;
     
     public String getSourceVMVersionFromSession(String guestVMName) throws Exception;
     
     /**
      * Declares no checked exception. It takes hot-added memory as an int and total memory as a
      * long, both in MB.
      */
     public void setVMCpuMemory(int vmCpu, int vmMvmHotAddedMemoryInMB, long vmTotalMemoryInMB);
     
     public ArrayList<VMMRHostFileSystemMountInfo> getHostFileSystemMountInfo(ESXNode hostName, String guestVMName) throws Exception;
     
     public DatastoreConfig getDataStoreDetails(ESXNode esxNode, String filePath) throws Exception;
   
     /**
      * forceScanAllDisks is a boxed Boolean, so null can be passed.
      */
     public void rescanAllHBA(ESXNode hostName, Boolean forceScanAllDisks) throws Exception;
   
     /**
      * Returns a String for the added clone datastore, built from the given prefix.
      */
     public String addCloneDatastore(ESXNode esxNode, String prefix) throws Exception;
   
     
     public boolean UnmountDatastore(ESXNode esxNode, String vmFileName) throws Exception;   
     
     
     /**
      * createApplianceVM takes a guest version, while createApplianceStandAloneVM takes only the
      * ESXNode; both return a String.
      */
     public String createApplianceVM(ESXNode esxNode, String guestVersion) throws Exception;
      
     
     public  boolean deleteApplianceVM(ESXNode esxNode, String vmName) throws Exception;
    
 	
 	public String createApplianceStandAloneVM(ESXNode esxNode) throws Exception;
 	
 	public String getESXMaxFreeDataStore(ESXNode esxNode) throws Exception;
 	
 	/**
 	 * Takes the same five parameters as attachVirtualDisk.
 	 */
 	public String attachVirtualDiskToAppliance(String targetEsx, String vmName,
			 String vmMor, String vmdkUNCPath, String diskUrl) throws Exception;
 	
 	/**
 	 * Declares no checked exception, so callers need no handler.
 	 */
 	public String getServerName();
 	
 	public boolean addSerialPort(String esxHost, String vmName, String porturi, String pipeName, String mode) throws Exception;
 	
 	/**
 	 * Takes a key together with a map of configuration values for one VM.
 	 */
 	public boolean addConfigurationParameter(String esxHost, String vmName, String key, Map <String,String> configMap) throws Exception;
	 	
 	/**
 	 * Both checks take an ESXNode and return a boolean: one for cluster membership, one for
 	 * presence in a vCenter.
 	 */
 	public boolean checkIfESXHostIsinCluster(ESXNode esxManager) throws Exception;
 	
 	public boolean checkIfESXHostinVC(ESXNode esxManager) throws Exception;

	/**
	 * createNasDatastore returns a String, and removeDatastore a boolean, each for one host.
	 */
	public String createNasDatastore(final ESXNode esxManager, final NasDatastore nasDatastore) throws Exception;
	
	public boolean removeDatastore(final ESXNode esxManager, final String datastoreName) throws Exception;
	
	public void refreshDatastore(ESXNode esxManager, String datastorename) throws Exception;
	
	 /*
     * Get the ThumbPrint 
     */
    public String getThumbprint() throws Exception;
    
    public VM_Info getVMInfoUnderDataCenter(String esxName,String guestVMName) throws Exception;
    
    /**
     * The ByMoref methods take the VM reference as an untyped Object, so a wrong object compiles.
     * findVMInstObjectByUuidAndvmname returns Object, the same static type they accept.
     */
    public Map<String,String> listVMSnapShotsByMoref(String esxName,Object vmMor)throws Exception;
    
    public powerState getVMPowerstateByMoref(String esxName,Object vmMor) throws Exception;
    
    public String getCurrentSnapshotByMoref(String esxName,Object vmMor) throws Exception;
        
    public Object findVMInstObjectByUuidAndvmname(String uuid,String vmname) throws Exception;
       
    public InputStream getVMConfigByMoref(String esxName,Object vmMor,String sourceVMXFileFullPath)throws Exception;
    
 	/**
 	 * Takes the moref as a String, unlike the ByMoref methods above, which take Object.
 	 */
 	public boolean consolidateVMDisks(String vmmor) throws Exception;
 	/**
 	 * Returns an int. createDirectoryInGuest and deleteDirectoryInGuest take the same user name
 	 * and password pair.
 	 */
 	public int validateVMCredential(String esxName, String vmName, String userName, String password) throws Exception;
    
    public void updateESXHostName(ESXNode esxManager) throws Exception;
    
    public String getManagementServerIp(String esxName) throws Exception;
   
    public int createDirectoryInGuest(String esxName, String vmName, String userName, String password, String filePath) throws Exception;
    
    public int deleteDirectoryInGuest(String esxName, String vmName, String userName, String password, String filePath) throws Exception;
    
    public String getDcPath(ESXNode esxManager)throws Exception;
  
    /**
     * markAsTemplate takes only a VM name, while markAsVirtualMachine also needs server, resource
     * pool and datacenter path.
     */
    public boolean markAsTemplate(String vmName)throws Exception;
    
    public boolean markAsVirtualMachine(String vmName,String esxName,String resourcePoolName, String datacenterPath) throws Exception;
    
    /**
     * The browse methods take and return a VMwareInfrastructureEntityInfo root, as the tree
     * methods do.
     */
    public VMwareInfrastructureEntityInfo browseVMsAndTemplates(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeHyperVServers) throws Exception;
    public VMwareInfrastructureEntityInfo browseDatastores(VMwareInfrastructureEntityInfo rootEntity, boolean bIncludeChildren,boolean isTemplate) throws Exception;
    public  List<ExternalDiskStorageVendors> GetExternalDiskDriveVendors(ArrayList<ESXNode> esxNodeList) throws Exception; 
    public VMwareInfrastructureEntityInfo browseVMsAndTags(VMwareInfrastructureEntityInfo rootEntity,boolean bIncludeHyperVServers)throws Exception;
    
    // changes the update mode of a virtual disk
    public boolean changeVirtualDiskMode(String esxHost,String vm_name,String disk_name,String diskmode) throws Exception;

    /**
     * Lists storage policies for one host. The settings getter takes a moref string, and the
     * setter returns an int.
     */
    public List<VMwareStoragePolicy> getVMwareStoragePolicies(ESXNode esxNode) throws Exception;

    public VMStoragePolicySettings getVMStoragePolicySettings(String vmMoref) throws Exception;

    public int setVMStoragePolicySettings(VMwareStoragePolicy vmSp, ArrayList<VMwareStoragePolicy> vmSpList) throws Exception;

    //vmware apis for licensing
    public void getVMInfoForSpecifyLicense(List<VMInfoForSpecifyHypervisor> listOfVmInfo) throws Exception;

    /**
     * Takes no arguments and returns storage lists keyed by String.
     */
    public Map<String, List<VMwareStorage>> getHostStorageMap() throws Exception;

    /**
     * Takes a single string argument and returns a String.
     */
    public String getVmwareGenericServiceTicket(String shell) throws Exception;
}
