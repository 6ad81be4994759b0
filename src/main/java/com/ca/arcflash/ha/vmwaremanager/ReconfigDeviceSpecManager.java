/*
 * Builds vSphere VirtualDeviceConfigSpec entries that reconfigure one virtual machine. They cover
 * removing or repointing NICs, swapping the CD-ROM backing, and removing, re-adding, attaching,
 * detaching or re-moding disks. Each public method first reads the machine's "config" property
 * through the property manager and scans its hardware device list. It then returns specs for the
 * caller to submit, or null when nothing matches. State carries over between calls on one
 * instance. removeAllDisk fills the per-type controller lists and diskCount that addDiskinOrder
 * depends on, so it must run first. The add and attach methods store controllerKeyMap, which
 * getNewDISKUrl later reads to find a controller created by the reconfiguration.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualCDRom;
import com.ca.arcflash.ha.vmwaremanagerIntf.CDRomType;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualAHCIController;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromIsoBackingInfo;
import com.vmware.vim25.VirtualCdromRemotePassthroughBackingInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualNVMEController;
import com.vmware.vim25.VirtualSCSIController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ReconfigDeviceSpecManager 
{

	/**
	 * The logger is keyed on FileManager, so this class's messages appear under that logger's
	 * category and settings.
	 */
	private static Logger log = Logger.getLogger(FileManager.class);
	/**
	 * Folder placed between the datastore and the file name when changeCDRom builds an ISO path on
	 * a vSAN datastore.
	 */
	public static final String LIVE_CD_FOLDER = "UDP_LIVE_CD";
	/**
	 * Controller counts checked only when no free unit is left; reaching the limit makes the add
	 * and attach methods return null instead of asking for a new controller.
	 */
	public static final int MaxAllowedSCSIControllers = 4;
	public static final int MaxAllowedSATAControllers = 4;
	public static final int MaxAllowedNVMEControllers = 4;
	
	// UNITNUMBER IS 7 IS RESERVED FOR CONTROLLER NUMBER
	
	public static final int SCSIDiskController = 1 ;
	/**
	 * Together with SCSIDiskController = 1 above, these are the type codes accepted as
	 * diskControllerType or controllertype; the add and attach methods reject any other value with
	 * a warning and a null result.
	 */
	public static final int IDEDiskController = 2 ;
	public static final int SATADiskController = 3;
	public static final int NVMEDiskController = 4;
	/**
	 * Machine whose config every method reads; it is set once in the constructor.
	 */
	private ManagedObjectReference	_virtualMachine = null;
	private VMwarePropertyManager vmPropManager = null;
	/**
	 * Per-type counters for addDiskinOrder's slot assignment; each getter returns the current
	 * value and then advances it, so numbers are handed out in sequence across calls on the same
	 * instance.
	 */
	private int scsidiskNumber = 0;
	private int satadiskNumber = 0;
	private int idediskNumber = 0;
	private int nvmediskNumber = 0;

	/**
	 * Count of devices with a VirtualDisk backing, raised by removeAllDisk and used by both
	 * removeAllDisk and addDiskinOrder to size their result arrays.
	 */
	private int diskCount = 0;
	/**
	 * Maps each controller key of the requested type to its still-free unit numbers; add and
	 * attach rebuild it, and getNewDISKUrl treats any controller key missing from it as newly
	 * created.
	 */
	private HashMap<Integer, ArrayList<Integer>> controllerKeyMap = null;
	
	/**
	 * Same shape as controllerKeyMap but filled only by
	 * getDiskDeviceConfigSpecforAttachtoAppliance, which leaves controllerKeyMap as the last add
	 * or attach set it.
	 */
	private HashMap<Integer, ArrayList<Integer>> ApplianceControllerKeyMap = null;
	
	/**
	 * Controllers of each type in device-list order, collected by removeAllDisk; addDiskinOrder
	 * uses them to classify each disk's controller and to pick a target controller by index.
	 */
	ArrayList<VirtualDevice> ideCtlr = null;
	ArrayList<VirtualDevice> scsiCtlr = null;
	ArrayList<VirtualDevice> sataCtlr = null;
	ArrayList<VirtualDevice> nvmeCtlr = null;
	
	
	
	/**
	 * Only stores the references; no server call happens until a method runs.
	 */
	public ReconfigDeviceSpecManager(ManagedObjectReference vmMor, VMwarePropertyManager vmPropertyManager)
	{
		this.vmPropManager = vmPropertyManager;
		this._virtualMachine = vmMor;
	}
	
	/**
	 * Returns the counter's current value and then increments it, so three calls yield 0, 1 and 2;
	 * the SCSI, SATA and NVMe getters below follow the same pattern.
	 */
	private int getIDEdiskNumber()
	{
		int retVal = idediskNumber;
		idediskNumber++;
		return retVal;
	}
	
	private int getSCSIdiskNumber()
	{
		int retVal = scsidiskNumber;
		scsidiskNumber++;
        return retVal;
	}
	
	private int getSATAdiskNumber()
	{
		int retVal = satadiskNumber;
		satadiskNumber++;
		return retVal;
    }
	
	private int getNVMEdiskNumber()
	{
		int retVal = nvmediskNumber;
		nvmediskNumber++;
		return retVal;
    }
	
	/**
	 * Builds the device config spec with remove operation for a nic with the given label. 
	 *
	 * @param label the label of the nic
	 * @return device config spec array with nic device to be removed
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec[] getNICDeviceConfigSpecforRemove(String label) throws Exception
	{
		// The spec array has one slot whose operation is REMOVE; the device is filled in only if a
		// match is found.
		VirtualDeviceConfigSpec[] nicSpec = new VirtualDeviceConfigSpec[1];
		VirtualEthernetCard nic = null;
		nicSpec[0] = new VirtualDeviceConfigSpec();
	
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		nicSpec[0].setOperation(VirtualDeviceConfigSpecOperation.REMOVE);
	
		// Every device is checked without breaking, so when several labels match ignoring case the
		// last one wins; a matching device that is not a VirtualEthernetCard fails the cast with
		// ClassCastException.
		for(int k=0; k<deviceList.size(); k++)
		{
			if(deviceList.get(k).getDeviceInfo().getLabel().equalsIgnoreCase(label))
			{
				nic = (VirtualEthernetCard) deviceList.get(k);
			}
		}
		if(nic!=null)
		{
			nicSpec[0].setDevice(nic);
		}
		else
		{
			log.error("No device available " + label);
			// Null rather than an empty array tells the caller that no device carried the label.
			return null;
		}
		return nicSpec;
	}
	
	/**
	 * Builds the device config spec with remove operation for a nic whose summary matches the given network name. 
	 *
	 * @param networkName the network name shown in the nic summary
	 * @return device config spec array with nic device to be removed
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec[] getNICDeviceConfigSpecforRemoveByNetworkName(String networkName) throws Exception
	{
		VirtualDeviceConfigSpec[] nicSpec = new VirtualDeviceConfigSpec[1];
		VirtualEthernetCard nic = null;
		nicSpec[0] = new VirtualDeviceConfigSpec();
	
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		nicSpec[0].setOperation(VirtualDeviceConfigSpecOperation.REMOVE);
	
		for(int k=0; k<deviceList.size(); k++)
		{
			// Matches on the device summary text instead of the label, with the same last-match
			// rule and the same cast.
			if(deviceList.get(k).getDeviceInfo().getSummary().equalsIgnoreCase(networkName))
			{
				nic = (VirtualEthernetCard) deviceList.get(k);
			}
		}
		if(nic!=null)
		{
			nicSpec[0].setDevice(nic);
		}
		else
		{
			log.error("No device available " + networkName);
			return null;
		}
		return nicSpec;
	}
	
	/**
	 * Builds the device config spec with remove operation for 
	 * all disk 
	 * 
	 *
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec[] removeAllDisk() throws Exception
	{
		VirtualDeviceConfigSpec[] diskSpec;
		VirtualDisk disk = null;
		int j =0;
		// The controller lists are replaced on every call rather than appended to.
		this.ideCtlr = new  ArrayList<VirtualDevice>();
		this.scsiCtlr = new ArrayList<VirtualDevice>();
		this.sataCtlr = new ArrayList<VirtualDevice>();
		this.nvmeCtlr = new ArrayList<VirtualDevice>();
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");

		 List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();

		// A single pass sorts controllers into per-type lists by instanceof and counts disk-backed
		// devices; because of the else chain, a controller is never also counted as a disk.
		for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++)
		{
			if(deviceList.get(i) instanceof VirtualIDEController == true)
			{
				this.ideCtlr.add(deviceList.get(i));

			}
			else if(deviceList.get(i) instanceof VirtualSCSIController == true)
			{
				this.scsiCtlr.add(deviceList.get(i));
			}
			else if(deviceList.get(i) instanceof VirtualAHCIController == true)
			{
				this.sataCtlr.add(deviceList.get(i));
			}
			else if(deviceList.get(i) instanceof VirtualNVMEController == true)
			{
				this.nvmeCtlr.add(deviceList.get(i));
			}
			
			else if (deviceList.get(i).getBacking() != null) 
			{
				// Class.toString gives "class " plus the full name, so the substring test matches
				// every VirtualDisk backing type, e.g. VirtualDiskFlatVer2BackingInfo or a sparse
				// variant.
				if (deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk")) 
				{
					diskCount++;
				}
			}


		}

		// The second loop applies the same backing test as the count above, filling one slot per
		// counted disk.
		diskSpec = new VirtualDeviceConfigSpec[diskCount];


		for(int k =0;k<deviceList.size();k++)
		{
			if (deviceList.get(k).getBacking() != null) 
			{
				if (deviceList.get(k).getBacking().getClass().toString().contains("VirtualDisk")) 
				{
					// Assumes any device with a VirtualDisk backing is itself a VirtualDisk.
					disk = (VirtualDisk) deviceList.get(k);
					if(disk!=null)
					{
						diskSpec[j] = new VirtualDeviceConfigSpec();
						diskSpec[j].setDevice(disk);
						// REMOVE without a file operation detaches the disk from the machine and
						// leaves its file on the datastore, so addDiskinOrder can add it again.
						diskSpec[j].setOperation(VirtualDeviceConfigSpecOperation.REMOVE);
						j++;
					}	
				}
			}
		}

		return diskSpec;
	}
	
	/**
	 * Builds the device config spec with add operation for 
	 * all disk 
	 * 
	 *
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec[] addDiskinOrder(ArrayList<String> DiskURL) throws Exception
	{
		VirtualDeviceConfigSpec[] diskSpec;

		VirtualDisk disk = null;
		// Relies on removeAllDisk having run on this instance for the controller lists and
		// diskCount; the result has diskCount slots, so any slots beyond DiskURL's length stay
		// null.
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		int k =0;
		int count =0;
		boolean bIDE,bSCSI,bSATA,bNVME;
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		diskSpec = new VirtualDeviceConfigSpec[diskCount];
		VirtualDeviceFileBackingInfo diskfileBacking = null;
		// k scans the device list for the disk whose backing file equals DiskURL[count]; on a
		// match k resets to 0 and count advances, so specs come out in DiskURL order. For example,
		// with disk a at index 3, disk b at index 5 and DiskURL [b, a], b is found at k = 5, then
		// a new scan finds a at k = 3.
		while(count < DiskURL.size())
		{
			// A scan that runs past the end without a match makes the whole call return null,
			// discarding the specs already built.
			if (k >= deviceList.size())
			{
				log.error("No device found "+DiskURL.get(count));
				return null;
			}
			if (deviceList.get(k).getBacking() != null) 
			{
				if (deviceList.get(k).getBacking().getClass().toString().contains("VirtualDisk")) 
				{	
					// Assumes the disk backing is file-based.
					diskfileBacking = (VirtualDeviceFileBackingInfo) deviceList.get(k).getBacking();
					// Exact, case-sensitive file name comparison, unlike the case-insensitive
					// lookups in the remove and detach methods.
					if(diskfileBacking.getFileName().equals(DiskURL.get(count)))
					{
						disk = (VirtualDisk) deviceList.get(k);
						bIDE = false;
						bSCSI = false;
						bSATA = false;
						bNVME = false;
						k= 0;
						diskSpec[count] = new VirtualDeviceConfigSpec();
						// The loop runs to the length of the longest of the IDE, NVMe and SATA
						// lists, and the j < size guards keep each lookup in range; SCSI
						// controllers are not checked, so any disk left unmatched is treated as
						// SCSI.
						for(int j=0;j<ideCtlr.size() || j<nvmeCtlr.size() || j<sataCtlr.size();j++)
						{
							if(j < ideCtlr.size() && disk.getControllerKey() == ideCtlr.get(j).getKey())
							{
								bIDE = true;
								break;
							}
							else if(j < nvmeCtlr.size() && disk.getControllerKey() == nvmeCtlr.get(j).getKey())
							{
								bNVME = true;
								break;
							}
							else if(j < sataCtlr.size() && disk.getControllerKey() == sataCtlr.get(j).getKey())
							{
								bSATA = true;
								break;
							}
						
						}
						if (!bIDE && !bSATA && !bNVME) {
							bSCSI = true;
						}
						if(bSCSI)
						{
							// SCSI units are spread 16 per controller, and any counter value that
							// lands on unit 7 draws the next number. For example, counter 7
							// becomes 8, giving unit 8 on controller 0, and counter 16 gives unit
							// 0 on controller 1. Once the counter passes the units of the
							// collected SCSI controllers, the get throws
							// IndexOutOfBoundsException.
							int UnitNumber = getSCSIdiskNumber();
							if((UnitNumber % 16) == 7)
							{
								UnitNumber = getSCSIdiskNumber();
							}
							int diskIndex = UnitNumber / 16;
							disk.setUnitNumber(UnitNumber%16);
							disk.setControllerKey(scsiCtlr.get(diskIndex).getKey());
						}
						if(bSATA)
						{
							// SATA units are spread 30 per controller; for example, counter 31
							// gives controller index 1 and unit 1.
							int UnitNumber = getSATAdiskNumber();
							// FindCorrect Controller to Assing the Disk 

							int diskIndex = UnitNumber / 30;

							disk.setUnitNumber(UnitNumber%30);
							disk.setControllerKey(sataCtlr.get(diskIndex).getKey());
						}
						if(bNVME)
						{
							// NVMe units are spread 15 per controller; for example, counter 15
							// gives controller index 1 and unit 0.
							int UnitNumber = getNVMEdiskNumber();
							// FindCorrect Controller to Assing the Disk
							int diskIndex = UnitNumber / 15;
							disk.setUnitNumber(UnitNumber%15);
							disk.setControllerKey(nvmeCtlr.get(diskIndex).getKey());
						}
						else if(bIDE)
						{
							// IDE slots are handed out as follows: counter 0 gives unit 1 on
							// controller 0 ((0+1)/2 = 0), counter 1 gives unit 0 on controller 1,
							// and counter 2 gives unit 1 on controller 1. Unit 0 of the first IDE
							// controller is never assigned here.
							int UnitNumber = getIDEdiskNumber();
							int diskIndex = (UnitNumber+1) / 2;
							// Find Correct Controller to Assign Disk
							if(UnitNumber==0)
							{
								disk.setUnitNumber(UnitNumber+1);	
							}
							else
								disk.setUnitNumber((UnitNumber-1)%2);
							
							// A fourth IDE disk (counter 3 or higher) makes the whole call return
							// null; by then the unit number has already been written to the device
							// object.
							if(UnitNumber > 2)
								return null;
							disk.setControllerKey(ideCtlr.get(diskIndex).getKey());	
						}
						// The device object from the fetched config is changed in place and sent
						// back as an ADD with no file operation, so its existing file is attached
						// at the new slot.
						diskSpec[count].setDevice(disk);
						diskSpec[count].setOperation(VirtualDeviceConfigSpecOperation.ADD);
						count++;
					}
					else{
						k++;
					}
				}
				else
				{
					k++;
				}
			}
			else
			{
				k++;

			}

		}

		return diskSpec;
	}
	
	
	/**
	 * Changes the network used by the nic with the given label
	 * 
	 *
	 * @param nwLabel the label of the nic 
	 * @param nWName the name of the network
	 * @return device config spec array with nic device whose network is changed
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec[] changeNic(String nwLabel, String nWName) throws Exception
	{
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		VirtualDeviceConfigSpec[] nicSpec = new VirtualDeviceConfigSpec[1];
		VirtualEthernetCard nic = null;
		VirtualEthernetCardNetworkBackingInfo vBackInfo = null;
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		nicSpec[0] = new VirtualDeviceConfigSpec();
		// EDIT keeps the NIC's device key and changes only what the device object carries.
		nicSpec[0].setOperation(VirtualDeviceConfigSpecOperation.EDIT);

		// The first label match wins here because of the break; its backing is cast to a network
		// backing, so a NIC with another backing kind fails with ClassCastException.
		for(int k=0; k<deviceList.size(); k++)
		{
			if(deviceList.get(k).getDeviceInfo().getLabel().equalsIgnoreCase(nwLabel))
			{
				nic = (VirtualEthernetCard) deviceList.get(k);
				vBackInfo = (VirtualEthernetCardNetworkBackingInfo) nic.getBacking();
				// The new network name is written straight into the fetched backing, which the
				// EDIT spec then carries.
				vBackInfo.setDeviceName(nWName);
				break;
			}
		}
		if(nic!=null)
		{
			nicSpec[0].setDevice(nic);

		}
		else
		{
			log.error("No device available ");
			return null;
		}

		return nicSpec;
	}

	public VirtualDeviceConfigSpec[] changeCDRom(CAVirtualCDRom cdRom) throws Exception
	{
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		VirtualDeviceConfigSpec[] vdSpec = new VirtualDeviceConfigSpec[1];
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		vdSpec[0] = new VirtualDeviceConfigSpec();
		vdSpec[0].setOperation(VirtualDeviceConfigSpecOperation.EDIT);
		VirtualCdrom cdrom = null;
		
		// Only the first VirtualCdrom in device order is edited; any other CD-ROM is left
		// unchanged.
		for(int k=0; k<deviceList.size(); k++)
		{
			if (deviceList.get(k) instanceof VirtualCdrom)
			{
				cdrom = (VirtualCdrom) deviceList.get(k);
				break;
			}
		}

		if(cdrom!=null)
		{
			// ISO paths use the "[datastore] path" form; with datastore ds1 and file boot.iso, a
			// vSAN datastore gives "[ds1] UDP_LIVE_CD/boot.iso" and any other datastore gives
			// "[ds1] boot.iso".
			if (cdRom.getType() == CDRomType.ISO) {
				VirtualCdromIsoBackingInfo cdDeviceBacking = new VirtualCdromIsoBackingInfo();
				if (cdRom.isVsanDataStore() == true) {
					cdDeviceBacking.setFileName(
							"[" + cdRom.getDatastore() + "] " + LIVE_CD_FOLDER + "/" + cdRom.getFilename());
				} else {
					cdDeviceBacking.setFileName("[" + cdRom.getDatastore() + "] " + cdRom.getFilename());
				}
				cdrom.setBacking(cdDeviceBacking);
			}
			else
			{
				// Any type other than ISO becomes a remote passthrough backing with an empty
				// device name and auto-detect turned on.
				VirtualCdromRemotePassthroughBackingInfo virtCDBackingInfo = new VirtualCdromRemotePassthroughBackingInfo();
				virtCDBackingInfo.setDeviceName("");
				virtCDBackingInfo.setUseAutoDetect(true);
				cdrom.setBacking(virtCDBackingInfo);
			}
			// The new backing replaces the old one on the fetched device, which keeps its original
			// key for the EDIT.
			vdSpec[0].setDevice(cdrom);
		}
		else
		{
			log.error("No device available ");
			return null;
		}

		return vdSpec;
	}
	
	
	/**
	 * Both paths are canonicalized, so ".." segments and symbolic links are resolved before the
	 * prefix test; adding the separator keeps a sibling such as /x/DiskInfo2 from passing as
	 * inside /x/DiskInfo. For example, /x/DiskInfo/../other.obj becomes /x/other.obj and fails.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
	
	/**
	 * Returns an ObjectInputStream that resolves only classes under com.vmware.vim25, java.lang,
	 * java.util and java.math, plus primitive arrays; any other class name throws
	 * InvalidClassException before that class is loaded.
	 */
	private static ObjectInputStream openDeviceObjectStream(FileInputStream fin) throws IOException {
		return new ObjectInputStream(fin) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Array descriptor names start with one '[' per dimension. For example,
				// "[[Lcom.vmware.vim25.VirtualDisk;" gives dims = 2, and dropping the 'L' and the
				// trailing ';' leaves the element class to check. A primitive array such as "[I"
				// has no 'L' and is resolved directly.
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				if (dims > 0) {
					if (dims >= name.length() || name.charAt(dims) != 'L') {
						return super.resolveClass(desc);
					}
					name = name.substring(dims + 1, name.length() - 1);
				}
				if (name.startsWith("com.vmware.vim25.") || name.startsWith("java.lang.")
						|| name.startsWith("java.util.") || name.startsWith("java.math.")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(desc.getName(), "Unexpected class in disk object");
			}
		};
	}
	
	/**
	 * Returns the units 0 to max-1 in ascending order; for example, 2 gives [0, 1], and 0 gives an
	 * empty list.
	 */
	private ArrayList<Integer> getArrayListforAllUnits(int maxDiskUnitNumbers) {
		ArrayList<Integer> tempDiskUnitNumerList = new ArrayList<Integer>();
		for (int ideIndex = 0; ideIndex < maxDiskUnitNumbers; ideIndex++)
		{
			tempDiskUnitNumerList.add(ideIndex);
		}
		
		return tempDiskUnitNumerList;
	}

	
	/**
	 * Builds the device config spec with add operation for a disk with the given information. 
	 *
	 * @param datastoreName The datastore name of the disk file
	 * @param isThinProvisioning Whether to enable thin provisioning or not
	 * @param diskControllerType The disk controller type (IDE, SCSI, SATA, NVMe etc.)
	 * @param diskSizeinKB disk size in KB
	 * @param useExistingFile used an existing file 
	 * @param diskFile The existing file path if existing file is used
	 * @param diskInfo The disk controller key & unit info
	 * @return device config spec with new disk to be added
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforAdd(String datastoreName, boolean isThinProvisioning, int diskControllerType, long diskSizeinKB, boolean useExistingFile,
			String diskFile, int[] diskInfo) throws Exception {
		// A null datastore or an unknown controller type code returns null before any server call
		// is made.
		if (datastoreName == null)
		{
			log.warn("Datastore name is NULL.");
			return null;
		}
		
		if (diskControllerType != IDEDiskController && diskControllerType != SCSIDiskController && diskControllerType != SATADiskController && diskControllerType != NVMEDiskController)
		{
			log.warn("The disk controller type "+diskControllerType+" is not supported.");
			return null;
		}
		
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
		VirtualDisk disk = new VirtualDisk();
		
		VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();
		diskfileBacking.setDiskMode("persistent");
		
		// For an existing file, the backing name is the getDataStoreinBracket value, a space and
		// diskFile. For a new disk, the name is only the getDataStoreinBracket value and the spec
		// asks for CREATE.
		if (useExistingFile == true) {
			diskfileBacking.setFileName(vmPropManager.getDataStoreinBracket(datastoreName)+" "+diskFile);			
		} else {
			diskfileBacking.setFileName(vmPropManager.getDataStoreinBracket(datastoreName));
			diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.CREATE);
		}
		
		diskfileBacking.setThinProvisioned(isThinProvisioning);
		disk.setBacking(diskfileBacking);
		
		// 2147483648 KB is 2^31 KB; exactly that size is lowered to 2147483647 KB, and every other
		// size passes unchanged.
		long maxKB = 2147483648L;
		if (diskSizeinKB == maxKB) {
			log.info("The disk size is exactly 2TB, VMware API cannot support it, need handle this case.");
			diskSizeinKB = diskSizeinKB -1;
		}
		
		log.info("The disk size is " + diskSizeinKB + " KB");
		disk.setCapacityInKB(diskSizeinKB);
		// A negative key marks the device as new within this spec; the server assigns the real key
		// when the reconfiguration is applied.
		disk.setKey(-100001);
		int resultControllerKey = -1;
		int resultUnitNumber = -1;
		
		// Key - SCSIControllerID /IDEControllerID
		// Value - Array of Available unitNumbers. Since unit number 7 is reserved for SCSI Controller, we will not add 7 to the array for SCSI disk
		this.controllerKeyMap = new HashMap<Integer, ArrayList<Integer>>();
		// The map was just replaced and is filled only with controllers of the requested type, so
		// getNewDISKUrl later compares against the controller set as of this call.
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		
		int number_of_SCSI=0;
		int number_of_SATA=0;
		int number_of_NVME=0;
		// Each controller of the requested type gets its full unit list: 2 for IDE, 16 minus unit
		// 7 (leaving 15) for SCSI, 15 for NVMe and 30 for SATA. SCSI, SATA and NVMe controllers
		// are counted for the limit check; IDE controllers are not, because a new IDE controller
		// is refused outright.
		for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++) {
			if(deviceList.get(i) instanceof VirtualIDEController == true && diskControllerType == IDEDiskController) {
				// Each IDE controller has units 0 and 1
				ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(2);
				this.controllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
			} else if(deviceList.get(i) instanceof VirtualSCSIController == true && diskControllerType == SCSIDiskController) {
				ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(16);
				// indexOf(7) returns position 7 of the fresh 0 to 15 list, and remove by that
				// position drops the value 7.
				tempDiskUnitNumerList.remove(tempDiskUnitNumerList.indexOf(7));
				this.controllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
				number_of_SCSI++;
			} else if (deviceList.get(i) instanceof VirtualNVMEController == true && diskControllerType == NVMEDiskController) {
				// 15 units per NVMe controller
				ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(15);
				this.controllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
				number_of_NVME++;
			} else if(deviceList.get(i) instanceof VirtualAHCIController == true && diskControllerType == SATADiskController) {
				
				// 30 units per SATA controller
				
				ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(30);
				this.controllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
				number_of_SATA++;
			}
		}
		
		// Units already used by disks or CD-ROMs are removed from their controller's list by
		// position; devices on controllers of other types find no entry in the map and are
		// skipped.
		for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++) {
			if (deviceList.get(i).getBacking() != null) {
				if (deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk") || 
					deviceList.get(i).getBacking().getClass().toString().contains("VirtualCdrom"))
				{
					ArrayList<Integer> diskUnitNumerList = this.controllerKeyMap.get(deviceList.get(i).getControllerKey());
					if (diskUnitNumerList != null)
					{
						// The unit is already taken by an existing disk or CD-ROM
						diskUnitNumerList.remove(diskUnitNumerList.indexOf(deviceList.get(i).getUnitNumber()));
					}
				}
			} 
		}
		
		// The TreeMap orders controllers by ascending key, and each unit list stays ascending, so
		// the lowest free unit on the lowest-keyed controller with space wins. For example, keys
		// 1000 and 1001 with units 0 and 1 used on 1000 give controller 1000, unit 2.
		Map<Integer, ArrayList<Integer>> sortedMap = new TreeMap<Integer, ArrayList<Integer>>(controllerKeyMap);
		
		Set controllerKeys = sortedMap.keySet(); 
		
	    Iterator It = controllerKeys.iterator();
	    while(It.hasNext())
	    {
	    	Integer curController = (Integer)It.next();
	    	ArrayList<Integer> unitNumbers = this.controllerKeyMap.get(curController);
	    	if (unitNumbers == null || unitNumbers.size() == 0)
	    	{
	    		continue;
	    	}
	    	
	    	resultControllerKey = curController;
	    	resultUnitNumber = unitNumbers.get(0);
	    	// diskInfo is an out-parameter that must hold at least two elements: [0] receives the
	    	// controller key and [1] receives the unit number.
	    	diskInfo[0] = curController;
			diskInfo[1] = resultUnitNumber;
	    	break;
	    }
	    // With no free unit, IDE fails at once. For the other types, the count is compared with
	    // the limit of 4; below it, the disk targets the key from the matching controllerKey
	    // constant at unit 0, and diskInfo reports that key.
	    if (resultUnitNumber < 0 || resultControllerKey < 0) {
					
				if (diskControllerType == IDEDiskController) {
					log.error("We cannot add one more IDE controller.");
					return null;
				} else if (diskControllerType == SATADiskController) {   
					if (number_of_SATA == MaxAllowedSATAControllers) {
						log.error("Maximum number of SATA controller reached");
						return null;
					}
					diskInfo[0] = controllerKey.SATACONTROLLERKEY.keyValue;
					diskInfo[1] = 0;
					resultControllerKey = controllerKey.SATACONTROLLERKEY.keyValue;
					resultUnitNumber = 0;
				} else if (diskControllerType == NVMEDiskController) {   
					if (number_of_NVME == MaxAllowedNVMEControllers) {
						log.error("Maximum number of NVMe controller reached");
						return null;
					}
					diskInfo[0] = controllerKey.NVMECONTROLLERKEY.keyValue;
					diskInfo[1] = 0;
					resultControllerKey = controllerKey.NVMECONTROLLERKEY.keyValue;
					resultUnitNumber = 0;
				} else {
					if (number_of_SCSI == MaxAllowedSCSIControllers) {
						log.error("Maximum number of SCSI controller reached");
						return null;
					}
					diskInfo[0] = controllerKey.SCSCICONTROLLERKEY.keyValue;
					diskInfo[1] = 0;
					resultControllerKey = controllerKey.SCSCICONTROLLERKEY.keyValue;
					resultUnitNumber = 0;
				}
			}
			disk.setUnitNumber(resultUnitNumber);
			disk.setControllerKey(resultControllerKey);
			diskSpec.setDevice(disk);
			return diskSpec;
	}
	/**
	 * Builds the device config spec with remove operation for a disk with the given disk url. 
	 *
	 * @param diskURL the url of the disk file
	 * @return device config spec with disk device to be removed
	 * @throws Exception the exception
	 */
	
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforRemove(String diskURL) throws Exception
	{
		log.debug(diskURL);
		VirtualDisk disk = null;
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		
		// Only the four flat and sparse disk backing kinds qualify, matched by substring in the
		// canonical class name; every device is checked, so the last file name equal ignoring case
		// wins.
		for(int i=0; i<deviceList.size(); i++) {
			if( deviceList.get(i).getBacking()!=null && (( deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer1BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer2BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer1BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer2BackingInfo")!=-1)) ) {
				
				VirtualDeviceFileBackingInfo vBackInfo = (VirtualDeviceFileBackingInfo)deviceList.get(i).getBacking();	
				log.debug(String.format("device#%d:%s", i, vBackInfo!=null ? vBackInfo.getFileName() : ""));
				
				if(diskURL.equalsIgnoreCase(vBackInfo.getFileName())) {
					disk = (VirtualDisk) deviceList.get(i);
				}
			}
		}

		if(disk!=null) {
			diskSpec.setOperation(VirtualDeviceConfigSpecOperation.REMOVE);
			// DESTROY together with REMOVE also deletes the disk file from the datastore, whereas
			// the detach method leaves the file in place.
			diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.DESTROY);
			diskSpec.setDevice(disk);
		} else {
			log.error("No device found "+diskURL);
			return null;
		}

		return diskSpec;
	}
	/**
	 * Builds the device config spec with remove operation for a disk with the given disk url,
	 * keeping the disk file. 
	 *
	 * @param diskURL the url of the disk file
	 * @return device config spec with disk device to be detached
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforDetach(String vmName, String diskURL) throws Exception
	{
		VirtualDisk disk = null;
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		
		for(int i=0; i<deviceList.size(); i++) {
			if( deviceList.get(i).getBacking()!=null && (( deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer1BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer2BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer1BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer2BackingInfo")!=-1)) ) {
				
				VirtualDeviceFileBackingInfo vBackInfo = (VirtualDeviceFileBackingInfo)deviceList.get(i).getBacking();	
				if(diskURL.equalsIgnoreCase(vBackInfo.getFileName())) {
					disk = (VirtualDisk) deviceList.get(i);
				}
			}
		}		
		// REMOVE without a file operation detaches the disk and keeps its file, so it can be
		// attached again later.
		if(disk!=null) {
			diskSpec.setOperation(VirtualDeviceConfigSpecOperation.REMOVE);
			diskSpec.setDevice(disk);
		} else {
			log.error("No device found "+diskURL);
			return null;
		}
		return diskSpec;
	}
	/**
	 * Builds the device config spec with attach operation for a disk with the given 
	 * disk url and controller information. 
	 *
	 * @param vmName the name of the virtual machine
	 * @param diskURL the url of the disk file
	 * @param diskControllerType The disk controller type (IDE, SCSI, SATA, NVMe etc.)
	 * @param diskInfo The disk controller key & unit info
	 * 
	 * @return device config spec with disk device to be attached
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforAttach(String vmName, String diskURL, int diskControllerType, int[] diskInfo) throws Exception
	{
		if (diskControllerType != IDEDiskController && diskControllerType != SCSIDiskController && diskControllerType != NVMEDiskController && diskControllerType != SATADiskController)
		{
			log.warn("The disk controller type "+diskControllerType+" is not supported.");
			return null;
		}
		
		VirtualDisk disk = new VirtualDisk();
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		
		// Load the saved device from <disk file name>_vmdk.obj
		String fileName = diskURL.substring(diskURL.lastIndexOf("/") + 1, diskURL.lastIndexOf(".vmdk")) + "_vmdk.obj";
		String dirName = DeviceListObject.D2DInstallPath + "Configuration" + File.separator + "DiskInfo" + File.separator + vmName;
		VirtualDevice vDevice = null;
		File file = new File(dirName);
		// A missing DiskInfo folder for the machine is reported on standard output rather than the
		// log, and the method returns null.
		if(!file.exists())
	    {
	      System.out.println("Failed to find DiskInfo dir.");
	      return null;
	    }
		try {
			File disk_obj = new File(dirName + File.separator + fileName);
			File diskInfoRoot = new File(DeviceListObject.D2DInstallPath + "Configuration" + File.separator + "DiskInfo");
			// The object file must lie inside both the DiskInfo root and this machine's folder
			// once paths are canonicalized, so a vmName or disk name whose ".." segments leave
			// either folder is refused.
			if (!isInsideFolder(diskInfoRoot, disk_obj) || !isInsideFolder(file, disk_obj)) {
				log.error("Failed to find the disk object for disk " + diskURL);
				return null;
			}
			if (!disk_obj.exists()) {
				log.error("Failed to find the disk object for disk " + diskURL);
				return null;
			}
			// Reads one VirtualDevice through the class-restricted stream, and try-with-resources
			// closes both streams; the file is deleted only after a successful read, so each saved
			// object can be attached only once.
			try (FileInputStream fin = new FileInputStream(dirName + File.separator + fileName);
					ObjectInputStream ois = openDeviceObjectStream(fin)) {
				vDevice = (VirtualDevice) ois.readObject();
			}
			
			// remove the file 
			disk_obj.delete();
		} catch (Exception e) {
			// Any failure while opening, reading or casting is only logged; vDevice then stays
			// null and the method returns null below.
			log.error(e.getMessage() == null ? e : e.getMessage());
		}
		
		if (vDevice != null) {
			// This cast sits outside the try, so a saved object that is not a VirtualDisk throws
			// ClassCastException to the caller.
			disk = (VirtualDisk)vDevice;
			if(disk!=null) {
				
				int resultControllerKey = -1;
				int resultUnitNumber = -1;
				
				// Key - SCSIControllerID /IDEControllerID
				// Value - Array of Available unitNumbers. Since unit number 7 is reserved for SCSI Controller, we will not add 7 to the array for SCSI disk
				this.controllerKeyMap = new HashMap<Integer, ArrayList<Integer>>();
				VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
				List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
				
				int number_of_SCSI=0;
				int number_of_SATA=0;
				int number_of_NVME=0;
				for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++) {
					if(deviceList.get(i) instanceof VirtualIDEController && diskControllerType == IDEDiskController) {
						// Each IDE controller has units 0 and 1
						ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(2);
						this.controllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
					} else if(deviceList.get(i) instanceof VirtualSCSIController && diskControllerType == SCSIDiskController) {
						ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(16);
						tempDiskUnitNumerList.remove(tempDiskUnitNumerList.indexOf(7));
						this.controllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
						number_of_SCSI++;
					} else if(deviceList.get(i) instanceof VirtualNVMEController && diskControllerType == NVMEDiskController) {
						// 15 units per NVMe controller
						ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(15);
						this.controllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
						number_of_NVME++;
					} else if(deviceList.get(i) instanceof VirtualAHCIController && diskControllerType == SATADiskController) {
						// 30 units per SATA controller
						
						ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(30);
						this.controllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
						number_of_SATA++;
					}
				}
				
				for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++) {
					if (deviceList.get(i).getBacking() != null) 
					{
						if(deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk") || 
								deviceList.get(i).getBacking().getClass().toString().contains("VirtualCdrom")) {
							ArrayList<Integer> diskUnitNumerList = this.controllerKeyMap.get(deviceList.get(i).getControllerKey());
							if (diskUnitNumerList != null)
							{
								// The unit is already taken by an existing disk or CD-ROM
								diskUnitNumerList.remove(diskUnitNumerList.indexOf(deviceList.get(i).getUnitNumber()));
							}
						}
					} 
				}
				
				// Unlike the add method, this walks the HashMap's key set directly, so when
				// several controllers have free units the one chosen follows HashMap iteration
				// order, not ascending key order.
				Set controllerKeys = controllerKeyMap.keySet();
			    
			    Iterator It = controllerKeys.iterator();
			    while(It.hasNext())
			    {
			    	Integer curController = (Integer)It.next();
			    	ArrayList<Integer> unitNumbers = this.controllerKeyMap.get(curController);
			    	if (unitNumbers == null || unitNumbers.size() == 0)
			    	{
			    		continue;
			    	}
			    	
			    	resultControllerKey = curController;
			    	resultUnitNumber = unitNumbers.get(0);
			    	diskInfo[0] = curController;
					diskInfo[1] = resultUnitNumber;
			    	break;
			    }
			    if (resultUnitNumber < 0 || resultControllerKey < 0) {
						
						if (diskControllerType == IDEDiskController) {
							log.error("We cannot add one more IDE controller.");
							return null;
						} else if (diskControllerType == SATADiskController) {  
							if (number_of_SATA == MaxAllowedSATAControllers) {
								log.error("Maximum number of SATA controller reached");
								return null;
							}
							diskInfo[0] = controllerKey.SATACONTROLLERKEY.keyValue;
							diskInfo[1] = 0;
							resultControllerKey = controllerKey.SATACONTROLLERKEY.keyValue;
							resultUnitNumber = 0;
						} else if (diskControllerType == NVMEDiskController) {   
							if (number_of_NVME == MaxAllowedNVMEControllers) {
								log.error("Maximum number of NVMe controller reached");
								return null;
							}
							diskInfo[0] = controllerKey.NVMECONTROLLERKEY.keyValue;
							diskInfo[1] = 0;
							resultControllerKey = controllerKey.NVMECONTROLLERKEY.keyValue;
							resultUnitNumber = 0;
						} else {
							if (number_of_SCSI == MaxAllowedSCSIControllers) {
								log.error("Maximum number of SCSI controller reached");
								return null;
							}
							diskInfo[0] = controllerKey.SCSCICONTROLLERKEY.keyValue;
							diskInfo[1] = 0;
							resultControllerKey = controllerKey.SCSCICONTROLLERKEY.keyValue;
							resultUnitNumber = 0;
						}
					}
				disk.setUnitNumber(resultUnitNumber);
				disk.setControllerKey(resultControllerKey);
				
				// ADD with no file operation attaches the saved disk, including its backing file,
				// at the chosen slot.
				diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
				diskSpec.setDevice(disk);
				
			} else {
				log.error("No device found "+diskURL);
				return null;
			}
		} else {
			log.error("No device found "+diskURL);
			return null;
		}
		
		return diskSpec;
	}
	/**
	 * Builds the device config spec with attach operation for a disk with the given 
	 * disk url and controller information. 
	 *
	 * @param vmName the name of the virtual machine
	 * @param diskURL the url of the disk file
	 * @param diskControllerType The disk controller type (IDE, SCSI, SATA, NVMe etc.)
	 * @param diskInfo The disk controller key & unit info
	 * 
	 * @return device config spec with disk device to be attached
	 * @throws Exception the exception
	 */
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforAttachtoAppliance(String vmName, String diskURL, int diskControllerType, int[] diskInfo) throws Exception
	{
		if (diskControllerType != IDEDiskController && diskControllerType != SCSIDiskController && diskControllerType != NVMEDiskController && diskControllerType != SATADiskController)
		{
			log.warn("The disk controller type "+diskControllerType+" is not supported.");
			return null;
		}
		
		VirtualDisk disk = new VirtualDisk();
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		
		// Back the new disk with the existing disk file
		VirtualDiskFlatVer2BackingInfo diskBackingInfo = new VirtualDiskFlatVer2BackingInfo();
		diskBackingInfo.setFileName(diskURL);
		diskBackingInfo.setDiskMode("persistent");

		if (diskBackingInfo != null) {
			disk.setBacking(diskBackingInfo); 
			if(disk!=null) {
				
				int resultControllerKey = -1;
				int resultUnitNumber = -1;
				
				// Key - SCSIControllerID /IDEControllerID
				// Value - Array of Available unitNumbers. Since unit number 7 is reserved for SCSI Controller, we will not add 7 to the array for SCSI disk
				this.ApplianceControllerKeyMap = new HashMap<Integer, ArrayList<Integer>>();
				VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
				List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
				
				int number_of_SCSI=0;
				int number_of_SATA=0;
				int number_of_NVME=0;
				for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++) {
					if(deviceList.get(i) instanceof VirtualIDEController == true && diskControllerType == IDEDiskController) {
						// Each IDE controller has units 0 and 1
						ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(2);
						this.ApplianceControllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
					} else if(deviceList.get(i) instanceof VirtualSCSIController == true && diskControllerType == SCSIDiskController) {
						ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(16);
						tempDiskUnitNumerList.remove(tempDiskUnitNumerList.indexOf(7));
						this.ApplianceControllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
						number_of_SCSI++;
					} else if(deviceList.get(i) instanceof VirtualNVMEController == true && diskControllerType == NVMEDiskController) {
						// 15 units per NVMe controller
						ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(15);
						this.ApplianceControllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
						number_of_NVME++;
					} else if(deviceList.get(i) instanceof VirtualAHCIController == true && diskControllerType == SATADiskController) {
						// 30 units per SATA controller
						ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(30);
						this.ApplianceControllerKeyMap.put(deviceList.get(i).getKey(), tempDiskUnitNumerList);
						number_of_SATA++;
					}
				}
				
				for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++) {
					if (deviceList.get(i).getBacking() != null) 
					{
						if(deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk") || 
								deviceList.get(i).getBacking().getClass().toString().contains("VirtualCdrom")) {
							ArrayList<Integer> diskUnitNumerList = this.ApplianceControllerKeyMap.get(deviceList.get(i).getControllerKey());
							if (diskUnitNumerList != null)
							{
								// The unit is already taken by an existing disk or CD-ROM
								diskUnitNumerList.remove(diskUnitNumerList.indexOf(deviceList.get(i).getUnitNumber()));
							}
						}
					} 
				}
				
				Set controllerKeys = this.ApplianceControllerKeyMap.keySet();
			    
			    Iterator It = controllerKeys.iterator();
			    while(It.hasNext())
			    {
			    	Integer curController = (Integer)It.next();
			    	ArrayList<Integer> unitNumbers = this.ApplianceControllerKeyMap.get(curController);
			    	if (unitNumbers == null || unitNumbers.size() == 0)
			    	{
			    		continue;
			    	}
			    	
			    	resultControllerKey = curController;
			    	resultUnitNumber = unitNumbers.get(0);
			    	diskInfo[0] = curController;
					diskInfo[1] = resultUnitNumber;
			    	break;
			    }
			    if (resultUnitNumber < 0 || resultControllerKey < 0) {
						
						if (diskControllerType == IDEDiskController) {
							log.error("We cannot add one more IDE controller.");
							return null;
						} else if (diskControllerType == SATADiskController) {  
							if (number_of_SATA == MaxAllowedSATAControllers) {
								log.error("Maximum number of SATA controller reached");
								return null;
							}
							diskInfo[0] = controllerKey.SATACONTROLLERKEY.keyValue;
							diskInfo[1] = 0;
							resultControllerKey = controllerKey.SATACONTROLLERKEY.keyValue;
							resultUnitNumber = 0;
						} else if (diskControllerType == NVMEDiskController) {   
							if (number_of_NVME == MaxAllowedNVMEControllers) {
								log.error("Maximum number of NVMe controller reached");
								return null;
							}
							diskInfo[0] = controllerKey.NVMECONTROLLERKEY.keyValue;
							diskInfo[1] = 0;
							resultControllerKey = controllerKey.NVMECONTROLLERKEY.keyValue;
							resultUnitNumber = 0;
						} else {
							if (number_of_SCSI == MaxAllowedSCSIControllers) {
								log.error("Maximum number of SCSI controller reached");
								return null;
							}
							diskInfo[0] = controllerKey.SCSCICONTROLLERKEY.keyValue;
							diskInfo[1] = 0;
							resultControllerKey = controllerKey.SCSCICONTROLLERKEY.keyValue;
							resultUnitNumber = 0;
						}
					}
				disk.setUnitNumber(resultUnitNumber);
				disk.setControllerKey(resultControllerKey);
				
				diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
				diskSpec.setDevice(disk);
				
			} else {
				log.error("No device found "+diskURL);
				return null;
			}
		} else {
			log.error("No device found "+diskURL);
			return null;
		}
		
		return diskSpec;
	}

	/**
	 * Gets the information of the disk at the given controller key and unit number. 
	 *
	 * @param controllerKey the controller key of the device, negative if the disk was added to a new controller
	 * @param diskUnitNumber the unit number of the device
	 * @param controllertype the disk controller type
	 * @return information regarding the disk, or null if none is found.
	 * @throws Exception the exception
	 */
	public Disk_Info getNewDISKUrl(int controllerKey, int diskUnitNumber, int controllertype) throws Exception
	{
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		VirtualDisk disk = null;
		Disk_Info diskInf = null;
		// A negative key means the disk went to a new controller. The first controller of the
		// requested type in device order whose key is absent from controllerKeyMap is taken as
		// that controller, which requires an add or attach call earlier on this instance. The IDE
		// type is not searched, so it ends in the exception below.
		if (controllerKey < 0) {
			/*
			 * The disk was added to a new controller: find the controller whose key is not in the controller key map
			 */
			if (this.controllerKeyMap == null)
			{
				throw new Exception("Unable to retieve the new Disk. Unable to get the Controller Key Map");
			}
			for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++) {
				if(controllertype == SATADiskController && deviceList.get(i) instanceof VirtualAHCIController == true) {
					int key = deviceList.get(i).getKey();
					Set controllerKeys = this.controllerKeyMap.keySet();
					if (controllerKeys.contains(key) == false)
					{
						controllerKey = key;
						break;
					}
					
				} else if(controllertype == SCSIDiskController && deviceList.get(i) instanceof VirtualSCSIController == true)  {
					int key = deviceList.get(i).getKey();
					Set controllerKeys = this.controllerKeyMap.keySet();
					if (controllerKeys.contains(key) == false)
					{
						controllerKey = key;
						break;
					}
				} else if (controllertype == NVMEDiskController && deviceList.get(i) instanceof VirtualNVMEController == true)  {
					int key = deviceList.get(i).getKey();
					Set controllerKeys = this.controllerKeyMap.keySet();
					if (controllerKeys.contains(key) == false)
					{
						controllerKey = key;
						break;
					}
				}
			}
			if (controllerKey < 0)
			{
				throw new Exception("Unable to retieve the new Disk. Unable to get the Controller Key");
			}
		}
		// Returns the first disk-backed device found at the controller key and unit; it fills
		// Disk_Info from a FlatVer2 backing with the file name, the UUID, an empty change id and
		// the device key, and returns null if no disk sits there.
		for(int i = 0;i < vmConfigInfo.getHardware().getDevice().size();i++){
			if (deviceList.get(i).getBacking() != null) {
				
				if(deviceList.get(i).getBacking().getClass().toString().contains("VirtualDisk")) {
				
					disk = (VirtualDisk) deviceList.get(i);
					// getControllerKey and getUnitNumber return Integer objects, so intValue turns
					// them into ints for the comparison with the int arguments.
					if(disk.getControllerKey().intValue() == controllerKey && disk.getUnitNumber().intValue() == diskUnitNumber){
						
						diskInf = new Disk_Info();
						VirtualDiskFlatVer2BackingInfo vBackInfo = (VirtualDiskFlatVer2BackingInfo)deviceList.get(i).getBacking();	
						diskInf.setdiskURL(vBackInfo.getFileName());
						diskInf.setUUID(vBackInfo.getUuid());
						diskInf.setchangeID("");
						diskInf.setDiskDeviceKey(deviceList.get(i).getKey());
						
						return diskInf;
					}
					
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Builds the device config spec with edit operation that sets the disk mode of the disk with the given disk url. 
	 *
	 * @param diskURL the url of the disk file
	 * @param diskMode the new disk mode
	 * @return device config spec with disk device to be edited
	 * @throws Exception the exception
	 */
	
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforDiskMode(String diskURL, String diskMode) throws Exception
	{
		log.debug(diskURL);
		VirtualDisk disk = null;
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) this.vmPropManager.getDynamicProperty(_virtualMachine,"config");
		List<VirtualDevice> deviceList = vmConfigInfo.getHardware().getDevice();
		
		// Every matching disk has its mode written into its fetched backing, and the last match
		// becomes the spec's device.
		for(int i=0; i<deviceList.size(); i++) {
			if( deviceList.get(i).getBacking()!=null && (( deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer1BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer2BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer1BackingInfo")!=-1) ||
				 (deviceList.get(i).getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer2BackingInfo")!=-1)) ) {
				
				VirtualDiskFlatVer2BackingInfo vBackInfo = (VirtualDiskFlatVer2BackingInfo)deviceList.get(i).getBacking();	
				log.debug(String.format("device#%d:%s", i, vBackInfo!=null ? vBackInfo.getFileName() : ""));
				
				if(diskURL.equalsIgnoreCase(vBackInfo.getFileName())) {
					vBackInfo.setDiskMode(diskMode);
					disk = (VirtualDisk) deviceList.get(i);
				}
			}
		}

		if(disk!=null) 
		{
			// EDIT carries the changed backing with no file operation, so only the mode changes
			// while the file itself stays in place.
			diskSpec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
			diskSpec.setDevice(disk);
			
		} 
		else 
		{
			log.error("No device found "+diskURL);
			return null;
		}

		return diskSpec;
	}
	
	public static void main(String args[]) throws Exception
	{
	}
	
	
	
}
