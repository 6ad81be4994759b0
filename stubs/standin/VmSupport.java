// Stand-in vCenter (test/example replacement of a real server): what a host gives its VMs (default devices, environment browser, VSS manifest).
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.vmware.vim25.ConfigTarget;
import com.vmware.vim25.DistributedVirtualPortgroupInfo;
import com.vmware.vim25.GuestOsDescriptor;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NetworkSummary;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachineConfigOption;
import com.vmware.vim25.VirtualMachineNetworkInfo;
import com.vmware.vim25.VirtualPCIController;

/**
 * The environment browser of a compute resource ("envbrowser-" + its id): the config option (hardware version, guest
 * OS descriptors, default devices) and config target (networks) of one of its hosts; and the devices every VM has.
 */
public class VmSupport {
	/** guest id, full name, the first ESX version that runs it */
	private static final String[][] GUESTS = { { "otherGuest", "Other (32-bit)", "5.5" }, { "otherGuest64", "Other (64-bit)", "5.5" },
			{ "windows9_64Guest", "Microsoft Windows 10 (64-bit)", "5.5" },
			{ "windows9Server64Guest", "Microsoft Windows Server 2016 or later (64-bit)", "6.0" },
			{ "windows2019srv_64Guest", "Microsoft Windows Server 2019 (64-bit)", "7.0" },
			{ "ubuntu64Guest", "Ubuntu Linux (64-bit)", "5.5" }, { "centos7_64Guest", "CentOS 7 (64-bit)", "6.5" },
			{ "rhel8_64Guest", "Red Hat Enterprise Linux 8 (64-bit)", "6.7" } };

	/** the newest hardware version of an ESX version */
	private static final String[][] HARDWARE = { { "8.0", "vmx-20" }, { "7.0.2", "vmx-19" }, { "7.0", "vmx-17" }, { "6.7", "vmx-14" },
			{ "6.5", "vmx-13" }, { "6.0", "vmx-11" }, { "5.5", "vmx-10" } };

	/** the newest hardware version of the host's ESX version */
	static String hardware(Mo host) {
		for (String[] hw : HARDWARE) {
			if (Props.about(host).getVersion().compareTo(hw[0]) >= 0) {
				return hw[1];
			}
		}
		return null;
	}

	/** the full name of a guest id */
	static String fullName(String guestId) {
		for (String[] g : GUESTS) {
			if (g[0].equals(guestId)) {
				return g[1];
			}
		}
		return guestId;
	}

	/** the PCI controller and the two IDE controllers that every VM has */
	public static List<VirtualDevice> defaultDevices() {
		List<VirtualDevice> l = new ArrayList<>();
		l.add(Inventory.controller(new VirtualPCIController(), 100, 0));
		l.add(Inventory.controller(new VirtualIDEController(), 200, 0));
		l.add(Inventory.controller(new VirtualIDEController(), 201, 1));
		return l;
	}

	/** the host the browser answers for: the one given, else the compute resource's first */
	private static Mo host(ManagedObjectReference browser, ManagedObjectReference host) throws RuntimeFaultFaultMsg {
		Mo cr = browser == null ? null : Inventory.byId.get(browser.getValue().replace("envbrowser-", ""));
		Mo h = host == null ? cr == null ? null : cr.kid("host") : Inventory.get(host);
		if (h == null || !"HostSystem".equals(h.type)) {
			throw new RuntimeFaultFaultMsg("The object has already been deleted or has not been completely created", new RuntimeFault());
		}
		return h;
	}

	public static VirtualMachineConfigOption configOption(ManagedObjectReference browser, String key, ManagedObjectReference host)
			throws RuntimeFaultFaultMsg {
		Mo h = host(browser, host);
		String version = Props.about(h).getVersion();
		VirtualMachineConfigOption o = new VirtualMachineConfigOption();
		o.setVersion(key != null ? key : hardware(h));
		for (String[] g : GUESTS) {
			if (version.compareTo(g[2]) >= 0) {
				boolean win = g[0].startsWith("windows");
				GuestOsDescriptor d = new GuestOsDescriptor();
				d.setId(g[0]);
				d.setFullName(g[1]);
				d.setRecommendedEthernetCard("vim.vm.device." + (win ? "VirtualE1000e" : "VirtualVmxnet3"));
				d.setRecommendedSCSIController("vim.vm.device." + (win ? "VirtualLsiLogicSASController" : "ParaVirtualSCSIController"));
				for (String n : new String[] { "VirtualE1000", "VirtualE1000e", "VirtualVmxnet3" }) {
					d.getSupportedEthernetCard().add("vim.vm.device." + n);
				}
				for (String c : new String[] { "VirtualIDEController", "VirtualLsiLogicController", "VirtualLsiLogicSASController",
						"ParaVirtualSCSIController", "VirtualAHCIController", "VirtualNVMEController" }) {
					d.getSupportedDiskControllerList().add("vim.vm.device." + c);
				}
				d.getSupportedFirmware().add("bios");
				if (g[0].contains("64")) {
					d.getSupportedFirmware().add("efi");
				}
				o.getGuestOSDescriptor().add(d);
			}
		}
		o.getDefaultDevice().addAll(defaultDevices());
		return o;
	}

	/** the host's networks: standard port groups and the distributed port groups of its switches */
	public static ConfigTarget configTarget(ManagedObjectReference browser, ManagedObjectReference host) throws RuntimeFaultFaultMsg {
		ConfigTarget t = new ConfigTarget();
		for (Mo n : Props.networks(host(browser, host))) {
			if (n.type.equals("Network")) {
				VirtualMachineNetworkInfo i = new VirtualMachineNetworkInfo();
				NetworkSummary s = new NetworkSummary();
				s.setNetwork(n.ref());
				s.setName(n.name());
				i.setName(n.name());
				i.setNetwork(s);
				t.getNetwork().add(i);
			} else {
				DistributedVirtualPortgroupInfo i = new DistributedVirtualPortgroupInfo();
				i.setSwitchName(n.ln.get("dvs").name());
				i.setSwitchUuid(n.ln.get("dvs").a.get("uuid"));
				i.setPortgroupName(n.name());
				i.setPortgroupKey(n.a.get("key"));
				t.getDistributedVirtualPortgroup().add(i);
			}
		}
		return t;
	}

	/** writes the VSS manifest that a quiesced snapshot of a Windows guest leaves in the VM's folder (snapshot attribute "manifest") */
	static void manifest(Mo vm, Mo snapshot) throws IOException {
		if (!Boolean.parseBoolean(snapshot.a.get("quiesced")) || !vm.get("guestId", "").startsWith("windows")) {
			return;
		}
		String name = "vss-manifest" + snapshot.id.replaceAll("\\D", "") + ".zip";
		File f = new File(Inventory.file(vm.a.get("vmx")).getParentFile(), name);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.putNextEntry(new ZipEntry("backupComponents.xml"));
			z.write(("<BACKUP_COMPONENTS vm=\"" + vm.name() + "\" snapshot=\"" + snapshot.name() + "\" created=\"" + snapshot.a.get("created")
					+ "\"/>\n").getBytes(StandardCharsets.UTF_8));
		}
		snapshot.a.put("manifest", name);
	}
}
