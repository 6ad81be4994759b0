/*
 * Builds vSphere device specs that add NICs, SCSI, SATA and NVMe controllers, floppies, CD-ROMs,
 * virtual disks and serial ports to a virtual machine, each returned as an ADD
 * VirtualDeviceConfigSpec. One instance holds counters that hand out descending temporary device
 * keys and ascending unit numbers, so all specs for one VM should come from the same instance. The
 * constructor loads the default IDE controllers of the given compute resource and host, and CD-ROM
 * and IDE disk specs attach to those controllers. Disk specs read the controller keys stored by
 * the adapter spec methods, so the SCSI, SATA or NVMe adapter spec must be built before any disk
 * on that bus.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualCDRom;
import com.ca.arcflash.ha.vmwaremanagerIntf.NetworkAdapterType;
import com.vmware.vim25.Description;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.VirtualAHCIController;
import com.vmware.vim25.VirtualBusLogicController;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromIsoBackingInfo;
import com.vmware.vim25.VirtualCdromRemotePassthroughBackingInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualE1000E;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualFloppy;
import com.vmware.vim25.VirtualFloppyDeviceBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualLsiLogicSASController;
import com.vmware.vim25.VirtualNVMEController;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualSCSISharing;
import com.vmware.vim25.VirtualSerialPort;
import com.vmware.vim25.VirtualSerialPortFileBackingInfo;
import com.vmware.vim25.VirtualSriovEthernetCard;
import com.vmware.vim25.VirtualVmxnet2;
import com.vmware.vim25.VirtualVmxnet3;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DeviceSpecManager {

	/**
	 * Key counters: each getter increments first and then subtracts the count from its base value,
	 * so keys move one step further below the base on each call.
	 */
	private int nicKey = 0;
	private int deviceKey = 0;
	/**
	 * Controller keys start at -1 and change only when the matching adapter spec method runs; disk
	 * specs on that bus copy whatever value is stored here at that moment.
	 */
	private int scsiControllerKey = -1;
	private int sataControllerKey = -1;
	private int nvmeControllerKey = -1;
	private int diskKey = 0;
	/**
	 * Next unit number for each bus. The getters return the current value and then increment it,
	 * so numbering starts at 0.
	 */
	private int diskSCSIUnitNumber = 0;
	private int diskSATAUnitNumber = 0;
	private int diskNVMEUnitNumber = 0;
	private int diskIDEUnitNumber = 0;
	/**
	 * These two references are read only in the constructor, to look up the default devices.
	 */
	private ManagedObjectReference computeResMor;
	private ManagedObjectReference hostMor;
	private VMwarePropertyManager vmPropManager = null;
	/**
	 * IDE controllers found among the default devices, kept in the order returned. Index 0 takes
	 * the CD-ROM and the first IDE disk, and index 1 takes the next two IDE disks.
	 */
	ArrayList<VirtualDevice> ideCtlr = null;

	private static Logger log = Logger.getLogger(DeviceSpecManager.class);

	/**
	 * Calls the property manager at once through getIDECtrlr, so vmPropertyManager must be
	 * non-null when the object is built.
	 */
	public DeviceSpecManager(ManagedObjectReference compResMor, ManagedObjectReference hMor, VMwarePropertyManager vmPropertyManager) {

		computeResMor = compResMor;
		hostMor = hMor;
		vmPropManager = vmPropertyManager;
		getIDECtrlr();

	}

	/**
	 * Example: the first call returns the NICKEY base minus 1 and the second returns the base
	 * minus 2, so NIC keys within one instance do not repeat.
	 */
	private int getNicKey() {
		nicKey ++;

		return controllerKey.NICKEY.keyValue - nicKey;
	}

	private int getDeviceKey() {
		deviceKey ++;

		return controllerKey.DEVICEKEY.keyValue - deviceKey;
	}

	/**
	 * Virtual disks and both CD-ROM methods draw from this one sequence, so their keys never
	 * coincide within an instance.
	 */
	private int getdiskKey () {
		diskKey ++;

		return controllerKey.DISKKEY.keyValue - diskKey;
	}

	/**
	 * The getVirtualDiskDeviceConfigSpec method may take two values from this counter in one call,
	 * to skip SCSI unit 7.
	 */
	private int getSCSIdiskUnitNumber () {
		int retVal = diskSCSIUnitNumber;
		diskSCSIUnitNumber ++;

		return retVal;
	}

	private int getNVMEdiskUnitNumber () {
		int retVal = diskNVMEUnitNumber;
		diskNVMEUnitNumber ++;

		return retVal;
	}

	private int getSATAdiskUnitNumber () {
		int retVal = diskSATAUnitNumber;
		diskSATAUnitNumber ++;

		return retVal;
	}

	private int getIDEdiskUnitNumber () {
		int retVal = diskIDEUnitNumber;
		diskIDEUnitNumber ++;

		return retVal;
	}

	/**
	 * Returns null and logs an error when networkName is null, even for a distributed switch
	 * backing, which does not use that name. Any adapter type not matched below, including null,
	 * yields a PCNet32 card.
	 */
	public VirtualDeviceConfigSpec getAddNICDeviceConfigSpec (String label, String networkName,
															  String addressType, String macAddress,
															  boolean useVDSSwitch, String vdsSwitchuuid,
															  String vdsPortgroupKey,
															  NetworkAdapterType networkAdapterType) {
		VirtualDeviceConfigSpec nicSpec = null;
		VirtualEthernetCard nic = null;

		if (networkName != null) {
		    nicSpec = new VirtualDeviceConfigSpec();

		    if (networkAdapterType == NetworkAdapterType.E1000) {
		    	nic = new VirtualE1000();
		    }else if (networkAdapterType == NetworkAdapterType.E1000E) {
		    	nic = new VirtualE1000E();
		    }else if (networkAdapterType == NetworkAdapterType.VMXNET2) {
		    	nic = new VirtualVmxnet2();
		    }else if (networkAdapterType == NetworkAdapterType.VMXNET3) {
		        nic = new VirtualVmxnet3();
		    }else if (networkAdapterType == NetworkAdapterType.SRIOV) {
		        nic = new VirtualSriovEthernetCard();
		    }else {
		    	nic = new VirtualPCNet32();
		    }

		    Description descr = new Description();
		    descr.setLabel(label);
		    descr.setSummary("Created by ARCserve Dynamic Recovery - HA");

		    //Set the mac address
		    if (macAddress != null) {
		        nic.setMacAddress(macAddress);
		    }

		    // Set address type
		    if (addressType != null) {
		    	// Auto generate the mac address, if the required mac address is not there.
		    	if (addressType.equalsIgnoreCase("manual") && macAddress == null) {
		    		nic.setAddressType("generated");
		    	} else {
					nic.setAddressType(addressType);
		    	}
			} else {
				// A null addressType also falls back to generated, even when a macAddress was set
				// above.
				nic.setAddressType("generated");
			}

		    nic.setDeviceInfo(descr);

		    // A distributed switch backing connects by switch UUID and port group key, while the
		    // standard backing connects by network name.
		    if (useVDSSwitch) {
		    	VirtualEthernetCardDistributedVirtualPortBackingInfo nicBacking =
                    new VirtualEthernetCardDistributedVirtualPortBackingInfo();

				DistributedVirtualSwitchPortConnection  port_conn = new DistributedVirtualSwitchPortConnection();
				port_conn.setSwitchUuid(vdsSwitchuuid);
				port_conn.setPortgroupKey(vdsPortgroupKey);
				nicBacking.setPort(port_conn);
				nic.setBacking(nicBacking);
		    } else {
		        VirtualEthernetCardNetworkBackingInfo nicBacking =
		                      new VirtualEthernetCardNetworkBackingInfo();
		        nicBacking.setDeviceName(networkName);
		        nic.setBacking(nicBacking);
		    }

		    nic.setKey(getNicKey());
		    nicSpec.setDevice(nic);
		    nicSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
		} else {
			 log.error("Network name is not valid.");
		}

		return nicSpec;
	}

	/**
	 * Maps a controller class name, compared case-insensitively, to a new controller with bus
	 * sharing turned off. Any other name falls back to BusLogic, and adapterType must be non-null.
	 */
	private VirtualDevice getSCSIAdapterDevice(String adapterType) {
	    VirtualDevice virtDevice = null;

	    if (adapterType.equalsIgnoreCase("VirtualLsiLogicController")) {
	        VirtualLsiLogicController virtLsiLogicCtrl = new VirtualLsiLogicController();
	        virtLsiLogicCtrl.setSharedBus(VirtualSCSISharing.NO_SHARING);
	        virtDevice = virtLsiLogicCtrl;
	    } else if (adapterType.equalsIgnoreCase("VirtualBusLogicController")) {
	        VirtualBusLogicController virtBusLogicCtrl = new VirtualBusLogicController();
	        virtBusLogicCtrl.setSharedBus(VirtualSCSISharing.NO_SHARING);
	        virtDevice = virtBusLogicCtrl;
	    } else if (adapterType.equalsIgnoreCase("VirtualLsiLogicSASController")) {
	        VirtualLsiLogicSASController virtLsiLogicSASCtrl = new VirtualLsiLogicSASController();
	        virtLsiLogicSASCtrl.setSharedBus(VirtualSCSISharing.NO_SHARING);
	        virtDevice = virtLsiLogicSASCtrl;
	    } else if (adapterType.equalsIgnoreCase("ParaVirtualSCSIController")) {
	        ParaVirtualSCSIController virtParaVirtSCSICtrl = new ParaVirtualSCSIController();
	        virtParaVirtSCSICtrl.setSharedBus(VirtualSCSISharing.NO_SHARING);
	        virtDevice = virtParaVirtSCSICtrl;
	    } else {
	        VirtualBusLogicController vBusLogicCtrl = new VirtualBusLogicController();
	        vBusLogicCtrl.setSharedBus(VirtualSCSISharing.NO_SHARING);
	        virtDevice = vBusLogicCtrl;
	    }

	    return virtDevice;
	}

	/**
	*
	* @param adapterType
	*            - Type of the SCSI controller, specified in the converter request.
	*/
	public VirtualDeviceConfigSpec getSCSIAdapterDeviceConfigSpec(String adapterType) {
	    // Every call stores the same fixed SCSI key, so all later SCSI disks attach to the
	    // controller carried by this spec.
	    scsiControllerKey = controllerKey.SCSCICONTROLLERKEY.keyValue;

	    VirtualDevice virtDevice = getSCSIAdapterDevice(adapterType);
	    virtDevice.setKey(scsiControllerKey);

	    VirtualDeviceConfigSpec deviceConfigSpec = new VirtualDeviceConfigSpec();
	    deviceConfigSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
	    deviceConfigSpec.setDevice(virtDevice);

	    return deviceConfigSpec;
	}

	/**
	*
	* @param adapterType
	*            - Type of the NVMe controller, specified in the converter request.
	*/
	public VirtualDeviceConfigSpec getNVMEAdapterDeviceConfigSpec(String adapterType) {

	    // adapterType must be VirtualNVMEController, because getNVMEAdapterDevice returns null for
	    // other names and setKey is called on its result.
	    nvmeControllerKey = controllerKey.NVMECONTROLLERKEY.keyValue;


	    VirtualDevice virtDevice = getNVMEAdapterDevice(adapterType);
	    virtDevice.setKey(nvmeControllerKey);

	    VirtualDeviceConfigSpec deviceConfigSpec = new VirtualDeviceConfigSpec();
	    deviceConfigSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
	    deviceConfigSpec.setDevice(virtDevice);

	    return deviceConfigSpec;
	}


	/**
	 * Only VirtualAHCIController, in any letter case, produces a controller; other names return
	 * null.
	 */
	private VirtualDevice getSATAAdapterDevice(String adapterType) {
		VirtualAHCIController controller = null;

	    if (adapterType.equalsIgnoreCase("VirtualAHCIController")) {
	    	VirtualAHCIController virtAHCICtrl = new VirtualAHCIController();

	    	controller = virtAHCICtrl;
	    }

	    return controller;
	}

	private VirtualDevice getNVMEAdapterDevice(String adapterType) {
		VirtualNVMEController controller = null;

	    if (adapterType.equalsIgnoreCase("VirtualNVMEController")) {
	    	VirtualNVMEController virtNVMECtrl = new VirtualNVMEController();

	    	controller = virtNVMECtrl;
	    }

	    return controller;
	}

	/**
	*
	* @param adapterType
	*            - Type of the SATA controller, specified in the converter request.
	*/
	public VirtualDeviceConfigSpec getSATAAdapterDeviceConfigSpec(String adapterType) {
		// adapterType must name VirtualAHCIController, because the key is set directly on the
		// device returned.
		sataControllerKey = controllerKey.SATACONTROLLERKEY.keyValue;

	    VirtualDevice virtDevice = getSATAAdapterDevice(adapterType);
	    virtDevice.setKey(sataControllerKey);

	    VirtualDeviceConfigSpec deviceConfigSpec = new VirtualDeviceConfigSpec();
	    deviceConfigSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
	    deviceConfigSpec.setDevice(virtDevice);

	    return deviceConfigSpec;
	}

	/**
	 * Keeps only the VirtualIDEController entries of the default device list, in list order. The
	 * list must be non-null, since size() is called on it.
	 */
	private void getIDECtrlr() {
		ideCtlr = new ArrayList<VirtualDevice>();
		List<VirtualDevice> defaultDevices = null;

	    defaultDevices = vmPropManager.getDefaultDevices(computeResMor, hostMor);
	    for (int di = 0; di < defaultDevices.size(); di++) {
	        if (defaultDevices.get(di) instanceof VirtualIDEController) {
	        	ideCtlr.add(defaultDevices.get(di));
	        }
	    }
	}

	/**
	 * Builds a floppy backed by host device "floppy" plus index, so index 1 gives floppy1. Its key
	 * comes from the device counter, and no controller or unit number is set here.
	 */
	public VirtualDeviceConfigSpec getFLOPPYDeviceConfigSpec(int index) {
	    VirtualDeviceConfigSpec floppySpec = null;
	    String device = "floppy" + index;

	    floppySpec = new VirtualDeviceConfigSpec();
	    floppySpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);

	    VirtualFloppy floppy = new VirtualFloppy();
	    VirtualFloppyDeviceBackingInfo flpBacking = new VirtualFloppyDeviceBackingInfo();
	    flpBacking.setDeviceName(device);

	    floppy.setBacking(flpBacking);
	    floppy.setKey(getDeviceKey());
	    floppySpec.setDevice(floppy);

	    return floppySpec;
	}

	/**
	 * Returns null when no IDE controller was found. Otherwise the ISO path is written as
	 * "[datastore] filename", so datastore ds1 and file iso/a.iso give "[ds1] iso/a.iso", and the
	 * drive sits at unit 0 of the first IDE controller.
	 */
	public VirtualDeviceConfigSpec getCDROMISODeviceConfigSpec(ManagedObjectReference hostMor, CAVirtualCDRom cdRom) {
		VirtualDeviceConfigSpec cdSpec = null;

		if (ideCtlr != null && ideCtlr.size() > 0) {
			VirtualCdrom cdrom = new VirtualCdrom();
			VirtualCdromIsoBackingInfo cdDeviceBacking = new VirtualCdromIsoBackingInfo();

			cdDeviceBacking.setFileName("[" + cdRom.getDatastore() + "] " + cdRom.getFilename());
			cdrom.setBacking(cdDeviceBacking);
			cdrom.setControllerKey(ideCtlr.get(0).getKey());
			cdrom.setKey(getdiskKey());

			cdSpec = new VirtualDeviceConfigSpec();
			cdSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
			cdrom.setUnitNumber(0);
			cdSpec.setDevice(cdrom);
		}

		return cdSpec;
	}

	/**
	 * Uses the same placement as the ISO variant, unit 0 of the first IDE controller, but with a
	 * remote passthrough backing that auto-detects the device. Returns null when there is no IDE
	 * controller.
	 */
	public VirtualDeviceConfigSpec getCDROMDeviceConfigSpec(int index) {
	    VirtualDeviceConfigSpec cdSpec = null;

	    if (ideCtlr != null && ideCtlr.size() > 0) {
	    	VirtualCdrom cdrom = new VirtualCdrom();

	        VirtualCdromRemotePassthroughBackingInfo virtCDBackingInfo = new VirtualCdromRemotePassthroughBackingInfo();
	        virtCDBackingInfo.setDeviceName("");
	        virtCDBackingInfo.setUseAutoDetect(true);


	        cdrom.setBacking(virtCDBackingInfo);
	        cdrom.setControllerKey(ideCtlr.get(0).getKey());
	        cdrom.setKey(getdiskKey());

	        cdSpec = new VirtualDeviceConfigSpec();
	        cdSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
	        cdrom.setUnitNumber(0);
	        cdSpec.setDevice(cdrom);
	    }

	    return cdSpec;
	}

	/**
	 * Returns null for a null datastore, for a controller type other than the four supported ones,
	 * or when the IDE slots are used up. A new disk names only the bracketed datastore and
	 * requests a CREATE file operation; an existing disk names the datastore plus diskFile and
	 * sets no file operation.
	 */
	public VirtualDeviceConfigSpec getVirtualDiskDeviceConfigSpec(String datastoreName, boolean isThinProvisioning,
	        int diskControllerType, long diskSizeinKB, boolean useExistingFile, String diskFile) {

		if (datastoreName == null) {
			log.warn("The input datastore name is null.");
			return null;
		}

	    // Works as a guard: the empty branch lets the four supported types through and all others
	    // return null.
	    if ((diskControllerType == ReconfigDeviceSpecManager.IDEDiskController) || (diskControllerType == ReconfigDeviceSpecManager.SCSIDiskController) || (diskControllerType == ReconfigDeviceSpecManager.NVMEDiskController)|| (diskControllerType == ReconfigDeviceSpecManager.SATADiskController)) {
	    } else {
	        log.warn("The disk controller type " + diskControllerType + " is not supported.");
	        return null;
	    }


	    VirtualDeviceConfigSpec diskSpec = null;
	    diskSpec = new VirtualDeviceConfigSpec();
	    diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);

	    VirtualDisk disk = new VirtualDisk();
	    VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();
	    diskfileBacking.setDiskMode("persistent");
	    if (useExistingFile) {
	    	diskfileBacking.setFileName(vmPropManager.getDataStoreinBracket(datastoreName) + " " + diskFile);
	    } else {
	    	diskfileBacking.setFileName(vmPropManager.getDataStoreinBracket(datastoreName));
	    	diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.CREATE);
	    }
	    diskfileBacking.setThinProvisioned(isThinProvisioning);
	    disk.setBacking(diskfileBacking);
	    disk.setCapacityInKB(diskSizeinKB);
	    // The key is taken before the controller branch, so a disk rejected for lack of IDE slots
	    // still uses up a key.
	    disk.setKey(getdiskKey());

	    if (diskControllerType == ReconfigDeviceSpecManager.SCSIDiskController) {

	        // Example: the eighth SCSI disk draws 7, which is skipped, so it gets unit 8 and the
	        // next disk gets 9. Counter values wrap modulo 16, so counter 16 maps to unit 0, and
	        // 23 is skipped to 24, which is unit 8.
	        int unitNumber = getSCSIdiskUnitNumber();

	        // On a given virtual SCSI adapter, unit number 7 is reserved and can't
	        // be used.  The following code skips unit number 7.
	        if (unitNumber % 16 == 7) {
	        	unitNumber = getSCSIdiskUnitNumber();
	        }

	        disk.setControllerKey(scsiControllerKey);
	        disk.setUnitNumber(unitNumber % 16);
	    } else if (diskControllerType == ReconfigDeviceSpecManager.IDEDiskController) {
	        // Trace: counter 0 gives unit 1 on controller 0, because the CD-ROM specs use unit 0
	        // there. Counter 1 gives unit 0 and counter 2 gives unit 1 on controller 1, and
	        // counters 1 and 2 need a second entry in ideCtlr.
	        int unitNumber = getIDEdiskUnitNumber();
	        int diskIndex = (unitNumber + 1) / 2;
	        if (unitNumber == 0) {
	        	disk.setUnitNumber(unitNumber + 1);
	        } else {
	        	disk.setUnitNumber((unitNumber - 1) % 2);
	        }

	        // The counter has already advanced, so after the third IDE disk every later IDE
	        // request also returns null.
	        if (unitNumber > 2) {
	        	log.debug("IDE Controllers have run out of disk slots.");
	            return null;
	        }

	        disk.setControllerKey(ideCtlr.get(diskIndex).getKey());
	    } else if (diskControllerType == ReconfigDeviceSpecManager.NVMEDiskController) {
	    	int unitNumber = getNVMEdiskUnitNumber();

	    	// Uses the key stored by getNVMEAdapterDeviceConfigSpec; units run from 0 to 14 and
	    	// then wrap.
	    	disk.setControllerKey(nvmeControllerKey);
	    	disk.setUnitNumber(unitNumber % 15);
	    } else if (diskControllerType == ReconfigDeviceSpecManager.SATADiskController) {
	    	int unitNumber = getSATAdiskUnitNumber();

	    	// Uses the key stored by getSATAAdapterDeviceConfigSpec; units run from 0 to 29 and
	    	// then wrap.
	    	disk.setControllerKey(sataControllerKey);
	    	disk.setUnitNumber(unitNumber % 30);
	    } else {
	        log.error("Disk controller key is not valid.");
	        return null;
	    }

	    diskSpec.setDevice(disk);
	    return diskSpec;
	}

	/**
	 * Returns null and logs an error when fileName is null. datastoreName is not checked and goes
	 * straight into the "[datastore] file" path, and no key or controller is set on the port.
	 */
	public VirtualDeviceConfigSpec getAddSerialPortDeviceConfigSpec(String datastoreName, String fileName) {
		VirtualDeviceConfigSpec portSpec = null;
		VirtualSerialPort serialPort = null;

		if (fileName != null) {
			portSpec = new VirtualDeviceConfigSpec();
			serialPort = new VirtualSerialPort();

			// yield the CPU every time the port is polled
			serialPort.setYieldOnPoll(true);
			// Marks the port to connect when the VM powers on.
			VirtualDeviceConnectInfo connectInfo = new VirtualDeviceConnectInfo();
			connectInfo.setStartConnected(true);
			serialPort.setConnectable(connectInfo);

			VirtualSerialPortFileBackingInfo fileBackingInfo =
				new VirtualSerialPortFileBackingInfo();
			fileBackingInfo.setFileName("[" + datastoreName + "] " + fileName);

			serialPort.setBacking(fileBackingInfo);
			portSpec.setDevice(serialPort);
			portSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
		} else {
			 log.error("File name is not valid.");
		}

		 return portSpec;
	 }

}
