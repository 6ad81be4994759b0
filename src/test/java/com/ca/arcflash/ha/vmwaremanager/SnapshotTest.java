/*
 * Runs the snapshot calls of V2P_Export and CAVirtualInfrastructureManager against the VM
 * backup-src and checks both the answers and the disk files left in its datastore folder.
 * Snapshots are taken through several entry points, then listed, followed up their parent chain,
 * reverted to, removed one by one and finally all removed. Every test starts from the inventory
 * that StandinTestBase reloads, so delta files are numbered from -000001 again. The read and write
 * helpers touch single bytes of a disk's -flat data file, which shows which file a removal merged
 * data into.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.vmware.vim25.ManagedObjectReference;

import standin.Inventory;
import standin.VimPortImpl;

/** Issue 9: snapshots taken, listed, reverted and removed on the stand-in's VM "backup-src" (one 16 MB disk). */
public class SnapshotTest extends StandinTestBase {

	/**
	 * DISK has no extension; tests append ".vmdk" for the base descriptor or "-00000N.vmdk" for
	 * the Nth delta.
	 */
	static final String VM = "backup-src", DISK = "[ds-west-01] backup-src/backup-src";

	/**
	 * The TreeMap sorts the names and keeps a repeated name only once, so snapshots taken as
	 * second, first, third give "[first, second, third]"; the URL values are stored but never
	 * returned.
	 */
	static String names(Snapshot_Info[] list) {
		Map<String, String> m = new TreeMap<String, String>();
		for (Snapshot_Info s : list) {
			m.put(s.getsnapshotName(), s.getsnapshotURL());
		}
		return m.keySet().toString();
	}

	/** a byte of a disk file's data */
	static int read(String vmdk, long pos) throws Exception {
		// The descriptor path is mapped to its data file, so "...backup-src-000001.vmdk" becomes
		// "...backup-src-000001-flat.vmdk"; RandomAccessFile.read gives -1 when pos is past the
		// end.
		try (RandomAccessFile f = new RandomAccessFile(Inventory.file(vmdk.replace(".vmdk", "-flat.vmdk")), "r")) {
			f.seek(pos);
			return f.read();
		}
	}

	static void write(String vmdk, long pos, int b) throws Exception {
		// Mode "rw" creates the data file if it is absent and overwrites exactly one byte at pos.
		try (RandomAccessFile f = new RandomAccessFile(Inventory.file(vmdk.replace(".vmdk", "-flat.vmdk")), "rw")) {
			f.seek(pos);
			f.write(b);
		}
	}

	@Test
	public void takeListRevertRemove() throws Exception {
		// Byte 1 goes into the base before any snapshot exists, so "first" freezes the base with
		// this value.
		write(DISK + ".vmdk", 0, 1);
		snaperrorInfo first = export.takeSnapShotEx(VM, null, "first", false);
		assertEquals(0, first.getErrorCode());
		// After "first" the VM writes to the first delta, so byte 2 belongs to the state that
		// "second" captures and must reach the base once "first" is removed.
		write(DISK + "-000001.vmdk", 0, 2);
		snaperrorInfo second = export.takeSnapShotEx2(VM, null, "second", true, 300, "", 0, false, false);
		// Error code 0 means the snapshot was taken; third's result is not checked and only its
		// URL is used below.
		assertEquals(0, second.getErrorCode());
		snaperrorInfo third = export.takeSnapShot(VM, null, "third");
		assertEquals("[first, second, third]", names(export.getSnapshotList(VM, null)));
		assertTrue(export.VMHasSnapshot(VM, null));
		// The chain runs first, second, third: third's parent is second, and first, the root, has
		// no parent.
		assertEquals(second.getSnapURL(), export.getparentSnapshot(VM, null, third.getSnapURL()));
		assertNull(export.getparentSnapshot(VM, null, first.getSnapURL()));
		Disk_Info[] disks = export.getsnapShotDiskInfo(VM, null, second.getSnapURL());
		// A snapshot's disk is the file the VM was writing when it was taken: second froze
		// -000001, the delta that first created, and third froze -000002.
		assertEquals(DISK + "-000001.vmdk", disks[0].getdiskURL());
		assertEquals(DISK + "-000002.vmdk", export.getSnapShotDiskInfoByID(VM, null, third.getSnapURL())[0].getdiskURL());
		assertEquals(DISK + ".vmdk", export.getsnapShotADRDiskInfo(VM, null, first.getSnapURL())[0].getdiskURL());

		// revert to "second": the VM runs on a new delta over second's files, third stays in the tree
		assertTrue(export.revertSnapShotByID(VM, null, second.getSnapURL()));
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// The revert makes second current, and the new delta is -000003 because -000001 and
		// -000002 are still held by snapshots.
		assertEquals(second.getSnapURL(), manager.getCurrentSnapshot(VM, null));
		assertEquals("[" + DISK + "-000003.vmdk]", manager.getCurrentDiskUrls(VM, null).toString());

		// removing "first" merges the delta that follows it into its file; "second" then reads the base file
		assertTrue(export.removeSnapShotByID(VM, null, first.getSnapURL()));
		// The delta after first no longer exists on disk, and reading 2 from the base proves its
		// data was merged there.
		assertFalse(Inventory.file(DISK + "-000001-flat.vmdk").exists());
		assertEquals(2, read(DISK + ".vmdk", 0));
		assertEquals(DISK + ".vmdk", export.getsnapShotDiskInfo(VM, null, second.getSnapURL())[0].getdiskURL());
		assertEquals("[second, third]", names(export.getSnapshotList(VM, null)));
		// With first gone, second is now the root of the tree.
		assertNull(export.getparentSnapshot(VM, null, second.getSnapURL()));

		assertTrue(export.removeSnapShotByName(VM, null, "third"));
		assertTrue(export.removeAllSnapshots(VM, null));
		assertFalse(export.VMHasSnapshot(VM, null));
		// With every snapshot removed the VM runs on the base again, and only the base descriptor
		// and its flat file remain in the folder.
		assertEquals("[" + DISK + ".vmdk]", manager.getCurrentDiskUrls(VM, null).toString());
		assertArrayEquals(new String[] { "backup-src-flat.vmdk", "backup-src.vmdk" }, diskFiles());
	}

	@Test
	public void savedSnapshotModel() throws Exception {
		// checkandTakeSnapshot returns the snapshot's ID, which must appear as a snapGuid entry in
		// VMSnapshotsModel.xml inside the VM's folder.
		String s1 = export.checkandTakeSnapshot(VM, null, "backup-1");
		String s2 = export.checkandTakeSnapshot(VM, null, "backup-2");
		String model = new String(Files.readAllBytes(Inventory.file("[ds-west-01] backup-src/VMSnapshotsModel.xml").toPath()));
		// The model text is the assertion message, so a failure prints the whole file.
		assertTrue(model, model.contains("<snapGuid>" + s1 + "</snapGuid>") && model.contains("<snapGuid>" + s2 + "</snapGuid>"));
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// The CTF name is built as name, dash, the snapshot's description, then
		// "-block0000000002.ctf".
		assertEquals("backup-1-" + manager.getSnpashotDescription(VM, null, s1) + "-block0000000002.ctf", export.getsnapshotCTF(VM, null, s1));
		assertTrue(export.revertSnapShot(VM, null, s1));
		assertEquals(s1, manager.getCurrentSnapshot(VM, null));
		// Removing s2 leaves only backup-1, the snapshot that was reverted to.
		assertTrue(export.removeSnapShot(VM, null, s2));
		assertEquals("[backup-1]", names(export.getSnapshotList(VM, null)));
	}

	@Test
	public void snapshotAfterSessionTimeout() throws Exception {
		// Ending all server sessions invalidates the session the export opened in setup, and the
		// snapshot call must still succeed.
		VimPortImpl.endSessions();
		String s1 = export.checkandTakeSnapshot(VM, null, "backup-1");
		assertEquals("[backup-1]", names(export.getSnapshotList(VM, null)));
		assertEquals(s1, connect(VCENTER).getCurrentSnapshot(VM, null));
	}

	@Test
	public void currentSnapshotAndDescription() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// The fourth argument is the description; it reappears below as the key in
		// listVMSnapShotswithGUID and as the lookup value of getTargetSnapURL.
		String a = manager.createSnapshot(VM, null, "a", "DRSnapshot_1");
		String b = export.checkandTakeAppSnapshot(VM, "b");
		Object vmMor = manager.findVMInstObjectByUuidAndvmname(null, VM);
		assertEquals("{" + a + "=a, " + b + "=b}", manager.listVMSnapShotsByMoref(VM, vmMor).toString());
		// Snapshot b was taken without a description, so its key here is the empty string.
		assertEquals("{=b, DRSnapshot_1=a}", manager.listVMSnapShotswithGUID(VM, null).toString());
		assertEquals(b, manager.getCurrentSnapshotByMoref(VM, vmMor));
		assertEquals("b", manager.getCurrentSnapshotforVCM(VM, null));
		assertEquals("DRSnapshot_1", manager.getSnpashotDescription(VM, null, a));
		assertEquals(a, manager.getTargetSnapURL(VM, null, "DRSnapshot_1"));
		assertEquals(1, manager.checkForHWSnaphostSupport(VM, null));
		// Reverting to the current snapshot b leaves the VM on the second delta file.
		assertEquals("[" + DISK + "-000002.vmdk]", manager.revertToCurSnapGetDiskUrls(VM, null).toString());
		assertTrue(export.removeSnapshotForAppliance(VM, b));
		assertTrue(export.removeSnapShotAsync(VM, null, a));
		assertFalse(export.VMHasSnapshot(VM, null));
	}

	@Test
	public void cleanupHotAddedDisks() throws Exception {
		// the backup proxy win2019-app (10.0.1.21) has the base disk of centos7-web hot-added; centos7-web runs on a delta
		// that no snapshot holds, which the cleanup merges into that base
		String base = "[ds-east-01] centos7-web/centos7-web.vmdk";
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// Hot-adding the base disk gives the proxy a third disk in addition to its own two.
		manager.attachVirtualDiskToAppliance("win2019-app", null, base, "esx01.local", "SCSI");
		assertEquals(3, manager.getCurrentDiskUrls("win2019-app", null).size());
		// The proxy is named by its IP and the disks by their base paths; 0 means cleanup and
		// consolidation succeeded.
		assertEquals(0, export.cleanupHotAddedDisksAndConsolidateSnapshot("esx01.local", Arrays.asList("10.0.1.21"),
				Arrays.asList(base), export.getVMInfo("centos7-web", null).getVMvmInstanceUUID()));
		assertEquals(2, manager.getCurrentDiskUrls("win2019-app", null).size());
		assertEquals("[" + base + "]", manager.getCurrentDiskUrls("centos7-web", null).toString());
		assertFalse(Inventory.file("[ds-east-01] centos7-web/centos7-web-000001.vmdk").exists());
	}

	@Test
	public void missingVmOrSnapshot() throws Exception {
		// An unknown VM gives error code 1 rather than an exception.
		assertEquals(1, export.takeSnapShotEx("no-such-vm", null, "x", false).getErrorCode());
		assertFalse(export.revertSnapShotByID(VM, null, "snapshot-999"));
		assertFalse(export.removeSnapShotByID(VM, null, "snapshot-999"));
		// backup-src has no snapshot in the reloaded inventory, so reverting to the current one
		// fails.
		assertFalse(connect(VCENTER).revertToCurrentSnapshot(VM, null));
	}

	static String[] diskFiles() {
		// Only names containing ".vmdk" are kept, and they are sorted because File.list returns no
		// fixed order.
		String[] files = Inventory.file(DISK + ".vmdk").getParentFile().list((d, n) -> n.contains(".vmdk"));
		Arrays.sort(files);
		return files;
	}

	@Test
	public void parentSnapshotTwiceOnOneManager() throws Exception {
		String first = export.takeSnapShot(VM, null, "first").getSnapURL();
		String second = export.takeSnapShot(VM, null, "second").getSnapURL();
		String third = export.takeSnapShot(VM, null, "third").getSnapURL();
		VMwarePropertyManager pm = VMwarePropertyManager.GetVMwarePropertyManager(VMwareHostConnection.getURL("http", VCENTER, PORT), USER,
				PASSWORD, true);
		try {
			// One SnapshotManager, initialised with the property manager before any query, must
			// answer two parent lookups in a row.
			SnapshotManager snapshots = new SnapshotManager();
			snapshots.snapshotManagerInit(pm);
			ManagedObjectReference vmMor = pm.findVMInstUuid_vmname(null, VM);
			assertEquals(second, snapshots.getParentSnapshot(vmMor, third));
			assertEquals(first, snapshots.getParentSnapshot(vmMor, second));
		} finally {
			// The property manager's session is closed in finally, so a failed assertion does not
			// leave it open.
			pm.disconnect();
		}
	}
}
