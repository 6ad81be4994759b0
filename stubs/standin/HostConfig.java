// Stand-in vCenter (test/example replacement of a real server): host storage (LUNs, HBAs, paths, mounts, datastores), port groups, the datastore browser.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostFibreChannelTargetTransport;
import com.vmware.vim25.HostFileSystemMountInfo;
import com.vmware.vim25.HostFileSystemVolumeInfo;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostInternetScsiTargetTransport;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.HostNasVolumeSpec;
import com.vmware.vim25.HostPlugStoreTopology;
import com.vmware.vim25.HostPlugStoreTopologyPath;
import com.vmware.vim25.HostPortGroupSpec;
import com.vmware.vim25.HostResignatureRescanResult;
import com.vmware.vim25.HostScsiDisk;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostScsiTopology;
import com.vmware.vim25.HostScsiTopologyInterface;
import com.vmware.vim25.HostScsiTopologyTarget;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.HostUnresolvedVmfsExtent;
import com.vmware.vim25.HostUnresolvedVmfsResignatureSpec;
import com.vmware.vim25.HostUnresolvedVmfsVolume;
import com.vmware.vim25.HostUnresolvedVmfsVolumeResolveStatus;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ScsiLunDurableName;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VmDiskFileInfo;
import com.vmware.vim25.VmfsDatastoreInfo;

/**
 * A host's storage and port groups. Inventory items: a datastore's {@code extent} and a host's {@code lun} are SCSI LUNs
 * (disk = canonical name, vendor, serial, hba = the adapters it is reached through, lun = LUN number, local, vaai); a
 * host's lun with {@code snapshotOf} is a snapshot copy of that datastore (an unresolved VMFS volume; {@code freeGB}, the
 * free space it had when taken, else the datastore's), and one with {@code afterRescan} is seen only after the next HBA
 * rescan. A host's {@code hba} has a device name and either wwn (Fibre Channel) or iqn, target (address:port) and
 * targetIqn (iSCSI).
 */
public class HostConfig {

	static RuntimeFaultFaultMsg fault(String msg) {
		return new RuntimeFaultFaultMsg(msg, new RuntimeFault());
	}

	/** the host of a configManager object (storage, datastore or network system) */
	static Mo host(ManagedObjectReference r) throws RuntimeFaultFaultMsg {
		Mo m = Inventory.get(r);
		if (m == null || m.ln.get("host") == null) {
			throw fault("The object '" + (r == null ? null : r.getValue()) + "' has already been deleted or has not been completely created");
		}
		return m.ln.get("host");
	}

	/** the LUNs a host sees: its own lun items (not those waiting for a rescan) and the extents of its datastores */
	static List<Mo> luns(Mo host) {
		List<Mo> l = host.kids("lun").stream().filter(k -> !k.is("afterRescan")).collect(Collectors.toList());
		for (Mo ds : Props.datastores(host)) {
			l.addAll(ds.kids("extent"));
		}
		return l;
	}

	/** the storage part of a host's config: devices, adapters, paths and mounted volumes */
	public static void config(Mo host, HostConfigInfo ci) {
		HostStorageDeviceInfo sd = new HostStorageDeviceInfo();
		sd.setPlugStoreTopology(new HostPlugStoreTopology());
		sd.setScsiTopology(new HostScsiTopology());
		for (Mo l : luns(host)) {
			String disk = l.a.get("disk");
			HostScsiDisk d = new HostScsiDisk();
			d.setKey("key-vim.host.ScsiDisk-" + disk);
			d.setCanonicalName(disk);
			d.setVendor(l.a.get("vendor"));
			d.setLocalDisk(l.is("local"));
			if (l.a.containsKey("serial")) {
				ScsiLunDurableName n = new ScsiLunDurableName();
				n.setNamespace("SERIALNUM");
				for (byte b : l.a.get("serial").getBytes(StandardCharsets.US_ASCII)) {
					n.getData().add(b);
				}
				d.getAlternateName().add(n);
			}
			sd.getScsiLun().add(d);
			for (String hba : l.get("hba", "").split("[ ,]+")) {
				if (!hba.isEmpty()) {
					HostPlugStoreTopologyPath p = new HostPlugStoreTopologyPath();
					p.setName(hba + ":C0:T0:L" + l.num("lun", 0));
					p.setAdapter("key-vim.host.PlugStoreTopology.Adapter-" + hba);
					p.setDevice("key-vim.host.PlugStoreTopology.Device-" + disk);
					p.setLunNumber((int) l.num("lun", 0));
					sd.getPlugStoreTopology().getPath().add(p);
				}
			}
		}
		for (Mo h : host.kids("hba")) {
			HostHostBusAdapter a;
			HostScsiTopologyTarget t = new HostScsiTopologyTarget();
			if (h.a.containsKey("iqn")) {
				HostInternetScsiHba i = new HostInternetScsiHba();
				i.setIScsiName(h.a.get("iqn"));
				i.setKey("key-vim.host.InternetScsiHba-" + h.a.get("device"));
				HostInternetScsiTargetTransport tt = new HostInternetScsiTargetTransport();
				tt.setIScsiName(h.a.get("targetIqn"));
				tt.getAddress().add(h.a.get("target"));
				t.setTransport(tt);
				a = i;
			} else {
				HostFibreChannelHba f = new HostFibreChannelHba();
				f.setPortWorldWideName(Long.parseUnsignedLong(h.a.get("wwn").replace(":", ""), 16));
				f.setKey("key-vim.host.FibreChannelHba-" + h.a.get("device"));
				t.setTransport(new HostFibreChannelTargetTransport());
				a = f;
			}
			sd.getHostBusAdapter().add(a);
			HostScsiTopologyInterface si = new HostScsiTopologyInterface();
			si.setKey("key-vim.host.ScsiTopology.Interface-" + h.a.get("device"));
			si.getTarget().add(t);
			sd.getScsiTopology().getAdapter().add(si);
		}
		ci.setStorageDevice(sd);
		HostFileSystemVolumeInfo fs = new HostFileSystemVolumeInfo();
		for (Mo ds : Props.datastores(host)) {
			fs.getMountInfo().add(mount(ds));
		}
		ci.setFileSystemVolume(fs);
	}

	static HostFileSystemMountInfo mount(Mo ds) {
		HostFileSystemMountInfo f = new HostFileSystemMountInfo();
		HostMountInfo mi = new HostMountInfo();
		mi.setPath("/vmfs/volumes/" + Props.uuid(ds));
		mi.setAccessMode(ds.get("accessMode", "readWrite"));
		mi.setMounted(true);
		f.setMountInfo(mi);
		Object info = Props.datastore(ds, "info", null);
		f.setVolume(info instanceof VmfsDatastoreInfo ? ((VmfsDatastoreInfo) info).getVmfs() : ((NasDatastoreInfo) info).getNas());
		f.setVStorageSupport(ds.kids("extent").stream().anyMatch(e -> e.is("vaai")) ? "vStorageSupported" : "vStorageUnsupported");
		return f;
	}

	/** the disk partitions a VMFS volume lies on */
	public static void extents(Mo ds, HostVmfsVolume v) {
		for (Mo e : ds.kids("extent")) {
			HostScsiDiskPartition p = new HostScsiDiskPartition();
			p.setDiskName(e.a.get("disk"));
			v.getExtent().add(p);
		}
	}

	/** a datastore's "host" property: the hosts that mount it */
	public static Object hostMounts(Mo ds, Mo esx) {
		List<DatastoreHostMount> l = new ArrayList<>();
		for (Mo h : Props.hosts(ds)) {
			if (Props.visible(h, esx)) {
				DatastoreHostMount m = new DatastoreHostMount();
				m.setKey(h.ref());
				l.add(m);
			}
		}
		return Props.arr("DatastoreHostMount", l);
	}

	// ---- datastore system

	static void mountedBy(Mo ds, List<Mo> hosts) {
		ds.a.put("hosts", hosts.stream().map(Mo::name).collect(Collectors.joining(",")));
	}

	static void register(Mo host, Mo ds) {
		Inventory.reg(ds, "Datastore", "datastore-");
		host.up("Datacenter").kid("datastoreFolder").add(ds);
		Inventory.dsDir(ds).mkdirs();
		Props.free(ds);
	}

	/** mounts a NAS share as a datastore (a new folder); a datastore of that name must be the same share */
	public static ManagedObjectReference createNas(ManagedObjectReference r, HostNasVolumeSpec spec) throws RuntimeFaultFaultMsg {
		Mo host = host(r);
		Mo ds = Inventory.find(host.up("Datacenter"), "Datastore", spec.getLocalPath());
		if (ds == null) {
			ds = new Mo("datastore");
			ds.a.put("name", spec.getLocalPath());
			ds.a.put("type", spec.getType());
			ds.a.put("remoteHost", spec.getRemoteHost());
			ds.a.put("remotePath", spec.getRemotePath());
			ds.a.put("accessMode", spec.getAccessMode());
			File dir = Inventory.dsDir(ds);
			dir.mkdirs();
			ds.a.put("capacityGB", String.valueOf(dir.getTotalSpace() >> 30));
			ds.a.put("freeGB", String.valueOf(dir.getUsableSpace() >> 30));
			mountedBy(ds, List.of(host));
			register(host, ds);
		} else if (spec.getRemoteHost().equals(ds.a.get("remoteHost")) && spec.getRemotePath().equals(ds.a.get("remotePath"))) {
			List<Mo> hosts = Props.hosts(ds);
			if (!hosts.contains(host)) {
				hosts.add(host);
				mountedBy(ds, hosts);
			}
		} else {
			throw fault("The specified key, name, or identifier '" + spec.getLocalPath() + "' already exists.");
		}
		return ds.ref();
	}

	/** unmounts a datastore from the host; one that no host mounts any more leaves the inventory (its files stay) */
	public static void remove(ManagedObjectReference r, ManagedObjectReference dsRef) throws RuntimeFaultFaultMsg {
		Mo host = host(r), ds = Inventory.get(dsRef);
		if (ds == null || !"Datastore".equals(ds.type) || !Props.hosts(ds).contains(host)) {
			throw fault("The object or item referred to could not be found.");
		}
		for (Mo vm : Props.vms(host)) {
			if (Props.refList(Props.vm(vm, "datastore")).contains(ds.ref())) {
				throw fault("The resource '" + ds.name() + "' is in use.");
			}
		}
		List<Mo> hosts = Props.hosts(ds);
		hosts.remove(host);
		if (hosts.isEmpty()) {
			ds.parent.kids.remove(ds);
			Inventory.byId.remove(ds.id);
		} else {
			mountedBy(ds, hosts);
		}
	}

	public static void datastore(ManagedObjectReference r) throws RuntimeFaultFaultMsg {
		Mo ds = Inventory.get(r);
		if (ds == null || !"Datastore".equals(ds.type)) {
			throw fault("The object '" + (r == null ? null : r.getValue()) + "' has already been deleted or has not been completely created");
		}
	}

	/** the datastore that a snapshot LUN of the host copies (null for other LUNs and those waiting for a rescan) */
	static Mo snapshotOf(Mo host, Mo lun) {
		return lun.is("afterRescan") ? null : Inventory.find(host.up("Datacenter"), "Datastore", lun.a.get("snapshotOf"));
	}

	public static List<HostUnresolvedVmfsVolume> unresolved(ManagedObjectReference r) throws RuntimeFaultFaultMsg {
		Mo host = host(r);
		List<HostUnresolvedVmfsVolume> l = new ArrayList<>();
		for (Mo k : host.kids("lun")) {
			Mo of = snapshotOf(host, k);
			if (of != null) {
				HostUnresolvedVmfsExtent e = new HostUnresolvedVmfsExtent();
				e.setVmfsUuid(Props.uuid(of));
				e.setDevicePath("/vmfs/devices/disks/" + k.a.get("disk"));
				e.setReason("uuidConflict");
				HostUnresolvedVmfsVolume v = new HostUnresolvedVmfsVolume();
				v.setVmfsUuid(e.getVmfsUuid());
				v.getExtent().add(e);
				v.setResolveStatus(new HostUnresolvedVmfsVolumeResolveStatus());
				v.getResolveStatus().setResolvable(true);
				l.add(v);
			}
		}
		return l;
	}

	/** gives a snapshot LUN a new signature: it becomes a new datastore "snap-xxxxxxxx-name" of the host */
	public static Object resignature(ManagedObjectReference r, HostUnresolvedVmfsResignatureSpec spec) throws Exception {
		Mo host = host(r);
		for (Mo k : host.kids("lun")) {
			Mo of = snapshotOf(host, k);
			if (of != null && spec.getExtentDevicePath().contains("/vmfs/devices/disks/" + k.a.get("disk"))) {
				Mo ds = new Mo("datastore");
				ds.a.put("name", String.format("snap-%08x-%s", k.a.get("disk").hashCode(), of.name()));
				for (String a : new String[] { "type", "capacityGB", "blockSizeMB", "vmfsVersion" }) {
					if (of.a.containsKey(a)) {
						ds.a.put(a, of.a.get(a));
					}
				}
				ds.a.put("freeGB", k.a.getOrDefault("freeGB", String.valueOf(Props.free(of) >> 30)));
				mountedBy(ds, List.of(host));
				Mo e = new Mo("extent");
				e.a.putAll(k.a);
				e.a.remove("snapshotOf");
				ds.add(e);
				host.kids.remove(k);
				register(host, ds);
				HostResignatureRescanResult res = new HostResignatureRescanResult();
				res.setResult(ds.ref());
				return res;
			}
		}
		throw new VimPortImpl.Fail("NotFound", "No unresolved VMFS volume has the extent " + spec.getExtentDevicePath() + ".");
	}

	/** a rescan finds the LUNs presented since the last one */
	public static void rescan(ManagedObjectReference r) throws RuntimeFaultFaultMsg {
		for (Mo k : host(r).kids("lun")) {
			k.a.remove("afterRescan");
		}
	}

	// ---- network system

	public static void addPortGroup(ManagedObjectReference r, HostPortGroupSpec spec) throws RuntimeFaultFaultMsg {
		Mo host = host(r);
		if (host.kids("portgroup").stream().anyMatch(p -> p.name().equals(spec.getName()))) {
			throw fault("The specified key, name, or identifier '" + spec.getName() + "' already exists.");
		}
		if (host.kids("portgroup").stream().noneMatch(p -> p.a.get("vswitch").equals(spec.getVswitchName()))) {
			throw fault("The object or item referred to could not be found: " + spec.getVswitchName());
		}
		Mo pg = new Mo("portgroup");
		pg.a.put("name", spec.getName());
		pg.a.put("vswitch", spec.getVswitchName());
		host.add(pg);
		Mo dc = host.up("Datacenter");
		if (Inventory.find(dc, "Network", spec.getName()) == null) {
			Mo n = Inventory.reg(new Mo("network"), "Network", "network-");
			n.a.put("name", spec.getName());
			dc.kid("networkFolder").add(n);
		}
	}

	/** removes a port group that no VM of the host uses; its network goes with the last host that has it */
	public static void removePortGroup(ManagedObjectReference r, String name) throws RuntimeFaultFaultMsg {
		Mo host = host(r);
		Mo pg = host.kids("portgroup").stream().filter(p -> p.name().equals(name)).findFirst().orElse(null);
		if (pg == null) {
			throw fault("The object or item referred to could not be found: " + name);
		}
		for (Mo vm : Props.vms(host)) {
			for (VirtualDevice d : vm.devices) {
				if (d instanceof VirtualEthernetCard && name.equals(Props.netName(vm, d))) {
					throw fault("The resource '" + name + "' is in use.");
				}
			}
		}
		host.kids.remove(pg);
		Mo dc = host.up("Datacenter");
		if (Inventory.under(dc, "HostSystem").stream().noneMatch(h -> h.kids("portgroup").stream().anyMatch(p -> p.name().equals(name)))) {
			Mo n = Inventory.find(dc, "Network", name);
			n.parent.kids.remove(n);
			Inventory.byId.remove(n.id);
		}
	}

	// ---- datastore browser

	/** the files of a datastore folder that match the patterns; a disk's data file counts in its descriptor's size */
	public static Object search(String path, HostDatastoreBrowserSearchSpec spec) throws Exception {
		File dir = Inventory.file(path);
		if (Inventory.find(null, "Datastore", path.substring(path.indexOf('[') + 1, path.indexOf(']'))) == null || !dir.isDirectory()) {
			throw new VimPortImpl.Fail("FileNotFound", "File " + path + " was not found");
		}
		HostDatastoreBrowserSearchResults r = new HostDatastoreBrowserSearchResults();
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			String n = f.getName();
			if (!f.isFile() || n.endsWith("-flat.vmdk") || !spec.getMatchPattern().isEmpty() && spec.getMatchPattern().stream()
					.noneMatch(p -> n.matches(p.replace(".", "\\.").replace("*", ".*").replace("?", ".")))) {
				continue;
			}
			boolean disk = n.endsWith(".vmdk") && !n.endsWith("-ctk.vmdk");
			FileInfo fi = disk ? new VmDiskFileInfo() : new FileInfo();
			fi.setPath(n);
			if (spec.getDetails() != null && spec.getDetails().isFileSize()) {
				fi.setFileSize(f.length() + (disk ? new File(dir, Inventory.flatName(n)).length() : 0));
			}
			r.getFile().add(fi);
		}
		return r;
	}
}
