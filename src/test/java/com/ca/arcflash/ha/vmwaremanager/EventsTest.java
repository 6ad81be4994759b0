/*
 * Checks event logging and VM health monitoring. Events logged through the export and through the
 * manager are read back from an event collector's latestPage. monitorVMHealth starts a thread
 * named after the server, which puts the instance UUIDs of VMs that are powered off or on into the
 * static queues pOffqueue and pOnqueue. The tests stop and restart that thread, end it by
 * cancelling its wait from the server side, and log after every session has been ended, so the
 * export must log in again.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.ManagedObjectReference;

import standin.VimPortImpl;

public class EventsTest extends StandinTestBase {

	private static VMwarePropertyManager session() throws Exception {
		return VMwarePropertyManager.GetVMwarePropertyManager(VMwareHostConnection.getURL("http", VCENTER, PORT), USER, PASSWORD, true);
	}

	/** the messages of the server's latest events, read back through an event collector */
	@SuppressWarnings("unchecked")
	private static List<String> latestMessages() throws Exception {
		VMwarePropertyManager pm = session();
		// An empty filter spec is passed, and the collector's latestPage property is read as a
		// list of events.
		ManagedObjectReference collector = pm._service.createCollectorForEvents(pm.getEventManager(), new EventFilterSpec());
		List<String> messages = new ArrayList<String>();
		for (Event e : (List<Event>) pm.getDynamicProperty(collector, "latestPage"))
			messages.add(e.getFullFormattedMessage());
		pm.disconnect();
		return messages;
	}

	@Test
	public void logEvents() throws Exception {
		export.logUserEvent("win2019-app", null, "backup of win2019-app started");
		export.logServerEvent("backup server ready");
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		manager.logVCMStarted("win10-desk", null);
		manager.logVCMCompleted("win10-desk", null);
		manager.logVCMFailed("win10-desk", null);
		manager.logVCMCancelled("win10-desk", null);
		List<String> messages = latestMessages();
		// The product name in the manager's messages comes from this resource key, spelled as it
		// stands.
		String prod = VMwareMgrMessages.getResource("ConverionAgent");
		// Two events come from the export and four from the manager.
		assertEquals(6, messages.size());
		assertTrue(messages.contains("backup of win2019-app started"));
		assertTrue(messages.contains("backup server ready"));
		assertTrue(messages.contains(prod + " Operation Started for VM win10-desk"));
		assertTrue(messages.contains(prod + " Operation Cancelled for VM win10-desk"));
		try {
			// Logging against an unknown VM must throw.
			manager.logVCMFailed("no-such-vm", null);
			fail("an event on an unknown VM was logged");
		} catch (Exception expected) {
		}
	}

	/** starts the manager's monitor and returns its thread once it waits for updates after the first (full) report */
	private static Thread startMonitor(CAVirtualInfrastructureManager manager) throws Exception {
		manager.monitorVMHealth();
		Thread monitor = null;
		// Polls every 20 ms for up to 5 s for the thread named "VMEventsMonitor-" plus the server
		// while it is TIMED_WAITING, and gives null when none shows in time.
		for (long end = System.currentTimeMillis() + 5000; monitor == null && System.currentTimeMillis() < end; Thread.sleep(20))
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().equals("VMEventsMonitor-" + VCENTER) && t.getState() == Thread.State.TIMED_WAITING)
					monitor = t;
		return monitor;
	}

	@Test
	public void monitorVMHealth() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// The queues are static and shared by every manager, so entries left by earlier tests are
		// dropped before polling.
		CAVirtualInfrastructureManager.pOffqueue.clear();
		CAVirtualInfrastructureManager.pOnqueue.clear();
		Thread monitor = startMonitor(manager);
		VMwarePropertyManager pm = session();
		ManagedObjectReference vm = pm.findVMInstUuid_vmname(null, "centos7-web");
		// The queues carry the instance UUID, not the VM name.
		String uuid = pm.getProp(vm, "config.instanceUuid");
		pm._service.powerOffVMTask(vm);
		// poll waits up to 5 s and returns null on timeout, which fails the assertion.
		assertEquals(uuid, CAVirtualInfrastructureManager.pOffqueue.poll(5, TimeUnit.SECONDS));
		pm._service.powerOnVMTask(vm, null);
		assertEquals(uuid, CAVirtualInfrastructureManager.pOnqueue.poll(5, TimeUnit.SECONDS));
		// stopVMMonitorThread must end the thread within 5 s.
		manager.stopVMMonitorThread();
		monitor.join(5000);
		assertFalse(monitor.isAlive());
		// monitoring again on the same manager queues power-offs as before
		monitor = startMonitor(manager);
		pm._service.powerOffVMTask(vm);
		assertEquals(uuid, CAVirtualInfrastructureManager.pOffqueue.poll(5, TimeUnit.SECONDS));
		manager.stopVMMonitorThread();
		pm.disconnect();
	}

	@Test
	public void monitorEndsWhenItsWaitIsCancelled() throws Exception {
		VMwarePropertyManager pm = session();
		final VMEventsMonitor monitor = new VMEventsMonitor();
		monitor.VMEventsMonitorInit(pm);
		// Here the monitor runs on a thread of its own, with no manager involved.
		Thread thread = new Thread(monitor::monitorVMHB);
		thread.start();
		// Waits up to 5 s for the thread to block in its wait.
		for (long end = System.currentTimeMillis() + 5000; thread.getState() != Thread.State.TIMED_WAITING
				&& System.currentTimeMillis() < end; Thread.sleep(20))
			;
		// the server cancels the wait while nobody asked the monitor to stop
		pm._service.cancelWaitForUpdates(pm.getPropertyCollector());
		thread.join(5000);
		// Read before terminateMonitoring, so the result shows only whether the cancelled wait
		// ended the loop, and the cleanup still runs before the assertion can fail.
		boolean alive = thread.isAlive();
		monitor.terminateMonitoring();
		pm.disconnect();
		assertFalse(alive);
	}

	@Test
	public void reconnectAfterSessionTimeout() throws Exception {
		// Ends every session on the server, so the next call has to log in again by itself.
		VimPortImpl.endSessions();
		export.logServerEvent("logged after the session timed out");
		assertTrue(latestMessages().contains("logged after the session timed out"));
	}
}
