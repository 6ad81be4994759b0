/*
 * Moves files of VM win10-desk to and from its datastore folder and reads the VM's serialised
 * snapshot configuration. Whole files are fetched with getFile, and ranges are read through the
 * stream that getFileStream opens inside the export and readFileStream reads from. Other tests
 * round-trip an NVRAM file and fetch a VSS manifest zip. Local files are temporary and deleted at
 * JVM exit.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

import standin.Inventory;

/** Issue 11: a VM's files on its datastore (configuration, NVRAM, manifest, any file) through the facade and the interface. */
public class VmFilesTest extends StandinTestBase {

	private static final String VM = "win10-desk";

	private static File temp() throws Exception {
		// Each call makes a new empty temporary file that is deleted when the JVM exits.
		File f = File.createTempFile("vmfiles", ".bin");
		f.deleteOnExit();
		return f;
	}

	@Test
	public void getFileAndFileStream() throws Exception {
		byte[] data = new byte[70000];
		// The fixed seed repeats the same data on every run, and 70000 bytes covers the range read
		// at offset 65000.
		new Random(7).nextBytes(data);
		Files.write(Inventory.file("[ds-east-01] " + VM + "/" + VM + ".log").toPath(), data);
		File local = temp();
		assertTrue(export.getFile(VM, null, VM + ".log", local.getPath()));
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));

		export.getFileStream(VM, null, VM + ".log");
		byte[] buf = new byte[1000];
		// The read returns the byte count, 1000, and the bytes match data[65000..66000).
		assertEquals(1000, export.readFileStream(buf, 65000L, 1000));
		assertArrayEquals(Arrays.copyOfRange(data, 65000, 66000), buf);
		export.getFileStream(VM, null, "missing.log");
		// After opening a missing file the stream read returns -3 instead of throwing.
		assertEquals(-3, export.readFileStream(buf, 0L, 1000));

		assertFalse(export.getFile(VM, null, "missing.log", local.getPath()));
	}

	@Test
	public void nvramRoundTrip() throws Exception {
		File nvram = temp(), back = temp();
		Files.write(nvram.toPath(), "NVRAM 0123456789".getBytes());
		// The NVRAM bytes are uploaded and then downloaded again, and the download must match byte
		// for byte; the getter returns the file's name in the VM folder.
		assertTrue(export.setVMNVRamFile(VM, null, nvram.getPath()));
		assertEquals(VM + ".nvram", export.getVMNVRAMFile(VM, null, back.getPath()));
		assertArrayEquals(Files.readAllBytes(nvram.toPath()), Files.readAllBytes(back.toPath()));
	}

	@Test
	public void snapshotConfigInfo() throws Exception {
		String snapshot = export.takeSnapShotEx(VM, null, "backup", false).getSnapURL();
		String file = temp().getPath();
		assertTrue(export.getSnapshotConfigInfo(VM, null, snapshot, file));
		CAVirtualInfrastructureManager mgr = connect(VCENTER);
		// The manager reads the guest OS, UEFI flag, hardware version and memory from the same
		// serialised file the export wrote.
		assertEquals("windows9_64Guest", mgr.getGuestOSIdFromSerializedFile(file));
		assertTrue(mgr.getGuestOSIsUefiFromSerializedFile(file));
		assertEquals("vmx-14", mgr.getSourceVMVersionFromSession(file));
		VMConfigInfo info = mgr.getVMConfigInfoFromSession(file);
		assertEquals(8192, info.getMemoryMB());
		assertEquals("[ds-east-01] " + VM + "/" + VM + ".vmdk", info.getVmDiskInfoList().get(0).getdiskURL());
		mgr.close();

		ArrayList<VMNetworkConfigInfo> networks = new ArrayList<VMNetworkConfigInfo>();
		// The list is filled in place, and 0 means success.
		assertEquals(0, export.getVMNetworkConfigInfo(file, networks));
		assertEquals("VM Network", networks.get(0).getDeviceName());
		// 2048L << 20 is 2048 MB expressed in bytes, 2147483648.
		assertEquals(2048L << 20, export.getVMVFlashReadCache(file));
	}

	@Test
	public void vssManifest() throws Exception {
		// The manifest of a snapshot taken with the fourth argument true is a zip that holds
		// backupComponents.xml.
		String snapshot = export.takeSnapShotEx("win2019-app", null, "vss", true).getSnapURL();
		File local = temp();
		assertTrue(export.getVMManifestFile("win2019-app", null, snapshot, local.getPath()));
		try (ZipFile zip = new ZipFile(local)) {
			assertNotNull(zip.getEntry("backupComponents.xml"));
		}
	}
}
