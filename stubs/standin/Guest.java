// Stand-in vCenter (test/example replacement of a real server): the guest operations manager with its auth, file and process managers.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.vmware.vim25.FileTransferInformation;
import com.vmware.vim25.GuestAuthentication;
import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestFileInfo;
import com.vmware.vim25.GuestListFileInfo;
import com.vmware.vim25.GuestOperationsFault;
import com.vmware.vim25.GuestOperationsFaultFaultMsg;
import com.vmware.vim25.GuestProcessInfo;
import com.vmware.vim25.GuestProgramSpec;
import com.vmware.vim25.InvalidGuestLogin;
import com.vmware.vim25.InvalidState;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NamePasswordAuthentication;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.RuntimeFaultFaultMsg;

/**
 * Each call needs the VM powered on, its tools running (a toolsVersion in the inventory) and the VM's guest account
 * (guestUser, guestPassword). The guest file system of a VM is the folder guests/&lt;vm id&gt; beside the datastores
 * folder ("C:\dir\f" is C/dir/f there). The programs a guest has are the VM's program items (path, exitCode, seconds);
 * one started is a process without end time and exit code until its seconds have passed, then with both; a path that the
 * guest does not have is a file-not-found fault.
 * Transfers are served once at http://*:&lt;port&gt;/guestFile?id=&lt;vm id&gt;&amp;token=&lt;token&gt;.
 */
public class Guest {
	/** the inventory that the guest state belongs to: a reload starts it afresh */
	private static Mo loadedFor;
	private static final Map<String, List<GuestProcessInfo>> processes = new HashMap<>();
	/** pid -> {end time in ms, exit code} of the program it runs */
	private static final Map<Long, long[]> outcomes = new HashMap<>();
	/** token -> {file, HTTP method} */
	private static final Map<String, Object[]> transfers = new HashMap<>();
	private static long nextPid = 1000;

	static {
		HttpFiles.context("/guestFile", Guest::serve);
	}

	/** the properties of the guest operations manager: its managers */
	static Object manager(String p) {
		switch (p) {
		case "authManager":
			return Inventory.ref("GuestAuthManager", "guestOperationsAuthManager");
		case "fileManager":
			return Inventory.ref("GuestFileManager", "guestOperationsFileManager");
		case "processManager":
			return Inventory.ref("GuestProcessManager", "guestOperationsProcessManager");
		}
		return Props.NONE;
	}

	private static GuestOperationsFaultFaultMsg fault(String msg) {
		return new GuestOperationsFaultFaultMsg(msg, new GuestOperationsFault());
	}

	/** the VM's guest root after the checks of every call */
	static synchronized Mo login(ManagedObjectReference r, GuestAuthentication auth)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		Mo vm;
		synchronized (Inventory.class) {
			vm = Inventory.get(r);
		}
		if (vm == null || !"VirtualMachine".equals(vm.type)) {
			throw new RuntimeFaultFaultMsg("The object '" + (r == null ? null : r.getValue()) + "' has already been deleted",
					new RuntimeFault());
		}
		if (loadedFor != Inventory.vc) {
			Inventory.delete(root());
			processes.clear();
			outcomes.clear();
			transfers.clear();
			loadedFor = Inventory.vc;
		}
		if (!Props.on(vm)) {
			throw new InvalidStateFaultMsg("The attempted operation cannot be performed in the current state (Powered off).",
					new InvalidState());
		}
		if (!vm.a.containsKey("toolsVersion")) {
			// When the VM's tools are not running, this stub throws a plain GuestOperationsFault.
			// vSphere raises its GuestOperationsUnavailable fault in this case.
			throw fault("The guest operations agent could not be contacted.");
		}
		NamePasswordAuthentication a = auth instanceof NamePasswordAuthentication ? (NamePasswordAuthentication) auth : null;
		if (a == null || vm.a.get("guestUser") == null || !vm.a.get("guestUser").equals(a.getUsername())
				|| !vm.a.get("guestPassword").equals(a.getPassword())) {
			throw new GuestOperationsFaultFaultMsg(
					"Failed to authenticate with the guest operating system using the supplied credentials.", new InvalidGuestLogin());
		}
		return vm;
	}

	private static File root() {
		return new File(System.getProperty("standin.datastores", "target/datastores")).getAbsoluteFile().toPath().normalize()
				.getParent().resolve("guests").toFile();
	}

	/** the local file of a guest path */
	private static File file(Mo vm, String path) throws GuestOperationsFaultFaultMsg {
		File dir = new File(root(), vm.id);
		dir.mkdirs();
		File f = dir.toPath().resolve(path.replace('\\', '/').replaceFirst("^/+", "").replaceFirst("^([A-Za-z]):", "$1"))
				.normalize().toFile();
		if (!f.toPath().startsWith(dir.toPath())) {
			throw fault("Invalid guest path " + path);
		}
		return f;
	}

	private static File existing(Mo vm, String path) throws GuestOperationsFaultFaultMsg {
		File f = file(vm, path);
		if (!f.exists()) {
			// A path that does not exist gives a plain GuestOperationsFault with this message,
			// where vSphere raises its FileNotFound fault.
			throw fault("File " + path + " was not found");
		}
		return f;
	}

	private static GuestFileAttributes attributes(File f) {
		GuestFileAttributes a = new GuestFileAttributes();
		a.setModificationTime(VimPortImpl.time(f.lastModified()));
		// The access time is copied from the modification time, unlike vSphere, which reports the
		// guest file's own access time.
		a.setAccessTime(VimPortImpl.time(f.lastModified()));
		return a;
	}

	// ---- process manager

	static synchronized long startProgram(ManagedObjectReference vm, GuestAuthentication auth, GuestProgramSpec spec)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		Mo m = login(vm, auth);
		Mo program = m.kids("program").stream().filter(k -> k.a.get("path").equals(spec.getProgramPath())).findFirst().orElse(null);
		if (program == null) {
			throw fault("File " + spec.getProgramPath() + " was not found");
		}
		GuestProcessInfo p = new GuestProcessInfo();
		p.setPid(nextPid++);
		p.setName(new File(spec.getProgramPath().replace('\\', '/')).getName());
		p.setOwner(((NamePasswordAuthentication) auth).getUsername());
		p.setCmdLine(spec.getProgramPath() + (spec.getArguments() == null ? "" : " " + spec.getArguments()));
		long start = System.currentTimeMillis();
		p.setStartTime(VimPortImpl.time(start));
		outcomes.put(p.getPid(), new long[] { start + program.num("seconds", 0) * 1000, program.num("exitCode", 0) });
		processes.computeIfAbsent(m.id, k -> new ArrayList<>()).add(p);
		return p.getPid();
	}

	static synchronized List<GuestProcessInfo> listProcesses(ManagedObjectReference vm, GuestAuthentication auth, List<Long> pids)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		List<GuestProcessInfo> r = new ArrayList<>();
		for (GuestProcessInfo p : processes.getOrDefault(login(vm, auth).id, List.of())) {
			long[] end = outcomes.get(p.getPid());
			if (end[0] <= System.currentTimeMillis()) {
				p.setEndTime(VimPortImpl.time(end[0]));
				p.setExitCode((int) end[1]);
			}
			if (pids == null || pids.isEmpty() || pids.contains(p.getPid())) {
				r.add(p);
			}
		}
		return r;
	}

	// ---- file manager

	static synchronized String toGuest(String endpoint, ManagedObjectReference vm, GuestAuthentication auth, String path,
			long size, boolean overwrite) throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		Mo m = login(vm, auth);
		File f = file(m, path);
		if (f.isDirectory() || f.exists() && !overwrite) {
			throw fault("File " + path + " already exists");
		}
		if (!f.getParentFile().isDirectory()) {
			throw fault("File " + f.getParentFile().getName() + " was not found");
		}
		return url(endpoint, m, f, "PUT");
	}

	static synchronized FileTransferInformation fromGuest(String endpoint, ManagedObjectReference vm, GuestAuthentication auth,
			String path) throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		Mo m = login(vm, auth);
		File f = existing(m, path);
		if (!f.isFile()) {
			throw fault(path + " is not a file");
		}
		FileTransferInformation i = new FileTransferInformation();
		i.setSize(f.length());
		i.setAttributes(attributes(f));
		i.setUrl(url(endpoint, m, f, "GET"));
		return i;
	}

	private static String url(String endpoint, Mo vm, File f, String method) {
		String token = UUID.randomUUID().toString();
		transfers.put(token, new Object[] { f, method });
		try {
			URL u = new URL(endpoint);
			// The URL uses plain http. vSphere hands out an https URL with * as the host, which
			// the client replaces.
			return "http://*:" + (u.getPort() < 0 ? u.getDefaultPort() : u.getPort()) + "/guestFile?id=" + vm.id + "&token=" + token;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** serves a transfer once, by its token */
	private static void serve(HttpExchange x) throws IOException {
		try (x) {
			Object[] t;
			synchronized (Guest.class) {
				t = transfers.remove(HttpFiles.query(x).get("token"));
			}
			if (t == null || !t[1].equals(x.getRequestMethod())) {
				HttpFiles.reply(x, 404, "Not found".getBytes());
				return;
			}
			HttpFiles.transfer(x, (File) t[0]);
		}
	}

	static synchronized void deleteFile(ManagedObjectReference vm, GuestAuthentication auth, String path)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		File f = existing(login(vm, auth), path);
		if (!f.isFile()) {
			throw fault(path + " is not a file");
		}
		f.delete();
	}

	static synchronized void makeDirectory(ManagedObjectReference vm, GuestAuthentication auth, String path, boolean parents)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		File f = file(login(vm, auth), path);
		if (f.exists()) {
			throw fault("File " + path + " already exists");
		}
		if (!(parents ? f.mkdirs() : f.mkdir())) {
			throw fault("File " + f.getParentFile().getName() + " was not found");
		}
	}

	static synchronized void deleteDirectory(ManagedObjectReference vm, GuestAuthentication auth, String path, boolean recursive)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		File f = existing(login(vm, auth), path);
		if (!f.isDirectory()) {
			throw fault(path + " is not a directory");
		}
		if (!recursive && f.list().length > 0) {
			// A non-empty directory gives a plain GuestOperationsFault here, where vSphere uses
			// its DirectoryNotEmpty fault.
			throw fault("Directory " + path + " is not empty");
		}
		Inventory.delete(f);
	}

	/** a file: itself; a directory: its entries (those whose name matches the pattern), from index, at most maxResults */
	static synchronized GuestListFileInfo listFiles(ManagedObjectReference vm, GuestAuthentication auth, String path,
			Integer index, Integer maxResults, String matchPattern)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg {
		File f = existing(login(vm, auth), path);
		List<File> all = new ArrayList<>();
		if (f.isDirectory()) {
			for (File k : f.listFiles()) {
				if (matchPattern == null || Pattern.compile(matchPattern).matcher(k.getName()).find()) {
					all.add(k);
				}
			}
			all.sort(Comparator.comparing(File::getName));
		} else {
			all.add(f);
		}
		int from = Math.min(index == null ? 0 : index, all.size());
		int to = maxResults == null ? all.size() : Math.min(all.size(), from + maxResults);
		GuestListFileInfo r = new GuestListFileInfo();
		for (File k : all.subList(from, to)) {
			GuestFileInfo i = new GuestFileInfo();
			i.setPath(k.getName());
			i.setType(k.isDirectory() ? "directory" : "file");
			i.setSize(k.isDirectory() ? 0 : k.length());
			i.setAttributes(attributes(k));
			r.getFiles().add(i);
		}
		r.setRemaining(all.size() - to);
		return r;
	}
}
