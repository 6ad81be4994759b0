/*
 * Drives snapshot work on a vSphere virtual machine through a shared VMwarePropertyManager:
 * taking, reverting and removing snapshots, and reading the snapshot tree and the disk layout
 * stored in a snapshot's configuration. Most public methods first turn a VM name plus optional
 * instance UUID into a managed object reference. They then either start a vSphere task and read
 * its outcome through the property manager, or fetch the VM's "snapshot" property and walk the
 * VirtualMachineSnapshotTree recursively. A snapshotManagerInit overload has to run before
 * anything else, because every call goes through vmPropManager, and snapshotManagerEnd disconnects
 * it. Two fields carry state between calls: moref, written after a revert-and-list, and
 * parentSnapshot, which the parent-search recursion uses as its result slot.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.VirtualMachineWindowsQuiesceSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class SnapshotManager {
	
	/**
	 * Holds "moref=" followed by the VM's managed object id once revertToCurSnapGetDiskUrls has
	 * run; it stays null until then, and no other method clears it.
	 */
	private String moref = null;
	/**
	 * Every operation goes through this manager, so it must be set by snapshotManagerInit first;
	 * until then any other public call fails with a NullPointerException.
	 */
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(SnapshotManager.class);

	/**
	 * Result slot for the parent lookup. The recursive helpers store the first ancestor id they
	 * find here and treat a non-null value as "already found", so it must be null when a search
	 * starts; getParentSnapshot and the injecting init both reset it.
	 */
	private String parentSnapshot = null;

	public String getMoref(){
		return moref;
	}
	/**
	 * Takes a snapshot with memory off and quiescing on, then reads the task outcome string. On
	 * success it returns the new snapshot's managed object id. On a non-success outcome it logs
	 * and returns null instead of throwing. A missing VM, or a successful task without
	 * info.result, throws through CustomException.
	 */
	public String createSnapshot(String vmname, String optVmUUID, String snapshotName, String description) throws Exception{
		String snapShotUrl = null;
		ManagedObjectReference  vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null){
			log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}
		log.info("Try to create snapshot for " + vmname);
		// The two booleans are the vSphere memory and quiesce flags, in that order, so no memory
		// state is saved and the guest is asked to quiesce.
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().createSnapshotTask(vmMor, snapshotName, description,false,true);
		String result = vmPropManager.getTaskError(taskMor, false, "");
		// Success is decided by a substring test, so any outcome text that contains "Success"
		// counts.
		if(result.contains("Success")){
			// On a finished CreateSnapshot task, info.result holds the reference of the new
			// snapshot, and its value is the id that later calls such as removeSnapshot and
			// getSnapshotDisks look up.
			ManagedObjectReference vmSnapMoref = vmPropManager.getMoRefProp(taskMor, "info.result");
			if(vmSnapMoref == null){
				CustomException.throwCantFindSnapshot();
			}	
			snapShotUrl = vmSnapMoref.getValue();
		}else{
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
			log.error(result);
		}
		
		return snapShotUrl;
	}

	//error code for snap quiesce
	//0: success
	//1: general error
	//2: snap timeout error
	//3: quiesce error
	public snaperrorInfo createNativeSnapshotEx(String vmname, String optVmUUID, String snapshotName, String description, boolean quiesce, int timeout, int vssBackupType, boolean vssBootableSystemState, boolean vssPartialFileSupport, String vssBackupContext) throws Exception{
		ManagedObjectReference  vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
    	snaperrorInfo errorInfo = new snaperrorInfo();
		if(vmMor == null){
			log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}
		
		int vmToolsVersion = vmPropManager.getVMToolsVersion(vmMor);
		log.debug(String.format("quiesce = %b, vmToolsVersion = %d", quiesce, vmToolsVersion));
		// Example: quiesce=true with tools version 10099 takes the plain path. The same request
		// with version 10100 builds the spec below. quiesce=false always takes the plain path,
		// whatever the version.
		if(!quiesce || vmToolsVersion < 10100)
		{
			return createNativeSnapshot(vmname, optVmUUID, snapshotName, description, quiesce);
		}
		
		VirtualMachineWindowsQuiesceSpec quiesceSpec = new VirtualMachineWindowsQuiesceSpec();
		quiesceSpec.setTimeout(timeout);
		quiesceSpec.setVssBackupType(vssBackupType);
		quiesceSpec.setVssBootableSystemState(vssBootableSystemState);
		quiesceSpec.setVssPartialFileSupport(vssPartialFileSupport);
		quiesceSpec.setVssBackupContext(vssBackupContext);
		// Memory is off here too; the quiesce spec takes the place of the plain quiesce boolean
		// that createSnapshotTask uses.
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().createSnapshotExTask(vmMor, snapshotName, description, false, quiesceSpec);
		String result = vmPropManager.getTaskError(taskMor, false, "");
		if(result.contains("Success")){
			log.debug("SnapShot for " + vmname + " created successfully");
			ManagedObjectReference vmSnapMoref = vmPropManager.getMoRefProp(taskMor, "info.result");
			if(vmSnapMoref == null){
				CustomException.throwCantFindSnapshot();
			}
			String snapShotUrl = vmSnapMoref.getValue();
			errorInfo.setErrorCode(0);
			errorInfo.setErrorString(result);
			errorInfo.setSnapURL(snapShotUrl);
		}else{
			// The timeout test runs before the corruption test, so an outcome text that mentions
			// both is reported as a timeout.
			if (result.contains("timed out") || result.contains("Operation timed out")) {
				errorInfo.setErrorCode(2);
				errorInfo.setErrorString(result);
				errorInfo.setSnapURL("");
			} else if (result.contains("corrupted") || result
					.contains("not a supported format")) {
				errorInfo.setErrorCode(3);
				errorInfo.setErrorString(result);
				errorInfo.setSnapURL("");
			} else {
				// Only the general-error branch logs; the timeout and quiesce cases return
				// quietly, with the raw outcome text as the error string.
				log.error("Error: SnapShot failed for Virtual Machine " + vmname);
				errorInfo.setErrorCode(1);
				errorInfo.setErrorString(result);
				errorInfo.setSnapURL("");
			}
			
		}
		return errorInfo;
	}
        /**
         * Same outcome mapping as createNativeSnapshotEx, but through createSnapshotTask with
         * memory off and the caller's quiesce flag passed straight through. It also serves as the
         * fallback when the VSS spec cannot be used.
         */
        public snaperrorInfo createNativeSnapshot(String vmname, String optVmUUID, String snapshotName, String description, boolean quiesce) throws Exception{
            ManagedObjectReference  vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
            snaperrorInfo errorInfo = new snaperrorInfo();
            if(vmMor == null){
                log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
                CustomException.throwCantFindVm();
            }
            log.debug("Taking snapshot for Virtual Machine: " + vmname + ", quiesce: " + (quiesce ? 1 : 0));
            ManagedObjectReference taskMor = vmPropManager.getServiceInstance().createSnapshotTask(vmMor, snapshotName, description, false, quiesce);
            String result = vmPropManager.getTaskError(taskMor, false, "");
            if(result.contains("Success")){
                log.debug("SnapShot for " + vmname + " created successfully");
                ManagedObjectReference vmSnapMoref = vmPropManager.getMoRefProp(taskMor, "info.result");
                if(vmSnapMoref == null){
                        CustomException.throwCantFindSnapshot();
                }
                String snapShotUrl = vmSnapMoref.getValue();
                errorInfo.setErrorCode(0);
                errorInfo.setErrorString(result);
                errorInfo.setSnapURL(snapShotUrl);
            } else{
			if (result.contains("timed out") || result.contains("Operation timed out")) {
				errorInfo.setErrorCode(2);
				errorInfo.setErrorString(result);
				errorInfo.setSnapURL("");
			} else if (result.contains("corrupted") || result
					.contains("not a supported format")) {
				errorInfo.setErrorCode(3);
				errorInfo.setErrorString(result);
				errorInfo.setSnapURL("");
			} else {
				log.error("Error: SnapShot failed for Virtual Machine " + vmname);
				errorInfo.setErrorCode(1);
				errorInfo.setErrorString(result);
				errorInfo.setSnapURL("");
			}
			
            }
            return errorInfo;
            }
	
	/**
	 * Reverts to the current snapshot and then returns the VM's disk file URLs as reported by the
	 * property manager. As a side effect it sets the moref field. If the revert reports failure,
	 * it throws before any disk lookup.
	 */
	public ArrayList<String> revertToCurSnapGetDiskUrls(String vmname, String optVmUUID) throws Exception{
		ArrayList<String> VMDiskURL = null;
		boolean result = revertToCurrentSnapshot(vmname, optVmUUID);
		if(result == false){
			log.error("Error: Failed to Revert to the snapshotMor for VM" + vmname);
			CustomException.throwFailedToRevertSnapshot();
		}
		// The VM is looked up again because revertToCurrentSnapshot returns only a boolean, not
		// the reference it found.
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null){
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}
		VMDiskURL = vmPropManager.getVMDiskUrls(vmMor);
		// Example: for a VM whose managed object id is "vm-7", moref ends up as "moref=vm-7".
		moref = "moref=";
		moref = moref+vmMor.getValue();
		return VMDiskURL;
	}
	
	/**
	 * Starts a revert to the VM's current snapshot and returns getTaskInfo's boolean. A false
	 * result is only logged, so each caller decides whether failure is fatal;
	 * revertToCurSnapGetDiskUrls throws on it.
	 */
	public boolean revertToCurrentSnapshot(String vmname, String optVmUUID) throws Exception{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null){
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}
		// null means no target host is given, and true suppresses powering the VM on after the
		// revert.
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().revertToCurrentSnapshotTask(vmMor, null, true);
		boolean result = vmPropManager.getTaskInfo(taskMor);
		if(result == false){
			log.error("Error: Revert to latest snapshot failed for Virtual Machine " + vmname);
		}
		return result;
	}
	
	/**
	 * Returns the VM's VirtualMachineSnapshotInfo, or null when the retrieval yields no object or
	 * the object has no property set. This null is how the tree walkers below see a VM with no
	 * snapshots.
	 */
	private VirtualMachineSnapshotInfo getSnapshotInfo(ManagedObjectReference vmmor) throws Exception {
		List<ObjectContent> snaps = vmPropManager.getObjectProperties(null, vmmor, new String[] {"snapshot"});
		VirtualMachineSnapshotInfo snapInfo  = null;
		if( snaps != null && snaps.size() >0) {
			ObjectContent snapobj = snaps.get(0);
			List<DynamicProperty> snapary = snapobj.getPropSet();
			if( snapary != null && snapary.size() > 0){
				snapInfo = (VirtualMachineSnapshotInfo) snapary.get(0).getVal();
			}
		}else{
			log.error("No Snapshots found for VirtualMachine : ");
		}
		return snapInfo;
	}
	/**
	 * Depth-first, pre-order search by display name that returns the first matching node's
	 * reference. The loop stops as soon as snapmor is non-null, whether it was set at this level
	 * or came back from a child subtree. vSphere allows duplicate names, so the first in pre-order
	 * wins. A null findName matches nothing, so the whole tree is visited and null is returned.
	 */
	private ManagedObjectReference traverseSnapshotInTree(VirtualMachineSnapshotTree[] snapshotTree, String findName) { 
		ManagedObjectReference snapmor = null;
		if(snapshotTree == null) { return snapmor;}
		for (int i = 0; i < snapshotTree.length && snapmor == null; i++) { 
			VirtualMachineSnapshotTree node = snapshotTree[i];
			log.debug("Snapshot Name is : " + node.getName());
			// findName is tested first, so a null search key never reaches equals.
			if((findName != null) && (node.getName().equals(findName))){
				snapmor = node.getSnapshot();
			}else{
				List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
				// Leaf nodes give an empty child list, so the recursion bottoms out on an empty
				// array rather than on null.
				VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
				snapmor = traverseSnapshotInTree(childTree1, findName);
			}
		} 
		return snapmor; 
	}
	
	/**
	 * Name-based lookup that removeSnapshotByName relies on. It returns null when the VM has no
	 * snapshots or no node carries that name.
	 */
	private ManagedObjectReference getSnapshotReference(ManagedObjectReference vmmor, String snapName) throws Exception{
		VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmmor);
		ManagedObjectReference snapmor = null;
		if(snapInfo != null){
			List<VirtualMachineSnapshotTree> snapTree = snapInfo.getRootSnapshotList();
			VirtualMachineSnapshotTree[] snapTree1 = snapTree.toArray(new VirtualMachineSnapshotTree[snapTree.size()]);
			snapmor = traverseSnapshotInTree(snapTree1, snapName);
		}else{
			log.error("No Snapshot named : " + snapName + " found: ");
		}
		return snapmor;
	}
	
	/**
	 * Same walk as the name search, but it compares each node's snapshot managed object id with
	 * findName. Ids are unique within a VM, so at most one node can match.
	 */
	private ManagedObjectReference traverseSnapshotIDInTree(VirtualMachineSnapshotTree[] snapshotTree, String findName) { 
		ManagedObjectReference snapmor = null;
		if(snapshotTree == null) { return snapmor;}
		for (int i = 0; i < snapshotTree.length && snapmor == null; i++) {
			VirtualMachineSnapshotTree node = snapshotTree[i];
			log.debug("Snapshot Name is : " + node.getName());
			if((findName != null) && (node.getSnapshot().getValue().equals(findName))){
				snapmor = node.getSnapshot();
			}else{
				List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
				VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
				snapmor = traverseSnapshotIDInTree(childTree1, findName);
			}
		}
		return snapmor; 
	}
	
	/**
	 * Looks for the id in the given subtree and returns the matching reference. On the way back
	 * up, the first level that sees a match below it records its own node as parentSnapshot, so
	 * the field ends up holding the nearest ancestor. Trace for A→B→C searching C from A's
	 * children [B]: level [C] matches and returns C, then level [B] finds the field null and sets
	 * it to B. A match in the array passed in records no parent; traverseSnapshotForParent covers
	 * that case for roots.
	 */
	private ManagedObjectReference traverseSnapshotIDInTreeForParent(VirtualMachineSnapshotTree[] snapshotTree, String findName) {
		if(snapshotTree == null) { return null;}
		ManagedObjectReference snapmor = null;
		for (int i = 0; i < snapshotTree.length; i++) {
			VirtualMachineSnapshotTree node = snapshotTree[i];
			if(node.getSnapshot().getValue().equals(findName)){
				return node.getSnapshot();
			}else{
				List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
				VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
				snapmor = traverseSnapshotIDInTreeForParent(childTree1, findName);
				// Above the parent's level the field is already set, so this test fails, the loop
				// goes on, and the method can return null even though a match was found. That is
				// why callers read parentSnapshot rather than this return value.
				if(snapmor != null && parentSnapshot == null){
					parentSnapshot = node.getSnapshot().getValue();
					return snapmor; 
				}
			}
		}
		return null;
	}
	
	/**
	 * Resolves a snapshot id to its reference, or null when the VM has no snapshots or the id is
	 * not in the tree. Revert, remove, config and disk queries all depend on it, so each of those
	 * takes snapshot ids, not names.
	 */
	public ManagedObjectReference getSnapshotReferencefromID(ManagedObjectReference vmmor, String snapID) throws Exception{
		VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmmor);
		ManagedObjectReference snapmor = null;
		if(snapInfo != null){
			List<VirtualMachineSnapshotTree> snapTree = snapInfo.getRootSnapshotList();
			VirtualMachineSnapshotTree[] snapTree1 = snapTree.toArray(new VirtualMachineSnapshotTree[snapTree.size()]);
			snapmor = traverseSnapshotIDInTree(snapTree1, snapID);
		}else{
			log.error("No Snapshot with ID : " + snapID + " found: ");
		}
		return snapmor;
	}
	/**
	 * Finds the node with the given snapshot id and returns its backup manifest path. The loop
	 * only stops on a non-null manifest, so a matching node with no manifest lets the search
	 * continue through later siblings, and the result is still null.
	 */
	private String trvrsSnapshotIDInTree(VirtualMachineSnapshotTree[] snapshotTree, String findName) { 
		String manifestFile = null;
		if(snapshotTree == null) { return manifestFile;}
		for (int i = 0; i < snapshotTree.length && manifestFile == null; i++) { 
			VirtualMachineSnapshotTree node = snapshotTree[i];
			log.debug("Snapshot Name is : " + node.getName());
			if((findName != null) && (node.getSnapshot().getValue().equals(findName))){
				manifestFile = node.getBackupManifest();
			}else{
				List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
				VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
				manifestFile = trvrsSnapshotIDInTree(childTree1, findName);
			}
		}
		return manifestFile; 
	}
	/**
	 * Null when the VM has no snapshots, when the id is unknown, or when the snapshot has no
	 * backup manifest.
	 */
	public String getSnapshotManifestFile(ManagedObjectReference vmmor, String snapID) throws Exception{
		VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmmor);
		String manifestFile = null;
		if(snapInfo != null){
			List<VirtualMachineSnapshotTree> snapTree = snapInfo.getRootSnapshotList();
			VirtualMachineSnapshotTree[] snapTree1 = snapTree.toArray(new VirtualMachineSnapshotTree[snapTree.size()]);
			manifestFile = trvrsSnapshotIDInTree(snapTree1, snapID);
		}else{
			log.error("No Snapshot with ID : " + snapID + " found: ");
		}
		return manifestFile;
	}
	/**
	 * Resolves the VM, then the snapshot by id, and returns that snapshot's stored configuration.
	 * An unknown id is logged and returns null, while an unknown VM throws.
	 */
	public VirtualMachineConfigInfo getSnapshotConfigInfo(String vmname, String uuid, String snapID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid,  vmname);
		if(vmMor == null){
			log.error("Error: Unable to get VM moref for VM " + vmname);
			CustomException.throwCantFindVm();
		}	
		ManagedObjectReference snapMor = getSnapshotReferencefromID(vmMor,snapID);
		VirtualMachineConfigInfo snapConfigInfo = null;
		if(snapMor != null){
			snapConfigInfo = vmPropManager.getVMConfigInfo(snapMor);
		}else{
			log.error("No Snapshot with ID : " + snapID + " found: ");
		}
		return snapConfigInfo;
	}
	
	/**
	 * Lists the backing file names of the snapshot's disk devices, in the order of the stored
	 * device list. An unknown snapshot id throws, unlike getSnapshotConfigInfo, which returns
	 * null.
	 */
	public ArrayList<String> getSnapshotDisks(ManagedObjectReference vmmor, String snapID) throws Exception{
		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmmor,snapID); 
		ArrayList<String> diskURL = new ArrayList<String>();
		if(snapmor == null){
			log.error("Error: Failed to query snapmore for " + snapID);
			CustomException.throwCantFindSnapshot();
		}
		// Snapshot objects expose the same "config" property as the VM, holding the configuration
		// as it was when the snapshot was taken.
		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty(snapmor, "config");
		List<VirtualDevice> deviceList = vmConfig.getHardware().getDevice();
		for (int i=0; i<vmConfig.getHardware().getDevice().size(); i++) {
			// Disks are picked by the backing's class name containing "VirtualDisk", which matches
			// the VirtualDisk*BackingInfo types and leaves out devices such as CD-ROMs and network
			// cards. Each matched backing is then cast to VirtualDeviceFileBackingInfo, so it has
			// to be file-based.
			if((deviceList.get(i).getBacking() != null) && (deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk"))) {
				VirtualDeviceFileBackingInfo vBackInfo = (VirtualDeviceFileBackingInfo)deviceList.get(i).getBacking();
				diskURL.add(vBackInfo.getFileName());
			}
		}
		return diskURL;
	}
	
	/**
	 * Maps each disk's backing file name to its device key, using the same disk filter as
	 * getSnapshotDisks. It is a HashMap, so device order is lost, and two disks with the same file
	 * name would keep only the later key.
	 */
	public Map<String, Integer> getSnapshotDisksDevicID(ManagedObjectReference vmmor, String snapID) throws Exception{
		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmmor,snapID); 
		Map<String, Integer> diskDetail = new HashMap<String, Integer>();
		if(snapmor == null){
			log.error("Error: Failed to query snapmore for " + snapID);
			CustomException.throwCantFindSnapshot();
		}
		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty(snapmor, "config");
		List<VirtualDevice> deviceList = vmConfig.getHardware().getDevice();
		for (int i=0; i<vmConfig.getHardware().getDevice().size(); i++) {
			if((deviceList.get(i).getBacking() != null) && (deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk"))) {
				VirtualDeviceFileBackingInfo vBackInfo = (VirtualDeviceFileBackingInfo)deviceList.get(i).getBacking();
				diskDetail.put(vBackInfo.getFileName(), deviceList.get(i).getKey());
			}
		}
		return diskDetail;
	}
	/**
	 * Builds one Disk_Info per disk in the snapshot's stored configuration. Each entry holds
	 * controller-type flags, capacity, unit number, datastore type, and the backing-specific file
	 * URL, change id, UUID and modes. An unknown snapshot id throws. The returned list follows the
	 * device order in the configuration.
	 */
	public ArrayList<Disk_Info> getSnapshotDisksInfo(String vmName, String vmUUID, String snapID) throws Exception{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor,snapID); 
		
		ArrayList<Disk_Info> diskInf = null;
		Disk_Info dInf = new Disk_Info();
		if(snapmor == null){
			log.error("Error: Failed to query snapmore for " + snapID);
			CustomException.throwCantFindSnapshot();
		}
		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty(snapmor, "config");
		List<VirtualDevice> deviceList = vmConfig.getHardware().getDevice();
		diskInf = new ArrayList<Disk_Info>();
		for (int i=0; i<vmConfig.getHardware().getDevice().size(); i++) {
			if((deviceList.get(i).getBacking() != null) && (deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk"))) {
				dInf = new Disk_Info();
				dInf.setDiskDeviceKey(deviceList.get(i).getKey());
				VirtualDisk vDisk = (VirtualDisk)deviceList.get(i);
				int ControllerKey = vDisk.getControllerKey();
				// Finds the disk's controller by matching a device key to the disk's
				// controllerKey. The first match sets the flags and breaks. If no device has that
				// key, the flags keep whatever Disk_Info starts with.
				for(int j=0; j<vmConfig.getHardware().getDevice().size(); j++) {
					if(deviceList.get(j) == null || deviceList.get(j).getKey() != ControllerKey)
						continue;
					
					// Labels are tested in a fixed order with case-sensitive contains. SCSI sets
					// IDE=false and SATA=false, and SATA sets IDE=false and SATA=true. Example: a
					// label containing "SATA" gives IDE=false, SATA=true.
					if(deviceList.get(j).getDeviceInfo().getLabel().contains("SCSI"))
					{
						dInf.setIDEDisk(false);
						dInf.setSATADisk(false);
					}	
					else if(deviceList.get(j).getDeviceInfo().getLabel().contains("SATA"))
					{
						dInf.setIDEDisk(false);	
						dInf.setSATADisk(true);
					}	
					else if(deviceList.get(j).getDeviceInfo().getLabel().contains("NVME"))
					{
						dInf.setIDEDisk(true);	//both flags set marks an NVMe controller
						dInf.setSATADisk(true);
					}
					else
					{
						// Any other label, IDE controllers included, sets IDE=true and SATA=false.
						dInf.setIDEDisk(true);	
						dInf.setSATADisk(false);
					}
					break;
				}
				
				// Capacity is reported by vSphere in kilobytes and stored unchanged.
				dInf.setSizeinKB(vDisk.getCapacityInKB());
				dInf.setDiskUnitNumber(deviceList.get(i).getUnitNumber());
				// A null datastore type is stored as an empty string, so readers of Disk_Info
				// never see null here.
				String datastoreType = vmPropManager.GetDatastoreTypeFromvDisk(vDisk);
				if(datastoreType != null)
					dInf.setDatastoreType(datastoreType);
				else	
					dInf.setDatastoreType("");
				
				// The branch is chosen from the backing's canonical class name. Anything that is
				// neither RDM nor SE sparse is cast to VirtualDiskFlatVer2BackingInfo, so any
				// other backing type would throw ClassCastException there.
				if(deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskRawDiskMappingVer1BackingInfo") != -1) //RDM
				{
					VirtualDiskRawDiskMappingVer1BackingInfo vBackInfo = (VirtualDiskRawDiskMappingVer1BackingInfo)deviceList.get(i).getBacking();
					dInf.setdiskURL(vBackInfo.getFileName());
					// A disk with change tracking off has no change id; RDM and SE sparse store ""
					// in that case, while the flat branch stores the value as it is.
					if(vBackInfo.getChangeId() != null)
						dInf.setchangeID(vBackInfo.getChangeId());
					else
						dInf.setchangeID("");
					dInf.setUUID(vBackInfo.getUuid());
					dInf.setDiskMode(vBackInfo.getDiskMode());
					// Only RDM disks carry a compatibility mode; the other branches store "".
					dInf.setDiskCompMode(vBackInfo.getCompatibilityMode());
				}
				else if(deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSeSparseBackingInfo") != -1) //SE Sparse
				{
					VirtualDiskSeSparseBackingInfo vBackInfo = (VirtualDiskSeSparseBackingInfo)deviceList.get(i).getBacking();
					dInf.setdiskURL(vBackInfo.getFileName());
					if(vBackInfo.getChangeId() != null)
						dInf.setchangeID(vBackInfo.getChangeId());
					else
						dInf.setchangeID("");
					dInf.setUUID(vBackInfo.getUuid());
					dInf.setDiskMode(vBackInfo.getDiskMode());
					dInf.setDiskCompMode("");
				}
				else //Flat vmdk
				{
					VirtualDiskFlatVer2BackingInfo vBackInfo = (VirtualDiskFlatVer2BackingInfo)deviceList.get(i).getBacking();
					dInf.setdiskURL(vBackInfo.getFileName());
					dInf.setDiskDeviceKey(deviceList.get(i).getKey());
					dInf.setchangeID(vBackInfo.getChangeId());
					dInf.setUUID(vBackInfo.getUuid());
					dInf.setDiskMode(vBackInfo.getDiskMode());
					dInf.setDiskCompMode("");
					
					// Only flat disks record the controller key, and only when it is set. RDM and
					// SE sparse entries keep Disk_Info's starting value.
					if(deviceList.get(i).getControllerKey() != null)
					{
						dInf.setControllerKey(deviceList.get(i).getControllerKey());
					}
					
				}
				//Add to ArrayList
				diskInf.add(dInf);
			}
		}
		return diskInf;
	}
	
	/**
	 * Like getSnapshotDisksInfo, but it fills AdrDisk_Info with the controller summary and a
	 * controller type string. When snapID is null or empty it reads the VM's live configuration
	 * instead of a snapshot's.
	 */
	public ArrayList<AdrDisk_Info> getSnapshotADRDisksInfo(String vmName, String vmUUID, String snapID) throws Exception{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		ManagedObjectReference snapmor = null;
		if(snapID != null  && !snapID.isEmpty())
			snapmor = getSnapshotReferencefromID(vmMor,snapID); 
		else
			snapmor = vmMor;
		ArrayList<AdrDisk_Info> diskInf = null;
		AdrDisk_Info dInf = new AdrDisk_Info();
		if(snapmor == null){
			log.error("Error: Failed to query snapmore for " + snapID);
			CustomException.throwCantFindSnapshot();
		}
		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty(snapmor, "config");
		List<VirtualDevice> deviceList = vmConfig.getHardware().getDevice();
		diskInf = new ArrayList<AdrDisk_Info>();
		for (int i=0; i<vmConfig.getHardware().getDevice().size(); i++) {
			if((deviceList.get(i).getBacking() != null) && (deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk"))) {
				dInf = new AdrDisk_Info();
				VirtualDisk vDisk = (VirtualDisk)deviceList.get(i);
				int ControllerKey = vDisk.getControllerKey();
				for(int j=0; j<vmConfig.getHardware().getDevice().size(); j++) {
					if(deviceList.get(j) == null || deviceList.get(j).getKey() != ControllerKey)
						continue;
					// The summary comes from the controller device, not from the disk.
					dInf.setDiskSummary(deviceList.get(j).getDeviceInfo().getSummary());
					// Here NVMe is matched in both spellings. Any label that is not SCSI, SATA or
					// NVMe is reported as "IDE".
					if(deviceList.get(j).getDeviceInfo().getLabel().contains("SCSI"))
						dInf.setdiskType("SCSI");
					else if(deviceList.get(j).getDeviceInfo().getLabel().contains("SATA"))
						dInf.setdiskType("SATA");
					else if(deviceList.get(j).getDeviceInfo().getLabel().contains("NVMe") || deviceList.get(j).getDeviceInfo().getLabel().contains("NVME"))
						dInf.setdiskType("NVMe");
					else
						dInf.setdiskType("IDE");
					break;
				}
				
				dInf.setDiskSize(vDisk.getCapacityInKB());
				// The field named for the unit number receives the disk's device label text; the
				// numeric unit number goes into the disk position below.
				dInf.setDiskUnitNumber(vDisk.getDeviceInfo().getLabel());
				dInf.setDiskControllerId(vDisk.getControllerKey());
				dInf.setDiskPosition(vDisk.getUnitNumber());
				
				if(deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskRawDiskMappingVer1BackingInfo") != -1) //RDM
				{
					VirtualDiskRawDiskMappingVer1BackingInfo vBackInfo = (VirtualDiskRawDiskMappingVer1BackingInfo)deviceList.get(i).getBacking();
					dInf.setdiskURL(vBackInfo.getFileName());
					dInf.setDiskMode(vBackInfo.getDiskMode());
				}
				else if(deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSeSparseBackingInfo") != -1) //SE Sparse
				{
					VirtualDiskSeSparseBackingInfo vBackInfo = (VirtualDiskSeSparseBackingInfo)deviceList.get(i).getBacking();
					dInf.setdiskURL(vBackInfo.getFileName());
					dInf.setDiskMode(vBackInfo.getDiskMode());
				}
				else  //Flat vmdk
				{
					VirtualDiskFlatVer2BackingInfo vBackInfo = (VirtualDiskFlatVer2BackingInfo)deviceList.get(i).getBacking();
					dInf.setdiskURL(vBackInfo.getFileName());
					dInf.setDiskMode(vBackInfo.getDiskMode());
				}
				diskInf.add(dInf);
			}
		}
		
		return diskInf;
	}
	
	/**
	 * The snapshotName argument is matched against snapshot managed object ids. An unknown id
	 * returns false without starting a task. When getTaskInfo reports success, the method waits on
	 * the task and returns true; a failure throws.
	 */
	public boolean revertSnapshot(String vmname, String optVmUUID, String snapshotName) throws Exception{
		ManagedObjectReference  vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null){
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}
		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor, snapshotName);
		if(snapmor != null){
        	// null means no host is given, and false means the VM is not kept powered off, so
        	// vSphere may power it on to match the snapshot's state.
        	ManagedObjectReference taskMor = vmPropManager.getServiceInstance().revertToSnapshotTask(snapmor,null,false);
			boolean result = vmPropManager.getTaskInfo(taskMor);
			if(result){
				vmPropManager.waitTaskFinish(taskMor);
				return true;
			}else{
				log.error("Error: Virtual Machine " + vmname + " SnapShot failed");
				CustomException.throwFailedToRevertSnapshot();
			}
	    }	
		return false;
	}
	
	/**
	 * Removes a single snapshot by id without removing its children. An unknown id returns false,
	 * and a failed task throws. The registry value takeAsyncSnapshot picks which task-tracking
	 * helpers are used.
	 */
	public boolean removeSnapshot(String vmname, String optVmUUID, String snapshotUrl) throws Exception{
		
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error(
					"Error: Failed to remove ssnap shot for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}

		//get TakeAsyncSnapshot from regKey
		int takeAsyncSnapshot = 0;
		// Any value above 0 selects the async helpers. A missing key, a missing value, zero or a
		// negative value keeps the sync path. Example: "3" gives 1 and "0" gives 0. A non-numeric
		// value throws NumberFormatException, which is logged here and leaves 0.
		RegUtils registry = new RegUtils();
		int handle = 0;
		try{
			handle = registry.openKeyToRead("SOFTWARE\\Arcserve\\Unified Data Protection\\Engine");
			if(handle != 0) {
				String value = registry.getValue(handle, "takeAsyncSnapshot");
				if(value != null) {
					int ret = Integer.parseInt(value);
					takeAsyncSnapshot = ret > 0 ? 1 : 0;
				}
			}
		} catch (Exception e) {
			log.error(e);
		} finally {
			// The key is closed only if it was opened, and an error on close is ignored so it
			// cannot hide the result.
			if(handle != 0){
				try{
					registry.closeKey(handle);
				} catch(Exception e){}
			}
			log.debug("take AyncSnapshot = " + takeAsyncSnapshot);
		}

		if(takeAsyncSnapshot == 0) {
			// synchronous operation for delete snapshot
			ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor, snapshotUrl);
			if (snapmor != null) {
				// false keeps child snapshots; the null consolidate argument leaves consolidation
				// to the server default.
				ManagedObjectReference taskMor = vmPropManager.getServiceInstance().removeSnapshotTask(snapmor, false, null);
				boolean result = vmPropManager.getTaskInfo(taskMor);
				if (result) {
					vmPropManager.waitTaskFinish(taskMor);
					return true;
				} else {
					log.error("Error: Virtual Machine " + vmname + " SnapShot failed");
					CustomException.throwFailedToRemoveSnapshot();
				}
			}
		} else {
			//asynchronous operation for delete snapshot
			ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor, snapshotUrl);
			if (snapmor != null) {
				ManagedObjectReference taskMor = vmPropManager.getServiceInstance().removeSnapshotTask(snapmor, false, null);
				// The same decision as the sync branch, but task state is read and awaited through
				// the async helpers.
				boolean result = vmPropManager.getTaskInfoAsync(taskMor);
				if (result) {
					vmPropManager.waitTaskFinishAsync(taskMor);
					return true;

				} else {
					log.error("Error: Virtual Machine " + vmname + " SnapShot failed");
					CustomException.throwFailedToRemoveSnapshot();
				}
			}
		}
		return  false;	
	}
	
	/**
	 * Starts the removal of one snapshot by id and returns getTaskInfo's result straight away.
	 * Unlike removeSnapshot, it neither calls waitTaskFinish nor throws on failure, and an unknown
	 * id returns false.
	 */
	public boolean removeSnapshotAsync(String vmname, String optVmUUID, String snapshotUrl) throws Exception{
		
			ManagedObjectReference  vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
			if(vmMor == null){
				log.error("Error: Failed to remove ssnap shot for Virtual Machine " + vmname);
				CustomException.throwCantFindVm();
			}
			ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor, snapshotUrl);
			if(snapmor != null){
	        	ManagedObjectReference taskMor = vmPropManager.getServiceInstance().removeSnapshotTask(snapmor, false,null);
	        	return vmPropManager.getTaskInfo(taskMor);
		    }
			return false;
	}
	
	/**
	 * Removes every snapshot with the given display name, one per pass, re-reading the tree each
	 * time because each removal changes it. A failed removal throws, so the loop cannot retry the
	 * same snapshot forever. The result starts true, so it returns true when no snapshot with that
	 * name existed in the first place.
	 */
	public boolean removeSnapshotByName(String vmname, String optVmUUID, String snapshotName) throws Exception{
		ManagedObjectReference  vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null){
			log.error("Error: Failed to remove ssnap shot for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}
		ManagedObjectReference snapmor = null;
		boolean result = true;
		do{
			snapmor = getSnapshotReference(vmMor, snapshotName);
			if(snapmor != null){
	        	ManagedObjectReference taskMor = vmPropManager.getServiceInstance().removeSnapshotTask(snapmor, false, null);
	        	result = vmPropManager.getTaskInfo(taskMor);
	        	if(result == false){
	        		result = false;
	        		log.error("Error: Virtual Machine " + vmname + " SnapShot failed");
	        		CustomException.throwFailedToRemoveSnapshot();
	        	}else{
	        		vmPropManager.waitTaskFinish(taskMor);
	        	}
		    }	
		}while(snapmor != null);
		return result;
	}
	/**
	 * Creates the property manager from connection details through its factory method. Unlike the
	 * other overload, it leaves parentSnapshot as it is.
	 */
	public void snapshotManagerInit(String UrlString, String UserName, String Password, boolean ignoreCert) throws Exception{
		vmPropManager = VMwarePropertyManager.GetVMwarePropertyManager(UrlString, UserName, Password, ignoreCert);
	}
	
	/**
	 * Uses a manager supplied by the caller and clears the parent-search slot, so an answer left
	 * over from earlier use is not read as a fresh result.
	 */
	public void snapshotManagerInit(VMwarePropertyManager vmpropManager) throws Exception{
		vmPropManager = vmpropManager;
		parentSnapshot = null;
	}
	/**
	 * Disconnects but keeps the field, so calls made after this still go through the disconnected
	 * manager.
	 */
	public void snapshotManagerEnd() throws Exception{
		if(vmPropManager != null){
			vmPropManager.disconnect();
		}
	}
	
	/**
	 * Unlike most lookups here, an unknown VM gives false with a log entry instead of an
	 * exception.
	 */
	public boolean hasSnapshot( String vmname, String optVmUUID) throws Exception {		
		ManagedObjectReference  vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null){
			log.error("vmMor is NULL. Unable to find VM with vmname " + vmname + " and UUID" + optVmUUID);
			return false;
		}
		return hasSnapshot(vmMor);
	}
	
	/**
	 * True whenever the VM's "snapshot" property is non-null; getSnapshotInfo treats an absent
	 * property the same way.
	 */
	public boolean hasSnapshot(ManagedObjectReference vmMor) throws Exception {
		if(vmMor == null){
			log.error("vmMor is NULL");
			return false;
		}
		VirtualMachineSnapshotInfo vmSnapshotInfo = null;
		vmSnapshotInfo = (VirtualMachineSnapshotInfo)vmPropManager.getDynamicProperty(vmMor, "snapshot");
		if(vmSnapshotInfo == null){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns every snapshot in the tree as a map from managed object id to display name. The
	 * TreeMap orders keys as strings, so "snapshot-10" sorts before "snapshot-9". It returns null
	 * when the VM has no snapshot property.
	 */
	public SortedMap<String, String> getVMSnapshotList(ManagedObjectReference vmMor) throws Exception{
		List<ObjectContent> objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[] {"snapshot"});
		VirtualMachineSnapshotInfo snapInfo  = null;
		SortedMap<String, String> snapList = null;
        if( objSnaps != null && objSnaps.size() >0)
        {
            ObjectContent snap = objSnaps.get(0);
            List<DynamicProperty> snapary = snap.getPropSet();
            if( snapary != null && snapary.size() > 0)
            {
                snapInfo = (VirtualMachineSnapshotInfo)snapary.get(0).getVal();
                List<VirtualMachineSnapshotTree> snapTree = snapInfo.getRootSnapshotList();
                VirtualMachineSnapshotTree[] snapTree1 = snapTree.toArray(new VirtualMachineSnapshotTree[snapTree.size()]);
                // A null findName never matches, so the walk below never stops early and collects
                // the whole tree.
                snapList = traverseSnapshotInTree(snapTree1, null, true);
            }
        }
		return snapList;
	}

    /**
     * Same walk, but keyed by each snapshot's description. Snapshots with equal descriptions
     * collapse to one entry, the one merged last.
     */
    public SortedMap<String, String> getVMSnapshotListwithGUID(ManagedObjectReference vmMor) throws Exception{
        List<ObjectContent> objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[] {"snapshot"});
        VirtualMachineSnapshotInfo snapInfo  = null;
        SortedMap<String, String> snapList = null;
        if( objSnaps != null && objSnaps.size() >0)
        {
            ObjectContent snap = objSnaps.get(0);
            List<DynamicProperty> snapary = snap.getPropSet();
            if( snapary != null && snapary.size() > 0)
            {
                snapInfo = (VirtualMachineSnapshotInfo)snapary.get(0).getVal();
                List<VirtualMachineSnapshotTree> snapTree = snapInfo.getRootSnapshotList();
                VirtualMachineSnapshotTree[] snapTree1 = snapTree.toArray(new VirtualMachineSnapshotTree[snapTree.size()]);
                snapList = traverseSnapshotInTreewithGUID(snapTree1, null, true);
            }
        }
        return snapList;
    }
	
	/**
	 * Builds a fresh map at each level, adds each node when print is true, and merges in the maps
	 * returned for its children. The result is a map of the whole subtree. A node whose name
	 * equals findName ends this level's loop, and its own children are not visited. Only a null
	 * array gives null; with print false, the maps come back empty.
	 */
	private SortedMap<String,String> traverseSnapshotInTree(VirtualMachineSnapshotTree[] snapTree, String findName, boolean print) { 
		ManagedObjectReference snapmor = null;
		SortedMap<String,String> snapList = new TreeMap<String,String>();
		SortedMap<String,String> snapListChild = null;
		if(snapTree == null) { return null;}
		for (int i = 0; i < snapTree.length && snapmor == null; i++) { 
			VirtualMachineSnapshotTree node = snapTree[i];
			if(print){
				snapList.put(node.getSnapshot().getValue(), node.getName());
			}			
			if((findName != null) && (node.getName().equals(findName))){
				snapmor = node.getSnapshot();
			}else{
				snapListChild = new TreeMap<String,String>();
				List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
				VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
				snapListChild = traverseSnapshotInTree(childTree1, findName, print);
			}
			if(snapListChild != null && snapListChild.size() > 0)
				snapList.putAll(snapListChild);
		} 
		return snapList; 
	}

    /**
     * Copy of the walk above that keys entries by description instead of by managed object id.
     */
    private SortedMap<String,String> traverseSnapshotInTreewithGUID(VirtualMachineSnapshotTree[] snapTree, String findName, boolean print) {
        ManagedObjectReference snapmor = null;
        SortedMap<String,String> snapList = new TreeMap<String,String>();
        SortedMap<String,String> snapListChild = null;
        if(snapTree == null) { return null;}
        for (int i = 0; i < snapTree.length && snapmor == null; i++) {
            VirtualMachineSnapshotTree node = snapTree[i];
            if(print){
                snapList.put(node.getDescription(), node.getName());
            }
            if((findName != null) && (node.getName().equals(findName))){
                snapmor = node.getSnapshot();
            }else{
                snapListChild = new TreeMap<String,String>();
                List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
                VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
                snapListChild = traverseSnapshotInTreewithGUID(childTree1, findName, print);
            }
            if(snapListChild != null && snapListChild.size() > 0)
                snapList.putAll(snapListChild);
        }
        return snapList;
    }

	/**
	 * Returns the description of the snapshot with the given id, or null when the VM has no
	 * snapshots or the id is not in the tree.
	 */
	public String getVMSnapshotDescription(ManagedObjectReference vmMor, String snapMoref) throws Exception{
		List<ObjectContent> objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[] {"snapshot"});
		VirtualMachineSnapshotInfo snapInfo  = null;
		String snapDescr = null;
        if( objSnaps != null && objSnaps.size() >0)
        {
            ObjectContent snap = objSnaps.get(0);
            List<DynamicProperty> snapary = snap.getPropSet();
            if( snapary != null && snapary.size() > 0)
            {
                snapInfo = (VirtualMachineSnapshotInfo)snapary.get(0).getVal();
                List<VirtualMachineSnapshotTree> snapTree = snapInfo.getRootSnapshotList();
                VirtualMachineSnapshotTree[] snapTree1 = snapTree.toArray(new VirtualMachineSnapshotTree[snapTree.size()]);
                snapDescr = traverseSnapshotForDescr(snapTree1, snapMoref);
            }
        }
		return snapDescr;
	}
	
	/**
	 * A match at this level stops the loop here. A match found inside a child subtree is carried
	 * up through snapDescrChild but does not stop the loop, and snapDescrChild keeps the last
	 * non-null child result. Because ids are unique, only one subtree can produce a value.
	 */
	private String traverseSnapshotForDescr(VirtualMachineSnapshotTree[] snapTree, String findName){ 
		ManagedObjectReference snapmor = null;
		String snapDescr = null;
		String snapDescrChild = null;
		if(snapTree == null) { return null;}
		for (int i = 0; i < snapTree.length && snapmor == null; i++) { 
			VirtualMachineSnapshotTree node = snapTree[i];
			if((findName != null) && (node.getSnapshot().getValue().equals(findName))){
				snapmor = node.getSnapshot();
				snapDescr = node.getDescription();
			}else{
				List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
				VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
				snapDescrChild = traverseSnapshotForDescr(childTree1, findName);
			}	
			if(snapDescrChild != null)
				snapDescr = snapDescrChild;
		} 
		return snapDescr;
	}
	
	/**
	 * Reverse lookup: returns the id of a snapshot whose description equals snapDescr, ignoring
	 * case, or null when none does or the VM has no snapshots.
	 */
	public String getVMSnapURLFromDescription(ManagedObjectReference vmMor, String snapDescr) throws Exception{
        List<ObjectContent> objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[] {"snapshot"});
        VirtualMachineSnapshotInfo snapInfo  = null;
        String snapMoref = null;
        if( objSnaps != null && objSnaps.size() >0)
        {
            ObjectContent snap = objSnaps.get(0);
            List<DynamicProperty> snapary = snap.getPropSet();
            if( snapary != null && snapary.size() > 0)
            {
                snapInfo = (VirtualMachineSnapshotInfo)snapary.get(0).getVal();
                List<VirtualMachineSnapshotTree> snapTree = snapInfo.getRootSnapshotList();
                VirtualMachineSnapshotTree[] snapTree1 = snapTree.toArray(new VirtualMachineSnapshotTree[snapTree.size()]);
                snapMoref = traverseSnapshotForURL(snapTree1, snapDescr);
            }
        }
        return snapMoref;
    }

    /**
     * Same control flow as traverseSnapshotForDescr, but matching descriptions, which need not be
     * unique. Trace for siblings X and Y, with a match P under X and a match Q under Y: P is taken
     * first, then Q replaces it, so Q is returned. A later subtree without a match leaves the
     * earlier value in place.
     */
    private String traverseSnapshotForURL(VirtualMachineSnapshotTree[] snapTree, String findName){
        ManagedObjectReference snapmor = null;
        String snapMoref = null;
        String snapMorefChild = null;
        if(snapTree == null) { return null;}
        for (int i = 0; i < snapTree.length && snapmor == null; i++) {
            VirtualMachineSnapshotTree node = snapTree[i];
            if((findName != null) && (node.getDescription().equalsIgnoreCase(findName))){
                snapmor = node.getSnapshot();
                snapMoref = node.getSnapshot().getValue();
            }else{
                List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
                VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
                snapMorefChild = traverseSnapshotForURL(childTree1, findName);
            }
            if(snapMorefChild != null)
                snapMoref = snapMorefChild;
        }
        return snapMoref;
    }
	
    /**
     * Handles the root level of the parent search. Each non-matching root's subtree is searched
     * with traverseSnapshotIDInTreeForParent. If a match comes back but no parent was recorded,
     * the match sits directly under this root, so the root is recorded. Example: root A with child
     * B, searching B, records A. The answer is read from the field and not from the recursion's
     * return value.
     */
    private String traverseSnapshotForParent(VirtualMachineSnapshotTree[] snapTree, String findName){ 
		ManagedObjectReference snapmor = null;
		ManagedObjectReference snapMorefChild = null;
		if(snapTree == null) { return null;}
		for (int i = 0; i < snapTree.length && snapmor == null; i++) { 
			VirtualMachineSnapshotTree node = snapTree[i];
			if(node.getSnapshot().getValue().equalsIgnoreCase(findName)){
                return null; // a root snapshot has no parent
            }else{
                List<VirtualMachineSnapshotTree> childTree = node.getChildSnapshotList();
                VirtualMachineSnapshotTree[] childTree1 = childTree.toArray(new VirtualMachineSnapshotTree[childTree.size()]);
                snapMorefChild = traverseSnapshotIDInTreeForParent(childTree1, findName);
                if(snapMorefChild != null && parentSnapshot == null){
                    parentSnapshot = node.getSnapshot().getValue();
                }				
            }
		} 
        return parentSnapshot;
	}
	
	/**
	 * Removes every snapshot of the VM in one task and returns getTaskInfo's result as it is, with
	 * no wait and no exception on failure.
	 */
	public boolean removeAllSnapshots(String vmname, String vmUuid) throws Exception{
		ManagedObjectReference vmMor = null;
		vmMor = vmPropManager.findVMInstUuid_vmname(vmUuid, vmname);
		if (vmMor == null) {
			log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}
		// The null consolidate argument leaves consolidation to the server default.
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().removeAllSnapshotsTask(vmMor, null);
		boolean result = vmPropManager.getTaskInfo(taskMor);
		return result;
	}

	/**
	 * Returns the id of the snapshot the VM is currently running from. It is null when the VM has
	 * no snapshots or none is current, and an unknown VM throws.
	 */
	public String getCurrentSnapshot(String vmname, String optVmUUID) throws Exception{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null){
			log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
			CustomException.throwCantFindVm();
		}
	    VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmMor);
        if(snapInfo != null){
        	ManagedObjectReference snapmor = snapInfo.getCurrentSnapshot();
        	if(snapmor != null){
        		return snapmor.getValue();
        	}
        }
        return null;
    }
    
    //using this API can avoid additional "Retrieve(VirtualMachine)" API call to get VM MOR reference.
    public String getCurrentSnapshotByMoref(String vmname, ManagedObjectReference vmMor) throws Exception{
        // After the null check it behaves like getCurrentSnapshot; vmname is only used in the log
        // text.
        if(vmMor == null){
            log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
            CustomException.throwCantFindVm();
        }
        VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmMor);
        if(snapInfo != null){
            ManagedObjectReference snapmor = snapInfo.getCurrentSnapshot();
            if(snapmor != null){
                return snapmor.getValue();
            }
        }
        return null;
    }
    
    // get parent snapshot
    public String getParentSnapshot(ManagedObjectReference vmMor, String snapshotName) throws Exception{
        // The reset is needed because the helpers treat any non-null value as "parent already
        // found". The method returns the parent's id, or null for a root snapshot, an unknown id,
        // or a VM with no snapshots.
        parentSnapshot = null;
        List<ObjectContent> objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[] {"snapshot"});
        VirtualMachineSnapshotInfo snapInfo  = null;
        List<VirtualMachineSnapshotTree> snapTree = null;
        VirtualMachineSnapshotTree[] snapTree1 = null;
        if( objSnaps != null && objSnaps.size() >0)
        {
            ObjectContent snap = objSnaps.get(0);
            List<DynamicProperty> snapary = snap.getPropSet();
            if( snapary != null && snapary.size() > 0)
            {
                snapInfo = (VirtualMachineSnapshotInfo)snapary.get(0).getVal();
                snapTree = snapInfo.getRootSnapshotList();
                snapTree1 = snapTree.toArray(new VirtualMachineSnapshotTree[snapTree.size()]);
            }
        }
        
        // query parent snapshot; if there is no parent, return null;
        if(snapTree1 != null) {
            return traverseSnapshotForParent(snapTree1, snapshotName);
        }
        
        return null;
    }
}
