// Stand-in vCenter (test/example replacement of a real server): the vim25 port, answering each call from the stand-in's state.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.SOAPFaultException;

import com.vmware.vim25.*;

/**
 * One client connection. The first call (retrieveServiceContent) reads the endpoint address from the request context:
 * the vCenter's name makes it a vCenter, a host's name a standalone ESX that shows only that host. Every call but
 * retrieveServiceContent and login needs a live session (its cookie is set by login in the response context).
 * Tasks run at once; their Task object's {@code info} holds the result or the error.
 */
public class VimPortImpl extends Port implements VimPortType {
	/** live sessions: cookie -> the user's name */
	private static final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, Collector.Filter> filters = new LinkedHashMap<>();
	private Mo server, esx;
	private String cookie;
	private volatile boolean cancel;
	/** the waits in progress; a cancel ends only these */
	private int waits;
	private long version;
	private int tickets;

	/** ends every session, as a server that times them out (tests); calls then fault until the next login */
	public static void endSessions() {
		sessions.clear();
	}

	/** true while the value (quotes optional) is the cookie of a live session */
	public static boolean isSessionCookie(String value) {
		return value != null && sessions.containsKey(value.replace("\"", ""));
	}

	// ---- session

	@Override
	public ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
		synchronized (Inventory.class) {
			Inventory.ensure();
			String host;
			try {
				host = new URL((String) request.get(ENDPOINT_ADDRESS_PROPERTY)).getHost();
			} catch (IOException | RuntimeException e) {
				throw new WebServiceException(e);
			}
			server = host.equalsIgnoreCase(Inventory.vc.name()) || host.equals(Inventory.vc.a.get("ip")) ? Inventory.vc : null;
			for (Mo h : Inventory.all("HostSystem")) {
				if (server == null && (host.equalsIgnoreCase(h.name()) || host.equals(h.a.get("ip")))) {
					server = esx = h;
				}
			}
			if (server == null) {
				throw new WebServiceException("HTTP transport error: java.net.ConnectException: Connection refused",
						new ConnectException("Connection refused (Connection refused): " + host));
			}
			HttpFiles.start((String) request.get(ENDPOINT_ADDRESS_PROPERTY));
			// Only the root folder and the seven managers set below are filled in. Other
			// ServiceContent members that vCenter fills, such as the view manager or the search
			// index, stay null here.
			ServiceContent c = new ServiceContent();
			c.setAbout(Props.about(server));
			c.setRootFolder(Inventory.root.ref());
			c.setPropertyCollector(Inventory.ref("PropertyCollector", "propertyCollector"));
			c.setSessionManager(Inventory.ref("SessionManager", "SessionManager"));
			c.setLicenseManager(Inventory.ref("LicenseManager", "LicenseManager"));
			c.setEventManager(Inventory.ref("EventManager", "EventManager"));
			c.setFileManager(Inventory.ref("FileManager", "FileManager"));
			c.setGuestOperationsManager(Inventory.ref("GuestOperationsManager", "guestOperationsManager"));
			c.setAuthorizationManager(Inventory.ref("AuthorizationManager", "AuthorizationManager"));
			return c;
		}
	}

	@Override
	public UserSession login(ManagedObjectReference _this, String userName, String password, String locale)
			throws InvalidLoginFaultMsg, RuntimeFaultFaultMsg {
		if (server == null || !server.get("user", Inventory.vc.a.get("user")).equals(userName)
				|| !server.get("password", Inventory.vc.a.get("password")).equals(password)) {
			throw new InvalidLoginFaultMsg("Cannot complete login due to an incorrect user name or password.", new InvalidLogin());
		}
		cookie = UUID.randomUUID().toString().replace("-", "");
		sessions.put(cookie, userName);
		Map<String, List<String>> headers = new HashMap<>();
		headers.put("Set-Cookie", List.of("vmware_soap_session=\"" + cookie + "\"; Path=/; HttpOnly; Secure;"));
		response.put(MessageContext.HTTP_RESPONSE_HEADERS, headers);
		UserSession s = new UserSession();
		s.setKey(cookie);
		s.setUserName(userName);
		return s;
	}

	@Override
	public void logout(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
		check();
		sessions.remove(cookie);
	}

	/** faults as a server does on a call without a live session */
	private void check() {
		if (cookie == null || !sessions.containsKey(cookie)) {
			try {
				throw new SOAPFaultException(SOAPFactory.newInstance().createFault("The session is not authenticated.",
						new QName("http://schemas.xmlsoap.org/soap/envelope/", "ServerFaultCode", "soapenv")));
			} catch (SOAPException e) {
				throw new WebServiceException(e);
			}
		}
	}

	@Override
	public XMLGregorianCalendar currentTime(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
		check();
		return time(System.currentTimeMillis());
	}

	/** the user entry's privileges (attribute "privileges" of the host or vCenter logged in to), held on every entity */
	@Override
	public List<UserPrivilegeResult> fetchUserPrivilegeOnEntities(ManagedObjectReference _this,
			List<ManagedObjectReference> entities, String userName) throws RuntimeFaultFaultMsg {
		check();
		List<UserPrivilegeResult> l = new ArrayList<>();
		for (ManagedObjectReference e : entities) {
			UserPrivilegeResult r = new UserPrivilegeResult();
			r.setEntity(e);
			// Every entity in the list gets the same privilege list. vCenter, by contrast, answers
			// from the permissions held on each entity separately.
			if (server.get("user", Inventory.vc.a.get("user")).equals(userName)) {
				for (String p : server.get("privileges", Inventory.vc.get("privileges", "")).split("[ ,]+")) {
					if (!p.isEmpty()) {
						r.getPrivileges().add(p);
					}
				}
			}
			l.add(r);
		}
		return l;
	}

	static XMLGregorianCalendar time(long millis) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTimeInMillis(millis);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
		} catch (javax.xml.datatype.DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- property collector

	@Override
	public List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			return Collector.retrieve(specSet, esx);
		}
	}

	@Override
	public ManagedObjectReference createFilter(ManagedObjectReference _this, PropertyFilterSpec spec, boolean partialUpdates)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			Collector.retrieve(List.of(spec), esx);
			Mo f = Inventory.reg(new Mo("filter"), "PropertyFilter", "session[" + cookie.substring(0, 8) + "]filter-");
			filters.put(f.id, new Collector.Filter(spec, esx));
			return f.ref();
		}
	}

	@Override
	public void destroyPropertyFilter(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			filters.remove(_this.getValue());
			Inventory.byId.remove(_this.getValue());
		}
	}

	@Override
	public void cancelWaitForUpdates(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			cancel = waits > 0;
		}
	}

	/** waits until a filter's properties change (the first call reports them all) or the wait is cancelled */
	@Override
	public UpdateSet waitForUpdates(ManagedObjectReference _this, String version)
			throws InvalidCollectorVersionFaultMsg, RequestCanceledFaultMsg, RuntimeFaultFaultMsg {
		synchronized (Inventory.class) {
			waits++;
		}
		try {
			// The version argument is never read. Each call reports whatever the filters' updates
			// yield, whereas vCenter returns only the changes that came after the given version.
			return awaitUpdates();
		} finally {
			synchronized (Inventory.class) {
				if (--waits == 0) {
					cancel = false;
				}
			}
		}
	}

	private UpdateSet awaitUpdates() throws RequestCanceledFaultMsg, RuntimeFaultFaultMsg {
		while (true) {
			check();
			synchronized (Inventory.class) {
				UpdateSet u = new UpdateSet();
				for (Map.Entry<String, Collector.Filter> e : filters.entrySet()) {
					try {
						PropertyFilterUpdate f = Collector.updates(Inventory.ref("PropertyFilter", e.getKey()), e.getValue());
						if (f != null) {
							u.getFilterSet().add(f);
						}
					} catch (InvalidPropertyFaultMsg x) {
						throw new IllegalStateException(x);
					}
				}
				if (!u.getFilterSet().isEmpty()) {
					u.setVersion(String.valueOf(++this.version));
					return u;
				}
				if (cancel) {
					cancel = false;
					throw new RequestCanceledFaultMsg("The task was canceled by a user.", new RequestCanceled());
				}
				try {
					Inventory.class.wait(100);
				} catch (InterruptedException x) {
					Thread.currentThread().interrupt();
					throw new RequestCanceledFaultMsg("interrupted", new RequestCanceled());
				}
			}
		}
	}

	// ---- tasks

	/** a change that a task makes; it fails with {@link Fail} */
	interface Change {
		Object run() throws Exception;
	}

	/** a task's error: the fault type (a vim25 fault class's simple name) and message */
	static class Fail extends Exception {
		final String fault;

		Fail(String fault, String msg) {
			super(msg);
			this.fault = fault;
		}
	}

	/** runs a change as a task (at once) and returns the Task, whose info holds the result or the error */
	private ManagedObjectReference task(Change c) {
		check();
		synchronized (Inventory.class) {
			// The change runs to the end before the Task reference is returned, so the Task is
			// already in state success or error when the caller first reads it. vCenter, by
			// contrast, may return the reference while the task is still queued or running.
			Mo t = Inventory.reg(new Mo("task"), "Task", "task-");
			TaskInfo i = new TaskInfo();
			t.data = i;
			try {
				i.setResult(c.run());
				i.setState(TaskInfoState.SUCCESS);
				i.setProgress(100);
			} catch (Exception e) {
				MethodFault f;
				try {
					f = (MethodFault) Class.forName("com.vmware.vim25." + (e instanceof Fail ? ((Fail) e).fault : "SystemError"))
							.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException | ClassCastException x) {
					f = new MethodFault();
				}
				LocalizedMethodFault lf = new LocalizedMethodFault();
				lf.setFault(f);
				lf.setLocalizedMessage(e instanceof Fail ? e.getMessage() : e.toString());
				i.setError(lf);
				i.setState(TaskInfoState.ERROR);
			}
			return t.ref();
		}
	}

	private static Mo vm(ManagedObjectReference r) throws Fail {
		return obj(r, "VirtualMachine");
	}

	/** the VM, which must be powered on (on) or not */
	private static Mo vm(ManagedObjectReference r, boolean on) throws Fail {
		Mo vm = vm(r);
		if (Props.on(vm) != on) {
			throw new Fail("InvalidPowerState", "The attempted operation cannot be performed in the current state (Powered " + (on ? "off" : "on") + ").");
		}
		return vm;
	}

	/** the object of the reference, which must be of the type */
	private static Mo obj(ManagedObjectReference r, String type) throws Fail {
		Mo m = Inventory.get(r);
		if (m == null || !type.equals(m.type)) {
			throw new Fail("ManagedObjectNotFound", "The object '" + (r == null ? null : r.getValue())
					+ "' has already been deleted or has not been completely created");
		}
		return m;
	}

	private static void power(Mo vm, String state) {
		if (!state.equals(vm.get("power", "poweredOff"))) {
			Events.post(state.equals("poweredOn") ? new VmPoweredOnEvent() : state.equals("suspended") ? new VmSuspendedEvent()
					: new VmPoweredOffEvent(), vm, vm.name() + " is " + state.replace("powered", "powered ").toLowerCase());
		}
		vm.a.put("power", state);
		for (VirtualDevice d : vm.devices) {
			if (d instanceof VirtualEthernetCard && d.getConnectable() != null) {
				d.getConnectable().setConnected(state.equals("poweredOn") && !Boolean.FALSE.equals(d.getConnectable().isStartConnected()));
			}
		}
	}

	@Override
	public ManagedObjectReference powerOnVMTask(ManagedObjectReference _this, ManagedObjectReference host)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo vm = vm(_this, false);
			if (vm.is("template")) {
				throw new Fail("NotSupported", "The operation is not supported on the object.");
			}
			// The host argument is ignored: the VM keeps its linked host, whereas vCenter powers
			// it on on the given host.
			power(vm, "poweredOn");
			return null;
		});
	}

	@Override
	public ManagedObjectReference powerOffVMTask(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo vm = vm(_this, true);
			power(vm, "poweredOff");
			return null;
		});
	}

	@Override
	public ManagedObjectReference renameTask(ManagedObjectReference _this, String newName)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo m = Inventory.get(_this);
			if (m == null) {
				throw new Fail("ManagedObjectNotFound", "The object has already been deleted or has not been completely created");
			}
			for (Mo k : m.parent.kids) {
				if (k != m && newName.equals(k.name())) {
					throw new Fail("DuplicateName", "The name '" + newName + "' already exists.");
				}
			}
			m.a.put("name", newName);
			if ("VirtualMachine".equals(m.type)) {
				Inventory.writeVmx(m);
			}
			return null;
		});
	}

	@Override
	public ManagedObjectReference destroyTask(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo vm = vm(_this, false);
			for (Mo h : Inventory.under(vm, null)) {
				for (VirtualDevice d : h.devices) {
					for (VirtualDiskFlatVer2BackingInfo b = d instanceof VirtualDisk ? (VirtualDiskFlatVer2BackingInfo) d.getBacking() : null; b != null; b = b.getParent()) {
						deleteFiles(b.getFileName());
					}
				}
			}
			Inventory.delete(Inventory.file(vm.a.get("vmx")).getParentFile());
			unregister(vm);
			return null;
		});
	}

	private static void unregister(Mo vm) {
		vm.parent.kids.remove(vm);
		for (Mo m : Inventory.under(vm, null)) {
			Inventory.byId.remove(m.id);
		}
	}

	private static void deleteDisk(VirtualDisk d) {
		deleteFiles(((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getFileName());
	}

	/** deletes a disk file: its descriptor, data file and change-tracking file */
	private static void deleteFiles(String fileName) {
		Inventory.file(fileName).delete();
		DiskAreas.flat(fileName).delete();
		DiskAreas.ctk(fileName).delete();
	}

	@Override
	public ManagedObjectReference reconfigVMTask(ManagedObjectReference _this, VirtualMachineConfigSpec spec)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			reconfig(vm(_this), spec);
			return null;
		});
	}

	/** applies a config spec to a VM: the whole change or, on a fault, nothing */
	private static void reconfig(Mo vm, VirtualMachineConfigSpec spec) throws Exception {
		Mo dc = vm.up("Datacenter");
		List<VirtualDevice> before = new ArrayList<>(vm.devices);
		List<Runnable> files = new ArrayList<>();
		Map<Integer, Integer> keys = new HashMap<>();
		List<Object[]> profiles = new ArrayList<>();
		try {
			for (VirtualDeviceConfigSpec ds : spec.getDeviceChange()) {
				if (ds == null || ds.getDevice() == null) {
					throw new Fail("InvalidArgument", "A specified parameter was not correct: deviceChange.device");
				}
				VirtualDevice d = (VirtualDevice) Props.copy(ds.getDevice());
				String op = ds.getOperation() == null ? "edit" : ds.getOperation().value();
				boolean create = ds.getFileOperation() == VirtualDeviceConfigSpecFileOperation.CREATE;
				if (d.getControllerKey() != null && keys.containsKey(d.getControllerKey())) {
					d.setControllerKey(keys.get(d.getControllerKey()));
				}
				VirtualDevice old = Inventory.device(vm, d.getKey());
				if (!op.equals("add") && old == null) {
					throw new Fail("InvalidDeviceSpec", "Invalid configuration for device '" + d.getKey() + "'.");
				}
				if (op.equals("remove")) {
					vm.devices.remove(old);
					if (ds.getFileOperation() == VirtualDeviceConfigSpecFileOperation.DESTROY && old instanceof VirtualDisk) {
						files.add(() -> deleteDisk((VirtualDisk) old));
					}
					continue;
				}
				if (d.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
					String n = ((VirtualEthernetCardNetworkBackingInfo) d.getBacking()).getDeviceName();
					if (Inventory.find(dc, "Network", n) == null) {
						throw new Fail("NotFound", "The network '" + n + "' was not found.");
					}
					((VirtualEthernetCardNetworkBackingInfo) d.getBacking()).setNetwork(Inventory.find(dc, "Network", n).ref());
				}
				if (d instanceof VirtualDisk && d.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
					disk(vm, (VirtualDisk) d, create, old, files);
				}
				if (op.equals("edit")) {
					vm.devices.set(vm.devices.indexOf(old), d);
				} else {
					int temp = d.getKey();
					if (d.getControllerKey() != null && d.getUnitNumber() != null && Inventory.unitUsed(vm, d.getControllerKey(), d.getUnitNumber())) {
						throw new Fail("InvalidDeviceSpec", "The unit number " + d.getUnitNumber() + " of controller " + d.getControllerKey() + " is in use.");
					}
					d.setKey(temp < 0 ? -1 : temp);
					if (d instanceof VirtualController && d.getKey() < 0) {
						d.setKey(d instanceof VirtualSCSIController ? 1000 : d instanceof VirtualIDEController ? 200 : d instanceof VirtualNVMEController ? 31000 : 15000);
						while (Inventory.device(vm, d.getKey()) != null) {
							d.setKey(d.getKey() + 1);
						}
					}
					Inventory.addDevice(vm, d, 100);
					int ck = d.getControllerKey();
					if (ck >= 1000 && ck < 1100 && d.getUnitNumber() > 15 || ck >= 200 && ck < 300 && d.getUnitNumber() > 1) {
						throw new Fail("InvalidDeviceSpec", "The controller " + ck + " has no free slot.");
					}
					keys.put(temp, d.getKey());
				}
				for (VirtualMachineProfileSpec p : ds.getProfile()) {
					if (p instanceof VirtualMachineDefinedProfileSpec) {
						profiles.add(new Object[] { d.getKey(), ((VirtualMachineDefinedProfileSpec) p).getProfileId() });
					}
				}
			}
		} catch (Exception e) {
			vm.devices.clear();
			vm.devices.addAll(before);
			throw e;
		}
		for (Runnable r : files) {
			r.run();
		}
		set(vm, "name", spec.getName());
		set(vm, "guestId", spec.getGuestId());
		set(vm, "annotation", spec.getAnnotation());
		set(vm, "uuid", spec.getUuid());
		set(vm, "instanceUuid", spec.getInstanceUuid());
		set(vm, "firmware", spec.getFirmware());
		set(vm, "cpus", spec.getNumCPUs());
		set(vm, "memory", spec.getMemoryMB());
		if (spec.getFlags() != null && spec.getFlags().isDiskUuidEnabled() != null) {
			vm.extra.put("disk.EnableUUID", spec.getFlags().isDiskUuidEnabled() ? "TRUE" : "FALSE");
		}
		if (spec.getBootOptions() != null) {
			List<String> boot = new ArrayList<>();
			for (Object b : spec.getBootOptions().getBootOrder()) {
				boot.add(b.getClass().getSimpleName().replaceAll("^VirtualMachineBootOptionsBootable|Device$", ""));
			}
			vm.a.put("boot", String.join(",", boot));
		}
		for (OptionValue o : spec.getExtraConfig()) {
			if (o.getValue() == null || "".equals(o.getValue())) {
				vm.extra.remove(o.getKey());
			} else {
				vm.extra.put(o.getKey(), String.valueOf(o.getValue()));
			}
		}
		if (spec.isChangeTrackingEnabled() != null) {
			vm.a.put("cbt", spec.isChangeTrackingEnabled().toString());
			for (VirtualDevice d : vm.devices) {
				if (d instanceof VirtualDisk) {
					DiskAreas.tracking((VirtualDisk) d, spec.isChangeTrackingEnabled());
				}
			}
		}
		for (VirtualMachineProfileSpec p : spec.getVmProfile()) {
			if (p instanceof VirtualMachineDefinedProfileSpec) {
				PbmServer.associate(vm, null, ((VirtualMachineDefinedProfileSpec) p).getProfileId());
			}
		}
		for (Object[] p : profiles) {
			PbmServer.associate(vm, (Integer) p[0], (String) p[1]);
		}
		Inventory.writeVmx(vm);
	}

	private static void set(Mo vm, String k, Object v) {
		if (v != null) {
			vm.a.put(k, v.toString());
		}
	}

	/** checks a disk's backing (datastore, space, file) and queues its file work: create, grow, or attach an existing file */
	private static void disk(Mo vm, VirtualDisk d, boolean create, VirtualDevice old, List<Runnable> files) throws Fail {
		VirtualDiskFlatVer2BackingInfo b = (VirtualDiskFlatVer2BackingInfo) d.getBacking();
		String fn = b.getFileName() == null ? "" : b.getFileName().trim();
		String dsName = fn.startsWith("[") ? fn.substring(1, fn.indexOf(']')) : b.getDatastore() != null && Inventory.get(b.getDatastore()) != null
				? Inventory.get(b.getDatastore()).name() : vm.a.get("vmx").substring(1, vm.a.get("vmx").indexOf(']'));
		Mo ds = Inventory.find(vm.up("Datacenter"), "Datastore", dsName);
		if (ds == null) {
			throw new Fail("InvalidDatastore", "Invalid datastore path '" + fn + "'.");
		}
		b.setDatastore(ds.ref());
		if (fn.isEmpty() || fn.endsWith("]")) {
			int n = 0;
			do {
				fn = "[" + dsName + "] " + vm.name() + "/" + vm.name() + (n == 0 ? "" : "_" + n) + ".vmdk";
				n++;
			} while (Inventory.file(fn).exists() || usedFile(vm, fn));
			b.setFileName(fn);
		}
		if (b.getUuid() == null) {
			b.setUuid(UUID.randomUUID().toString());
		}
		if (b.getDiskMode() == null) {
			b.setDiskMode("persistent");
		}
		long grow = d.getCapacityInKB() * 1024 - (old instanceof VirtualDisk ? ((VirtualDisk) old).getCapacityInKB() * 1024 : 0);
		if ((create || old != null) && !Boolean.TRUE.equals(b.isThinProvisioned()) && grow > Props.free(ds)) {
			throw new Fail("NoDiskSpace", "There is not enough space on the datastore '" + dsName + "'.");
		}
		if (create && d.getCapacityInKB() > (ds.num("maxFileSizeGB", 62 * 1024) << 20)) {
			throw new Fail("FileTooLarge", "The file '" + fn + "' is too large.");
		}
		if (create && Inventory.file(fn).exists()) {
			throw new Fail("FileAlreadyExists", "The file '" + fn + "' already exists.");
		}
		if (!create && old == null && !Inventory.file(fn).exists()) {
			throw new Fail("FileNotFound", "File " + fn + " was not found");
		}
		if (!create && old == null) {
			d.setCapacityInKB(DiskAreas.flat(fn).length() / 1024);
		}
		if (create || old != null && grow > 0) {
			files.add(() -> {
				try {
					if (create) {
						Inventory.createDisk(d);
					} else {
						try (RandomAccessFile r = new RandomAccessFile(DiskAreas.flat(b.getFileName()), "rw")) {
							r.setLength(d.getCapacityInKB() * 1024);
						}
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			});
		}
	}

	private static boolean usedFile(Mo vm, String fn) {
		for (VirtualDevice d : vm.devices) {
			if (d.getBacking() instanceof VirtualDiskFlatVer2BackingInfo && fn.equals(((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getFileName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ManagedObjectReference createVMTask(ManagedObjectReference _this, VirtualMachineConfigSpec config,
			ManagedObjectReference pool, ManagedObjectReference host) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> createVM(Inventory.get(_this), config, Inventory.get(pool), Inventory.get(host)));
	}

	@Override
	public ManagedObjectReference createChildVMTask(ManagedObjectReference _this, VirtualMachineConfigSpec config,
			ManagedObjectReference host) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo pool = Inventory.get(_this);
			return createVM(pool == null ? null : pool.up("Datacenter").kid("vmFolder"), config, pool, Inventory.get(host));
		});
	}

	/** registers a new VM from a config spec in the folder, pool and host given, with its files */
	private static ManagedObjectReference createVM(Mo folder, VirtualMachineConfigSpec c, Mo pool, Mo host) throws Exception {
		if (folder == null || pool == null) {
			throw new Fail("ManagedObjectNotFound", "The folder or resource pool has already been deleted or has not been completely created");
		}
		Mo dc = folder.up("Datacenter");
		if (Inventory.find(dc, "VirtualMachine", c.getName()) != null) {
			throw new Fail("DuplicateName", "The name '" + c.getName() + "' already exists.");
		}
		String path = c.getFiles() == null || c.getFiles().getVmPathName() == null ? "" : c.getFiles().getVmPathName().trim();
		Mo ds = path.startsWith("[") ? Inventory.find(dc, "Datastore", path.substring(1, path.indexOf(']'))) : null;
		if (ds == null) {
			throw new Fail("InvalidDatastore", "Invalid datastore path '" + path + "'.");
		}
		Mo vm = Inventory.reg(new Mo("vm"), "VirtualMachine", "vm-");
		vm.a.put("name", c.getName());
		vm.a.put("vmx", path.endsWith("]") ? path + " " + c.getName() + "/" + c.getName() + ".vmx" : path);
		vm.ln.put("host", host != null ? host : Props.owner(pool).kids("host").get(0));
		vm.a.put("version", c.getVersion() == null ? VmSupport.hardware(vm.ln.get("host")) : c.getVersion());
		vm.a.put("uuid", c.getUuid() == null ? UUID.randomUUID().toString() : c.getUuid());
		vm.a.put("instanceUuid", c.getInstanceUuid() == null ? UUID.randomUUID().toString() : c.getInstanceUuid());
		vm.a.put("power", "poweredOff");
		vm.ln.put("pool", pool);
		vm.devices.addAll(VmSupport.defaultDevices());
		folder.add(vm);
		try {
			reconfig(vm, c);
		} catch (Exception e) {
			unregister(vm);
			throw e;
		}
		return vm.ref();
	}

	// ---- snapshots

	@Override
	public ManagedObjectReference createSnapshotTask(ManagedObjectReference _this, String name, String description,
			boolean memory, boolean quiesce) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> snapshot(vm(_this), name, description, memory, quiesce));
	}

	@Override
	public ManagedObjectReference createSnapshotExTask(ManagedObjectReference _this, String name, String description,
			boolean memory, VirtualMachineWindowsQuiesceSpec quiesceSpec) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> snapshot(vm(_this), name, description, memory, quiesceSpec != null));
	}

	/** takes a snapshot: records the devices as they are, and moves each disk onto a new delta file */
	private static ManagedObjectReference snapshot(Mo vm, String name, String description, boolean memory, boolean quiesce)
			throws Exception {
		boolean on = Props.on(vm);
		Mo s = Inventory.reg(new Mo("snapshot"), "VirtualMachineSnapshot", "snapshot-");
		s.a.put("name", name);
		s.a.put("description", description == null ? "" : description);
		s.a.put("quiesced", String.valueOf(quiesce && on));
		s.a.put("created", time(System.currentTimeMillis()).toXMLFormat());
		s.a.put("power", memory && on ? "poweredOn" : "poweredOff");
		for (VirtualDevice d : vm.devices) {
			s.devices.add((VirtualDevice) Props.copy(d));
			if (d instanceof VirtualDisk && vm.is("cbt")) {
				VirtualDisk c = (VirtualDisk) s.devices.get(s.devices.size() - 1);
				((VirtualDiskFlatVer2BackingInfo) c.getBacking()).setChangeId(DiskAreas.issue(c));
			}
		}
		s.extra.putAll(vm.extra);
		Mo cur = vm.ln.get("current");
		(cur == null ? vm : cur).add(s);
		vm.ln.put("current", s);
		for (VirtualDevice d : vm.devices) {
			if (d instanceof VirtualDisk) {
				newDelta(vm, (VirtualDisk) d);
			}
		}
		Inventory.writeVmx(vm);
		VmSupport.manifest(vm, s);
		return s.ref();
	}

	/** puts a new delta file (name-00000N.vmdk) on top of a disk's chain */
	private static void newDelta(Mo vm, VirtualDisk d) throws IOException {
		VirtualDiskFlatVer2BackingInfo b = (VirtualDiskFlatVer2BackingInfo) d.getBacking();
		VirtualDiskFlatVer2BackingInfo parent = (VirtualDiskFlatVer2BackingInfo) Props.copy(b);
		String base = b.getFileName().replaceAll("(-\\d{6})?\\.vmdk$", "");
		for (int n = 1; n == 1 || Inventory.file(b.getFileName()).exists(); n++) {
			b.setFileName(String.format("%s-%06d.vmdk", base, n));
		}
		b.setParent(parent);
		Inventory.createDisk(d);
		DiskAreas.delta(vm, d);
	}

	@Override
	public ManagedObjectReference revertToCurrentSnapshotTask(ManagedObjectReference _this, ManagedObjectReference host,
			Boolean suppressPowerOn) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo vm = vm(_this);
			if (vm.ln.get("current") == null) {
				throw new Fail("NotFound", "The object or item referred to could not be found.");
			}
			// The host and suppressPowerOn arguments are ignored. The power state always comes
			// from the snapshot, even where vCenter would suppress the power-on.
			revert(vm, vm.ln.get("current"));
			return null;
		});
	}

	@Override
	public ManagedObjectReference revertToSnapshotTask(ManagedObjectReference _this, ManagedObjectReference host,
			Boolean suppressPowerOn) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo s = obj(_this, "VirtualMachineSnapshot");
			revert(s.up("VirtualMachine"), s);
			return null;
		});
	}

	/** returns a VM to a snapshot: its devices, extra config and power state, with new delta files on the snapshot's disks */
	private static void revert(Mo vm, Mo s) throws IOException {
		for (VirtualDevice d : vm.devices) {
			if (d instanceof VirtualDisk && ((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getParent() != null) {
				deleteDisk((VirtualDisk) d);
			}
		}
		vm.devices.clear();
		for (VirtualDevice o : s.devices) {
			VirtualDevice d = (VirtualDevice) Props.copy(o);
			vm.devices.add(d);
			if (d instanceof VirtualDisk) {
				newDelta(vm, (VirtualDisk) d);
			}
		}
		vm.extra.clear();
		vm.extra.putAll(s.extra);
		power(vm, s.get("power", "poweredOff"));
		vm.ln.put("current", s);
		Inventory.writeVmx(vm);
	}

	@Override
	public ManagedObjectReference removeSnapshotTask(ManagedObjectReference _this, boolean removeChildren, Boolean consolidate)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo s = obj(_this, "VirtualMachineSnapshot");
			// The consolidate argument is ignored: removeSnapshot always merges the following
			// delta.
			removeSnapshot(s.up("VirtualMachine"), s, removeChildren);
			return null;
		});
	}

	@Override
	public ManagedObjectReference removeAllSnapshotsTask(ManagedObjectReference _this, Boolean consolidate)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo vm = vm(_this);
			for (Mo s : vm.kids("snapshot")) {
				removeSnapshot(vm, s, true);
			}
			return null;
		});
	}

	/** removes a snapshot (and its children when asked); its children move up, and the delta that follows it merges into its disks */
	private static void removeSnapshot(Mo vm, Mo s, boolean children) throws IOException {
		if (children) {
			for (Mo k : s.kids("snapshot")) {
				removeSnapshot(vm, k, true);
			}
		}
		Mo up = s.parent;
		for (Mo k : s.kids("snapshot")) {
			up.add(k);
		}
		s.kids.removeIf(k -> "snapshot".equals(k.tag));
		up.kids.remove(s);
		Inventory.byId.remove(s.id);
		if (vm.ln.get("current") == s) {
			vm.ln.put("current", up == vm ? null : up);
		}
		for (VirtualDevice sd : s.devices) {
			if (sd instanceof VirtualDisk) {
				String f = ((VirtualDiskFlatVer2BackingInfo) sd.getBacking()).getFileName();
				merge(vm, f);
				if (!inChain(vm, f)) {
					deleteDisk((VirtualDisk) sd);
				}
			}
		}
		Inventory.writeVmx(vm);
	}

	/** true when a disk chain of the VM or of one of its snapshots holds file f (else a removed snapshot's file goes with it) */
	private static boolean inChain(Mo vm, String f) {
		for (Mo h : Inventory.under(vm, null)) {
			for (VirtualDevice d : h.devices) {
				for (VirtualDeviceBackingInfo c = d.getBacking(); c instanceof VirtualDiskFlatVer2BackingInfo;
						c = ((VirtualDiskFlatVer2BackingInfo) c).getParent()) {
					if (f.equals(((VirtualDiskFlatVer2BackingInfo) c).getFileName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** merges the delta that follows file f into f: its data goes into f's, the chains (of the VM and its snapshots) that hold it skip it, and its files go */
	private static void merge(Mo vm, String f) throws IOException {
		String child = null;
		for (Mo h : Inventory.under(vm, null)) {
			for (VirtualDevice d : h.devices) {
				if (!(d instanceof VirtualDisk)) {
					continue;
				}
				VirtualDiskFlatVer2BackingInfo prev = null;
				for (VirtualDiskFlatVer2BackingInfo c = (VirtualDiskFlatVer2BackingInfo) d.getBacking(); c != null; prev = c, c = c.getParent()) {
					if (c.getParent() != null && f.equals(c.getParent().getFileName())) {
						child = c.getFileName();
						if (prev == null) {
							d.setBacking(c.getParent());
						} else {
							prev.setParent(c.getParent());
						}
						break;
					}
				}
			}
		}
		if (child != null) {
			DiskAreas.merge(child, f);
			VirtualDisk d = new VirtualDisk();
			VirtualDiskFlatVer2BackingInfo b = new VirtualDiskFlatVer2BackingInfo();
			b.setFileName(child);
			d.setBacking(b);
			deleteDisk(d);
		}
	}

	@Override
	public SessionManagerGenericServiceTicket acquireGenericServiceTicket(ManagedObjectReference _this,
			SessionManagerServiceRequestSpec spec)
			throws RuntimeFaultFaultMsg {
		check();
		// the server the URL names (this session's server when it names none): the ticket is one-time, its thumbprint the server's
		String url = spec instanceof SessionManagerHttpServiceRequestSpec ? ((SessionManagerHttpServiceRequestSpec) spec).getUrl() : "";
		String name = String.valueOf(url).replaceAll("^\\w+://([^/:]+).*$", "$1");
		Mo to = server;
		for (Mo h : Inventory.all("HostSystem")) {
			if (name.equalsIgnoreCase(h.name()) || name.equals(h.a.get("ip"))) {
				to = h;
			}
		}
		SessionManagerGenericServiceTicket t = new SessionManagerGenericServiceTicket();
		t.setId("cst-VCT-" + UUID.nameUUIDFromBytes((cookie + "/" + (++tickets) + "/" + url).getBytes()));
		t.setHostName(to.name());
		try {
			StringBuilder s = new StringBuilder();
			// The thumbprint is a SHA-1 digest of the server's name and ip attribute, not of an
			// SSL certificate as on vCenter. It therefore stays the same for a given server, but
			// no TLS endpoint presents it.
			for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest((to.name() + "/" + to.a.get("ip")).getBytes())) {
				s.append(s.length() == 0 ? "" : ":").append(String.format("%02X", b));
			}
			t.setSslThumbprint(s.toString());
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return t;
	}

	@Override
	public void logUserEvent(ManagedObjectReference _this, ManagedObjectReference entity, String msg)
			throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			Mo m = Inventory.get(entity);
			if (m == null) {
				throw new RuntimeFaultFaultMsg("The object '" + (entity == null ? null : entity.getValue())
						+ "' has already been deleted or has not been completely created", new RuntimeFault());
			}
			Events.post(new Event(), m, msg);
		}
	}

	/** a collector of every event (the filter spec names no restriction the code uses) */
	@Override
	public ManagedObjectReference createCollectorForEvents(ManagedObjectReference _this, EventFilterSpec filter)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			// The filter spec is never read. The collector that is registered carries no
			// restriction, whereas vCenter limits the collected events by that spec.
			return Inventory.reg(new Mo("collector"), "EventHistoryCollector", "session[" + cookie.substring(0, 8) + "]events-").ref();
		}
	}

	@Override
	public List<LicenseAssignmentManagerLicenseAssignment> queryAssignedLicenses(ManagedObjectReference _this,
			String entityId)
			throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			return Licenses.assigned(esx, entityId);
		}
	}

	// ---- VM lifecycle and resource pools

	/** makes a change that is not a task: a fault goes to the caller (InvalidState for the Invalid... faults) */
	private void change(Change c) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			try {
				c.run();
			} catch (Fail e) {
				if (e.fault.startsWith("Invalid")) {
					throw new InvalidStateFaultMsg(e.getMessage(), new InvalidState());
				}
				throw new RuntimeFaultFaultMsg(e.getMessage(), new RuntimeFault());
			} catch (Exception e) {
				throw new RuntimeFaultFaultMsg(e.toString(), new RuntimeFault());
			}
		}
	}

	/** a VM whose guest takes requests: powered on, with VMware Tools */
	private static Mo guest(ManagedObjectReference r) throws Fail {
		Mo vm = vm(r, true);
		if (!vm.a.containsKey("toolsVersion")) {
			throw new Fail("ToolsUnavailable", "Cannot complete operation because VMware Tools is not running in this virtual machine.");
		}
		return vm;
	}

	@Override
	public void moveIntoResourcePool(ManagedObjectReference _this, List<ManagedObjectReference> list)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		change(() -> {
			Mo p = obj(_this, "ResourcePool");
			for (ManagedObjectReference r : list) {
				if (Props.owner(vm(r).ln.get("host")) != Props.owner(p)) {
					throw new Fail("InvalidArgument", "A specified parameter was not correct: the virtual machine is not in the pool's compute resource");
				}
			}
			for (ManagedObjectReference r : list) {
				vm(r).ln.put("pool", p);
			}
			return null;
		});
	}

	/** changes a resource pool's name (the allocation settings are not kept) */
	@Override
	public void updateConfig(ManagedObjectReference _this, String name, ResourceConfigSpec config)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		change(() -> {
			// The ResourceConfigSpec is ignored, so a pool's reservations, limits and shares never
			// change here, unlike on vCenter. A null name keeps the old name.
			Mo p = obj(_this, "ResourcePool");
			for (Mo k : p.parent.kids) {
				if (k != p && name != null && name.equals(k.name())) {
					throw new Fail("DuplicateName", "The name '" + name + "' already exists.");
				}
			}
			set(p, "name", name);
			return null;
		});
	}

	@Override
	public void rebootGuest(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		// Only the VM's state is checked: it must be powered on with a toolsVersion attribute. The
		// guest is not restarted and no power event is posted.
		change(() -> guest(_this));
	}

	@Override
	public void shutdownGuest(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		change(() -> {
			// The VM is powered off before the call returns. On vCenter the call returns at once
			// and the guest shuts down later.
			power(guest(_this), "poweredOff");
			return null;
		});
	}

	/** removes a powered-off VM from the inventory; its files stay */
	@Override
	public void unregisterVM(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		change(() -> {
			Mo vm = vm(_this, false);
			unregister(vm);
			return null;
		});
	}

	/** puts the VMware Tools image of the guest's family into the VM's first CD-ROM */
	@Override
	public void mountToolsInstaller(ManagedObjectReference _this)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		change(() -> {
			Mo vm = vm(_this, true);
			VirtualDevice cd = vm.devices.stream().filter(d -> d instanceof VirtualCdrom).findFirst()
					.orElseThrow(() -> new Fail("NotFound", "A CD-ROM device is needed to install VMware Tools."));
			VirtualCdromIsoBackingInfo b = new VirtualCdromIsoBackingInfo();
			b.setFileName("[] /vmimages/tools-isoimages/" + (vm.get("guestId", "").startsWith("windows") ? "windows" : "linux") + ".iso");
			cd.setBacking(b);
			return null;
		});
	}

	/** answers the question the VM asks (the inventory's attribute question): the question goes */
	@Override
	public void answerVM(ManagedObjectReference _this, String questionId, String answerChoice)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		change(() -> {
			Mo vm = vm(_this);
			if (!vm.a.containsKey("question") || !Props.questionId(vm).equals(questionId)) {
				throw new Fail("NotFound", "The VM has no question with id '" + questionId + "'.");
			}
			// The answerChoice argument is never checked against the question's choices. Any
			// choice removes the question.
			vm.a.remove("question");
			return null;
		});
	}

	@Override
	public void markAsTemplate(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		change(() -> {
			Mo vm = vm(_this, false);
			if (vm.is("template")) {
				throw new Fail("NotSupported", "The operation is not supported on the object.");
			}
			vm.a.put("template", "true");
			return null;
		});
	}

	/** turns a template into a VM of the pool given, on the host given (else its host when that is in the pool's compute resource) */
	@Override
	public void markAsVirtualMachine(ManagedObjectReference _this, ManagedObjectReference pool,
			ManagedObjectReference host)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		change(() -> {
			Mo vm = vm(_this), p = obj(pool, "ResourcePool"), h = host == null ? vm.ln.get("host") : Inventory.get(host);
			if (!vm.is("template")) {
				throw new Fail("NotSupported", "The operation is not supported on the object.");
			}
			if (h == null || Props.owner(h) != Props.owner(p)) {
				throw new Fail("InvalidArgument", "A specified parameter was not correct: host");
			}
			vm.a.put("template", "false");
			vm.ln.put("pool", p);
			vm.ln.put("host", h);
			return null;
		});
	}

	/** merges the delta files that no snapshot needs */
	@Override
	public ManagedObjectReference consolidateVMDisksTask(ManagedObjectReference _this)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			Mo vm = vm(_this);
			List<String> keep = new ArrayList<>();
			for (Mo s : Inventory.under(vm, "VirtualMachineSnapshot")) {
				for (VirtualDevice d : s.devices) {
					for (VirtualDiskFlatVer2BackingInfo b = d instanceof VirtualDisk ? (VirtualDiskFlatVer2BackingInfo) d.getBacking() : null; b != null; b = b.getParent()) {
						keep.add(b.getFileName());
					}
				}
			}
			for (VirtualDevice d : vm.devices) {
				if (!(d instanceof VirtualDisk)) {
					continue;
				}
				// a file whose parent no snapshot holds merges into that parent, which takes its place in the chain
				VirtualDiskFlatVer2BackingInfo prev = null, c = (VirtualDiskFlatVer2BackingInfo) d.getBacking();
				while (c.getParent() != null) {
					VirtualDiskFlatVer2BackingInfo p = c.getParent();
					if (!keep.contains(p.getFileName())) {
						DiskAreas.merge(c.getFileName(), p.getFileName());
						deleteFiles(c.getFileName());
						if (prev == null) {
							d.setBacking(p);
						} else {
							prev.setParent(p);
						}
					} else {
						prev = c;
					}
					c = p;
				}
			}
			Inventory.writeVmx(vm);
			return null;
		});
	}

	@Override
	public DiskChangeInfo queryChangedDiskAreas(ManagedObjectReference _this, ManagedObjectReference snapshot,
			int deviceKey, long startOffset, String changeId)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			Mo vm = Inventory.get(_this), s = snapshot == null ? vm : Inventory.get(snapshot);
			VirtualDevice d = s == null || vm == null || s.up("VirtualMachine") != vm ? null : Inventory.device(s, deviceKey);
			if (!(d instanceof VirtualDisk) || !vm.is("cbt") || ((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getChangeId() == null
					|| !DiskAreas.known((VirtualDisk) d, changeId)) {
				throw new RuntimeFaultFaultMsg("Error caused by file: change tracking is not available for disk " + deviceKey
						+ " with change id " + changeId, new RuntimeFault());
			}
			try {
				return DiskAreas.query((VirtualDisk) d, startOffset, changeId);
			} catch (IOException e) {
				throw new RuntimeFaultFaultMsg(e.toString(), new RuntimeFault());
			}
		}
	}

	@Override
	public VirtualMachineConfigOption queryConfigOption(ManagedObjectReference _this, String key,
			ManagedObjectReference host)
			throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			return VmSupport.configOption(_this, key, host);
		}
	}

	@Override
	public ConfigTarget queryConfigTarget(ManagedObjectReference _this, ManagedObjectReference host)
			throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			return VmSupport.configTarget(_this, host);
		}
	}

	@Override
	public ManagedObjectReference searchDatastoreTask(ManagedObjectReference _this, String datastorePath,
			HostDatastoreBrowserSearchSpec searchSpec)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> HostConfig.search(datastorePath, searchSpec));
	}

	@Override
	public ManagedObjectReference deleteDatastoreFileTask(ManagedObjectReference _this, String name,
			ManagedObjectReference datacenter)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> {
			File f = Inventory.file(name);
			if (Inventory.find(null, "Datastore", name.substring(1, name.indexOf(']'))) == null || !f.exists()) {
				throw new Fail("FileNotFound", "File " + name + " was not found");
			}
			Inventory.delete(f);
			return null;
		});
	}

	@Override
	public ManagedObjectReference createNasDatastore(ManagedObjectReference _this, HostNasVolumeSpec spec)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			return HostConfig.createNas(_this, spec);
		}
	}

	@Override
	public void removeDatastore(ManagedObjectReference _this, ManagedObjectReference datastore)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			HostConfig.remove(_this, datastore);
		}
	}

	/** free space and capacity are computed at each read: a refresh only checks the datastore */
	@Override
	public void refreshDatastoreStorageInfo(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			HostConfig.datastore(_this);
		}
	}

	@Override
	public List<HostUnresolvedVmfsVolume> queryUnresolvedVmfsVolumes(ManagedObjectReference _this)
			throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			return HostConfig.unresolved(_this);
		}
	}

	@Override
	public ManagedObjectReference resignatureUnresolvedVmfsVolumeTask(ManagedObjectReference _this,
			HostUnresolvedVmfsResignatureSpec resolutionSpec)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		return task(() -> HostConfig.resignature(_this, resolutionSpec));
	}

	@Override
	public void rescanAllHba(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			HostConfig.rescan(_this);
		}
	}

	/** the storage state is computed at each read: a refresh only checks the storage system */
	@Override
	public void refreshStorageSystem(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			HostConfig.host(_this);
		}
	}

	/** the stand-in keeps no state of unmounted VMFS volumes: this only checks the storage system */
	@Override
	public void deleteVmfsVolumeState(ManagedObjectReference _this, String vmfsUuid) throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			HostConfig.host(_this);
		}
	}

	@Override
	public void addPortGroup(ManagedObjectReference _this, HostPortGroupSpec portgrp) throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			HostConfig.addPortGroup(_this, portgrp);
		}
	}

	@Override
	public void removePortGroup(ManagedObjectReference _this, String pgName) throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			HostConfig.removePortGroup(_this, pgName);
		}
	}

	@Override
	public VirtualNicManagerNetConfig queryNetConfig(ManagedObjectReference _this, String nicType)
			throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			return Props.netConfig(nicHost(_this, nicType), nicType);
		}
	}

	/** the host of a virtual NIC manager that offers the NIC type */
	private static Mo nicHost(ManagedObjectReference manager, String nicType) throws RuntimeFaultFaultMsg {
		Mo m = Inventory.get(manager);
		if (m == null || !"HostVirtualNicManager".equals(m.type) || !Props.nicTypes(m.ln.get("host")).contains(nicType)) {
			throw new RuntimeFaultFaultMsg("A specified parameter was not correct: nicType", new RuntimeFault());
		}
		return m.ln.get("host");
	}

	@Override
	public void selectVnicForNicType(ManagedObjectReference _this, String nicType, String device)
			throws RuntimeFaultFaultMsg {
		tagVnic(_this, nicType, device, true);
	}

	@Override
	public void deselectVnicForNicType(ManagedObjectReference _this, String nicType, String device)
			throws RuntimeFaultFaultMsg {
		tagVnic(_this, nicType, device, false);
	}

	/** adds the NIC type to (or removes it from) the nicTypes of the host's kernel NIC */
	private void tagVnic(ManagedObjectReference manager, String nicType, String device, boolean on) throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			for (Mo k : nicHost(manager, nicType).kids("vnic")) {
				if (k.a.get("device").equals(device)) {
					List<String> types = new ArrayList<>(List.of(k.get("nicTypes", "").split("[ ,]+")));
					types.remove("");
					types.remove(nicType);
					if (on) {
						types.add(nicType);
					}
					k.a.put("nicTypes", String.join(" ", types));
					return;
				}
			}
			throw new RuntimeFaultFaultMsg("The object or item referred to could not be found: " + device, new RuntimeFault());
		}
	}

	/** the switch's ports: "ports" (default 8) a port group, keys counted over the switch; a VM NIC on a port is its connectee */
	@Override
	public List<DistributedVirtualPort> fetchDVPorts(ManagedObjectReference _this,
			DistributedVirtualSwitchPortCriteria criteria)
			throws RuntimeFaultFaultMsg {
		check();
		synchronized (Inventory.class) {
			Mo dvs = Inventory.get(_this);
			if (dvs == null || !"VmwareDistributedVirtualSwitch".equals(dvs.type)) {
				throw new RuntimeFaultFaultMsg("The object has already been deleted or has not been completely created", new RuntimeFault());
			}
			List<DistributedVirtualPort> l = new ArrayList<>();
			int key = 0;
			for (Mo pg : Inventory.under(dvs.up("Datacenter"), "DistributedVirtualPortgroup")) {
				for (int i = 0; pg.ln.get("dvs") == dvs && i < pg.num("ports", 8); i++, key++) {
					DistributedVirtualPort p = new DistributedVirtualPort();
					p.setKey(String.valueOf(key));
					p.setPortgroupKey(pg.a.get("key"));
					p.setDvsUuid(dvs.a.get("uuid"));
					for (Mo vm : Inventory.under(dvs.up("Datacenter"), "VirtualMachine")) {
						for (VirtualDevice d : vm.devices) {
							DistributedVirtualSwitchPortConnection c = d.getBacking() instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo
									? ((VirtualEthernetCardDistributedVirtualPortBackingInfo) d.getBacking()).getPort() : null;
							if (c != null && p.getDvsUuid().equals(c.getSwitchUuid()) && p.getKey().equals(c.getPortKey())) {
								p.setConnectee(new DistributedVirtualSwitchPortConnectee());
								p.getConnectee().setConnectedEntity(vm.ref());
							}
						}
					}
					if (criteria == null || criteria.isConnected() == null || criteria.isConnected() == (p.getConnectee() != null)) {
						l.add(p);
					}
				}
			}
			return l;
		}
	}

	@Override
	public void validateCredentialsInGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		Guest.login(vm, auth);
	}

	@Override
	public long startProgramInGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, GuestProgramSpec spec)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		return Guest.startProgram(vm, auth, spec);
	}

	@Override
	public List<GuestProcessInfo> listProcessesInGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, List<Long> pids)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		return Guest.listProcesses(vm, auth, pids);
	}

	@Override
	public String initiateFileTransferToGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, String guestFilePath, GuestFileAttributes fileAttributes, long fileSize, boolean overwrite)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		return Guest.toGuest((String) request.get(ENDPOINT_ADDRESS_PROPERTY), vm, auth, guestFilePath, fileSize, overwrite);
	}

	@Override
	public FileTransferInformation initiateFileTransferFromGuest(ManagedObjectReference _this,
			ManagedObjectReference vm, GuestAuthentication auth, String guestFilePath)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		return Guest.fromGuest((String) request.get(ENDPOINT_ADDRESS_PROPERTY), vm, auth, guestFilePath);
	}

	@Override
	public void deleteFileInGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, String filePath)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		Guest.deleteFile(vm, auth, filePath);
	}

	@Override
	public void makeDirectoryInGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, String directoryPath, boolean createParentDirectories)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		Guest.makeDirectory(vm, auth, directoryPath, createParentDirectories);
	}

	@Override
	public void deleteDirectoryInGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, String directoryPath, boolean recursive)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		Guest.deleteDirectory(vm, auth, directoryPath, recursive);
	}

	@Override
	public GuestListFileInfo listFilesInGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, String filePath, Integer index, Integer maxResults, String matchPattern)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		check();
		return Guest.listFiles(vm, auth, filePath, index, maxResults, matchPattern);
	}
}
