// Stand-in vCenter (test/example replacement of a real server): the inventory model, its XML loader and the datastore files.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.vmware.vim25.Description;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VirtualAHCIController;
import com.vmware.vim25.VirtualBusLogicController;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromIsoBackingInfo;
import com.vmware.vim25.VirtualCdromRemotePassthroughBackingInfo;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskVFlashCacheConfigInfo;
import com.vmware.vim25.VirtualE1000E;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualLsiLogicSASController;
import com.vmware.vim25.VirtualNVMEController;
import com.vmware.vim25.VirtualPCIController;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualSCSISharing;
import com.vmware.vim25.VirtualVmxnet3;

/**
 * The stand-in's state, loaded once per process from the XML named by the system property {@code standin.inventory}
 * (default stubs/vcenter.xml). Elements: vcenter (name user password privileges version build; license, policy, category/tag
 * items), datacenter, cluster, host (portgroup, vnic, dns, hba, lun, license items), pool, datastore (extent items), dvswitch
 * (portgroup), folder, vm (disk (vflashMB: its vFlash read-cache reservation), nic, cdrom, extra, task, program (path exitCode
 * seconds: a program the guest has, the exit code it ends with and the seconds it runs) items). Every datastore is a folder
 * under {@code standin.datastores} (default target/datastores).
 */
public class Inventory {
	public static Mo vc, root;
	public static final Map<String, Mo> byId = new HashMap<>();
	private static int seq;
	private static File dsRoot;

	/** loads the inventory if it is not loaded yet */
	public static synchronized void ensure() {
		if (vc == null) {
			reset(System.getProperty("standin.inventory", "stubs/vcenter.xml"));
		}
	}

	/** (re)loads the inventory from a file: every session ends, the datastore folders are made again */
	public static synchronized void reset(String file) {
		try {
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
			byId.clear();
			seq = 0;
			VimPortImpl.endSessions();
			dsRoot = new File(System.getProperty("standin.datastores", "target/datastores"));
			vc = item(e);
			root = reg(new Mo("folder"), "Folder", "group-d");
			root.a.put("name", "Datacenters");
			for (String[] s : new String[][] { { "ServiceInstance", "ServiceInstance" }, { "PropertyCollector", "propertyCollector" },
					{ "SessionManager", "SessionManager" }, { "EventManager", "EventManager" }, { "LicenseManager", "LicenseManager" },
					{ "LicenseAssignmentManager", "LicenseAssignmentManager" }, { "GuestOperationsManager", "guestOperationsManager" },
					{ "FileManager", "FileManager" } }) {
				Mo m = new Mo("service");
				m.type = s[0];
				m.id = s[1];
				byId.put(m.id, m);
			}
			for (Mo dc : vc.kids("datacenter")) {
				datacenter(dc);
			}
			vc.kids.removeIf(k -> k.type != null);
			for (Mo ds : all("Datastore")) {
				delete(dsDir(ds));
				dsDir(ds).mkdirs();
				Props.free(ds);
			}
			for (Mo vm : all("VirtualMachine")) {
				for (VirtualDevice d : vm.devices) {
					if (d instanceof VirtualDisk) {
						// every file of the disk's chain (a vm's deltas="N" puts N delta files on each base)
						for (VirtualDisk c = (VirtualDisk) Props.copy(d); c.getBacking() != null;
								c.setBacking(((VirtualDiskFlatVer2BackingInfo) c.getBacking()).getParent())) {
							createDisk(c);
						}
					}
				}
				writeVmx(vm);
			}
		} catch (Exception ex) {
			throw new IllegalStateException("stand-in inventory " + file + ": " + ex, ex);
		}
	}

	private static Mo item(Element e) {
		Mo m = new Mo(e.getTagName());
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++) {
			m.a.put(at.item(i).getNodeName(), at.item(i).getNodeValue());
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				m.add(item((Element) n));
			}
		}
		return m;
	}

	public static Mo reg(Mo m, String type, String prefix) {
		m.type = type;
		m.id = prefix + (++seq);
		byId.put(m.id, m);
		return m;
	}

	private static Mo folder(Mo dc, String tag, String prefix, String name) {
		Mo f = reg(new Mo(tag), "Folder", prefix);
		f.a.put("name", name);
		dc.add(f);
		return f;
	}

	private static void datacenter(Mo dc) {
		List<Mo> xs = new ArrayList<>(dc.kids);
		dc.kids.clear();
		reg(dc, "Datacenter", "datacenter-");
		root.add(dc);
		Mo vmf = folder(dc, "vmFolder", "group-v", "vm"), hf = folder(dc, "hostFolder", "group-h", "host");
		Mo sf = folder(dc, "datastoreFolder", "group-s", "datastore"), nf = folder(dc, "networkFolder", "group-n", "network");
		for (Mo x : xs) {
			if (x.tag.equals("datastore")) {
				sf.add(reg(x, "Datastore", "datastore-"));
			} else if (x.tag.equals("cluster")) {
				hf.add(computeResource(reg(x, "ClusterComputeResource", "domain-c")));
			} else if (x.tag.equals("host")) {
				Mo cr = reg(new Mo("computeResource"), "ComputeResource", "domain-s");
				cr.a.put("name", x.name());
				cr.add(x);
				hf.add(computeResource(cr));
			}
		}
		for (Mo h : under(dc, "HostSystem")) {
			for (Mo pg : h.kids("portgroup")) {
				if (find(dc, "Network", pg.name()) == null) {
					Mo n = reg(new Mo("network"), "Network", "network-");
					n.a.put("name", pg.name());
					nf.add(n);
				}
			}
		}
		for (Mo x : xs) {
			if (x.tag.equals("dvswitch")) {
				nf.add(reg(x, "VmwareDistributedVirtualSwitch", "dvs-"));
				// The switch UUID comes from the switch name alone, so switches with the same name
				// in different datacenters share one UUID. vCenter gives each distributed switch
				// its own.
				x.a.putIfAbsent("uuid", UUID.nameUUIDFromBytes(x.name().getBytes()).toString());
				for (Mo pg : x.kids("portgroup")) {
					Mo p = reg(new Mo("dvportgroup"), "DistributedVirtualPortgroup", "dvportgroup-");
					p.a.putAll(pg.a);
					p.a.putIfAbsent("key", p.id);
					p.ln.put("dvs", x);
					nf.add(p);
				}
			} else if (x.tag.equals("folder") || x.tag.equals("vm")) {
				vmTree(dc, vmf, x);
			}
		}
	}

	private static Mo computeResource(Mo cr) {
		Mo rp = reg(new Mo("pool"), "ResourcePool", "resgroup-");
		rp.a.put("name", "Resources");
		for (Mo k : new ArrayList<>(cr.kids)) {
			if (k.tag.equals("host")) {
				reg(k, "HostSystem", "host-");
				hostServices(k);
			} else if (k.tag.equals("pool")) {
				cr.kids.remove(k);
				rp.add(pools(k));
			}
		}
		cr.add(rp);
		return cr;
	}

	/** the host's configManager objects (outside the tree; ln "host" is the host), with the ids Props' configManager gives */
	private static void hostServices(Mo host) {
		for (String[] s : new String[][] { { "HostNetworkSystem", "networkSystem-" }, { "HostVirtualNicManager", "virtualNicManager-" },
				{ "HostStorageSystem", "storageSystem-" }, { "HostDatastoreSystem", "datastoreSystem-" } }) {
			Mo m = new Mo("hostService");
			m.type = s[0];
			m.id = s[1] + host.id;
			m.ln.put("host", host);
			byId.put(m.id, m);
		}
	}

	private static Mo pools(Mo p) {
		reg(p, "ResourcePool", "resgroup-");
		for (Mo k : p.kids("pool")) {
			pools(k);
		}
		return p;
	}

	private static void vmTree(Mo dc, Mo folder, Mo x) {
		if (x.tag.equals("folder")) {
			folder.add(reg(x, "Folder", "group-v"));
			List<Mo> ks = new ArrayList<>(x.kids);
			x.kids.clear();
			for (Mo k : ks) {
				vmTree(dc, x, k);
			}
			return;
		}
		folder.add(reg(x, "VirtualMachine", "vm-"));
		Mo host = x.a.containsKey("host") ? find(dc, "HostSystem", x.a.get("host")) : under(dc, "HostSystem").get(0);
		x.ln.put("host", host);
		x.a.putIfAbsent("version", VmSupport.hardware(host));
		Mo pool = host.parent.kid("pool");
		if (x.a.containsKey("pool")) {
			pool = under(host.parent, "ResourcePool").stream().filter(p -> p.name().equals(x.a.get("pool"))).findFirst().get();
		}
		x.ln.put("pool", pool);
		// The BIOS and instance UUIDs are name-based UUIDs made from the VM's name. Two VMs with
		// the same name (for example in two datacenters) get identical uuid and instanceUuid
		// values. vCenter gives each VM its own instanceUuid.
		x.a.putIfAbsent("uuid", UUID.nameUUIDFromBytes(("bios" + x.name()).getBytes()).toString());
		x.a.putIfAbsent("instanceUuid", UUID.nameUUIDFromBytes(("vc" + x.name()).getBytes()).toString());
		x.a.putIfAbsent("datastore", under(dc, "Datastore").get(0).name());
		x.a.putIfAbsent("vmx", "[" + x.a.get("datastore") + "] " + x.name() + "/" + x.name() + ".vmx");
		if (x.a.containsKey("policy")) {
			PbmServer.associate(x, null, x.a.get("policy"));
		}
		int key = 0;
		for (Mo e : x.kids("extra")) {
			x.extra.put(e.a.get("key"), e.a.get("value"));
		}
		x.devices.addAll(VmSupport.defaultDevices());
		String scsi = x.get("scsi", "lsisas");
		VirtualSCSIController c = scsi.equals("pvscsi") ? new ParaVirtualSCSIController() : scsi.equals("lsilogic")
				? new VirtualLsiLogicController() : scsi.equals("buslogic") ? new VirtualBusLogicController() : new VirtualLsiLogicSASController();
		c.setSharedBus(Props.en(VirtualSCSISharing.class, x.get("scsiSharing", "noSharing")));
		addDevice(x, controller(c, 1000, 0), 100);
		for (Mo t : x.kids("task")) {
			TaskInfo ti = new TaskInfo();
			ti.setName(t.name());
			ti.setState(Props.en(TaskInfoState.class, t.get("state", "queued")));
			reg(t, "Task", "task-").data = ti;
		}
		for (Mo d : x.kids("disk")) {
			String ds = d.get("datastore", x.a.get("datastore"));
			String file = d.get("file", x.name() + "/" + x.name() + (key == 0 ? "" : "_" + key) + ".vmdk");
			VirtualDisk disk = new VirtualDisk();
			disk.setCapacityInKB(d.num("sizeMB", 1024) * 1024);
			if (d.a.containsKey("vflashMB")) {
				disk.setVFlashCacheConfigInfo(new VirtualDiskVFlashCacheConfigInfo());
				disk.getVFlashCacheConfigInfo().setReservationInMB(d.num("vflashMB", 0));
			}
			VirtualDiskFlatVer2BackingInfo b = new VirtualDiskFlatVer2BackingInfo();
			b.setFileName("[" + ds + "] " + file);
			b.setDatastore(find(dc, "Datastore", ds).ref());
			b.setDiskMode(d.get("mode", "persistent"));
			b.setThinProvisioned(d.is("thin"));
			b.setEagerlyScrub(d.is("eager"));
			b.setUuid(UUID.nameUUIDFromBytes(b.getFileName().getBytes()).toString());
			DiskAreas.granularity.put(b.getUuid(), (int) d.num("ctkBlock", DiskAreas.BLOCK));
			for (int i = 1; i <= x.num("deltas", 0); i++) {
				VirtualDiskFlatVer2BackingInfo p = b;
				b = (VirtualDiskFlatVer2BackingInfo) Props.copy(p);
				b.setFileName(String.format("[%s] %s-%06d.vmdk", ds, file.replaceAll("\\.vmdk$", ""), i));
				b.setParent(p);
			}
			disk.setBacking(b);
			addDevice(x, disk, bus(x, d.get("bus", "scsi")));
			if (d.a.containsKey("policy")) {
				PbmServer.associate(x, disk.getKey(), d.a.get("policy"));
			}
			key++;
		}
		for (Mo n : x.kids("nic")) {
			VirtualEthernetCard nic = n.get("type", "vmxnet3").equals("e1000e") ? new VirtualE1000E() : new VirtualVmxnet3();
			nic.setAddressType("assigned");
			nic.setBacking(nicBacking(dc, n.a.get("network")));
			VirtualDeviceConnectInfo ci = new VirtualDeviceConnectInfo();
			ci.setStartConnected(true);
			ci.setConnected(Props.on(x));
			nic.setConnectable(ci);
			addDevice(x, nic, 100);
		}
		for (Mo item : x.kids("cdrom")) {
			VirtualCdrom cd = new VirtualCdrom();
			if (item.a.containsKey("iso")) {
				VirtualCdromIsoBackingInfo b = new VirtualCdromIsoBackingInfo();
				b.setFileName(item.a.get("iso"));
				cd.setBacking(b);
			} else {
				VirtualCdromRemotePassthroughBackingInfo b = new VirtualCdromRemotePassthroughBackingInfo();
				b.setDeviceName("");
				b.setUseAutoDetect(true);
				cd.setBacking(b);
			}
			Description ds = new Description();
			ds.setLabel("CD/DVD drive " + (x.kids("cdrom").indexOf(item) + 1));
			ds.setSummary("CD/DVD drive");
			cd.setDeviceInfo(ds);
			addDevice(x, cd, 201);
		}
	}

	/** a controller with its key, bus number and the label of its kind */
	static VirtualDevice controller(VirtualController c, int key, int bus) {
		c.setKey(key);
		c.setBusNumber(bus);
		Description ds = new Description();
		ds.setLabel((c instanceof VirtualIDEController ? "IDE " : c instanceof VirtualAHCIController ? "SATA controller "
				: c instanceof VirtualNVMEController ? "NVME controller " : c instanceof VirtualPCIController ? "PCI controller "
				: "SCSI controller ") + bus);
		ds.setSummary(c.getClass().getSimpleName());
		c.setDeviceInfo(ds);
		return c;
	}

	/**
	 * the key of the controller that a disk item's bus names ("scsi", "ide", "sata", "nvme"; "sata2": the SATA controller of bus
	 * number 2); a SATA or NVMe one is made when missing
	 */
	private static int bus(Mo vm, String bus) {
		int n = bus.matches("(sata|nvme)\\d") ? bus.charAt(4) - '0' : 0;
		int key = (bus.equals("ide") ? 200 : bus.startsWith("sata") ? 15000 : bus.startsWith("nvme") ? 31000 : 1000) + n;
		if (device(vm, key) == null) {
			vm.devices.add(controller(bus.startsWith("sata") ? new VirtualAHCIController() : new VirtualNVMEController(), key, n));
		}
		return key;
	}

	/** a NIC backing on the network named: a standard port group or a distributed port group */
	public static VirtualDeviceBackingInfo nicBacking(Mo dc, String network) {
		Mo pg = find(dc, "DistributedVirtualPortgroup", network);
		if (pg != null) {
			VirtualEthernetCardDistributedVirtualPortBackingInfo b = new VirtualEthernetCardDistributedVirtualPortBackingInfo();
			DistributedVirtualSwitchPortConnection pc = new DistributedVirtualSwitchPortConnection();
			pc.setPortgroupKey(pg.a.get("key"));
			pc.setSwitchUuid(pg.ln.get("dvs").a.get("uuid"));
			b.setPort(pc);
			return b;
		}
		VirtualEthernetCardNetworkBackingInfo b = new VirtualEthernetCardNetworkBackingInfo();
		b.setDeviceName(network);
		Mo n = find(dc, "Network", network);
		b.setNetwork(n == null ? null : n.ref());
		return b;
	}

	/** gives the device a free key (a unit number on its controller, a NIC a MAC address, when it has none) and adds it */
	public static void addDevice(Mo vm, VirtualDevice d, int controllerKey) {
		int key = d instanceof VirtualDisk ? 2000 : d instanceof VirtualEthernetCard ? 4000 : 3000;
		while (device(vm, key) != null) {
			key++;
		}
		if (d.getKey() <= 0 || device(vm, d.getKey()) != null) {
			d.setKey(key);
		}
		if (d.getControllerKey() == null) {
			d.setControllerKey(controllerKey);
		}
		if (d instanceof VirtualEthernetCard && ((VirtualEthernetCard) d).getMacAddress() == null) {
			((VirtualEthernetCard) d).setMacAddress(String.format("00:50:56:%02x:%02x:%02x", vm.id.hashCode() & 0x3f, d.getKey() >> 8 & 0xff, d.getKey() & 0xff));
		}
		if (d.getUnitNumber() == null) {
			int u = 0;
			while (u == 7 && d.getControllerKey() >= 1000 && d.getControllerKey() < 1100 || unitUsed(vm, d.getControllerKey(), u)) {
				u++;
			}
			d.setUnitNumber(u);
		}
		if (d.getDeviceInfo() == null) {
			Description ds = new Description();
			String kind = d instanceof VirtualDisk ? "Hard disk " : d instanceof VirtualEthernetCard ? "Network adapter "
					: d instanceof VirtualController ? "Controller " : "Device ";
			// numbered among the devices of its kind: all network adapters together, all SCSI controllers together
			Class<?> of = d instanceof VirtualEthernetCard ? VirtualEthernetCard.class : d instanceof VirtualSCSIController ? VirtualSCSIController.class : d.getClass();
			ds.setLabel(kind + (1 + vm.devices.stream().filter(of::isInstance).count()));
			ds.setSummary(d instanceof VirtualDisk ? ((VirtualDisk) d).getCapacityInKB() + " KB" : kind);
			d.setDeviceInfo(ds);
		}
		vm.devices.add(d);
	}

	public static boolean unitUsed(Mo vm, int controllerKey, int unit) {
		for (VirtualDevice o : vm.devices) {
			if (o.getControllerKey() != null && o.getControllerKey() == controllerKey && o.getUnitNumber() != null
					&& o.getUnitNumber() == unit) {
				return true;
			}
		}
		return false;
	}

	public static VirtualDevice device(Mo vm, int key) {
		for (VirtualDevice d : vm.devices) {
			if (d.getKey() == key) {
				return d;
			}
		}
		return null;
	}

	// ---- lookups

	public static String user() {
		ensure();
		return vc.a.get("user");
	}

	public static String password() {
		ensure();
		return vc.a.get("password");
	}

	public static ManagedObjectReference refByName(String type, String name) {
		ensure();
		Mo m = find(null, type, name);
		return m == null ? null : m.ref();
	}

	public static ManagedObjectReference ref(String type, String id) {
		ManagedObjectReference r = new ManagedObjectReference();
		r.setType(type);
		r.setValue(id);
		return r;
	}

	public static Mo get(ManagedObjectReference r) {
		return r == null ? null : byId.get(r.getValue());
	}

	/** managed objects of a type (any type when null) in the subtree of m, m included */
	public static List<Mo> under(Mo m, String type) {
		List<Mo> r = new ArrayList<>();
		if (m.type != null && (type == null || type.equals(m.type))) {
			r.add(m);
		}
		for (Mo k : m.kids) {
			r.addAll(under(k, type));
		}
		return r;
	}

	public static List<Mo> all(String type) {
		return under(root, type);
	}

	public static Mo find(Mo in, String type, String name) {
		for (Mo m : under(in == null ? root : in, type)) {
			if (name != null && name.equals(m.name())) {
				return m;
			}
		}
		return null;
	}

	// ---- files

	public static File dsDir(Mo ds) {
		return new File(dsRoot, ds.name());
	}

	/** the local file of a datastore path "[ds] folder/file" */
	public static File file(String dsPath) {
		int i = dsPath.indexOf(']');
		return new File(new File(dsRoot, dsPath.substring(1, i)), dsPath.substring(i + 1).trim());
	}

	/** deletes a file or a folder with all it holds */
	public static void delete(File f) {
		if (f.exists()) {
			try {
				Files.walk(f.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static String flatName(String vmdk) {
		return vmdk.replaceAll("\\.vmdk$", "-flat.vmdk");
	}

	/** writes the descriptor and a sparse data file of the disk's capacity */
	public static void createDisk(VirtualDisk d) throws IOException {
		VirtualDiskFlatVer2BackingInfo b = (VirtualDiskFlatVer2BackingInfo) d.getBacking();
		File f = file(b.getFileName());
		f.getParentFile().mkdirs();
		String flat = flatName(f.getName());
		// Each file of a chain, delta files included, gets the same descriptor: createType "vmfs",
		// parentCID=ffffffff, no parent file hint, and a data file of the full capacity. A real
		// delta disk's descriptor names its parent and uses a sparse create type.
		Files.write(f.toPath(), ("# Disk DescriptorFile\nversion=1\nCID=" + Integer.toHexString(f.getName().hashCode())
				+ "\nparentCID=ffffffff\ncreateType=\"vmfs\"\n\n# Extent description\nRW " + d.getCapacityInKB() * 2 + " VMFS \""
				+ flat + "\"\n\nddb.thinProvisioned = \"" + (Boolean.TRUE.equals(b.isThinProvisioned()) ? 1 : 0) + "\"\nddb.uuid = \""
				+ b.getUuid() + "\"\n").getBytes(StandardCharsets.UTF_8));
		try (RandomAccessFile r = new RandomAccessFile(new File(f.getParentFile(), flat), "rw")) {
			r.setLength(d.getCapacityInKB() * 1024);
		}
	}

	/** writes the VM's .vmx from its state */
	public static void writeVmx(Mo vm) throws IOException {
		StringBuilder s = new StringBuilder(".encoding = \"UTF-8\"\nconfig.version = \"8\"\n");
		s.append("virtualHW.version = \"").append(vm.a.get("version").replace("vmx-", "")).append("\"\n");
		s.append("displayName = \"").append(vm.name()).append("\"\nguestOS = \"").append(vm.get("guestId", "otherGuest"))
				.append("\"\nnumvcpus = \"").append(vm.get("cpus", "1")).append("\"\nmemsize = \"").append(vm.get("memory", "1024"))
				.append("\"\nuuid.bios = \"").append(vm.a.get("uuid")).append("\"\nvc.uuid = \"").append(vm.a.get("instanceUuid"))
				.append("\"\nfirmware = \"").append(vm.get("firmware", "bios")).append("\"\n");
		for (VirtualDevice d : vm.devices) {
			if (d instanceof VirtualDisk) {
				String fn = ((VirtualDeviceFileBackingInfo) d.getBacking()).getFileName();
				// Every disk is written as scsi0:<unit>, whatever controller it is on. A vmx
				// written by vSphere names the disk's own bus and bus number (ide0:0, sata0:1,
				// nvme0:0, scsi1:0). Here a disk on IDE, SATA or NVMe, or on a second SCSI
				// controller, appears under the wrong device name.
				s.append("scsi0:").append(d.getUnitNumber()).append(".fileName = \"").append(fn).append("\"\n");
			}
		}
		for (Map.Entry<String, String> e : vm.extra.entrySet()) {
			s.append(e.getKey()).append(" = \"").append(e.getValue()).append("\"\n");
		}
		File f = file(vm.a.get("vmx"));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
	}
}
