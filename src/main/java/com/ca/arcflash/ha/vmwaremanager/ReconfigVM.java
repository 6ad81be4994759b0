/*
 * Reconfigures existing VMware virtual machines through the vSphere API. Each operation finds the
 * VM's managed object reference through the shared VMwarePropertyManager and builds a
 * VirtualMachineConfigSpec. That spec carries either plain settings (change tracking, instance
 * UUID, flags, CPU, memory, boot order, extra config) or device changes built by
 * ReconfigDeviceSpecManager or DeviceSpecManager. It is submitted with reconfigVMTask, and
 * getTaskInfo decides the outcome. Methods that take a propManager argument store it through
 * VMreconfigInit first; the others rely on an earlier VMreconfigInit call having set the field.
 * Disk, NIC and serial-port additions also resolve the VM's datacenter, host folder, host and
 * compute resource before building device specs, and a registry value decides how change tracking
 * relates to full-disk backups.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.BootDevice;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualCDRom;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualMachineBootOptions;
import com.vmware.vim25.VirtualMachineBootOptionsBootableCdromDevice;
import com.vmware.vim25.VirtualMachineBootOptionsBootableDevice;
import com.vmware.vim25.VirtualMachineBootOptionsBootableDiskDevice;
import com.vmware.vim25.VirtualMachineBootOptionsBootableEthernetDevice;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFlagInfo;
import com.vmware.vim25.VirtualMachineQuestionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReconfigVM {
	/**
	 * Manager shared by every lookup and task submission in this class; it stays null until
	 * VMreconfigInit runs, so callers of the overloads that take only a moref, names or an
	 * instance UUID must initialise first.
	 */
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(VMcreate.class);

	/**
	 * Only stores the manager. Every method that receives a propManager calls this itself, so each
	 * such call replaces the manager used by all later calls on this instance.
	 */
	public void VMreconfigInit(VMwarePropertyManager vmPropMgr) throws Exception {
		vmPropManager = vmPropMgr;
	}
	/*
	 * Returns true if the VM hardware version is vmx-07 or later
	 */	
	private Boolean checkVMHardwareVersion(ManagedObjectReference vmMor) throws Exception {
		// The version string comes from the VM's configuration through the property manager; a
		// null value is neither logged nor accepted.
		String vmHardwareVersion = vmPropManager.getVMHardwareVersion(vmMor);
		if(vmHardwareVersion != null) {
			log.debug("VM hardware version is " + vmHardwareVersion );
		}
		// The comparison is lexicographic, not numeric: "vmx-10" against "vmx-07" differs first at
		// '1' versus '0', so it is positive and accepted, while "vmx-04" is negative and rejected.
		if((vmHardwareVersion != null) && vmHardwareVersion.compareToIgnoreCase("vmx-07") >=0){
				return true;
			}
		return false;
	}

	/**
	 * Enables Changed Block Tracking only on hardware version vmx-07 or later. After a successful
	 * task it re-reads config.changeTrackingEnabled, so true means the VM now reports tracking on,
	 * not merely that the task finished.
	 */
	public boolean enableChangeTracking(ManagedObjectReference vmMor) throws Exception {
		if (vmMor == null) {
			log.error("vmMor is NULL");
			return false;
		}
		//check the HW version. Should be vmx-07 or later
		if (!checkVMHardwareVersion(vmMor)) {
			log.error("Error: Hardware version for VM not supported");
			return false;
		}
		// The spec sets only changeTrackingEnabled; fields left unset in a
		// VirtualMachineConfigSpec leave the matching VM settings as they are.
		VirtualMachineConfigSpec ReconfigVMSpec = new VirtualMachineConfigSpec();
		ReconfigVMSpec.setChangeTrackingEnabled(true);
		Boolean result = reconfigureVM(vmMor, ReconfigVMSpec);
		if (result == true) {
			// The property value replaces the task result, so a VM that accepted the task but
			// still reports tracking off yields false.
			result = (Boolean) vmPropManager.getDynamicProperty(vmMor, "config.changeTrackingEnabled");
			log.debug("Virtual Machine  CBT status after reconfiguraion " + result);
		}
		return result;
	}

	/**
	 * Returns 0 on failure, 1 when only used blocks are to be backed up, and 2 when a full disk
	 * backup is required. Example: a VM with no snapshot whose tracking enable succeeds gives 1. A
	 * VM with a snapshot whose registry value is created now (2) or already set to non-zero (3)
	 * gives 2. A failed enable gives 0 whatever the earlier branch chose.
	 */
	public int enableChangeTracking(String vmname, String optVmUUID) throws Exception {
		int ret = 0;
		// The lookup takes the UUID first and the name second, the reverse of this method's
		// parameters.
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("vmMor is NULL. Unable to find VM with vmname " +  vmname + " and UUID" + optVmUUID);
			return 0;
		}
		SnapshotManager objSnapshotManger = new SnapshotManager();
		if(objSnapshotManger == null) {
			log.debug("objSnapshotManger is null");
			return 0;
		}
		// The snapshot manager needs the same property manager before hasSnapshot can query the
		// VM.
		objSnapshotManger.snapshotManagerInit(vmPropManager);
		if (true == objSnapshotManger.hasSnapshot(vmMor)) {
			log.debug("VM has atleast one snapshot. Returning false");

			// Passing true lets CheckForFullDiskKey create the key and store "1" when no value
			// exists yet, which is the code 2 case below.
			int iRet = CheckForFullDiskKey(vmname, optVmUUID, true);
			if(iRet == 2) {
				log.debug( "Full disk backup key has been created and set." );
				ret = 2;
			} else if(iRet == 3) {
				log.debug( "Full disk backup key vaule has been set. Take full disk backup." );
				ret = 2;
			} else if(iRet == 1) {
				log.debug( "Full disk backup key was reset by user hence we need to take only used block backup." );
				ret = 1;
			} else {
				log.debug( "Unable to determine the state of the full disk backup key." );
				ret = 0;
			}
		} else {
			log.debug("VM has no snapshot. Trying to enable CBT");
			ret = 1;
		}

		// Tracking is enabled in both branches and after the registry check, so the registry value
		// is written even when the reconfiguration then fails.
		Boolean result = enableChangeTracking(vmMor);
		if (result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly.");
			return ret;
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed.");
			return 0;
		}
	}	

	/**
	 * Unlike enabling, this does no hardware version check and returns the task result without
	 * re-reading the tracking property.
	 */
	public boolean disableChangeTracking(ManagedObjectReference vmMor) throws Exception {
		if (vmMor == null) {
			log.error("vmMor is NULL");
			return false;
		}
		VirtualMachineConfigSpec ReconfigVMSpec = new VirtualMachineConfigSpec();
		ReconfigVMSpec.setChangeTrackingEnabled(false);
		Boolean result = reconfigureVM(vmMor, ReconfigVMSpec);
		return result;
	}
	
	/**
	 * Resolves the VM by UUID and name, then turns tracking off; false covers both a VM that is
	 * not found and a failed task.
	 */
	public boolean disableChangeTracking(String vmname, String optVmUUID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("vmMor is NULL. Unable to find VM with vmname " +  vmname + " and UUID" + optVmUUID);
			return false;
		}
		Boolean result = disableChangeTracking(vmMor);
		if (result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly.");
			return true;
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed.");
			return false;
		}
	}

	/**
	 * The new UUID is checked first with findUniqueVMByInstUuid_vmname. If that finds a VM, the
	 * method returns false before the current VM is even looked up, so nothing is changed on a
	 * conflict.
	 */
	public boolean setInstanceUUID(String vmname, String optVmUUID, String newInstUUID) throws Exception {
		ManagedObjectReference vmMoref = vmPropManager.findUniqueVMByInstUuid_vmname(newInstUUID, vmname);
		if (vmMoref != null) {
			log.error("A VM with the same new instance UUID already exists in the inventory. Hence failed to set the instance UUID.");
			return false;
		}

		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("vmMor is NULL. Unable to find VM with vmname " +  vmname + " and UUID" + optVmUUID);
			return false;
		}
		Boolean result = setInstanceUUID(vmMor, newInstUUID);
		if (result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly.");
			return true;
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed.");
			return false;
		}
	}

	/**
	 * Sends a spec that carries only the new instance UUID; a null moref returns false without
	 * contacting the server.
	 */
	private Boolean setInstanceUUID(ManagedObjectReference vmMor, String newInstUUID) throws Exception {
		if (vmMor == null) {
			log.error("vmMor is NULL");
			return false;
		}

		VirtualMachineConfigSpec ReconfigVMSpec = new VirtualMachineConfigSpec();
		ReconfigVMSpec.setInstanceUuid(newInstUUID);
		Boolean result = reconfigureVM(vmMor, ReconfigVMSpec);
		return result;
	}

	/**
	 * Reads the VM's current flags and returns true at once if the disk UUID flag is already on.
	 * Otherwise it turns that flag on in the same fetched object and sends it back, so the other
	 * flag values read from the VM travel with the request.
	 */
	public boolean enableDiskUUIDForVM(ManagedObjectReference vmMor) throws Exception {
		VirtualMachineFlagInfo vmFlagInfo = null;

		if (vmMor == null) {
			log.error("vmMor is NULL");
			return false;
		}

		// The cast expects config.flags to be a VirtualMachineFlagInfo as returned by the property
		// manager.
		vmFlagInfo = (VirtualMachineFlagInfo ) (vmPropManager.getDynamicProperty(vmMor, "config.flags"));

		//If the Disk UUID is present, return true
		if(vmFlagInfo.isDiskUuidEnabled()) {
			log.debug("DiskUUID is already enabled. Returning true");
			return true;
		}

		log.debug("DiskUUID is disabled. Attempting to enable by reconfiguring VM...");
		vmFlagInfo.setDiskUuidEnabled(true);

		VirtualMachineConfigSpec ReconfigVMSpec = new VirtualMachineConfigSpec();
		// Only the flags are set in this spec; other settings are left unchanged by the
		// reconfiguration.
		ReconfigVMSpec.setFlags(vmFlagInfo);
		Boolean result = reconfigureVM(vmMor, ReconfigVMSpec);
		return result;

	}

	/**
	 * Returns true without any change for guests whose OS name lacks "Windows" or names one of the
	 * excluded older versions. Example: "Microsoft Windows Server 2016 (64-bit)" passes the test
	 * and is reconfigured, while "Microsoft Windows XP Professional" and any Linux guest return
	 * true untouched.
	 */
	public boolean enableDiskUUIDForVM(String vmname, String optVmUUID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		Boolean result = false;
		if (vmMor == null) {
			log.error("vmMor is NULL. Unable to find VM with vmname " +  vmname + " and UUID" + optVmUUID);
			return false;
		}

		// Enabled Disk UUID for Windows VMs only
		VM_Info vmInf = vmPropManager.getVMInfo(vmMor);
		// Substring tests are case-sensitive, so the guest name must contain "Windows" exactly as
		// written.
		if(vmInf.getvmGuestOS().contains("Windows") 
				&& !vmInf.getvmGuestOS().contains("Windows Vista")
				&& !vmInf.getvmGuestOS().contains("Windows Server 2003")
				&& !vmInf.getvmGuestOS().contains("Windows XP")
				&& !vmInf.getvmGuestOS().contains("Windows 2000"))
		{
			result = enableDiskUUIDForVM(vmMor);
			if (result == false) {
				log.error("Error: Virtual Machine " + vmname + " reconfiguration failed.");
				return false;
			} else {
				log.debug("Virtual Machine " + vmname + " reconfigured successfuly.");
			}	
		}
		return true;
	}

	/**
	 * Submits one reconfiguration and returns the success flag from getTaskInfo, which the callers
	 * above compare with true.
	 */
	private Boolean reconfigureVM(ManagedObjectReference vmMor, VirtualMachineConfigSpec ReconfigVMSpec) throws Exception {		
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, ReconfigVMSpec);
		return vmPropManager.getTaskInfo(taskmor);
	}

	/**
	 * Replaces all of a VM's disks in two tasks: the first removes every disk, the second adds the
	 * given disk URLs in list order. It returns the disk URLs the VM reports after the second
	 * task, or null if spec building or either task fails.
	 */
	public ArrayList<String> reconfigureVMDisks(VMwarePropertyManager propManager, String vmName, String optVmUUID, String esxHost, ArrayList<String> DiskURL) throws Exception{
		ArrayList<String> vmDetails = null; 
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmName);
		ReconfigDeviceSpecManager rcfgSpecManager;
		rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) propManager.getDynamicProperty(vmMor, "config");
		int count = 0;
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		for(int i = 0; i< vmConfigInfo.getHardware().getDevice().size();i++) {
		if((deviceList.get(i).getBacking() != null) && deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk"))
			count++;
		
		}
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[count];
		VirtualDeviceConfigSpec vDevSpec2[] = new VirtualDeviceConfigSpec[count];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// Both device-change sets are built before the first task runs, so the add set is computed
		// from the VM as it looked before any disk was removed.
		vDevSpec = rcfgSpecManager.removeAllDisk();
		vDevSpec2= rcfgSpecManager.addDiskinOrder(DiskURL);
		// Returning here, before any task, means disks are never removed when no replacement set
		// could be built.
		if(vDevSpec2 == null) {
			log.error("Error: Virtual Machine " + vmName + " reconfiguration failed");
			return null;
		}
		if(vDevSpec !=null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			// getDeviceChange returns the spec's own live list, so adding to it is what puts the
			// changes into the request.
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
			}
		// First task: removal only. If removeAllDisk returned null, this task carries no device
		// change at all.
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmName + " reconfigured successfuly for the first time");
			if(vDevSpec2 !=null) {
				List<VirtualDeviceConfigSpec> vdiskSpecArray2 = new ArrayList<VirtualDeviceConfigSpec>();
				vdiskSpecArray2.addAll(Arrays.asList(vDevSpec2));
				// The same spec object is reused, so the removal entries must be cleared or they
				// would be sent again alongside the additions.
				vmConfigSpec.getDeviceChange().clear();
				vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray2);
			}
			taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
			result = vmPropManager.getTaskInfo(taskmor);
			if(result == true) {
				log.debug("Virtual Machine " + vmName + " reconfigured successfuly for the 2nd time");
				// Only reached after both tasks succeed; the URLs are read back from the VM rather
				// than taken from the input list.
				vmDetails = vmPropManager.getVMDiskUrls(vmMor);
			} else {
				log.error("Error: Virtual Machine " + vmName + " reconfiguration failed");
			}
		} else {
			log.error("Error: Virtual Machine " + vmName + " reconfiguration failed");
			
		}
		return vmDetails;
		}
	
	/**
	 * Changes a NIC's network through one reconfiguration built by changeNic from the network
	 * label and name. It returns the VM name on success and null on a failed task.
	 */
	public String reconfigureVMNics(VMwarePropertyManager propManager, String vmName, String vmUUID, String esxHost, String nwLabel, String nWName) throws Exception {		
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		ReconfigDeviceSpecManager rcfgSpecManager;
		rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
	
		// The array allocated above is replaced by whatever changeNic returns, which may hold any
		// number of specs.
		vDevSpec = rcfgSpecManager.changeNic(nwLabel, nWName);
		if(vDevSpec !=null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);	
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmName + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmName + " reconfiguration failed");
			return null;
		}
		return vmName;
	}

	/**
	 * Applies a CD-ROM change and, while the task runs, answers a question the VM may raise. It
	 * returns the VM name when the task succeeds and null otherwise.
	 */
	public String reconfigVMCDRom(VMwarePropertyManager propManager, String vmName, String vmUUID,  CAVirtualCDRom cdRom) throws Exception {
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		ReconfigDeviceSpecManager rcfgSpecManager;
		rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
	
		vDevSpec = rcfgSpecManager.changeCDRom(cdRom);
		if(vDevSpec !=null) {
			List<VirtualDeviceConfigSpec> vCdromSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vCdromSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vCdromSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		// Answer a pending VM question, polling for up to ten seconds
		int i = 0;
		// The body runs for i = 0 through 9 before the test i++ != 9 ends the loop, so there are
		// at most ten one-second sleeps before the task result is read.
		do {
			Thread.sleep(1000);
			Object object = vmPropManager.getDynamicProperty(vmMor, "runtime.question");
			if(object != null) {
				VirtualMachineQuestionInfo question = (VirtualMachineQuestionInfo)object;
				// Only the first question found is answered, always with choice key "0", and
				// polling stops at once; if no question appears, the method simply goes on to read
				// the task result.
				vmPropManager.getServiceInstance().answerVM(vmMor, question.getId(), "0");	
				break;
			}

		}while(i++ != 9);

		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmName + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmName + " reconfiguration failed");
			return null;
		}
		return vmName;
	}

	/**
	 * Replaces the VM's boot order with a single entry chosen from bootDevice. CD maps to a CD-ROM
	 * entry and DISK to a disk entry, and every other BootDevice value maps to a network entry. A
	 * null device returns false before the manager is even stored.
	 */
	public boolean reconfigVMBootOrder(VMwarePropertyManager propManager, String vmName, String vmUUID, BootDevice bootDevice) throws Exception {
		boolean result = false;
		if(bootDevice == null) {
			return false;
		}
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		VirtualMachineBootOptions bootOptions = new VirtualMachineBootOptions();
		VirtualMachineBootOptionsBootableDevice bootableDevice = null;
		if(bootDevice == BootDevice.CD) {
			bootableDevice = new VirtualMachineBootOptionsBootableCdromDevice();
		}else if(bootDevice == BootDevice.DISK) {
			bootableDevice = new VirtualMachineBootOptionsBootableDiskDevice();
		}else {
			bootableDevice = new VirtualMachineBootOptionsBootableEthernetDevice();
		}
		// The new boot options hold exactly one bootable device, so any earlier order with several
		// entries is not kept by this request.
		bootOptions.getBootOrder().add(bootableDevice);
		vmConfigSpec.setBootOptions(bootOptions);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmName + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmName + " reconfiguration failed");
			result = false;
		}
		return result;
	}
	
	/**
	 * Removes the disk identified by diskURL using the spec from getDiskDeviceConfigSpecforRemove,
	 * in one task. No file operation is set here, unlike detachVirtualDisk. Returns the VM name or
	 * null.
	 */
	public String removeVirtualDisk(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL) throws Exception{
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		vDevSpec[0] = rcfgSpecManager.getDiskDeviceConfigSpecforRemove(diskURL);
		if (vDevSpec != null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
			return null;
		}
		return vmname;
	}
	
	/**
	 * Detaches a disk and asks for its backing files to be destroyed. The spec comes from
	 * getDiskDeviceConfigSpecforDetach and then gets the DESTROY file operation.
	 */
	public String detachVirtualDisk(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL) throws Exception{
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		vDevSpec[0] = rcfgSpecManager.getDiskDeviceConfigSpecforDetach(vmname, diskURL);
		// A DESTROY file operation on a device change tells vSphere to delete the disk's files as
		// part of the reconfiguration; this line is the only difference from
		// detachVirtualDiskFromAppliance.
		vDevSpec[0].setFileOperation(VirtualDeviceConfigSpecFileOperation.DESTROY);
		if (vDevSpec != null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
			return null;
		}
		return vmname;
	}
	
	/**
	 * Same detach as detachVirtualDisk but leaves the file operation as
	 * getDiskDeviceConfigSpecforDetach set it, so no DESTROY is requested here.
	 */
	public String detachVirtualDiskFromAppliance(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL) throws Exception{
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		vDevSpec[0] = rcfgSpecManager.getDiskDeviceConfigSpecforDetach(vmname, diskURL);
		if (vDevSpec != null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
			return null;
		}
		return vmname;
	}
	
	/**
	 * Attaches an existing disk file to the VM, adding a matching controller in the same task when
	 * the spec manager signals one is needed. diskinfo is an out-parameter: both slots start at -1
	 * and getDiskDeviceConfigSpecforAttach may overwrite them. Returns the VM name on success,
	 * null on a failed task, and throws if no disk spec can be built.
	 */
	public String attachVirtualDisk(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL, String controllerType, String esxHost) throws Exception{
		VMreconfigInit(propManager);
		int diskinfo[] = new int[2];
		diskinfo[0]=-1;
		diskinfo[1]=-1;
		int controllerValue = 0;
		VirtualMachineConfigSpec vmConfigSpec;
		VirtualDeviceConfigSpec diskDeviceConfigSpec;
		ManagedObjectReference dcmor = null;
		ManagedObjectReference hfmor,hostmor,crmor, taskmor;
		//Get VM Object from uuid
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		//Get Reconfigurator for Virtual Device
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);

		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		// A null root asks for every Datacenter in the inventory.
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			// The match is on the datacenter moref's value string, compared with what
			// GetDCNamefromVMMoref returns; the first equal entry wins.
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Virtual Machine Creation Failed: Datacenter " + dcName + " not found.");
			CustomException.throwCantFindDc();
		}
		// The order matters: the host folder comes from the datacenter, the host named esxHost
		// from that folder, and the compute resource from both. DeviceSpecManager needs the host
		// and compute resource.
		hfmor = vmPropManager.getHostFolder(dcmor);
		hostmor = vmPropManager.getHost(hfmor, esxHost);
		crmor = vmPropManager.getCRMor(hostmor, hfmor);
		
		// Case-insensitive mapping: "SATA", "IDE" and "NVME" pick their own constants, and
		// anything else, including "SAS", falls back to the SCSI controller value.
		if(controllerType.equalsIgnoreCase("SATA")) {
			controllerValue = ReconfigDeviceSpecManager.SATADiskController;
		}else if(controllerType.equalsIgnoreCase("IDE")) {
			controllerValue = ReconfigDeviceSpecManager.IDEDiskController;
		}else if(controllerType.equalsIgnoreCase("NVME")) {
			controllerValue = ReconfigDeviceSpecManager.NVMEDiskController;
		}else {
			controllerValue = ReconfigDeviceSpecManager.SCSIDiskController;
		}

		vmConfigSpec = new VirtualMachineConfigSpec();
		diskDeviceConfigSpec = rcfgSpecManager.getDiskDeviceConfigSpecforAttach(vmname, diskURL, controllerValue, diskinfo);
			if (diskDeviceConfigSpec == null) {
				throw new Exception("Unable to Create VirtualDeviceConfigSpec for Disk.");
			}

			DeviceSpecManager DevSpecManager = new DeviceSpecManager(crmor, hostmor, vmPropManager);
			int MaxVirtualDeviceConfigSpec = 1;
			// When slot 0 holds the SCSI, SATA or NVMe controller key constant, a new controller
			// must be created too. The array then grows to two, with the controller at index 0 and
			// the disk at index 1, so the controller comes before the disk that uses it.
			if( (diskinfo[0] == controllerKey.SCSCICONTROLLERKEY.keyValue) || (diskinfo[0] == controllerKey.SATACONTROLLERKEY.keyValue)||
					(diskinfo[0] == controllerKey.NVMECONTROLLERKEY.keyValue)) {
			MaxVirtualDeviceConfigSpec++;	
			}
			VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[MaxVirtualDeviceConfigSpec];
			vDevSpec[MaxVirtualDeviceConfigSpec-1] = diskDeviceConfigSpec;

			if(MaxVirtualDeviceConfigSpec == 2) {
				// Maps the requested type to a vSphere controller class name. For example "NVME"
				// gives VirtualNVMEController, "SATA" gives VirtualAHCIController, "SAS" gives
				// VirtualLsiLogicSASController, and anything else gives VirtualLsiLogicController.
				String DiskControllerType = (controllerType.compareToIgnoreCase("NVME")== 0) ? "VirtualNVMEController"
						: (controllerType.compareToIgnoreCase("SATA")== 0) ? "VirtualAHCIController"
						:(controllerType.compareToIgnoreCase("SAS")== 0)? "VirtualLsiLogicSASController":"VirtualLsiLogicController";
						if(controllerValue == ReconfigDeviceSpecManager.SATADiskController) {
							vDevSpec[0] = DevSpecManager.getSATAAdapterDeviceConfigSpec(DiskControllerType);
						} else if(controllerValue == ReconfigDeviceSpecManager.NVMEDiskController) { 
							vDevSpec[0] = DevSpecManager.getNVMEAdapterDeviceConfigSpec(DiskControllerType);
						}else {
							vDevSpec[0] = DevSpecManager.getSCSIAdapterDeviceConfigSpec(DiskControllerType);
						}

			}

			if(vDevSpec !=null) {
				List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
				vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
				vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
			}
			// Controller and disk travel in one task, so either both are added or the task fails
			// as a whole.
			taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
			boolean result = vmPropManager.getTaskInfo(taskmor);
			if(result == true) {
				log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
			} else {
				log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
				return null;
			}
		return vmname;
	}
	
	/**
	 * Same flow as attachVirtualDisk, but diskType serves as the controller type and the disk spec
	 * comes from getDiskDeviceConfigSpecforAttachtoAppliance. Note that esxHost comes before the
	 * type in this signature.
	 */
	public String attachVirtualDiskToAppliance(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL, String esxHost, String diskType) throws Exception{
		VMreconfigInit(propManager);
		int diskinfo[] = new int[2];
		String controllerType = diskType;
		diskinfo[0]=-1;
		diskinfo[1]=-1;
		int controllerValue = 0;
		VirtualMachineConfigSpec vmConfigSpec;
		VirtualDeviceConfigSpec diskDeviceConfigSpec;
		ManagedObjectReference dcmor = null;
		ManagedObjectReference hfmor,hostmor,crmor, taskmor;
		//Get VM Object from uuid
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		//Get Reconfigurator for Virtual Device
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);

		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Virtual Machine Creation Failed: Datacenter " + dcName + " not found.");
			CustomException.throwCantFindDc();
		}
		hfmor = vmPropManager.getHostFolder(dcmor);
		hostmor = vmPropManager.getHost(hfmor, esxHost);
		crmor = vmPropManager.getCRMor(hostmor, hfmor);
		
		// Same case-insensitive mapping as in attachVirtualDisk: unknown types and "SAS" become
		// the SCSI controller value.
		if(controllerType.equalsIgnoreCase("SATA")) {
			controllerValue = ReconfigDeviceSpecManager.SATADiskController;
		}else if(controllerType.equalsIgnoreCase("IDE")) {
			controllerValue = ReconfigDeviceSpecManager.IDEDiskController;
		}else if(controllerType.equalsIgnoreCase("NVME")) {
			controllerValue = ReconfigDeviceSpecManager.NVMEDiskController;
		}else {
			controllerValue = ReconfigDeviceSpecManager.SCSIDiskController;
		}

		vmConfigSpec = new VirtualMachineConfigSpec();
		diskDeviceConfigSpec = rcfgSpecManager.getDiskDeviceConfigSpecforAttachtoAppliance(vmname, diskURL, controllerValue, diskinfo);
			if (diskDeviceConfigSpec == null) {
				throw new Exception("Unable to Create VirtualDeviceConfigSpec for Disk.");
			}

			DeviceSpecManager DevSpecManager = new DeviceSpecManager(crmor, hostmor, vmPropManager);
			int MaxVirtualDeviceConfigSpec = 1;
			// Slot 0 is filled by the spec manager; matching one of the three controller key
			// constants means a controller spec must be placed at index 0 ahead of the disk.
			if( (diskinfo[0] == controllerKey.SCSCICONTROLLERKEY.keyValue) || (diskinfo[0] == controllerKey.SATACONTROLLERKEY.keyValue)||
					(diskinfo[0] == controllerKey.NVMECONTROLLERKEY.keyValue)) {
			MaxVirtualDeviceConfigSpec++;	
			}
			VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[MaxVirtualDeviceConfigSpec];
			vDevSpec[MaxVirtualDeviceConfigSpec-1] = diskDeviceConfigSpec;

			if(MaxVirtualDeviceConfigSpec == 2) {
				String DiskControllerType = (controllerType.compareToIgnoreCase("NVME")== 0) ? "VirtualNVMEController"
						: (controllerType.compareToIgnoreCase("SATA")== 0) ? "VirtualAHCIController"
						:(controllerType.compareToIgnoreCase("SAS")== 0)? "VirtualLsiLogicSASController":"VirtualLsiLogicController";
						if(controllerValue == ReconfigDeviceSpecManager.SATADiskController) {
							vDevSpec[0] = DevSpecManager.getSATAAdapterDeviceConfigSpec(DiskControllerType);
						} else if(controllerValue == ReconfigDeviceSpecManager.NVMEDiskController) { 
							vDevSpec[0] = DevSpecManager.getNVMEAdapterDeviceConfigSpec(DiskControllerType);
						}else {
							vDevSpec[0] = DevSpecManager.getSCSIAdapterDeviceConfigSpec(DiskControllerType);
						}

			}

			if(vDevSpec !=null) {
				List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
				vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
				vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
			}
			taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
			boolean result = vmPropManager.getTaskInfo(taskmor);
			if(result == true) {
				log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
			} else {
				log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
				return null;
			}
		return vmname;
	}
	
	
	/**
	 * Creates or reuses a disk described by arcVirtualDisk and returns the new disk's Disk_Info.
	 * The URL is also written back into arcVirtualDisk. The controller comes from the disk's
	 * controller name, and when a new controller is needed, its bus number follows the count of
	 * existing controllers of that kind.
	 */
	public Disk_Info addVirtualDisk(VMwarePropertyManager propManager, String vmName, String uuid, String esxHost, CAVirtualDisk arcVirtualDisk) throws Exception{
		VMreconfigInit(propManager);
		int controllerValue = 0;
		int diskinfo[] = new int[2];
		Disk_Info diskURL  = null;
		diskinfo[0]=-1;
		diskinfo[1]=-1;
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmName);
		ManagedObjectReference hfmor,hostmor,dcmor,crmor, taskmor;
		VirtualMachineConfigSpec vmConfigSpec;
		VirtualDeviceConfigSpec diskDeviceConfigSpec ;
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Virtual Machine Creation Failed: Datacenter " + dcName + " not found.");
			CustomException.throwCantFindDc();
		}
		hfmor = vmPropManager.getHostFolder(dcmor);
		hostmor = vmPropManager.getHost(hfmor, esxHost);
		crmor = vmPropManager.getCRMor(hostmor, hfmor);
		vmConfigSpec = new VirtualMachineConfigSpec();

		if(arcVirtualDisk.getDiskController().equalsIgnoreCase("SATA")) {
			controllerValue = ReconfigDeviceSpecManager.SATADiskController;
		}else if(arcVirtualDisk.getDiskController().equalsIgnoreCase("IDE")) {
			controllerValue = ReconfigDeviceSpecManager.IDEDiskController;
		}else if(arcVirtualDisk.getDiskController().equalsIgnoreCase("NVME")) {
			controllerValue = ReconfigDeviceSpecManager.NVMEDiskController;
		}else {
			controllerValue = ReconfigDeviceSpecManager.SCSIDiskController;
		}

		// Passes datastore, thin provisioning, capacity in KB, whether to reuse an existing file,
		// the file itself, and diskinfo. diskinfo receives the two values later used to locate the
		// new disk.
		diskDeviceConfigSpec = rcfgSpecManager.getDiskDeviceConfigSpecforAdd(arcVirtualDisk.getDiskDataStore(),
				arcVirtualDisk.getThinProvisioning(), controllerValue, arcVirtualDisk.getCapacityinKB(), arcVirtualDisk.isUseExistingDiskFile(),
        		arcVirtualDisk.getDiskFile(), diskinfo);
			if (diskDeviceConfigSpec == null) {
				throw new Exception("Unable to Create VirtualDeviceConfigSpec for Disk.");
			}

			DeviceSpecManager DevSpecManager = new DeviceSpecManager(crmor, hostmor, vmPropManager);
			int MaxVirtualDeviceConfigSpec = 1;
			if( (diskinfo[0] == controllerKey.SCSCICONTROLLERKEY.keyValue) || (diskinfo[0] == controllerKey.SATACONTROLLERKEY.keyValue)||
					(diskinfo[0] == controllerKey.NVMECONTROLLERKEY.keyValue)) {
			MaxVirtualDeviceConfigSpec++;	
			}
			VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[MaxVirtualDeviceConfigSpec];
			vDevSpec[MaxVirtualDeviceConfigSpec-1] = diskDeviceConfigSpec;

			// Reached only when slot 0 matched a controller key constant, meaning a controller is
			// added with the disk.
			if(MaxVirtualDeviceConfigSpec == 2) {
				// Count the existing controllers of this type; the new controller takes the next bus number
				VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) propManager.getDynamicProperty(vmMor, "config");
				int count = 0;
				List<VirtualDevice> devices = vmConfigInfo.getHardware().getDevice();
				for(int i = 0; i< devices.size();i++) {
					if(controllerValue == ReconfigDeviceSpecManager.SATADiskController) {
						// Labels are matched by case-sensitive substring. For example, a VM with
						// "SCSI controller 0" and "SCSI controller 1" gives count 2, so a new SCSI
						// controller gets bus number 2.
						if(devices.get(i).getDeviceInfo().getLabel().contains("SATA controller")) {
							count++;
						}
					}else if(controllerValue == ReconfigDeviceSpecManager.NVMEDiskController) {
						if(devices.get(i).getDeviceInfo().getLabel().contains("NVME controller")) {
							count++;
						}
					} else {
						if(devices.get(i).getDeviceInfo().getLabel().contains("SCSI controller")) {
							count++;
						}
					}
				}

				String DiskControllerType = (arcVirtualDisk.getDiskController().compareToIgnoreCase("NVME")== 0) ? "VirtualNVMEController":
					(arcVirtualDisk.getDiskController().compareToIgnoreCase("SATA")== 0) ? "VirtualAHCIController":
						(arcVirtualDisk.getDiskController().compareToIgnoreCase("SAS")== 0)?"VirtualLsiLogicSASController":"VirtualLsiLogicController";
						if(controllerValue == ReconfigDeviceSpecManager.SATADiskController) {
							vDevSpec[0] = DevSpecManager.getSATAAdapterDeviceConfigSpec(DiskControllerType);	
						} else if(controllerValue == ReconfigDeviceSpecManager.NVMEDiskController) {
							vDevSpec[0] = DevSpecManager.getNVMEAdapterDeviceConfigSpec(DiskControllerType);
						} else {
							vDevSpec[0] = DevSpecManager.getSCSIAdapterDeviceConfigSpec(DiskControllerType);
						}

						// The controller device inside the spec receives the computed bus number;
						// the same object is stored back on the spec.
						VirtualController con = (VirtualController) vDevSpec[0].getDevice();
						con.setBusNumber(count);
						vDevSpec[0].setDevice(con);
			}

			if(vDevSpec !=null) {
				List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
				vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
				vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
			}
			taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
			boolean result = vmPropManager.getTaskInfo(taskmor);
			// Success needs both a successful task and both diskinfo slots changed from -1; a
			// finished task with an untouched slot still returns null.
			if(result == true && diskinfo[0] !=-1 && diskinfo[1]!=-1) {
				log.debug("Virtual Machine " + vmName + " reconfigured successfuly for the first time");
				// Called only after the task succeeded, so the two diskinfo values and the
				// controller type can be resolved against the VM's new configuration.
				diskURL = rcfgSpecManager.getNewDISKUrl( diskinfo[0], diskinfo[1], controllerValue);
				arcVirtualDisk.setDiskURL(diskURL.getdiskURL());
			} else {
				log.error("Error: Virtual Machine " + vmName + " reconfiguration failed");
				return null;
			}
		return diskURL;
	}
	
	/**
	 * Removes the NIC with the given label using the spec array from
	 * getNICDeviceConfigSpecforRemove; all entries it returns go in one task. Returns the VM name
	 * or null.
	 */
	public String removeVirtualNic(VMwarePropertyManager propManager, String vmname, String uuid, String esxHost, String nicLabel) throws Exception{
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		vDevSpec = rcfgSpecManager.getNICDeviceConfigSpecforRemove(nicLabel);
		if (vDevSpec != null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
			return null;
		}
		return vmname;
	}
	
	/**
	 * Like removeVirtualNic, but the specs are chosen by network name, so every entry the spec
	 * manager returns for that network is removed in a single task.
	 */
	public String removeVirtualNicByNetworkName(VMwarePropertyManager propManager, String vmname, String uuid, String esxHost, String networkName) throws Exception{
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		vDevSpec = rcfgSpecManager.getNICDeviceConfigSpecforRemoveByNetworkName(networkName);
		if (vDevSpec != null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
			return null;
		}
		return vmname;
	}
	
	/**
	 * Adds a NIC built by DeviceSpecManager from the card's label, network, address type, MAC
	 * address, distributed switch flag, switch UUID, port group key and adapter. The datacenter,
	 * host and compute resource are resolved first because DeviceSpecManager is constructed from
	 * them.
	 */
	public String addVirtualNic(VMwarePropertyManager propManager, String vmname, String uuid, String esxHost, CAVirtualNICCard arcvirtualNic) throws Exception{
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ManagedObjectReference hfmor, hostmor, crmor,dcmor;
		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Virtual Machine Creation Failed: Datacenter " + dcName + " not found.");
			CustomException.throwCantFindDc();
		}
		
		hfmor = vmPropManager.getHostFolder(dcmor);
		hostmor = vmPropManager.getHost(hfmor, esxHost);
		crmor = vmPropManager.getCRMor(hostmor, hfmor);
		
		DeviceSpecManager DevSpecManager = new DeviceSpecManager(crmor, hostmor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		vDevSpec[0] = DevSpecManager.getAddNICDeviceConfigSpec(arcvirtualNic.getLabel(), arcvirtualNic.getNetworkName(), 
				arcvirtualNic.getAddressType(), arcvirtualNic.getMacAddress(), arcvirtualNic.getVDSFlag(), arcvirtualNic.getvdsSwitchuuid(),
				arcvirtualNic.getvdsPortgroupKey(), arcvirtualNic.getadapter());
		if (vDevSpec != null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
			return null;
		}
		return vmname;
	}
	
	public static void main(String[] args) {
		
	}

	/**
	 * The whole sequence (storing the manager, looking up the VM, running the task and waiting for
	 * it) runs under a lock on propManager, so calls sharing that manager are serialised. Only
	 * this method and reconfigVMMem take that lock.
	 */
	public String reconfigVMCPU(VMwarePropertyManager propManager, String vmname, String uuid, int cpuCount) throws Exception {
		synchronized(propManager) {
			VMreconfigInit(propManager);
			ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
			VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
			vmConfigSpec.setNumCPUs(cpuCount);
			ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
			boolean result = vmPropManager.getTaskInfo(taskmor);
			if(result == true) {
				log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
			} else {
				log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
				return null;
			}
			return vmname;
		}
	}
	
	/**
	 * Sets memory in megabytes under the same propManager lock as reconfigVMCPU; returns the VM
	 * name or null.
	 */
	public String reconfigVMMem(VMwarePropertyManager propManager, String vmname, String uuid, long meminMB) throws Exception {
		synchronized(propManager) {
			VMreconfigInit(propManager);
			ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
			VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
			vmConfigSpec.setMemoryMB(meminMB);
			ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
			boolean result = vmPropManager.getTaskInfo(taskmor);
			if(result == true) {
				log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
			} else {
				log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
				return null;
			}
			return vmname;
		}
	}

	/**
	 * Reads or creates a per-VM registry value under a key named after the instance UUID. It
	 * returns 3 when the value is non-empty and not "0", and 1 when it is "0". When the value is
	 * absent or empty it returns 2 if bCreate is true (after writing "1"), or 1 if bCreate is
	 * false. It returns 0 when an exception hits before any branch sets iRet.
	 */
	public int CheckForFullDiskKey(String vmName, String instaceUUID, boolean bCreate)  
	{
		int iRet = 0;
		RegUtils registry = new RegUtils();
		int handle = 0;
		String fullDiskBackup = "";
		String vmKey = "SOFTWARE\\Arcserve\\Unified Data Protection\\Engine\\AFBackupDll\\" + instaceUUID;

		try { 
			handle =registry.openKey(vmKey);
			// With bCreate false a missing key is not created, and fullDiskBackup stays empty so
			// the result is 1.
			if(handle == 0 && bCreate)
			{
				handle = registry.createKey(vmKey);
			}
			if(handle != 0)
			{
				fullDiskBackup =   registry.getValue(handle, "full disk backupForFullBackup");
			
			}
			// An empty value is handled exactly like a missing one.
			if(fullDiskBackup != null && fullDiskBackup.length() != 0)
			{
				if(fullDiskBackup.equalsIgnoreCase("0"))
				{
					log.error("User has reset this value. Hence we take used block backup only.");
					iRet = 1;
				} else
				{
					log.error("We are going to take a full disk backup.");
					iRet = 3;
				}				
			} else
			{
				// Example: the first call for a new VM with bCreate true writes "1" and returns 2;
				// the next call reads "1" and returns 3 until the value is changed to "0", which
				// gives 1.
				if(bCreate)
				{
					registry.setValue(handle, "full disk backupForFullBackup", "1");
					iRet = 2;
				}else
					iRet = 1;
			}
			if(handle != 0)
				registry.closeKey(handle);
		} catch(Exception e) {
			// Exceptions are logged and swallowed; the method returns whatever iRet held when the
			// exception occurred.
			log.error(e.getMessage() == null ? e : e.getMessage());
		}
		return iRet;
	} 
	
	/**
	 *Consolidate VM snapshot
	 *
	 */
	public boolean consolidateVMSnapshot(String vmInstanceUUID) {
		boolean result = false;
		try{
			ManagedObjectReference taskmor = null;
			ManagedObjectReference vmMor = null;
			if (vmPropManager == null) {
				log.error("not initialized");
			}else {
				vmMor = vmPropManager.findVMInstUuid_vmname(vmInstanceUUID, "");
				if (vmMor == null) {
					log.error(String.format("Cannot find the VM. InstanceUUID = %s",vmInstanceUUID));
					return result;
				}
			
				taskmor = vmPropManager.getServiceInstance().consolidateVMDisksTask(vmMor);
				// Only a return value of 1 triggers the extra wait; any other value goes straight
				// to the final task check.
				int taskRet = vmPropManager.getTaskInfoEx(taskmor, true,"");
				if(taskRet == 1){
					boolean ret = vmPropManager.waitTaskFinish(taskmor);
					log.info("waitTaskFinish return " + ret);
				}
				if(!vmPropManager.getTaskInfo(taskmor)){
					log.error(String.format("failed to consolidate the protected VM %s", vmInstanceUUID));
				}else{
					result = true;
				}
			}
		}catch (Exception e) {
			log.error(String.format("Failed to consolidate the VM. InstanceUUID = %s",vmInstanceUUID), e);
		}
		return result;
	}
	
	/**
	 * Adds a serial port whose spec DeviceSpecManager builds from a datastore name and file name.
	 * It returns the task result itself rather than the VM name.
	 */
	public boolean addSerialPort(VMwarePropertyManager propManager, String vmname, String uuid, String esxHost, String datastoreName, String fileName) throws Exception{
		boolean result = false;
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ManagedObjectReference hfmor, hostmor, crmor,dcmor;
		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if (dcmor == null) {
			log.error("Add serial port Failed: Datacenter " + dcName + " not found.");
			CustomException.throwCantFindDc();
		}
		hfmor = vmPropManager.getHostFolder(dcmor);
		hostmor = vmPropManager.getHost(hfmor, esxHost);
		crmor = vmPropManager.getCRMor(hostmor, hfmor);
		DeviceSpecManager DevSpecManager = new DeviceSpecManager(crmor, hostmor, vmPropManager);
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		vDevSpec[0] = DevSpecManager.getAddSerialPortDeviceConfigSpec(datastoreName, fileName);
		if (vDevSpec != null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
		}
		return result;
	}

	/**
	 * Writes each map entry as an extraConfig option in one reconfiguration after confirming the
	 * VM's datacenter exists. It returns the task result.
	 */
	public boolean addConfigurationParameter(VMwarePropertyManager propManager, String vmname, String uuid, String esxHost, Map<String,String> parameters) throws Exception {
		boolean result = false;
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ManagedObjectReference dcmor;
		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if (dcmor == null) {
			log.error("Add configuration parameter Failed: Datacenter " + dcName + " not found.");
			CustomException.throwCantFindDc();
		}
		
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		List<OptionValue> options = new ArrayList<OptionValue>();
		// Each key becomes one OptionValue with the map's value; iteration follows the map's own
		// order, and an empty map still submits a task with no options.
		for(String key : parameters.keySet()){
			OptionValue ov = new OptionValue();
			ov.setKey(key);
			ov.setValue(parameters.get(key));
			options.add(ov);
		}
		if (options != null) {
			vmConfigSpec.getExtraConfig().addAll(options);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
		}
		return result;
	}
	
	/**
	 * Converts the VM into a template with a direct markAsTemplate call. True only means the call
	 * returned without throwing; no task result is checked.
	 */
	public boolean markAsTemplate(ManagedObjectReference  vmMor) throws Exception {
		boolean result = false;
		if (vmMor == null) {
			log.error("vmMor is NULL");
			return result;
		}
		vmPropManager.getServiceInstance().markAsTemplate(vmMor);
		result = true;
		return result;
	}

	/**
	 * Turns a template back into a VM in the given resource pool and host; as with markAsTemplate,
	 * true only means no exception was thrown.
	 */
	public boolean markAsVirtualMachine(ManagedObjectReference  vmMor, ManagedObjectReference  resourcePoolMor, ManagedObjectReference  hostMor) throws Exception {
		boolean result = false;
		if (vmMor == null) {
			log.error("vmMor is NULL");
			return result;
		}
		vmPropManager.getServiceInstance().markAsVirtualMachine(vmMor, resourcePoolMor, hostMor);
		result = true;
		return result;
	}

	/**
	 * Changes the mode of the disk with the given URL through a spec from
	 * getDiskDeviceConfigSpecforDiskMode. It throws when no spec can be built and returns the task
	 * result.
	 */
	public boolean changeVirtualDiskMode(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL, String diskMode) throws Exception {
		boolean result = false;
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		//Get Reconfigurator for Virtual Device
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor, vmPropManager);
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		VirtualDeviceConfigSpec diskDeviceConfigSpec = rcfgSpecManager.getDiskDeviceConfigSpecforDiskMode(diskURL, diskMode);
		if (diskDeviceConfigSpec == null) {
			throw new Exception("Unable to Create VirtualDeviceConfigSpec for Disk.");
		}
		VirtualDeviceConfigSpec vDevSpec[] = new VirtualDeviceConfigSpec[1];
		vDevSpec[0] = diskDeviceConfigSpec;
		if(vDevSpec !=null) {
			List<VirtualDeviceConfigSpec> vdiskSpecArray = new ArrayList<VirtualDeviceConfigSpec>();
			vdiskSpecArray.addAll(Arrays.asList(vDevSpec));
			vmConfigSpec.getDeviceChange().addAll(vdiskSpecArray);
		}
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVMTask(vmMor, vmConfigSpec);
		result = vmPropManager.getTaskInfo(taskmor);
		if(result == true) {
			log.debug("Virtual Machine " + vmname + " reconfigured successfuly for the first time");
		} else {
			log.error("Error: Virtual Machine " + vmname + " reconfiguration failed");
		}
		return result;
	}
}
