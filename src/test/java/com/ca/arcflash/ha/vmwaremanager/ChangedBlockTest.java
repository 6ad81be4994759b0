/*
 * Exercises change tracking through the export facade on two VMs. Each test enables tracking,
 * writes single bytes straight into the data file at the top of the disk chain, takes a snapshot
 * and reads the used or changed areas back as bitmap files. backup-src is tracked in 64 KB blocks,
 * so one write marks 128 sectors, while standby-48m is tracked per sector. Every bitmap here holds
 * one bit per 512-byte sector. setBytes renders a bitmap as its length and its runs of nonzero
 * bytes, so each assertion pins both the bitmap size and the exact bytes marked.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;

import standin.Inventory;

/**
 * Issue 10: change tracking and the used/changed-block bitmaps of the stand-in's VM "backup-src" (one 16 MB disk,
 * 32768 sectors; the stand-in tracks 64 KB blocks = 128 sectors = 16 bitmap bytes).
 */
public class ChangedBlockTest extends StandinTestBase {

	static final String VM = SnapshotTest.VM, DISK = SnapshotTest.DISK;
	/**
	 * One tracked block of backup-src is 128 sectors of 512 bytes, which at one bit per sector
	 * fills 16 bitmap bytes, so block n covers bytes 16n to 16n+15.
	 */
	static final int BLOCK = 64 * 1024;

	/** writes a byte into the data file of the VM's current disk (the top of its chain) */
	void write(long pos, int b) throws Exception {
		write(VM, pos, b);
	}

	void write(String vm, long pos, int b) throws Exception {
		// The first current disk URL is the top of the chain, so the byte lands in the disk the
		// next snapshot captures. Replacing ".vmdk" with "-flat.vmdk" turns the descriptor path
		// into its data file, and Inventory.file maps that to a local file.
		String top = connect(VCENTER).getCurrentDiskUrls(vm, null).get(0);
		try (RandomAccessFile f = new RandomAccessFile(Inventory.file(top.replace(".vmdk", "-flat.vmdk")), "rw")) {
			f.seek(pos);
			f.write(b);
		}
	}

	/** the bitmap bytes that are set, as "first-last" ranges */
	static String setBytes(File map) throws Exception {
		byte[] b = Files.readAllBytes(map.toPath());
		StringBuilder s = new StringBuilder(b.length + ":");
		for (int i = 0; i < b.length; i++) {
			// Trace for the bytes {0, 5, 5, 0, 9}: byte 1 opens a run because its predecessor is
			// zero, byte 2 closes it because its successor is zero, and byte 4 opens and closes at
			// once, giving "5: 1-2 4-4". An all-zero bitmap gives just "n:".
			if (b[i] != 0 && (i == 0 || b[i - 1] == 0)) {
				s.append(" ").append(i).append("-");
			}
			if (b[i] != 0 && (i == b.length - 1 || b[i + 1] == 0)) {
				s.append(i);
			}
		}
		return s.toString();
	}

	@Test
	public void usedThenChangedBlocks() throws Exception {
		assertEquals(1, export.CheckAndEnableCBT(VM, null));
		assertTrue(Inventory.file(DISK + "-ctk.vmdk").exists());
		// These writes mark blocks 0 and 5, and offset 100 inside block 5 still counts as the
		// whole block.
		write(0, 1);
		write(5 * BLOCK + 100, 7);
		String s1 = export.takeSnapShotEx(VM, null, "s1", false).getSnapURL();
		Disk_Info disk = export.getsnapShotDiskInfo(VM, null, s1)[0];
		File map = File.createTempFile("used", ".map");
		// The change id "*" asks for every used area rather than for changes. 8192 is the size of
		// the chunks the map file is written in.
		Disk_Sector_Info used = export.getUsedDiskBlocks(VM, null, s1, "*", disk.getDiskDeviceKey(), map.getPath(), 8192, 512);
		assertEquals(32768, used.getDiskTotalNumSectors());
		// Two blocks of 128 sectors give 256 sectors. In the 4096-byte map (32768 / 8), block 0
		// fills bytes 0-15 and block 5 fills bytes 80-95.
		assertEquals(256, used.getDiskUsedNumSectors());
		assertEquals("4096: 0-15 80-95", setBytes(map));

		// the backup's snapshot goes; later writes, a second snapshot: the first change id gives only what changed since
		assertTrue(export.removeSnapShotByID(VM, null, s1));
		write(5 * BLOCK + 100, 7);
		write(10 * BLOCK + 4096, 3);
		write(200 * BLOCK, 9);
		String s2 = export.takeSnapShotEx(VM, null, "s2", false).getSnapURL();
		// Passing the change id recorded with s1's disk info limits the result to areas changed
		// since then. Block 10 gives bytes 160-175, since offset 4096 stays inside it, and block
		// 200 gives bytes 3200-3215, 256 sectors in all. Block 5, rewritten with the value it
		// already held, is expected to be absent.
		Disk_Sector_Info changed = export.getUsedDiskBlocks(VM, null, s2, disk.getchangeID(), disk.getDiskDeviceKey(), map.getPath(),
				8192, 512);
		assertEquals(256, changed.getDiskUsedNumSectors());
		assertEquals("4096: 160-175 3200-3215", setBytes(map));
		map.delete();
	}

	@Test
	public void bitmapFilesOnDatastore() throws Exception {
		assertEquals(1, export.enableChangeTracking(VM, null));
		write(BLOCK, 1);
		String s1 = export.takeSnapShotEx(VM, null, "s1", false).getSnapURL();
		// The bitmap is generated as a .bin file beside the disk on the datastore. readFileStream
		// then returns 4096, the whole bitmap, even though the buffer has room for 8192.
		Disk_Info disk = export.generateDiskBitMapforSnapshot(VM, null, s1)[0];
		export.getDiskBitMap(VM, null, disk.getdiskURL(), disk.getDiskDeviceKey());
		byte[] map = new byte[8192];
		assertEquals(4096, export.readFileStream(map, 0L, 8192));
		// A write in block 1 sets bytes 16-31 to 0xFF, which reads as -1 in a signed byte. Byte 32
		// starts block 2 and stays zero.
		assertEquals(-1, map[16]);
		assertEquals(-1, map[31]);
		assertEquals(0, map[32]);
		File bin = Inventory.file("[ds-west-01] backup-src/backup-src.vmdk_" + disk.getDiskDeviceKey() + ".bin");
		assertTrue(bin.exists());
		// deleteDiskBitMap removes the .bin file. delCTKFileForVM, given host, datacenter and VM
		// name, removes the tracking file of the snapshot's delta disk (-000001).
		export.deleteDiskBitMap(VM, null, s1);
		assertFalse(bin.exists());
		export.delCTKFileForVM("esx03.local", "DC-West", VM, null);
		assertFalse(Inventory.file(DISK + "-000001-ctk.vmdk").exists());
	}

	/** the used-block bitmap that generateDiskBitMapforSnapshot writes beside the snapshot's disk */
	File bitmap(String vm, String snapshotId) {
		// Each call regenerates the bitmap for the given snapshot, and the path is rebuilt from
		// the disk URL and the device key, as diskURL_key.bin.
		Disk_Info disk = export.generateDiskBitMapforSnapshot(vm, null, snapshotId)[0];
		return Inventory.file(disk.getdiskURL() + "_" + disk.getDiskDeviceKey() + ".bin");
	}

	@Test
	public void bitmapOverOneChunk() throws Exception {
		String vm = "standby-48m"; // 98304 sectors: a bitmap of 12288 bytes, written in chunks of 8192; tracked per sector
		assertEquals(1, export.enableChangeTracking(vm, null));
		write(vm, 0, 1);
		// The first snapshot marks only sector 0, which is bit 0 of byte 0.
		assertEquals("12288: 0-0", setBytes(bitmap(vm, export.takeSnapShotEx(vm, null, "s1", false).getSnapURL())));
		// The last byte of the 48 MB disk lies in sector 98303, so byte 98303 / 8 = 12287, inside
		// the second, partial chunk of 4096 bytes. The used map of s2 still shows sector 0 as
		// well.
		write(vm, (48 << 20) - 1, 1);
		assertEquals("12288: 0-0 12287-12287", setBytes(bitmap(vm, export.takeSnapShotEx(vm, null, "s2", false).getSnapURL())));
	}

	@Test
	public void areasOffByteBoundaries() throws Exception {
		String vm = "standby-48m"; // tracked per sector: areas start anywhere; 65535 ends the first chunk, 98303 the disk
		assertEquals(1, export.enableChangeTracking(vm, null));
		// The byte index is sector / 8 and the bit is sector % 8, lowest bit first. Sectors 9 and
		// 10 set bits 1 and 2 of byte 1 (value 6), and 16 sets bit 0 of byte 2 (value 1). 65535
		// sets bit 7 of byte 8191 (0x80, which reads as -128), and 98303 sets bit 7 of byte 12287.
		for (int sector : new int[] { 9, 10, 16, 65535, 98303 }) {
			write(vm, sector * 512L, 1);
		}
		String s1 = export.takeSnapShotEx(vm, null, "s1", false).getSnapURL();
		File map = File.createTempFile("used", ".map");
		Disk_Sector_Info used = export.getUsedDiskBlocks(vm, null, s1, "*", export.getsnapShotDiskInfo(vm, null, s1)[0]
				.getDiskDeviceKey(), map.getPath(), 8192, 512);
		// Tracking is per sector, so five written sectors count as five used sectors.
		assertEquals(5, used.getDiskUsedNumSectors());
		byte[] b = Files.readAllBytes(map.toPath());
		assertEquals("12288: 1-2 8191-8191 12287-12287 6 1 -128 -128",
				setBytes(map) + " " + b[1] + " " + b[2] + " " + b[8191] + " " + b[12287]);
		// The map from getUsedDiskBlocks must match, byte for byte, the .bin that
		// generateDiskBitMapforSnapshot writes.
		assertArrayEquals(b, Files.readAllBytes(bitmap(vm, s1).toPath()));
		map.delete();
	}

	@Test
	public void bitmapNotWritten() throws Exception {
		assertEquals(1, export.enableChangeTracking(VM, null));
		write(0, 1);
		String s1 = export.takeSnapShotEx(VM, null, "s1", false).getSnapURL();
		int key = export.getsnapShotDiskInfo(VM, null, s1)[0].getDiskDeviceKey();
		// A map file in a missing directory cannot be created, and the call returns null instead
		// of throwing.
		assertNull(export.getUsedDiskBlocks(VM, null, s1, "*", key, "target/no-such-dir/used.map", 8192, 512));
		// a device with no room: whole chunks of 1024 bytes, or the 4096-byte bitmap as the last, partial chunk of 8192
		assertNull(export.getUsedDiskBlocks(VM, null, s1, "*", key, "/dev/full", 1024, 512));
		assertNull(export.getUsedDiskBlocks(VM, null, s1, "*", key, "/dev/full", 8192, 512));
	}

	@Test
	public void changeTrackingOff() throws Exception {
		assertEquals(1, export.enableChangeTracking(VM, null));
		String s1 = export.takeSnapShotEx(VM, null, "s1", false).getSnapURL();
		Disk_Info disk = export.getsnapShotDiskInfo(VM, null, s1)[0];
		// Disabling returns true and removes the tracking file of the snapshot's delta disk.
		assertTrue(export.disableChangeTracking(VM, null));
		assertFalse(Inventory.file(DISK + "-000001-ctk.vmdk").exists());
		File map = File.createTempFile("used", ".map");
		// With tracking off, even the "*" query for the earlier snapshot returns null.
		assertNull(export.getUsedDiskBlocks(VM, null, s1, "*", disk.getDiskDeviceKey(), map.getPath(), 8192, 512));
		map.delete();
	}
}
