/*
 * Reads storage policies from the server and from VM win2019-app, then checks how they carry over
 * to a new VM. The saved policies are handed to export.setVMStoragePolicySettings, and recover
 * then builds win2019-copy from a snapshot configuration. One test checks that the copy gets the
 * same policies, and the other that an unknown policy is reported in the creation result.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanager.pbm.VMStoragePolicySettings;
import com.ca.arcflash.ha.vmwaremanager.pbm.VMwareStoragePolicy;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

public class StoragePolicyTest extends StandinTestBase {

	private static final String VM = "win2019-app", COPY = "win2019-copy";

	// the VM's policy, then its disks' policies
	private static List<String> names(VMStoragePolicySettings settings) {
		// The VM's own policy comes first, then one entry per disk in list order, e.g. [Gold,
		// Gold, VM Encryption Policy].
		List<String> names = new ArrayList<String>(Arrays.asList(settings.getVmStoragePolicy().getName()));
		for (VMStoragePolicySettings.DiskStoragePolicy disk : settings.getDiskStoragePolicyList())
			names.add(disk.getStoragePolicy().getName());
		return names;
	}

	// a new VM from the VM's snapshot configuration, its disks in the order of the disk list
	private VM_Info recover(String[] diskList) throws Exception {
		File file = File.createTempFile("spbm", ".xml");
		file.deleteOnExit();
		// A snapshot named "backup" is taken and its configuration written to a temporary file
		// deleted when the JVM exits; the copy is then created on esx01.local and ds-east-01 from
		// that file.
		export.getSnapshotConfigInfo(VM, null, export.takeSnapShotEx(VM, null, "backup", false).getSnapURL(), file.getPath());
		return export.createVMwareVM(file.getPath(), VCENTER, "esx01.local", null, null, "ds-east-01", diskList,
				new String[] { "ds-east-01", "ds-east-01" }, false, COPY, true, false, true);
	}

	@Test
	public void policies() throws Exception {
		Set<String> names = new TreeSet<String>();
		// A sorted set makes the comparison independent of the order the server returns policies
		// in.
		for (VMwareStoragePolicy policy : connect(VCENTER).getVMwareStoragePolicies(null))
			names.add(policy.getName());
		assertEquals(new TreeSet<String>(Arrays.asList("Gold", "VM Encryption Policy")), names);
	}

	@Test
	public void settingsOntoAnotherVM() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		VMStoragePolicySettings saved = manager.getVMStoragePolicySettings(manager.getVMMorefID(VM, null));
		assertEquals(Arrays.asList("Gold", "Gold", "VM Encryption Policy"), names(saved));
		ArrayList<VMwareStoragePolicy> diskPolicies = new ArrayList<VMwareStoragePolicy>();
		List<String> disks = new ArrayList<String>();
		for (VMStoragePolicySettings.DiskStoragePolicy disk : saved.getDiskStoragePolicyList()) {
			diskPolicies.add(disk.getStoragePolicy());
			disks.add(disk.getDiskInfo().getdiskURL());
		}
		// Setting the policies returns 0 here; the recover call that follows is where they are
		// applied to the new VM.
		assertEquals(0, export.setVMStoragePolicySettings(saved.getVmStoragePolicy(), diskPolicies));
		// An empty error string means the copy was created.
		assertEquals("", recover(disks.toArray(new String[0])).getErrorString());
		assertEquals(names(saved), names(manager.getVMStoragePolicySettings(manager.getVMMorefID(COPY, null))));
	}

	@Test
	public void policyThatDoesNotExist() throws Exception {
		VMwareStoragePolicy missing = new VMwareStoragePolicy();
		missing.setId("no-such-policy");
		missing.setName("Removed");
		// A policy with an unknown ID is still accepted here with 0; the problem shows up only
		// when the VM is created.
		assertEquals(0, export.setVMStoragePolicySettings(missing, new ArrayList<VMwareStoragePolicy>()));
		// 0x100: a storage policy is not available
		assertEquals(0x100L, recover(null).getMessageCode() & 0x100L);
	}
}
