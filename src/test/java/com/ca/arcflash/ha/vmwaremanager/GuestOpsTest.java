/*
 * Runs guest operations on the centos7-web VM through the export facade that StandinTestBase
 * supplies: start a program, list processes, upload and download files, and create, check and
 * delete directories, each checked by its return code. Every test starts with login, which opens a
 * host session, opens the VM on it and logs in, in that order. The VM session handle that login
 * returns is what the guest calls take, while host-level calls use esxSess. One test goes through
 * CAVirtualInfrastructureManager instead, which takes the VM name and guest credentials on each
 * call rather than a session handle.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.vmware.vim25.GuestProcessInfo;

public class GuestOpsTest extends StandinTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Host session handle set by login; tests use it for host-level calls, to disconnect, and as
	 * the key into V2P_Export._mapVixSess.
	 */
	private int esxSess;

	// a VM session on centos7-web, logged in with the password given; its login result in loginRc
	private int loginRc;

	/**
	 * The order matters: openVM needs the host session and loginVM needs the VM session. The VM
	 * session is returned even when the login fails, so wrongGuestPassword can still read
	 * getLastError from it.
	 */
	private int login(String guestPassword) {
		esxSess = export.connectToHost(VCENTER, (int) PORT, USER, PASSWORD);
		int vmSess = export.openVM(esxSess, "centos7-web");
		loginRc = export.loginVM(vmSess, "centos7-web", "root", guestPassword, false);
		return vmSess;
	}

	@Test
	public void runProcess() {
		int vmSess = login("linuxpw");
		assertEquals(0, loginRc);
		// The ESX version is read on the host session, with the VM given by its datastore path in
		// "[datastore] folder/file.vmx" form.
		assertEquals(7, export.getVMEsxVersion(esxSess, "[ds-east-01] centos7-web/centos7-web.vmx"));
		assertEquals(0, export.runProcessInGuest(vmSess, "/usr/bin/sync", "-f", false));
		GuestProcessInfo[] processes = export.listProcessInGuest(vmSess);
		// The process list reports the command line as the program path and its argument string
		// joined by one space.
		assertEquals("/usr/bin/sync -f", processes[0].getCmdLine());
		assertTrue(export.isProcessExit(vmSess));
		assertEquals(0, export.waitForProcessToExit(vmSess));
		assertEquals(0, export.logoutVM(vmSess));
		assertEquals(0, export.disconnectFromHost(esxSess));
	}

	@Test
	public void programRunsThenExitsWithItsCode() {
		int vmSess = login("linuxpw");
		// A null argument string is accepted; this program has not exited right after launch,
		// unlike sync above.
		assertEquals(0, export.runProcessInGuest(vmSess, "/opt/app/flush.sh", null, false));
		assertFalse(export.isProcessExit(vmSess));
		// the facade answers 0 for any exit code: the code's own wait returns it
		assertEquals(3, V2P_Export._mapVixSess.get(esxSess).waitForProcessToExit(vmSess));
	}

	@Test
	public void unknownProgramFails() {
		int vmSess = login("linuxpw");
		// -21 is the failure code for a program that is not there, as it is below for a local
		// upload source that is not there; the last error text names the path.
		assertEquals(-21, export.runProcessInGuest(vmSess, "/usr/bin/missing", null, false));
		assertTrue(export.getLastError(vmSess).contains("/usr/bin/missing"));
	}

	@Test
	public void uploadOfMissingFileKeepsGuestFile() throws Exception {
		int vmSess = login("linuxpw");
		File local = tmp.newFile("kept.txt"), back = new File(tmp.getRoot(), "back.txt");
		Files.write(local.toPath(), "kept".getBytes());
		assertEquals(0, export.uploadFileToGuest(vmSess, local.getPath(), "/kept.txt", false));
		// The overwrite flag is true this time, yet the failed upload leaves the earlier guest
		// file as it was, which the download below shows.
		assertEquals(-21, export.uploadFileToGuest(vmSess, new File(tmp.getRoot(), "missing.txt").getPath(), "/kept.txt", true));
		assertEquals(0, export.downloadFileFromGuest(vmSess, "/kept.txt", back.getPath()));
		assertEquals("kept", Files.readString(back.toPath()));
	}

	@Test
	public void filesAndDirectories() throws Exception {
		int vmSess = login("linuxpw");
		// A fixed seed of 7 gives the same 100000 bytes on every run, so the byte-for-byte round
		// trip compares a known payload.
		byte[] data = new byte[100000];
		new java.util.Random(7).nextBytes(data);
		File local = tmp.newFile("data.bin");
		Files.write(local.toPath(), data);
		assertEquals(0, export.createDirectoryInGuest(vmSess, "/opt/backup"));
		assertTrue(export.directoryExistInGuest(vmSess, "/opt/backup"));
		assertEquals(0, export.uploadFileToGuest(vmSess, local.getPath(), "/opt/backup/data.bin", false));
		assertTrue(export.fileExistInGuest(vmSess, "/opt/backup/data.bin"));
		// A null filter lists everything; entries carry names relative to the listed directory and
		// sizes in bytes.
		File_Info[] files = export.listFileInGuest(vmSess, "/opt/backup", null);
		assertEquals("data.bin", files[0].getPathName());
		assertEquals(data.length, files[0].getSize());
		File back = new File(tmp.getRoot(), "back.bin");
		assertEquals(0, export.downloadFileFromGuest(vmSess, "/opt/backup/data.bin", back.getPath()));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		// The file is deleted before its directory, and each removal is confirmed by the matching
		// exists call.
		assertEquals(0, export.deleteFileInGuest(vmSess, "/opt/backup/data.bin"));
		assertFalse(export.fileExistInGuest(vmSess, "/opt/backup/data.bin"));
		assertEquals(0, export.deleteDirectoryInGuest(vmSess, "/opt/backup"));
		assertFalse(export.directoryExistInGuest(vmSess, "/opt/backup"));
		// a session that was logged out, or never opened, fails as in the sibling calls
		assertEquals(0, export.logoutVM(vmSess));
		// -11 is the failure code for a VM session that is not open, whether logged out or never
		// returned by openVM.
		assertEquals(-11, export.createDirectoryInGuest(vmSess, "/after-logout"));
		assertEquals(-11, export.deleteDirectoryInGuest(vmSess, "/opt"));
		assertEquals(-11, export.loginVM(vmSess + 1000, "centos7-web", "root", "linuxpw", false));
	}

	@Test
	public void directoryThroughInterface() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// The nested path C:\backup\logs is created in one call, and deleting its parent C:\backup
		// succeeds while the subdirectory is still inside it.
		assertEquals(0, manager.createDirectoryInGuest(null, "win2019-app", "Administrator", "guestpw", "C:\\backup\\logs"));
		assertEquals(0, manager.deleteDirectoryInGuest(null, "win2019-app", "Administrator", "guestpw", "C:\\backup"));
	}

	@Test
	public void wrongGuestPassword() {
		// The wrong password still gives back a VM session handle; loginRc is -1 and the session's
		// last error holds the authentication failure text.
		int vmSess = login("wrong");
		assertEquals(-1, loginRc);
		assertTrue(export.getLastError(vmSess).contains("Failed to authenticate"));
	}
}
