package com.ca.arcflash.ha.vmwaremanager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.ca.arcflash.ha.vmwaremanager.pbm.VMwarePbmConnection;
import com.ca.arcflash.ha.vmwaremanager.vapi.VMwareVapiConnection;
import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.ConfigTarget;
import com.vmware.vim25.DistributedVirtualPortgroupInfo;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.FileTransferInformation;
import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestFileInfo;
import com.vmware.vim25.GuestListFileInfo;
import com.vmware.vim25.GuestProcessInfo;
import com.vmware.vim25.GuestProgramSpec;
import com.vmware.vim25.NamePasswordAuthentication;
import com.vmware.vim25.HostCpuIdInfo;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VirtualAHCIController;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualNVMEController;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigOption;
import com.vmware.vim25.VirtualMachineCpuIdInfoSpec;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachineNetworkInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineToolsStatus;

/**
 * Reads and finds managed objects of the connected server through the vim25 property collector, waits for its tasks
 * and runs the guest operations of VMs.
 */
public class VMwarePropertyManager extends VMwareHostConnection {
	private static Logger log = Logger.getLogger(VMwarePropertyManager.class);

	// Disk_Info.getDiskProvisioning() values
	public static final int DISK_PROVISIONING_THICK_LAZY_ZEROED = 0;
	public static final int DISK_PROVISIONING_THIN = 1;
	public static final int DISK_PROVISIONING_THICK_EAGER_ZEROED = 2;

	/**
	 * Milliseconds between polls of a task's state.
	 */
	private static final long TASK_POLL_INTERVAL = 500;

	private static int useConfiguredOS = -1;

	private VMwarePbmConnection _pbmConnection;

	public static VMwarePropertyManager GetVMwarePropertyManager(String urlString, String userName, String password,
			boolean ignoreCert) throws Exception {
		VMwarePropertyManager propManager = new VMwarePropertyManager();
		propManager.connect(urlString, userName, password, ignoreCert);
		// The keep-alive starts only after connect has succeeded.
		propManager._keepAlive = KeepAliveHelper.getKeepAlive(propManager, KeepAlive.DEFAULT_INTERVAL);
		return propManager;
	}

	public ManagedObjectReference getRootFolder() {
		return _serviceContent.getRootFolder();
	}

	public ManagedObjectReference getPropertyCollector() {
		return _serviceContent.getPropertyCollector();
	}

	public ManagedObjectReference getEventManager() {
		return _serviceContent.getEventManager();
	}

	public ManagedObjectReference getFileManager() {
		return _serviceContent.getFileManager();
	}

	public VMwareServerType getVmwareServerType() {
		// Any apiType other than these two is logged and reported as errorFault.
		String apiType = _serviceContent.getAbout().getApiType();
		if ("VirtualCenter".equals(apiType)) {
			return VMwareServerType.virtualCenter;
		} else if ("HostAgent".equals(apiType)) {
			return VMwareServerType.esxServer;
		}
		log.error("Unknown server api type " + apiType);
		return VMwareServerType.errorFault;
	}

	public VMwarePbmConnection getPbmConnection() throws Exception {
		// Created on first use with this connection's URL and headers. It is stored only after
		// connect succeeds, so a failed connect is tried again on the next call.
		if (_pbmConnection == null) {
			VMwarePbmConnection pbmConnection = new VMwarePbmConnection();
			pbmConnection.connect(_urlString, _headers);
			_pbmConnection = pbmConnection;
		}
		return _pbmConnection;
	}

	/**
	 * "name=value" of the session cookie that the login set, for HTTP requests to the server.
	 */
	public String getSessionCookie() {
		// Takes the first Set-Cookie header only. "k=v; Path=/; HttpOnly" gives "k=v".
		return _headers.get("Set-Cookie").get(0).split(";")[0];
	}

	public VMwareVapiConnection getVapiConnection() throws Exception {
		// Opens a new connection on every call, to the host of the connection URL with the same
		// credentials.
		return VMwareVapiConnection.connect(new URL(_urlString).getHost(), _userName, _password, _ignoreCert);
	}

	// ---------------------------------------------------------------- property collector

	private List<ObjectContent> retrieveProperties(ManagedObjectReference collector, PropertyFilterSpec spec)
			throws Exception {
		// Makes at most vimServiceCallRetryCount() attempts, sleeping
		// vimServiceCallRetryInterval() between them. With a count of 3, the third failure is
		// rethrown; with a count of 1 or less, the first failure is.
		for (int i = 0; ; i++) {
			try {
				return _service.retrieveProperties(collector == null ? getPropertyCollector() : collector,
						Arrays.asList(spec));
			} catch (Exception e) {
				log.error("retrieveProperties threw an exception: ", e);
				if (i >= vmwareManagerProperties.vimServiceCallRetryCount() - 1) {
					throw e;
				}
				Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
			}
		}
	}

	private static SelectionSpec getSelectionSpec(String name) {
		SelectionSpec spec = new SelectionSpec();
		spec.setName(name);
		return spec;
	}

	private static TraversalSpec getTraversalSpec(String name, String type, String path, String... selectNames) {
		TraversalSpec spec = new TraversalSpec();
		spec.setName(name);
		spec.setType(type);
		spec.setPath(path);
		spec.setSkip(false);
		for (String selectName : selectNames) {
			spec.getSelectSet().add(getSelectionSpec(selectName));
		}
		return spec;
	}

	/**
	 * The traversal from a folder through the whole inventory below it.
	 */
	private static List<SelectionSpec> buildFullTraversal() {
		List<SelectionSpec> result = new ArrayList<SelectionSpec>();
		// Every name in a select set must be the name of one spec in this list, because the
		// collector resolves them by name. It follows a named spec only from objects of that
		// spec's type, so visitFolders can list every datacenter, compute resource, host and pool
		// hop.
		result.add(getTraversalSpec("visitFolders", "Folder", "childEntity", "visitFolders", "dcToHf", "dcToVmf",
				"dcToDs", "dcToNet", "crToH", "crToRp", "HToVm", "rpToRp", "rpToVm"));
		result.add(getTraversalSpec("dcToHf", "Datacenter", "hostFolder", "visitFolders"));
		result.add(getTraversalSpec("dcToVmf", "Datacenter", "vmFolder", "visitFolders"));
		result.add(getTraversalSpec("dcToDs", "Datacenter", "datastoreFolder", "visitFolders"));
		result.add(getTraversalSpec("dcToNet", "Datacenter", "networkFolder", "visitFolders"));
		result.add(getTraversalSpec("crToH", "ComputeResource", "host"));
		result.add(getTraversalSpec("crToRp", "ComputeResource", "resourcePool", "rpToRp", "rpToVm"));
		result.add(getTraversalSpec("HToVm", "HostSystem", "vm", "visitFolders"));
		result.add(getTraversalSpec("rpToRp", "ResourcePool", "resourcePool", "rpToRp", "rpToVm"));
		result.add(getTraversalSpec("rpToVm", "ResourcePool", "vm"));
		return result;
	}

	/**
	 * The objects of the given type at and below root (the root folder when root is null), with the given properties.
	 */
	private List<ObjectContent> getContentsRecursively(ManagedObjectReference root, String type, String[] props)
			throws Exception {
		PropertySpec pSpec = new PropertySpec();
		pSpec.setType(type);
		pSpec.setAll(false);
		pSpec.getPathSet().addAll(Arrays.asList(props));

		ObjectSpec oSpec = new ObjectSpec();
		oSpec.setObj(root == null ? getRootFolder() : root);
		oSpec.setSkip(false);
		// With skip false, the root itself is returned too when it is of the requested type.
		oSpec.getSelectSet().addAll(buildFullTraversal());

		PropertyFilterSpec spec = new PropertyFilterSpec();
		spec.getPropSet().add(pSpec);
		spec.getObjectSet().add(oSpec);
		return retrieveProperties(null, spec);
	}

	public List<ObjectContent> getObjectProperties(ManagedObjectReference collector, ManagedObjectReference mor,
			String[] properties) throws Exception {
		if (mor == null) {
			// A null mor gives null, not an empty list.
			return null;
		}
		PropertySpec pSpec = new PropertySpec();
		pSpec.setType(mor.getType());
		// No property names means all properties of the object are read.
		pSpec.setAll(properties == null || properties.length == 0);
		if (properties != null) {
			pSpec.getPathSet().addAll(Arrays.asList(properties));
		}

		ObjectSpec oSpec = new ObjectSpec();
		oSpec.setObj(mor);
		oSpec.setSkip(false);

		PropertyFilterSpec spec = new PropertyFilterSpec();
		spec.getPropSet().add(pSpec);
		spec.getObjectSet().add(oSpec);
		return retrieveProperties(collector, spec);
	}

	/**
	 * The value of a property (dotted paths allowed); list values come as a List.
	 */
	public Object getDynamicProperty(ManagedObjectReference mor, String propertyName) throws Exception {
		List<ObjectContent> objContents;
		try {
			objContents = getObjectProperties(null, mor, new String[] { propertyName });
		} catch (InvalidPropertyFaultMsg e) {
			// a property this type of object does not have: callers test e.g. "childEntity" to tell a folder from a VM
			return null;
		}
		// An unset property comes back without a property entry, which is reported as null.
		if (objContents == null || objContents.isEmpty() || objContents.get(0).getPropSet().isEmpty()) {
			return null;
		}
		Object value = objContents.get(0).getPropSet().get(0).getVal();
		// ArrayOfXxx holders carry their list in getXxx()
		if (value != null && value.getClass().getSimpleName().startsWith("ArrayOf")) {
			value = value.getClass().getMethod("get" + value.getClass().getSimpleName().substring("ArrayOf".length()))
					.invoke(value);
		}
		return value;
	}

	public ManagedObjectReference getMoRefProp(ManagedObjectReference mor, String propertyName) throws Exception {
		return (ManagedObjectReference) getDynamicProperty(mor, propertyName);
	}

	/**
	 * Any failure, a value that is not a String included, is logged and gives null.
	 */
	public String getProp(ManagedObjectReference mor, String propertyName) {
		try {
			return (String) getDynamicProperty(mor, propertyName);
		} catch (Exception e) {
			log.error("Failed to read " + propertyName + " of " + mor.getValue(), e);
			return null;
		}
	}

	// ---------------------------------------------------------------- inventory

	public ArrayList<ManagedObjectReference> getDecendentMoRefs(ManagedObjectReference root, String type)
			throws Exception {
		ArrayList<ManagedObjectReference> result = new ArrayList<ManagedObjectReference>();
		for (ObjectContent objContent : getContentsRecursively(root, type, new String[] { "name" })) {
			result.add(objContent.getObj());
		}
		return result;
	}

	public ManagedObjectReference getDecendentMoRef(ManagedObjectReference root, String type, String name)
			throws Exception {
		if (name == null) {
			return null;
		}
		for (ObjectContent objContent : getContentsRecursively(root, type, new String[] { "name" })) {
			for (DynamicProperty prop : objContent.getPropSet()) {
				// Returns the first object of that name in the order the collector gives; later
				// ones of the same name are not seen.
				if (name.equals(prop.getVal())) {
					return objContent.getObj();
				}
			}
		}
		return null;
	}

	public ManagedObjectReference getFirstDecendentMoRef(ManagedObjectReference root, String type) throws Exception {
		ArrayList<ManagedObjectReference> mors = getDecendentMoRefs(root, type);
		return mors.isEmpty() ? null : mors.get(0);
	}

	public ManagedObjectReference getHostFolder(ManagedObjectReference dcmor) throws Exception {
		return getMoRefProp(dcmor, "hostFolder");
	}

	public ManagedObjectReference getVMFolder(ManagedObjectReference dcmor) throws Exception {
		return getMoRefProp(dcmor, "vmFolder");
	}

	public ManagedObjectReference getHost(ManagedObjectReference hostFolder, String hostName) throws Exception {
		return getDecendentMoRef(hostFolder, "HostSystem", hostName);
	}

	public ArrayList<ManagedObjectReference> getHosts(ManagedObjectReference hostFolder) throws Exception {
		return getDecendentMoRefs(hostFolder, "HostSystem");
	}

	/**
	 * The compute resource (standalone or cluster) that holds the host.
	 */
	public ManagedObjectReference getCRMor(ManagedObjectReference hostmor, ManagedObjectReference hostFolder)
			throws Exception {
		if (hostmor == null) {
			return null;
		}
		// A host's parent is its compute resource: the cluster, or the ComputeResource of a
		// standalone host.
		return getMoRefProp(hostmor, "parent");
	}

	/**
	 * The MoRef value of the datacenter that holds the VM.
	 */
	public String GetDCNamefromVMMoref(ManagedObjectReference vmMor) throws Exception {
		// Walks up the parents until a Datacenter. Returns null when the chain ends first, as
		// above the root folder.
		ManagedObjectReference mor = getMoRefProp(vmMor, "parent");
		while (mor != null && !"Datacenter".equals(mor.getType())) {
			mor = getMoRefProp(mor, "parent");
		}
		return mor == null ? null : mor.getValue();
	}

	/**
	 * The MoRef value of the datacenter that holds the datastore of that name.
	 */
	@SuppressWarnings("unchecked")
	public String GetDatacenterNameEx(String dataStore) throws Exception {
		// Datacenters are searched in collector order, and the first whose datastores include the
		// name wins. dataStore must not be null.
		for (ManagedObjectReference dcmor : getDecendentMoRefs(null, "Datacenter")) {
			List<ManagedObjectReference> dsmors = (List<ManagedObjectReference>) getDynamicProperty(dcmor, "datastore");
			if (dsmors == null) {
				continue;
			}
			for (ManagedObjectReference dsmor : dsmors) {
				if (dataStore.equals(getProp(dsmor, "name"))) {
					return dcmor.getValue();
				}
			}
		}
		log.error("No datacenter holds datastore " + dataStore);
		return null;
	}

	public String getESXHostVersion(ManagedObjectReference hostMor) throws Exception {
		if (hostMor == null) {
			return null;
		}
		return getProp(hostMor, "summary.config.product.version");
	}

	// ---------------------------------------------------------------- VMs

	private ManagedObjectReference findVM(String instUuid, String vmName, boolean unique) throws Exception {
		boolean byUuid = instUuid != null && !instUuid.isEmpty();
		ManagedObjectReference byName = null;
		int nameCount = 0;
		for (ObjectContent objContent : getContentsRecursively(null, "VirtualMachine",
				new String[] { "name", "config.instanceUuid" })) {
			String name = null;
			String uuid = null;
			for (DynamicProperty prop : objContent.getPropSet()) {
				if ("name".equals(prop.getName())) {
					name = (String) prop.getVal();
				} else {
					// Every property other than "name" is taken as the uuid, which holds only
					// while these two are the ones requested. A VM without config has no such
					// property, and its uuid stays null.
					uuid = (String) prop.getVal();
				}
			}
			// A uuid match wins at once, whatever VMs of the same name were seen before; the
			// comparison ignores case.
			if (byUuid && instUuid.equalsIgnoreCase(uuid)) {
				return objContent.getObj();
			}
			if (vmName != null && vmName.equals(name)) {
				nameCount++;
				if (byName == null) {
					byName = objContent.getObj();
				}
			}
		}
		// With a uuid given but not matched, unique lookups return null even when a VM has the
		// name. Without a uuid, two or more VMs sharing the name also give null.
		if (unique && (byUuid || nameCount > 1)) {
			return null;
		}
		return byName;
	}

	/**
	 * The VM with this instance uuid, else the first VM of this name.
	 */
	public ManagedObjectReference findVMInstUuid_vmname(String instUuid, String vmName) throws Exception {
		return findVM(instUuid, vmName, false);
	}

	/**
	 * The VM with this instance uuid; without uuid, the VM of this name when no other VM has it.
	 */
	public ManagedObjectReference findUniqueVMByInstUuid_vmname(String instUuid, String vmName) throws Exception {
		return findVM(instUuid, vmName, true);
	}

	public VirtualMachineConfigInfo getVMConfigInfo(ManagedObjectReference mor) throws Exception {
		return (VirtualMachineConfigInfo) getDynamicProperty(mor, "config");
	}

	public VirtualMachineConfigInfo getVMConfigInfo(String vmName, String instUuid) throws Exception {
		ManagedObjectReference vmMor = findVMInstUuid_vmname(instUuid, vmName);
		if (vmMor == null) {
			log.error("Cannot find VM " + vmName);
			return null;
		}
		return getVMConfigInfo(vmMor);
	}

	public String getVMHardwareVersion(ManagedObjectReference vmMor) throws Exception {
		return getProp(vmMor, "config.version");
	}

	public int getVMToolsVersion(ManagedObjectReference vmMor) throws Exception {
		Integer version = (Integer) getDynamicProperty(vmMor, "config.tools.toolsVersion");
		// A VM without tools information reports version 0.
		return version == null ? 0 : version;
	}

	@SuppressWarnings("unchecked")
	private List<VirtualDevice> getDevices(ManagedObjectReference mor) throws Exception {
		return (List<VirtualDevice>) getDynamicProperty(mor, "config.hardware.device");
	}

	/**
	 * The file names of the disks of a VM (or of a snapshot).
	 */
	public ArrayList<String> getVMDiskUrls(ManagedObjectReference mor) throws Exception {
		ArrayList<String> result = new ArrayList<String>();
		for (VirtualDevice device : getDevices(mor)) {
			if (device instanceof VirtualDisk) {
				// Every disk backing is read as a file backing.
				result.add(((VirtualDeviceFileBackingInfo) device.getBacking()).getFileName());
			}
		}
		return result;
	}

	public long getVMDiskCapacityInKB(ManagedObjectReference mor, Integer deviceKey) throws Exception {
		for (VirtualDevice device : getDevices(mor)) {
			// The key is compared as an int, so deviceKey must not be null. A key that matches no
			// disk gives 0.
			if (device instanceof VirtualDisk && device.getKey() == deviceKey) {
				return ((VirtualDisk) device).getCapacityInKB();
			}
		}
		log.error("No disk with key " + deviceKey);
		return 0;
	}

	public static List<Disk_Info> getVMDiskInfo(VirtualMachineConfigInfo configInfo) throws Exception {
		return getVMDiskInfo(configInfo, null);
	}

	// with a connection, each disk also has the type of its datastore as SnapshotManager reads it ("" when unknown)
	public static List<Disk_Info> getVMDiskInfo(VirtualMachineConfigInfo configInfo, VMwarePropertyManager connection) throws Exception {
		List<Disk_Info> result = new ArrayList<Disk_Info>();
		for (VirtualDevice device : configInfo.getHardware().getDevice()) {
			if (!(device instanceof VirtualDisk)) {
				continue;
			}
			VirtualDisk disk = (VirtualDisk) device;
			Disk_Info diskInfo = new Disk_Info();
			diskInfo.setdiskURL(((VirtualDeviceFileBackingInfo) disk.getBacking()).getFileName());
			diskInfo.setDiskDeviceKey(disk.getKey());
			diskInfo.setSizeinKB(disk.getCapacityInKB());
			diskInfo.setLabel(disk.getDeviceInfo().getLabel());
			if (connection != null) {
				String datastoreType = connection.GetDatastoreTypeFromvDisk(disk);
				diskInfo.setDatastoreType(datastoreType == null ? "" : datastoreType);
			}
			if (disk.getUnitNumber() != null) {
				diskInfo.setDiskUnitNumber(disk.getUnitNumber());
			}
			if (disk.getControllerKey() != null) {
				diskInfo.setControllerKey(disk.getControllerKey());
			}
			// A disk whose controller key matches no controller keeps the flags and bus number
			// Disk_Info starts with.
			for (VirtualDevice controller : configInfo.getHardware().getDevice()) {
				// the flags as SnapshotManager sets them: IDE and SATA both set mark an NVMe disk
				if (controller instanceof VirtualController && disk.getControllerKey() != null && controller.getKey() == disk.getControllerKey()) {
					diskInfo.setControllerBusNumber(((VirtualController) controller).getBusNumber());
					diskInfo.setSCSIDisk(controller instanceof VirtualSCSIController);
					diskInfo.setNVMEDisk(controller instanceof VirtualNVMEController);
					// Because NVMe sets the IDE and SATA flags too, readers must test the NVMe
					// flag before those two.
					diskInfo.setIDEDisk(controller instanceof VirtualIDEController || controller instanceof VirtualNVMEController);
					diskInfo.setSATADisk(controller instanceof VirtualAHCIController || controller instanceof VirtualNVMEController);
				}
			}
			if (disk.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
				VirtualDiskFlatVer2BackingInfo backing = (VirtualDiskFlatVer2BackingInfo) disk.getBacking();
				diskInfo.setDiskMode(backing.getDiskMode());
				diskInfo.setchangeID(backing.getChangeId());
				diskInfo.setUUID(backing.getUuid());
				// Thin wins over eager zeroed. When neither flag is set, or the backing is not
				// FlatVer2, the provisioning stays as Disk_Info sets it. For backings other than
				// FlatVer2, mode, change id and uuid are also left unset.
				if (Boolean.TRUE.equals(backing.isThinProvisioned())) {
					diskInfo.setDiskProvisioning(DISK_PROVISIONING_THIN);
				} else if (Boolean.TRUE.equals(backing.isEagerlyScrub())) {
					diskInfo.setDiskProvisioning(DISK_PROVISIONING_THICK_EAGER_ZEROED);
				}
			}
			result.add(diskInfo);
		}
		return result;
	}

	public static boolean isThinProvision(Disk_Info diskInfo) {
		return diskInfo.getDiskProvisioning() == DISK_PROVISIONING_THIN;
	}

	public static boolean isEagerLyScrub(Disk_Info diskInfo) {
		return diskInfo.getDiskProvisioning() == DISK_PROVISIONING_THICK_EAGER_ZEROED;
	}

	/**
	 * Registry switch: show the guest OS configured for a VM rather than the one its tools report.
	 */
	public static synchronized boolean isVMwareVMUseConfiguredOS() {
		// -1 means not yet read, 0 off, 1 on. The registry is read once per process, and a failed
		// read leaves the switch off for good.
		if (useConfiguredOS == -1) {
			useConfiguredOS = 0;
			RegUtils registry = new RegUtils();
			int handle = 0;
			try {
				handle = registry.openKeyToRead(RegUtils.REGISTRY_ROOTKEY);
				if (handle != 0) {
					String value = registry.getValue(handle, "VMwareVMUseConfiguredOS");
					// Only a positive integer turns it on. A value that is not a number throws
					// here and leaves 0.
					if (value != null && Integer.parseInt(value) > 0) {
						useConfiguredOS = 1;
					}
				}
			} catch (Exception e) {
				log.debug("VMwareVMUseConfiguredOS not read: " + e);
			} finally {
				if (handle != 0) {
					try {
						// A failure to close is ignored, so it cannot hide the value read.
						registry.closeKey(handle);
					} catch (Exception e) {
					}
				}
			}
		}
		return useConfiguredOS > 0;
	}

	public String GetDatastoreTypeFromvDisk(VirtualDisk vDisk) throws Exception {
		ManagedObjectReference dsMor = ((VirtualDeviceFileBackingInfo) vDisk.getBacking()).getDatastore();
		if (dsMor == null) {
			return null;
		}
		return getProp(dsMor, "summary.type");
	}

	/**
	 * The simple class name of a device or backing class name.
	 */
	public String getDeviceType(String className) {
		// For example, "com.vmware.vim25.VirtualDisk" gives "VirtualDisk"; a name without a dot
		// comes back whole.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	public String GetCTKFileName(String diskFileName) {
		// Uses the last ".vmdk". "[ds] vm/vm.vmdk" gives "[ds] vm/vm-ctk.vmdk". A name without
		// ".vmdk" throws StringIndexOutOfBoundsException.
		return diskFileName.substring(0, diskFileName.lastIndexOf(".vmdk")) + "-ctk.vmdk";
	}

	// ---------------------------------------------------------------- datastore paths

	public String getDataStoreinBracket(String dataStore) {
		return "[" + dataStore + "]";
	}

	/**
	 * "[datastore] folder/file" -> "datastore"
	 */
	public String getDataStoreFromPath(String path) {
		// A path without both brackets throws StringIndexOutOfBoundsException.
		return path.substring(path.indexOf('[') + 1, path.indexOf(']'));
	}

	/**
	 * The datastore that datastoreList gives for the disk path at the same index of diskList.
	 */
	public String getDataStoreFromMatchingPath(String path, String[] diskList, String[] datastoreList) {
		// The walk stops at the shorter array, and the first equal path wins. A null diskList
		// gives null; datastoreList must be non-null when diskList is.
		for (int i = 0; diskList != null && i < diskList.length && i < datastoreList.length; i++) {
			if (path.equals(diskList[i])) {
				return datastoreList[i];
			}
		}
		return null;
	}

	public VirtualMachineFileInfo getVMFiles(String datastore) {
		VirtualMachineFileInfo files = new VirtualMachineFileInfo();
		files.setVmPathName(datastore);
		return files;
	}

	// ---------------------------------------------------------------- what a host offers

	private ManagedObjectReference getEnvironmentBrowser(ManagedObjectReference crmor) throws Exception {
		return getMoRefProp(crmor, "environmentBrowser");
	}

	public VirtualMachineConfigOption getVirtualMachineConfigOptionForHost(ManagedObjectReference crmor,
			ManagedObjectReference hostMor) throws Exception {
		return _service.queryConfigOption(getEnvironmentBrowser(crmor), null, hostMor);
	}

	public ConfigTarget getConfigTargetForHost(ManagedObjectReference crmor, ManagedObjectReference hostMor)
			throws Exception {
		return _service.queryConfigTarget(getEnvironmentBrowser(crmor), hostMor);
	}

	public List<VirtualDevice> getDefaultDevices(ManagedObjectReference crmor, ManagedObjectReference hostMor) {
		try {
			return getVirtualMachineConfigOptionForHost(crmor, hostMor).getDefaultDevice();
		} catch (Exception e) {
			log.error("No config option for host " + hostMor.getValue(), e);
			return null;
		}
	}

	/**
	 * A host whose version cannot be read counts as too old.
	 */
	private boolean isHostVersionAtLeast(ManagedObjectReference hostMor, String minVersion) throws Exception {
		String version = getESXHostVersion(hostMor);
		if (version == null) {
			return false;
		}
		String[] have = version.split("\\."), need = minVersion.split("\\.");
		for (int i = 0; i < need.length; i++) {
			// Parts are compared as numbers, and missing parts count as 0. "6.7.0" is at least
			// "6.5", "6.5.0" equals "6.5", and "6" is below "6.5". A non-numeric part throws
			// NumberFormatException.
			int h = i < have.length ? Integer.parseInt(have[i]) : 0, n = Integer.parseInt(need[i]);
			if (h != n) {
				return h > n;
			}
		}
		return true;
	}

	// SATA controllers came with ESX 5.5
	public boolean isSATASupported(ManagedObjectReference hostMor) throws Exception {
		return isHostVersionAtLeast(hostMor, "5.5");
	}

	// NVMe controllers came with ESX 6.5
	public boolean isNVMESupported(ManagedObjectReference hostMor) throws Exception {
		return isHostVersionAtLeast(hostMor, "6.5");
	}

	/**
	 * The CPU feature mask of a VM's configuration, as specs that add it to a new configuration.
	 */
	public List<VirtualMachineCpuIdInfoSpec> getCPUFeatureMask(List<HostCpuIdInfo> cpuFeatureMask) {
		List<VirtualMachineCpuIdInfoSpec> result = new ArrayList<VirtualMachineCpuIdInfoSpec>();
		for (HostCpuIdInfo info : cpuFeatureMask) {
			VirtualMachineCpuIdInfoSpec spec = new VirtualMachineCpuIdInfoSpec();
			spec.setOperation(ArrayUpdateOperation.ADD);
			spec.setInfo(info);
			result.add(spec);
		}
		return result;
	}

	// ---------------------------------------------------------------- tasks

	public TaskInfo getTaskInfoObject(ManagedObjectReference taskMor) throws Exception {
		return (TaskInfo) getDynamicProperty(taskMor, "info");
	}

	private static boolean isRunning(TaskInfo info) {
		return info.getState() == TaskInfoState.QUEUED || info.getState() == TaskInfoState.RUNNING;
	}

	/**
	 * Waits for the task to end; true when it succeeded.
	 */
	public boolean waitTaskFinish(ManagedObjectReference taskMor) throws Exception {
		// Polls every TASK_POLL_INTERVAL ms without a time limit. Only SUCCESS returns true, and
		// an error is logged when the task reports one.
		TaskInfo info = getTaskInfoObject(taskMor);
		while (isRunning(info)) {
			Thread.sleep(TASK_POLL_INTERVAL);
			info = getTaskInfoObject(taskMor);
		}
		if (info.getState() == TaskInfoState.ERROR && info.getError() != null) {
			log.error("Task " + taskMor.getValue() + " failed: " + info.getError().getLocalizedMessage());
		}
		return info.getState() == TaskInfoState.SUCCESS;
	}

	public void waitTaskFinishAsync(final ManagedObjectReference taskMor) {
		// The result is only logged; nothing waits for this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					log.debug("Task " + taskMor.getValue() + " ended, success " + waitTaskFinish(taskMor));
				} catch (Exception e) {
					log.error("waitTaskFinish threw an exception: ", e);
				}
			}
		}).start();
	}

	public boolean getTaskInfo(ManagedObjectReference taskMor) throws Exception {
		return waitTaskFinish(taskMor);
	}

	/**
	 * True unless the task has already failed; does not wait.
	 */
	public boolean getTaskInfoAsync(ManagedObjectReference taskMor) throws Exception {
		// Queued, running and succeeded tasks all give true.
		return getTaskInfoObject(taskMor).getState() != TaskInfoState.ERROR;
	}

	/**
	 * 0 when the task succeeded, -1 when it failed, 1 when it is still running and returnIfRunning is set.
	 */
	public int getTaskInfoEx(ManagedObjectReference taskMor, boolean returnIfRunning, String taskName)
			throws Exception {
		if (returnIfRunning && isRunning(getTaskInfoObject(taskMor))) {
			log.debug("Task " + taskName + " is still running");
			return 1;
		}
		return waitTaskFinish(taskMor) ? 0 : -1;
	}

	/**
	 * "Success", "Running" (when returnIfRunning is set) or the error message of the task.
	 */
	public String getTaskError(ManagedObjectReference taskMor, boolean returnIfRunning, String taskName)
			throws Exception {
		if (getTaskInfoEx(taskMor, returnIfRunning, taskName) == 1) {
			return "Running";
		}
		// Read again after getTaskInfoEx has waited, so the state is final here.
		TaskInfo info = getTaskInfoObject(taskMor);
		if (info.getState() == TaskInfoState.SUCCESS) {
			return "Success";
		}
		return info.getError() == null ? "Error" : info.getError().getLocalizedMessage();
	}

	// ---------------------------------------------------------------- VMs, networks and storage as the product shows them

	/**
	 * What the server holds of one VM, read in one call: ids, files, guest, host, cluster, pool, power, connection and
	 * tools state, the markers of its extra config. Null when the server does not know the VM.
	 */
	public VM_Info getVMInfo(ManagedObjectReference vmMor) throws Exception {
		// One collector call reads these five properties. The host, cluster and pool names below
		// each cost one more call. config, guest and runtime are read without null checks.
		List<ObjectContent> contents = getObjectProperties(null, vmMor, new String[] { "name", "config", "guest", "runtime",
				"resourcePool" });
		if (contents == null || contents.isEmpty()) {
			log.error("Cannot find VM " + vmMor.getValue());
			return null;
		}
		Map<String, Object> props = new HashMap<String, Object>();
		for (DynamicProperty prop : contents.get(0).getPropSet()) {
			props.put(prop.getName(), prop.getVal());
		}
		VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) props.get("config");
		GuestInfo guest = (GuestInfo) props.get("guest");
		VirtualMachineRuntimeInfo runtime = (VirtualMachineRuntimeInfo) props.get("runtime");
		VM_Info info = new VM_Info();
		info.initialize();
		info.setVmMoRef(vmMor.getValue());
		info.setVMName((String) props.get("name"));
		info.setVMUUID(config.getUuid());
		info.setvmInstanceUUID(config.getInstanceUuid());
		info.setVMVMX(config.getFiles().getVmPathName());
		info.setVmVersion(config.getVersion());
		info.setUEFI("efi".equals(config.getFirmware()));
		info.setTemplate(Boolean.TRUE.equals(config.isTemplate()));
		info.setMemoryMB(config.getHardware().getMemoryMB());
		info.setManagedByVCloud(config.getManagedBy() != null && config.getManagedBy().getExtensionKey().contains("vCloud"));
		info.setvmGuestOS(config.getGuestFullName());
		// The configured OS is kept when the tools report none or the registry switch is on.
		if (guest.getGuestFullName() != null && !guest.getGuestFullName().isEmpty() && !isVMwareVMUseConfiguredOS()) {
			info.setvmGuestOS(guest.getGuestFullName());
		}
		for (OptionValue option : config.getExtraConfig()) {
			String key = option.getKey();
			// The flags are OR'ed, so a marker turns its flag on wherever it appears among the
			// options.
			info.setVCM(info.isVCM() || key.equals("VCM"));
			info.setIVM(info.isIVM() || key.equals("UDP_IVM"));
			info.setARVM(info.isARVM() || key.equals("UDP_ARVM"));
			// Only this marker also looks at its value. Any value other than "FALSE" in any case,
			// null included, turns it on.
			info.setIVMLinux(info.isIVMLinux() || key.equals("UDP_IVM_LINUX") && !"FALSE".equalsIgnoreCase(String.valueOf(option.getValue())));
			info.setVSBVM(info.isVSBVM() || key.equals("UDP_VSBVM"));
			info.setARVMLinux(info.isARVMLinux() || key.equals("UDP_ARVM_LINUX"));
			info.setARIVMLinux(info.isARIVMLinux() || key.equals("UDP_ARIVM_LINUX"));
			info.setApplianceVM(info.isApplianceVM() || key.equals("HBBU_Appliance"));
		}
		info.setVMHostName(guest.getHostName() == null ? "" : guest.getHostName());
		info.setVMIP(guest.getIpAddress() == null ? "" : guest.getIpAddress());
		List<String> ipAddresses = new ArrayList<String>();
		for (GuestNicInfo nic : guest.getNet()) {
			ipAddresses.addAll(nic.getIpAddress());
		}
		info.setIpAddresses(ipAddresses);
		VirtualMachineToolsStatus tools = guest.getToolsStatus();
		// null maps to Unknown, OK to Normal and OLD to OutOfDate. Every other status, such as not
		// installed or not running, maps to NotInstalledOrNotRunning.
		info.setVmToolsStatus(tools == null ? VM_Info.vmToolsStatus.Unknown : tools == VirtualMachineToolsStatus.TOOLS_OK
				? VM_Info.vmToolsStatus.Normal : tools == VirtualMachineToolsStatus.TOOLS_OLD ? VM_Info.vmToolsStatus.OutOfDate
						: VM_Info.vmToolsStatus.NotInstalledOrNotRunning);
		info.setPowerState(runtime.getPowerState() == VirtualMachinePowerState.POWERED_ON);
		// Needs powerState constants named exactly like the vim25 value strings, for example
		// "poweredOn". Otherwise valueOf throws IllegalArgumentException.
		info.setVmPowerState(powerState.valueOf(runtime.getPowerState().value()));
		// the order of VirtualMachineConnectionState is that of the connection state codes of VM_Info
		info.setConnectionState(runtime.getConnectionState().ordinal());
		info.setvmEsxHost(getProp(runtime.getHost(), "name"));
		ManagedObjectReference computeResource = getMoRefProp(runtime.getHost(), "parent");
		// The cluster name is set only when the host's parent is a cluster. A standalone host's
		// parent is a plain ComputeResource.
		if ("ClusterComputeResource".equals(computeResource.getType())) {
			info.setVmCluster(getProp(computeResource, "name"));
		}
		if (props.get("resourcePool") != null) {
			info.setVMresPool(getProp((ManagedObjectReference) props.get("resourcePool"), "name"));
		}
		return info;
	}

	/**
	 * What a VM list shows of a VM: name, instance uuid, guest OS, host and power state; with getAll, what getVMInfo reads.
	 */
	public VM_Info getVMBasicInfo(ManagedObjectReference vmMor, boolean getAll) throws Exception {
		if (getAll) {
			return getVMInfo(vmMor);
		}
		VM_Info info = new VM_Info();
		info.initialize();
		info.setVmMoRef(vmMor.getValue());
		info.setVMName(getProp(vmMor, "name"));
		info.setvmInstanceUUID(getProp(vmMor, "config.instanceUuid"));
		info.setvmGuestOS(getProp(vmMor, "config.guestFullName"));
		info.setvmEsxHost(getProp(getMoRefProp(vmMor, "runtime.host"), "name"));
		info.setPowerState(getDynamicProperty(vmMor, "runtime.powerState") == VirtualMachinePowerState.POWERED_ON);
		return info;
	}

	/**
	 * The networks a VM on the host can use: standard networks (by device name) and distributed port groups.
	 */
	public List<VMNetworkConfigInfo> enumerateHostNetworks(String esxHost) {
		List<VMNetworkConfigInfo> result = new ArrayList<VMNetworkConfigInfo>();
		try {
			ManagedObjectReference hostMor = getDecendentMoRef(null, "HostSystem", esxHost);
			// An unknown host name leads to an exception here, and the list comes back empty.
			ConfigTarget target = getConfigTargetForHost(getCRMor(hostMor, null), hostMor);
			for (VirtualMachineNetworkInfo network : target.getNetwork()) {
				VMNetworkConfigInfo info = new VMNetworkConfigInfo();
				info.setDeviceName(network.getName());
				result.add(info);
			}
			for (DistributedVirtualPortgroupInfo portgroup : target.getDistributedVirtualPortgroup()) {
				// Uplink port groups are left out of the list.
				if (!portgroup.isUplinkPortgroup()) {
					VMNetworkConfigInfo info = new VMNetworkConfigInfo();
					info.setSwitchName(portgroup.getSwitchName());
					info.setSwitchUUID(portgroup.getSwitchUuid());
					info.setPortgroupName(portgroup.getPortgroupName());
					info.setPortgroupKey(portgroup.getPortgroupKey());
					result.add(info);
				}
			}
		} catch (Exception e) {
			log.error("Failed to enumerate the networks of host " + esxHost, e);
		}
		return result;
	}

	/**
	 * Host name -> the datastores the host mounts (sizes in bytes); empty when the inventory cannot be read.
	 */
	public Map<String, List<VMwareStorage>> getHostStorageMap() {
		Map<String, List<VMwareStorage>> result = new HashMap<String, List<VMwareStorage>>();
		try {
			for (ManagedObjectReference hostMor : getDecendentMoRefs(null, "HostSystem")) {
				List<VMwareStorage> storages = new ArrayList<VMwareStorage>();
				// A failure on any host ends the loop, and the map holds the hosts finished before
				// it. Hosts with the same name overwrite each other.
				for (ManagedObjectReference dsMor : (List<ManagedObjectReference>) getDynamicProperty(hostMor, "datastore")) {
					DatastoreSummary summary = (DatastoreSummary) getDynamicProperty(dsMor, "summary");
					VMwareStorage storage = new VMwareStorage();
					storage.setName(summary.getName());
					storage.setDsRef(dsMor.getValue());
					storage.setTotalSize(summary.getCapacity());
					storage.setFreeSize(summary.getFreeSpace());
					// Used space, for example a capacity of 500 GB with 120 GB free gives 380 GB.
					storage.setOtherSize(summary.getCapacity() - summary.getFreeSpace());
					storage.setAccessible(summary.isAccessible());
					storages.add(storage);
				}
				result.put(getProp(hostMor, "name"), storages);
			}
		} catch (Exception e) {
			log.error("Failed to read the datastores of the hosts", e);
		}
		return result;
	}

	// capacity in bytes of the host's vFlash resource, 0 when it has none
	public long getHostVFlashResourceCapacity(ManagedObjectReference hostMor) {
		try {
			Long capacity = (Long) getDynamicProperty(hostMor, "config.vFlashConfigInfo.vFlashResourceConfigInfo.capacity");
			return capacity == null ? 0 : capacity;
		} catch (Exception e) {
			log.error("Failed to read the vFlash resource of host " + hostMor.getValue(), e);
			return 0;
		}
	}

	// IP of the vCenter that manages the host of this name
	public String getManagementServerIp(String esxHost) throws Exception {
		ManagedObjectReference hostMor = getDecendentMoRef(null, "HostSystem", esxHost);
		if (hostMor == null) {
			log.error("ESX host " + esxHost + " not found.");
			return null;
		}
		return getProp(hostMor, "summary.managementServerIp");
	}

	// ---------------------------------------------------------------- guest operations

	private static final long PROCESS_POLL_INTERVAL = 500;

	// VM session ids are above 0x70000000, host session ids below (V2P_Export.getLastError)
	private static int nextVMSess = 0x70000001;

	// last error of the host session
	private String lastError = "";

	// a VM opened for guest operations: the VM, the guest login, the program started last, the last error
	private static class GuestSession {
		ManagedObjectReference vmMor;
		NamePasswordAuthentication auth;
		long pid;
		String lastError = "";
	}

	private final Map<Integer, GuestSession> guestSessions = new HashMap<Integer, GuestSession>();

	private ManagedObjectReference getGuestManager(String name) throws Exception {
		return getMoRefProp(_serviceContent.getGuestOperationsManager(), name);
	}

	// logs the failure and keeps its text as the last error of the VM session (of the host session without one)
	private int guestError(GuestSession sess, String what, Exception e) {
		log.error(what + " failed", e);
		// Exceptions without a message keep their toString() instead.
		String text = e.getMessage() == null ? e.toString() : e.getMessage();
		if (sess != null) {
			sess.lastError = text;
		} else {
			lastError = text;
		}
		return -1;
	}

	public String getLastError() {
		return lastError;
	}

	public String getVMLastError(int iVMSess) {
		GuestSession sess = guestSessions.get(iVMSess);
		return sess == null ? "" : sess.lastError;
	}

	public boolean connectToESX(String hostName, int port, String hostUser, String hostPassword) {
		try {
			// Reconnects this manager itself, with the certificate setting of the earlier
			// connection.
			connect(getURL("https", hostName, port), hostUser, hostPassword, _ignoreCert);
			return true;
		} catch (Exception e) {
			guestError(null, "connectToESX " + hostName, e);
			return false;
		}
	}

	/**
	 * The major version of the ESX host that runs the VM of this configuration file ("[datastore] dir/name.vmx"), 0 when unknown.
	 */
	public int getESXVersionByVmxPath(String vmxPath) {
		try {
			for (ObjectContent objContent : getContentsRecursively(null, "VirtualMachine",
					new String[] { "config.files.vmPathName", "runtime.host" })) {
				String path = null;
				ManagedObjectReference hostMor = null;
				for (DynamicProperty prop : objContent.getPropSet()) {
					if ("runtime.host".equals(prop.getName())) {
						hostMor = (ManagedObjectReference) prop.getVal();
					} else {
						path = (String) prop.getVal();
					}
				}
				if (vmxPath.equals(path)) {
					// The major part only, so "6.7.0" gives 6.
					return Integer.parseInt(getESXHostVersion(hostMor).split("\\.")[0]);
				}
			}
			lastError = "No VM has the configuration file " + vmxPath;
			log.error(lastError);
		} catch (Exception e) {
			guestError(null, "getESXVersionByVmxPath " + vmxPath, e);
		}
		return 0;
	}

	/**
	 * Opens a session for guest operations in the VM; its id, 0 when the VM is not found.
	 */
	public int openVM(String vmName) {
		try {
			ManagedObjectReference vmMor = findVMInstUuid_vmname(null, vmName);
			if (vmMor == null) {
				lastError = "Cannot find VM " + vmName;
				log.error(lastError);
				return 0;
			}
			GuestSession sess = new GuestSession();
			sess.vmMor = vmMor;
			int iVMSess;
			synchronized (VMwarePropertyManager.class) {
				// Synchronized on the class because nextVMSess is shared by every instance, while
				// the session map is per instance.
				iVMSess = nextVMSess++;
			}
			guestSessions.put(iVMSess, sess);
			return iVMSess;
		} catch (Exception e) {
			guestError(null, "openVM " + vmName, e);
			return 0;
		}
	}

	/**
	 * Checks the guest account and keeps it for the session's operations; 0 on success, -1 on failure.
	 */
	public int loginVM(String vmName, String vmUuid, int iVMSess, String vmUser, String vmPassword,
			boolean onInteractiveSession) {
		// An unknown session id gives a null sess. The resulting exception is then recorded as the
		// host session's last error, since guestError gets null.
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			NamePasswordAuthentication auth = new NamePasswordAuthentication();
			auth.setUsername(vmUser);
			auth.setPassword(vmPassword);
			auth.setInteractiveSession(onInteractiveSession);
			_service.validateCredentialsInGuest(getGuestManager("authManager"), sess.vmMor, auth);
			// The login is kept only after the guest has accepted it. Operations before a
			// successful login fail with -1.
			sess.auth = auth;
			log.debug("Logged in to the guest of " + vmName + " as " + vmUser);
			return 0;
		} catch (Exception e) {
			return guestError(sess, "loginVM " + vmName, e);
		}
	}

	public int runProcessInGuest(int iVMSess, String exeName, String exeParam, boolean onInteractiveSession) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			GuestProgramSpec spec = new GuestProgramSpec();
			spec.setProgramPath(exeName);
			spec.setArguments(exeParam);
			// This changes the stored login, so the interactive flag stays in force for the
			// session's later operations.
			sess.auth.setInteractiveSession(onInteractiveSession);
			// Only the last pid is kept. waitForProcessToExit and isProcessExit look at this
			// program alone.
			sess.pid = _service.startProgramInGuest(getGuestManager("processManager"), sess.vmMor, sess.auth, spec);
			log.debug("Started " + exeName + " in the guest, pid " + sess.pid);
			return 0;
		} catch (Exception e) {
			return guestError(sess, "runProcessInGuest " + exeName, e);
		}
	}

	// the program started last, null when the guest no longer knows it
	private GuestProcessInfo getProcess(GuestSession sess) throws Exception {
		List<GuestProcessInfo> processes = _service.listProcessesInGuest(getGuestManager("processManager"), sess.vmMor,
				sess.auth, Arrays.asList(sess.pid));
		// The list is filtered by the pid, so it holds this program or nothing.
		return processes.isEmpty() ? null : processes.get(0);
	}

	/**
	 * Waits for the program started last to end; its exit code, -1 on failure.
	 */
	public int waitForProcessToExit(int iVMSess) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			GuestProcessInfo process = getProcess(sess);
			while (process != null && process.getEndTime() == null) {
				Thread.sleep(PROCESS_POLL_INTERVAL);
				process = getProcess(sess);
			}
			// A program the guest no longer lists, or one without an exit code, reports 0. Polling
			// has no time limit.
			return process == null || process.getExitCode() == null ? 0 : process.getExitCode();
		} catch (Exception e) {
			return guestError(sess, "waitForProcessToExit", e);
		}
	}

	public boolean isProcessExit(int iVMSess) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			GuestProcessInfo process = getProcess(sess);
			return process == null || process.getEndTime() != null;
		} catch (Exception e) {
			guestError(sess, "isProcessExit", e);
			// A failed query counts as exited, so callers polling this stop instead of spinning.
			return true;
		}
	}

	public GuestProcessInfo[] listProcessInGuest(int iVMSess) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			return _service.listProcessesInGuest(getGuestManager("processManager"), sess.vmMor, sess.auth, null)
					.toArray(new GuestProcessInfo[0]);
		} catch (Exception e) {
			guestError(sess, "listProcessInGuest", e);
			return null;
		}
	}

	// the server's transfer URL, whose host "*" stands for the server connected to
	private HttpURLConnection openTransfer(String url) throws Exception {
		return (HttpURLConnection) new URL(url.replace("*", new URL(_urlString).getHost())).openConnection();
	}

	public int uploadFileToGuest(int iVMSess, String localFilePath, String filePathInVM, boolean overwrite) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			File file = new File(localFilePath);
			String url = _service.initiateFileTransferToGuest(getGuestManager("fileManager"), sess.vmMor, sess.auth,
					filePathInVM, new GuestFileAttributes(), Files.size(file.toPath()), overwrite);
			HttpURLConnection conn = openTransfer(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
			conn.setFixedLengthStreamingMode(file.length());
			try (OutputStream out = conn.getOutputStream()) {
				Files.copy(file.toPath(), out);
			}
			// Any status outside 200–299 is a failure, for example 403 or 500.
			if (conn.getResponseCode() / 100 != 2) {
				throw new Exception("Upload to " + filePathInVM + " answered HTTP " + conn.getResponseCode());
			}
			return 0;
		} catch (Exception e) {
			return guestError(sess, "uploadFileToGuest " + localFilePath + " to " + filePathInVM, e);
		}
	}

	public int downloadFileFromGuest(int iVMSess, String filePathInVM, String localFilePath) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			FileTransferInformation info = _service.initiateFileTransferFromGuest(getGuestManager("fileManager"),
					sess.vmMor, sess.auth, filePathInVM);
			HttpURLConnection conn = openTransfer(info.getUrl());
			try (InputStream in = conn.getInputStream()) {
				// HttpURLConnection throws on opening the stream for 4xx and 5xx answers, so those
				// end in the catch. An existing local file is replaced.
				Files.copy(in, Paths.get(localFilePath), StandardCopyOption.REPLACE_EXISTING);
			}
			return 0;
		} catch (Exception e) {
			return guestError(sess, "downloadFileFromGuest " + filePathInVM + " to " + localFilePath, e);
		}
	}

	public int deleteFileInGuest(int iVMSess, String filePathInVM) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			_service.deleteFileInGuest(getGuestManager("fileManager"), sess.vmMor, sess.auth, filePathInVM);
			return 0;
		} catch (Exception e) {
			return guestError(sess, "deleteFileInGuest " + filePathInVM, e);
		}
	}

	// "file", "directory", ... of the guest path, listed in its parent directory; null when it does not exist
	private String getGuestFileType(int iVMSess, String path) {
		GuestSession sess = guestSessions.get(iVMSess);
		// The last "/" or "\" splits the directory from the name. "C:\dir\a.txt" lists "C:\dir\"
		// for "a.txt"; a path without a separator lists "" for the whole path.
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		try {
			GuestListFileInfo list = _service.listFilesInGuest(getGuestManager("fileManager"), sess.vmMor, sess.auth,
					path.substring(0, pos + 1), null, null, "^" + Pattern.quote(path.substring(pos + 1)) + "$");
			return list.getFiles().isEmpty() ? null : list.getFiles().get(0).getType();
		} catch (Exception e) {
			guestError(sess, "listFilesInGuest " + path, e);
			return null;
		}
	}

	public boolean fileExistInGuest(int iVMSess, String filePathInVM) {
		// Only the "file" type counts; a directory of that name gives false.
		return "file".equals(getGuestFileType(iVMSess, filePathInVM));
	}

	// creates the directory with its missing parents
	public int createDirectoryInGuest(int iVMSess, String pathInVM) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			// true creates the missing parent directories as well.
			_service.makeDirectoryInGuest(getGuestManager("fileManager"), sess.vmMor, sess.auth, pathInVM, true);
			return 0;
		} catch (Exception e) {
			return guestError(sess, "createDirectoryInGuest " + pathInVM, e);
		}
	}

	// deletes the directory with what it holds
	public int deleteDirectoryInGuest(int iVMSess, String pathInVM) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			// true deletes the contents along with the directory.
			_service.deleteDirectoryInGuest(getGuestManager("fileManager"), sess.vmMor, sess.auth, pathInVM, true);
			return 0;
		} catch (Exception e) {
			return guestError(sess, "deleteDirectoryInGuest " + pathInVM, e);
		}
	}

	public boolean directoryExistInGuest(int iVMSess, String pathInVM) {
		return "directory".equals(getGuestFileType(iVMSess, pathInVM));
	}

	/**
	 * The files of a guest directory whose names match the pattern (all when null), page by page; null on failure.
	 */
	public File_Info[] listFileInGuest(int iVMSess, String filePath, String pattern) {
		GuestSession sess = guestSessions.get(iVMSess);
		try {
			List<File_Info> result = new ArrayList<File_Info>();
			GuestListFileInfo list;
			do {
				list = _service.listFilesInGuest(getGuestManager("fileManager"), sess.vmMor, sess.auth, filePath,
						result.size(), null, pattern);
				for (GuestFileInfo guestFile : list.getFiles()) {
					File_Info fileInfo = new File_Info();
					fileInfo.setFileInfo(guestFile);
					result.add(fileInfo);
				}
			} while (list.getRemaining() > 0);
			return result.toArray(new File_Info[0]);
		} catch (Exception e) {
			guestError(sess, "listFileInGuest " + filePath, e);
			return null;
		}
	}
}
