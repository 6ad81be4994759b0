// Stand-in vCenter (test/example replacement of a real server): the properties of the managed objects, computed from the model.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostHardwareSummary;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.HostListSummaryConfigInfo;
import com.vmware.vim25.HostListSummaryQuickStats;
import com.vmware.vim25.HostNasVolume;
import com.vmware.vim25.HostNetworkInfo;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.HostPortGroupSpec;
import com.vmware.vim25.HostProxySwitch;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostVFlashManagerVFlashConfigInfo;
import com.vmware.vim25.HostVFlashManagerVFlashResourceConfigInfo;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.HostVirtualNicManagerInfo;
import com.vmware.vim25.HostVirtualNicSpec;
import com.vmware.vim25.VirtualNicManagerNetConfig;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.ManagedByInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.ToolsConfigInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachineFlagInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.VirtualMachineStorageInfo;
import com.vmware.vim25.VirtualMachineToolsStatus;
import com.vmware.vim25.VirtualMachineUsageOnDatastore;
import com.vmware.vim25.VmfsDatastoreInfo;

/**
 * Computes a property of a managed object from the model when it is read. A dotted path is resolved by the longest
 * prefix that the object knows, then by the beans' getters. {@code esx} is the host a standalone-ESX session sees
 * (null for a vCenter session): the inventory then shows only that host and what it holds.
 */
public class Props {
	/** a property the object does not have */
	public static final Object NONE = new Object();

	/**
	 * get dispatches on the object's type to one method per kind, and each returns NONE for a name
	 * it does not serve. The relation helpers (owner, vms, hosts, datastores, networks, visible)
	 * tie hosts, datastores, networks and VMs together through their attributes and links. arr,
	 * refs and copy shape the results as SDK beans.
	 */
	static final List<String> ALL = Arrays.asList("name", "parent", "childEntity", "childType", "vmFolder", "hostFolder",
			"datastoreFolder", "networkFolder", "datastore", "network", "host", "vm", "resourcePool", "owner", "runtime", "summary",
			"config", "configManager", "guest", "snapshot", "storage", "info", "key", "uuid", "portgroup", "browser", "latestPage",
			"licenses", "environmentBrowser");

	public static Object path(Mo m, String path, Mo esx) {
		String[] p = path.split("\\.");
		for (int i = p.length; i > 0; i--) {
			Object v = get(m, String.join(".", Arrays.copyOf(p, i)), esx);
			if (v == NONE) {
				continue;
			}
			Type t = null;
			for (int j = i; j < p.length && v != null; j++) {
				Method g = getter(v.getClass(), p[j]);
				if (g == null) {
					return NONE;
				}
				t = g.getGenericReturnType();
				v = invoke(g, v);
			}
			if (v instanceof List && t instanceof ParameterizedType) {
				v = arr(((Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0]).getSimpleName(), (List<?>) v);
			}
			return v;
		}
		return NONE;
	}

	static Object get(Mo m, String p, Mo esx) {
		switch (p) {
		case "name":
			return m.name();
		case "parent":
			return m.parent == null || m.parent.type == null ? null : m.parent.ref();
		}
		switch (m.type) {
		case "Folder":
			return folder(m, p, esx);
		case "Datacenter":
			return datacenter(m, p, esx);
		case "ComputeResource":
		case "ClusterComputeResource":
			return computeResource(m, p, esx);
		case "ResourcePool":
			return pool(m, p, esx);
		case "HostSystem":
			return host(m, p);
		case "VirtualMachine":
			return vm(m, p);
		case "Datastore":
			return datastore(m, p, esx);
		case "Network":
		case "DistributedVirtualPortgroup":
		case "VmwareDistributedVirtualSwitch":
			return network(m, p, esx);
		case "Task":
			return p.equals("info") ? m.data : NONE;
		case "GuestOperationsManager":
			return Guest.manager(p);
		case "EventHistoryCollector":
			return p.equals("latestPage") ? Events.latestPage() : NONE;
		case "LicenseManager":
			return p.equals("licenses") ? Licenses.licenses(esx)
					: p.equals("licenseAssignmentManager") ? Inventory.ref("LicenseAssignmentManager", "LicenseAssignmentManager") : NONE;
		case "HostNetworkSystem":
		case "HostVirtualNicManager":
			return hostService(m, p);
		case "VirtualMachineSnapshot":
			return snapshot(m, p);
		}
		return NONE;
	}

	/** a snapshot: the VM's config with the devices and extra config the snapshot recorded */
	static Object snapshot(Mo m, String p) {
		Mo vm = m.up("VirtualMachine");
		switch (p) {
		case "config":
			return config(vm, m);
		case "vm":
			return vm.ref();
		}
		return NONE;
	}

	static Object folder(Mo m, String p, Mo esx) {
		switch (p) {
		case "childEntity":
			List<Mo> l = esx != null && m.tag.equals("vmFolder") ? Inventory.under(m, "VirtualMachine") : m.kids(null);
			return refs(l.stream().filter(k -> visible(k, esx)).collect(Collectors.toList()));
		case "childType":
			String t = m == Inventory.root ? "Datacenter" : m.tag.equals("hostFolder") ? "ComputeResource" : m.tag.equals("datastoreFolder")
					? "Datastore" : m.tag.equals("networkFolder") ? "Network" : "VirtualMachine";
			return arr("String", new ArrayList<>(Arrays.asList("Folder", t)));
		}
		return NONE;
	}

	static Object datacenter(Mo m, String p, Mo esx) {
		switch (p) {
		case "vmFolder":
		case "hostFolder":
		case "datastoreFolder":
		case "networkFolder":
			return m.kid(p).ref();
		case "datastore":
		case "network":
			return folder(m.kid(p + "Folder"), "childEntity", esx);
		}
		return NONE;
	}

	static Object computeResource(Mo m, String p, Mo esx) {
		switch (p) {
		case "host":
			return refs(m.kids("host").stream().filter(k -> visible(k, esx)).collect(Collectors.toList()));
		case "resourcePool":
			return m.kid("pool").ref();
		case "datastore":
		case "network":
			Set<Mo> s = new LinkedHashSet<>();
			for (Mo h : m.kids("host")) {
				s.addAll(p.equals("datastore") ? datastores(h) : networks(h));
			}
			return refs(new ArrayList<>(s));
		case "environmentBrowser":
			return Inventory.ref("EnvironmentBrowser", "envbrowser-" + m.id);
		}
		return NONE;
	}

	static Object pool(Mo m, String p, Mo esx) {
		switch (p) {
		case "resourcePool":
			return refs(m.kids("pool"));
		case "vm":
			return refs(Inventory.all("VirtualMachine").stream().filter(v -> v.ln.get("pool") == m && !v.is("template") && visible(v, esx))
					.collect(Collectors.toList()));
		case "owner":
			return owner(m).ref();
		}
		return NONE;
	}

	static Object host(Mo m, String p) {
		switch (p) {
		case "runtime":
			HostRuntimeInfo r = new HostRuntimeInfo();
			r.setConnectionState(en(HostSystemConnectionState.class, m.get("connection", "connected")));
			r.setInMaintenanceMode(m.is("maintenance"));
			return r;
		case "summary":
			HostListSummary s = new HostListSummary();
			HostListSummaryConfigInfo c = new HostListSummaryConfigInfo();
			c.setName(m.name());
			c.setProduct(about(m));
			s.setConfig(c);
			HostHardwareSummary hw = new HostHardwareSummary();
			// The hardware figures are the inventory's attributes or fixed defaults (one socket,
			// twice as many threads, memoryMB shifted left 20 bits into bytes), not what a real
			// host detects.
			hw.setNumCpuPkgs((short) m.num("sockets", 1));
			hw.setNumCpuThreads((short) m.num("threads", m.num("sockets", 1) * 2));
			hw.setMemorySize(m.num("memoryMB", 65536) << 20);
			s.setHardware(hw);
			HostListSummaryQuickStats q = new HostListSummaryQuickStats();
			// Quick stats add up the configured memory in MB and 100 MHz per vCPU of each
			// powered-on VM on the host. For example, two running VMs of 2048 MB and 2 CPUs give
			// 4096 and 400, where a real host reports measured usage.
			long mem = 0, cpu = 0;
			for (Mo vm : vms(m)) {
				if (on(vm)) {
					mem += vm.num("memory", 1024);
					cpu += vm.num("cpus", 1) * 100;
				}
			}
			q.setOverallMemoryUsage((int) mem);
			q.setOverallCpuUsage((int) cpu);
			s.setQuickStats(q);
			s.setRuntime((HostRuntimeInfo) host(m, "runtime"));
			s.setManagementServerIp(Inventory.vc.a.get("ip"));
			return s;
		case "config":
			HostConfigInfo ci = new HostConfigInfo();
			HostNetworkInfo n = new HostNetworkInfo();
			n.getVnic().addAll(vnics(m));
			for (Mo k : m.kids("portgroup")) {
				HostPortGroupSpec ps = new HostPortGroupSpec();
				ps.setName(k.name());
				ps.setVswitchName(k.a.get("vswitch"));
				HostPortGroup pg = new HostPortGroup();
				pg.setSpec(ps);
				n.getPortgroup().add(pg);
			}
			for (Mo d : Inventory.under(m.up("Datacenter"), "VmwareDistributedVirtualSwitch")) {
				if (hosts(d).contains(m)) {
					HostProxySwitch px = new HostProxySwitch();
					px.setDvsName(d.name());
					px.setDvsUuid(d.a.get("uuid"));
					n.getProxySwitch().add(px);
				}
			}
			ci.setNetwork(n);
			HostConfig.config(m, ci);
			if (m.a.containsKey("vflashGB")) {
				HostVFlashManagerVFlashResourceConfigInfo vr = new HostVFlashManagerVFlashResourceConfigInfo();
				vr.setCapacity(m.num("vflashGB", 0) << 30);
				ci.setVFlashConfigInfo(new HostVFlashManagerVFlashConfigInfo());
				ci.getVFlashConfigInfo().setVFlashResourceConfigInfo(vr);
			}
			return ci;
		case "configManager":
			HostConfigManager cm = new HostConfigManager();
			cm.setNetworkSystem(Inventory.ref("HostNetworkSystem", "networkSystem-" + m.id));
			cm.setVirtualNicManager(Inventory.ref("HostVirtualNicManager", "virtualNicManager-" + m.id));
			cm.setStorageSystem(Inventory.ref("HostStorageSystem", "storageSystem-" + m.id));
			cm.setDatastoreSystem(Inventory.ref("HostDatastoreSystem", "datastoreSystem-" + m.id));
			return cm;
		case "datastore":
			return refs(datastores(m));
		case "network":
			return refs(networks(m));
		case "vm":
			return refs(vms(m));
		}
		return NONE;
	}

	/** the product a host or the vCenter reports */
	public static AboutInfo about(Mo m) {
		AboutInfo a = new AboutInfo();
		boolean esx = "HostSystem".equals(m.type);
		a.setName(esx ? "VMware ESXi" : "VMware VirtualCenter");
		// Version and build come from the attributes or fixed defaults, so every host or vCenter
		// without them reports the same product.
		a.setVersion(m.get("version", "7.0.3"));
		a.setBuild(m.get("build", "20036589"));
		a.setFullName((esx ? "VMware ESXi " : "VMware vCenter Server ") + a.getVersion() + " build-" + a.getBuild());
		a.setApiType(esx ? "HostAgent" : "VirtualCenter");
		return a;
	}

	/** the host's kernel NICs (its vnic items) */
	public static List<HostVirtualNic> vnics(Mo host) {
		List<HostVirtualNic> l = new ArrayList<>();
		for (Mo k : host.kids("vnic")) {
			HostVirtualNic v = new HostVirtualNic();
			v.setDevice(k.a.get("device"));
			v.setKey("key-vim.host.VirtualNic-" + k.a.get("device"));
			HostVirtualNicSpec vs = new HostVirtualNicSpec();
			HostIpConfig ip = new HostIpConfig();
			ip.setIpAddress(k.a.get("ip"));
			ip.setSubnetMask(k.get("mask", "255.255.255.0"));
			vs.setIp(ip);
			v.setSpec(vs);
			l.add(v);
		}
		return l;
	}

	/** the kernel NIC types a host offers (vSphereBackupNFC from ESXi 7 on) */
	public static List<String> nicTypes(Mo host) {
		List<String> l = new ArrayList<>(Arrays.asList("management", "vmotion", "faultToleranceLogging", "vSphereReplication",
				"vSphereReplicationNFC", "vSphereProvisioning"));
		if (Integer.parseInt(about(host).getVersion().replaceAll("\\..*", "")) >= 7) {
			l.add("vSphereBackupNFC");
		}
		return l;
	}

	/** a NIC type's config: every kernel NIC is a candidate; those whose nicTypes name the type are selected */
	public static VirtualNicManagerNetConfig netConfig(Mo host, String type) {
		VirtualNicManagerNetConfig c = new VirtualNicManagerNetConfig();
		c.setNicType(type);
		List<Mo> items = host.kids("vnic");
		List<HostVirtualNic> nics = vnics(host);
		for (int i = 0; i < nics.size(); i++) {
			c.getCandidateVnic().add(nics.get(i));
			if (Arrays.asList(items.get(i).get("nicTypes", "").split("[ ,]+")).contains(type)) {
				c.getSelectedVnic().add(nics.get(i).getKey());
			}
		}
		return c;
	}

	/** properties of a host's network system and virtual NIC manager */
	static Object hostService(Mo m, String p) {
		Mo host = m.ln.get("host");
		if (m.type.equals("HostNetworkSystem") && p.equals("dnsConfig")) {
			HostDnsConfig d = new HostDnsConfig();
			d.setHostName(host.kid("dns") == null ? host.name() : host.kid("dns").a.get("hostName"));
			d.setDomainName(host.kid("dns") == null ? "" : host.kid("dns").a.get("domain"));
			return d;
		}
		if (m.type.equals("HostVirtualNicManager") && p.equals("info")) {
			HostVirtualNicManagerInfo i = new HostVirtualNicManagerInfo();
			for (String t : nicTypes(host)) {
				i.getNetConfig().add(netConfig(host, t));
			}
			return i;
		}
		return NONE;
	}

	/** a VM's config with the devices and extra config of state: the VM itself or one of its snapshots */
	static VirtualMachineConfigInfo config(Mo m, Mo state) {
		VirtualMachineConfigInfo c = new VirtualMachineConfigInfo();
		c.setName(m.name());
		c.setUuid(m.a.get("uuid"));
		c.setInstanceUuid(m.a.get("instanceUuid"));
		c.setGuestId(m.get("guestId", "otherGuest"));
		c.setGuestFullName(m.get("guestFullName", VmSupport.fullName(c.getGuestId())));
		c.setAnnotation(m.get("annotation", ""));
		c.setVersion(m.a.get("version"));
		c.setTemplate(m.is("template"));
		c.setChangeTrackingEnabled(m.is("cbt"));
		c.setFirmware(m.get("firmware", "bios"));
		if (m.a.containsKey("boot")) {
			com.vmware.vim25.VirtualMachineBootOptions bo = new com.vmware.vim25.VirtualMachineBootOptions();
			for (String k : m.a.get("boot").split(",")) {
				bo.getBootOrder().add(newBean("VirtualMachineBootOptionsBootable" + k + "Device"));
			}
			c.setBootOptions(bo);
		}
		VirtualMachineFileInfo f = new VirtualMachineFileInfo();
		f.setVmPathName(m.a.get("vmx"));
		c.setFiles(f);
		VirtualMachineFlagInfo fl = new VirtualMachineFlagInfo();
		fl.setDiskUuidEnabled("TRUE".equalsIgnoreCase(state.extra.get("disk.EnableUUID")));
		c.setFlags(fl);
		if (m.a.containsKey("toolsVersion")) {
			ToolsConfigInfo tc = new ToolsConfigInfo();
			tc.setToolsVersion((int) m.num("toolsVersion", 0));
			c.setTools(tc);
		}
		VirtualHardware h = new VirtualHardware();
		h.setNumCPU((int) m.num("cpus", 1));
		h.setNumCoresPerSocket((int) m.num("cores", 1));
		h.setMemoryMB((int) m.num("memory", 1024));
		for (VirtualDevice d : state.devices) {
			VirtualDevice cd = (VirtualDevice) copy(d);
			if (d instanceof VirtualEthernetCard) {
				// a NIC's summary is the network it is on
				cd.getDeviceInfo().setSummary(netName(m, d));
			}
			h.getDevice().add(cd);
		}
		c.setHardware(h);
		for (String k : state.extra.keySet()) {
			OptionValue o = new OptionValue();
			o.setKey(k);
			o.setValue(state.extra.get(k));
			c.getExtraConfig().add(o);
		}
		if (m.a.containsKey("managedBy")) {
			ManagedByInfo mb = new ManagedByInfo();
			mb.setExtensionKey(m.a.get("managedBy"));
			mb.setType(m.get("managedByType", "VirtualMachine"));
			c.setManagedBy(mb);
		}
		return c;
	}

	static Object vm(Mo m, String p) {
		boolean on = on(m);
		switch (p) {
		case "config":
			return config(m, m);
		case "runtime":
			VirtualMachineRuntimeInfo r = new VirtualMachineRuntimeInfo();
			r.setHost(m.ln.get("host").ref());
			r.setPowerState(en(VirtualMachinePowerState.class, m.get("power", "poweredOff")));
			r.setConnectionState(en(VirtualMachineConnectionState.class, m.get("connection", "connected")));
			if (m.a.containsKey("question")) {
				com.vmware.vim25.VirtualMachineQuestionInfo q = new com.vmware.vim25.VirtualMachineQuestionInfo();
				q.setId(questionId(m));
				q.setText(m.a.get("question"));
				r.setQuestion(q);
			}
			return r;
		case "guest":
			GuestInfo g = new GuestInfo();
			g.setGuestFullName(on ? m.get("guestFullName", null) : null);
			g.setHostName(on ? m.get("hostName", m.name()) : null);
			g.setIpAddress(on ? m.a.get("ip") : null);
			g.setToolsStatus(en(VirtualMachineToolsStatus.class, m.get("tools", !m.a.containsKey("toolsVersion") ? "toolsNotInstalled"
					: on ? "toolsOk" : "toolsNotRunning")));
			for (VirtualDevice d : m.devices) {
				if (on && d instanceof VirtualEthernetCard) {
					GuestNicInfo n = new GuestNicInfo();
					// Only the first NIC of a running VM carries the ip attribute and the others
					// get none, where VMware Tools report each NIC's own addresses.
					if (m.a.containsKey("ip") && g.getNet().isEmpty()) {
						n.getIpAddress().add(m.a.get("ip"));
					}
					g.getNet().add(n);
				}
			}
			return g;
		case "recentTask":
			return refs(m.kids("task"));
		case "resourcePool":
			return m.is("template") ? null : m.ln.get("pool").ref();
		case "datastore":
			Set<Mo> s = new LinkedHashSet<>();
			s.add(Inventory.find(null, "Datastore", m.a.get("vmx").substring(1, m.a.get("vmx").indexOf(']'))));
			for (VirtualDevice d : m.devices) {
				if (d.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
					s.add(Inventory.get(((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getDatastore()));
				}
			}
			s.remove(null);
			return refs(new ArrayList<>(s));
		case "network":
			Set<Mo> ns = new LinkedHashSet<>();
			for (VirtualDevice d : m.devices) {
				if (d instanceof VirtualEthernetCard) {
					ns.add(Inventory.find(m.up("Datacenter").kid("networkFolder"), null, netName(m, d)));
				}
			}
			ns.remove(null);
			return refs(new ArrayList<>(ns));
		case "snapshot":
			if (m.kids("snapshot").isEmpty()) {
				return null;
			}
			VirtualMachineSnapshotInfo si = new VirtualMachineSnapshotInfo();
			si.setCurrentSnapshot(m.ln.get("current") == null ? null : m.ln.get("current").ref());
			for (Mo k : m.kids("snapshot")) {
				si.getRootSnapshotList().add(tree(m, k));
			}
			return si;
		case "storage":
			VirtualMachineStorageInfo st = new VirtualMachineStorageInfo();
			for (ManagedObjectReference ds : refList(vm(m, "datastore"))) {
				VirtualMachineUsageOnDatastore u = new VirtualMachineUsageOnDatastore();
				u.setDatastore(ds);
				// Committed counts only the full capacity of the disks on that datastore, thick or
				// thin, and no other VM file, whereas vSphere reports the space actually taken.
				long n = 0;
				for (VirtualDevice d : m.devices) {
					if (d instanceof VirtualDisk && ds.equals(((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getDatastore())) {
						n += ((VirtualDisk) d).getCapacityInKB() * 1024;
					}
				}
				u.setCommitted(n);
				st.getPerDatastoreUsage().add(u);
			}
			return st;
		case "environmentBrowser":
			return computeResource(m.ln.get("host").parent, p, null);
		}
		return NONE;
	}

	static VirtualMachineSnapshotTree tree(Mo vm, Mo s) {
		VirtualMachineSnapshotTree t = new VirtualMachineSnapshotTree();
		t.setSnapshot(s.ref());
		t.setName(s.name());
		t.setDescription(s.get("description", ""));
		t.setBackupManifest(s.a.get("manifest"));
		for (Mo k : s.kids("snapshot")) {
			t.getChildSnapshotList().add(tree(vm, k));
		}
		return t;
	}

	/** the id of the question a VM asks (the inventory's attribute question holds its text) */
	static String questionId(Mo vm) {
		return "_vmx" + vm.id.replaceAll("\\D", "");
	}

	static Object newBean(String simpleName) {
		try {
			return Class.forName("com.vmware.vim25." + simpleName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the network name a NIC is on */
	static String netName(Mo vm, VirtualDevice d) {
		if (d.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
			return ((VirtualEthernetCardNetworkBackingInfo) d.getBacking()).getDeviceName();
		}
		if (d.getBacking() instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo) {
			String key = ((VirtualEthernetCardDistributedVirtualPortBackingInfo) d.getBacking()).getPort().getPortgroupKey();
			for (Mo pg : Inventory.under(vm.up("Datacenter"), "DistributedVirtualPortgroup")) {
				if (key.equals(pg.a.get("key"))) {
					return pg.name();
				}
			}
		}
		return null;
	}

	static Object datastore(Mo m, String p, Mo esx) {
		boolean nfs = m.get("type", "VMFS").startsWith("NFS");
		switch (p) {
		case "summary":
			DatastoreSummary s = new DatastoreSummary();
			s.setName(m.name());
			s.setType(m.get("type", "VMFS"));
			s.setCapacity(capacity(m));
			s.setFreeSpace(free(m));
			// Always accessible, whatever the hosts' state, while a real datastore can report
			// false.
			s.setAccessible(true);
			return s;
		case "info":
			if (nfs) {
				NasDatastoreInfo n = new NasDatastoreInfo();
				n.setName(m.name());
				HostNasVolume v = new HostNasVolume();
				v.setName(m.name());
				v.setType(m.get("type", "NFS"));
				v.setRemoteHost(m.get("remoteHost", "nfs.local"));
				v.setRemotePath(m.get("remotePath", "/export/" + m.name()));
				n.setNas(v);
				return n;
			}
			VmfsDatastoreInfo i = new VmfsDatastoreInfo();
			i.setName(m.name());
			HostVmfsVolume v = new HostVmfsVolume();
			v.setName(m.name());
			v.setType("VMFS");
			v.setBlockSizeMb((int) m.num("blockSizeMB", 1));
			v.setMajorVersion(Integer.parseInt(m.get("vmfsVersion", "6.82").replaceAll("\\..*", "")));
			v.setUuid(uuid(m));
			HostConfig.extents(m, v);
			i.setVmfs(v);
			return i;
		case "vm":
			return refs(Inventory.all("VirtualMachine").stream().filter(x -> refList(vm(x, "datastore")).contains(m.ref()) && visible(x, esx))
					.collect(Collectors.toList()));
		case "browser":
			return Inventory.ref("HostDatastoreBrowser", "datastoreBrowser-" + m.id);
		case "host":
			return HostConfig.hostMounts(m, esx);
		}
		return NONE;
	}

	static String uuid(Mo ds) {
		// Derived from the name's hash and the digits of the id, so it is the same for the same
		// name and id, unlike a VMFS uuid, which is set when the volume is formatted.
		return Integer.toHexString(ds.name().hashCode()) + "-5f0c3a1e-0b2e-" + ds.id.replaceAll("\\D", "");
	}

	static long capacity(Mo ds) {
		return ds.num("capacityGB", 100) << 30;
	}

	/** free space: the inventory's figure less what thick disks created since took, plus what removed ones gave back */
	public static long free(Mo ds) {
		// base is stored into the attributes at the first read and is the space then used by
		// anything but thick disks; later thick disks lower free space and removed ones raise it.
		// For example, 100 GB capacity, freeGB 50 and 10 GB of thick disks give a base of 40 GB
		// and 50 GB free; a new 5 GB thick disk then leaves 45 GB. Thin disks never count, unlike
		// on a real datastore.
		if (!ds.a.containsKey("base")) {
			ds.a.put("base", String.valueOf(capacity(ds) - (ds.num("freeGB", 50) << 30) - allocated(ds)));
		}
		return capacity(ds) - ds.num("base", 0) - allocated(ds);
	}

	static long allocated(Mo ds) {
		long n = 0;
		for (Mo vm : Inventory.all("VirtualMachine")) {
			for (VirtualDevice d : vm.devices) {
				if (d instanceof VirtualDisk) {
					VirtualDiskFlatVer2BackingInfo b = (VirtualDiskFlatVer2BackingInfo) d.getBacking();
					if (ds.ref().equals(b.getDatastore()) && !Boolean.TRUE.equals(b.isThinProvisioned())) {
						n += ((VirtualDisk) d).getCapacityInKB() * 1024;
					}
				}
			}
		}
		return n;
	}

	static Object network(Mo m, String p, Mo esx) {
		switch (p) {
		case "host":
			return refs(Inventory.under(m.up("Datacenter"), "HostSystem").stream().filter(h -> networks(h).contains(m) && visible(h, esx))
					.collect(Collectors.toList()));
		case "vm":
			return refs(Inventory.under(m.up("Datacenter"), "VirtualMachine").stream()
					.filter(v -> refList(vm(v, "network")).contains(m.ref()) && visible(v, esx)).collect(Collectors.toList()));
		case "key":
		case "uuid":
			return m.a.get(p);
		case "portgroup":
			return refs(m.up("Datacenter").kid("networkFolder").kids.stream().filter(k -> k.ln.get("dvs") == m).collect(Collectors.toList()));
		}
		return NONE;
	}

	// ---- relations

	/** the cluster or standalone compute resource of a pool or host */
	public static Mo owner(Mo m) {
		return m.up("ClusterComputeResource") != null ? m.up("ClusterComputeResource") : m.up("ComputeResource");
	}

	/** true when the VM is powered on */
	public static boolean on(Mo vm) {
		return vm.get("power", "poweredOff").equals("poweredOn");
	}

	public static List<Mo> vms(Mo host) {
		return Inventory.all("VirtualMachine").stream().filter(v -> v.ln.get("host") == host).collect(Collectors.toList());
	}

	/** the hosts of the datacenter that the attribute hosts names (all when it names none): a datastore's mounts, a switch's members */
	public static List<Mo> hosts(Mo m) {
		List<Mo> hosts = Inventory.under(m.up("Datacenter"), "HostSystem");
		if (m.a.containsKey("hosts")) {
			List<String> names = Arrays.asList(m.a.get("hosts").split("[ ,]+"));
			hosts.removeIf(h -> !names.contains(h.name()));
		}
		return hosts;
	}

	public static List<Mo> datastores(Mo host) {
		return Inventory.under(host.up("Datacenter"), "Datastore").stream().filter(d -> hosts(d).contains(host)).collect(Collectors.toList());
	}

	/** the standard networks of a host's port groups and the distributed port groups of the switches it is a member of */
	public static List<Mo> networks(Mo host) {
		List<Mo> r = new ArrayList<>();
		for (Mo n : Inventory.under(host.up("Datacenter"), null)) {
			if (n.type.equals("Network") && host.kids("portgroup").stream().anyMatch(pg -> pg.name().equals(n.name()))
					|| n.type.equals("DistributedVirtualPortgroup") && hosts(n.ln.get("dvs")).contains(host)) {
				r.add(n);
			}
		}
		return r;
	}

	/** what a standalone-ESX session (esx not null) sees of the inventory */
	static boolean visible(Mo m, Mo esx) {
		if (esx == null) {
			return true;
		}
		switch (m.type) {
		case "Datacenter":
			return m == esx.up("Datacenter");
		case "ComputeResource":
		case "ClusterComputeResource":
			return m == esx.parent;
		case "HostSystem":
			return m == esx;
		case "VirtualMachine":
			return m.ln.get("host") == esx;
		case "Datastore":
			return hosts(m).contains(esx);
		case "Network":
		case "DistributedVirtualPortgroup":
			return networks(esx).contains(m);
		case "VmwareDistributedVirtualSwitch":
			return hosts(m).contains(esx);
		case "Folder":
			return !m.tag.equals("folder");
		}
		return true;
	}

	// ---- beans

	public static Object refs(List<Mo> l) {
		List<ManagedObjectReference> r = new ArrayList<>();
		for (Mo m : l) {
			r.add(m.ref());
		}
		return arr("ManagedObjectReference", r);
	}

	/** the wire form of a list value: ArrayOf&lt;elem&gt; where the SDK has that class, else the list */
	@SuppressWarnings("unchecked")
	public static Object arr(String elem, List<?> l) {
		try {
			Object a = Class.forName("com.vmware.vim25.ArrayOf" + elem).getDeclaredConstructor().newInstance();
			((List<Object>) a.getClass().getMethod("get" + elem).invoke(a)).addAll(l);
			return a;
		} catch (ReflectiveOperationException e) {
			return l;
		}
	}

	/** the list inside a value made by {@link #arr} */
	@SuppressWarnings("unchecked")
	public static List<ManagedObjectReference> refList(Object v) {
		if (v == null || v instanceof List) {
			return v == null ? new ArrayList<>() : (List<ManagedObjectReference>) v;
		}
		return (List<ManagedObjectReference>) invoke(getter(v.getClass(), v.getClass().getSimpleName().substring(7)), v);
	}

	public static <E extends Enum<E>> E en(Class<E> c, String v) {
		for (E e : c.getEnumConstants()) {
			try {
				if (c.getMethod("value").invoke(e).equals(v)) {
					return e;
				}
			} catch (ReflectiveOperationException x) {
				throw new IllegalStateException(x);
			}
		}
		throw new IllegalArgumentException(v);
	}

	static Method getter(Class<?> c, String name) {
		String n = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String pre : new String[] { "get", "is" }) {
			try {
				return c.getMethod(pre + n);
			} catch (NoSuchMethodException e) {
				// try the next form
			}
		}
		return null;
	}

	static Object invoke(Method m, Object o) {
		try {
			return m.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a deep copy of a bean (through its getters and setters; lists element by element) */
	@SuppressWarnings("unchecked")
	public static Object copy(Object o) {
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Enum
				|| o.getClass().getName().startsWith("java")) {
			return o;
		}
		try {
			Object c = o.getClass().getDeclaredConstructor().newInstance();
			for (Method g : o.getClass().getMethods()) {
				String n = g.getName().startsWith("get") ? g.getName().substring(3) : g.getName().startsWith("is") ? g.getName().substring(2) : null;
				if (n == null || g.getParameterCount() > 0 || g.getDeclaringClass() == Object.class) {
					continue;
				}
				Object v = g.invoke(o);
				if (v instanceof List) {
					List<Object> to = (List<Object>) g.invoke(c);
					for (Object e : (List<?>) v) {
						to.add(copy(e));
					}
					continue;
				}
				for (Method s : o.getClass().getMethods()) {
					if (s.getName().equals("set" + n) && s.getParameterCount() == 1) {
						s.invoke(c, copy(v));
						break;
					}
				}
			}
			return c;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
